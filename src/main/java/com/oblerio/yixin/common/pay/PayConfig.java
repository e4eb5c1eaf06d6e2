/*
 * Launches a WeChat payment from prepay parameters through the WeChat open SDK; for Alipay it only
 * logs the order and shows a toast. Both pay overloads forward to the matching start method.
 * startWxPay writes the app ID into the shared static appId before registering with the SDK. It
 * then checks that WeChat is installed, copies each WXPayPre field into a PayReq and sends it,
 * showing a toast on each failure path.
 */
package com.oblerio.yixin.common.pay;

import android.app.Activity;

import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 拉起第三方支付。微信支付经微信开放 SDK 交给微信客户端，结果回到 WXPayEntryActivity；
 * 本应用没有集成支付宝 SDK，支付宝支付不会完成。
 */
public class PayConfig {

    /** 微信开放平台的应用 ID，由预下单结果中的 appid 填入 */
    public static String appId = "";

    private final Activity activity;

    public PayConfig(Activity activity) {
        this.activity = activity;
    }

    public void pay(Activity activity, String alipayOrder) {
        startAlipay(activity, alipayOrder);
    }

    public void pay(Activity activity, WXPayPre wxPayPre) {
        startWxPay(activity, wxPayPre);
    }

    public void startAlipay(Activity activity, String orderInfo) {
        Logger.logDebug("PayConfig", "alipay is not available, order = " + orderInfo);
        ToastUtils.showBottom(activity, "暂不支持支付宝支付");
    }

    public void startWxPay(Activity activity, WXPayPre pre) {
        if (pre == null) {
            ToastUtils.showBottom(activity, "获取微信支付参数失败");
            return;
        }
        // Set before the install check, so appId holds the last payment's value even when WeChat
        // turns out to be missing.
        appId = pre.getAppid();
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);
        api.registerApp(appId);
        if (!api.isWXAppInstalled()) {
            ToastUtils.showBottom(activity, "请先安装微信");
            return;
        }
        PayReq req = new PayReq();
        req.appId = pre.getAppid();
        req.partnerId = pre.getPartnerid();
        req.prepayId = pre.getPrepayid();
        req.packageValue = pre.getPackageValue();
        req.nonceStr = pre.getNoncestr();
        req.timeStamp = pre.getTimestamp();
        req.sign = pre.getSign();
        // False means the request could not be handed to WeChat; true says nothing yet about
        // whether the payment succeeded.
        if (!api.sendReq(req)) {
            ToastUtils.showBottom(activity, "微信支付启动失败");
        }
    }
}
