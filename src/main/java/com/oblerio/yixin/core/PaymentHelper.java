/*
 * Starts Alipay or WeChat payment for an activity. The JSONObject startPay checks the order fields
 * and shows a cancelable loading dialog. It then asks BusinessLogic for payment parameters through
 * a new PaymentHelper and hands the result to PayConfig, dismissing the dialog on success or
 * failure. The String startPay skips the server step and passes a ready parameter string straight
 * to PayConfig.
 */
package com.oblerio.yixin.core;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.pay.PayConfig;
import com.oblerio.yixin.common.pay.WXPayPre;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.model.PaySuccess;
import com.oblerio.yixin.core.model.PaymentType;

import java.util.List;

import org.json.JSONObject;

public class PaymentHelper {

	/**
	 * Delegates to BusinessLogic, and the callback receives the WeChat prepay object.
	 */
	public void requestWxPay(String appType, String businessNo, String subject, String totalAmount, ResultCallback<WXPayPre> callback) {
		BusinessLogic.requestWxPrepay(appType, businessNo, subject, totalAmount, callback);
	}

	/**
	 * Delegates to BusinessLogic, and the callback receives the Alipay order string.
	 */
	public void requestAlipay(String appType, String businessNo, String subject, String totalAmount, ResultCallback<String> callback) {
		BusinessLogic.requestPayUrl(appType, businessNo, subject, totalAmount, callback);
	}

	public void queryPaySuccess(String bizId, List<String> orderIdList, ResultCallback<List<PaySuccess>> callback) {
		BusinessLogic.fetchPaySuccessList(bizId, orderIdList, callback);
	}

	public void startPay(final Activity activity, final PaymentType paymentType, JSONObject payInfo) {
		
		if (payInfo == null) {
			ToastUtils.showBottom(activity, "支付信息为空");
			return;
		}
		// The dialog is created before validation but shown only after businessNo and app pass, so
		// an early return never displays it.
		final LoadingDialog dialog = LoadingDialog.create(activity);
		dialog.setCancelable(true);
		
		// optString returns an empty string for a missing key, so the isEmpty checks below catch
		// absent fields; subject and totalAmount are not checked.
		String app = payInfo.optString("app");
		String businessNo = payInfo.optString("businessNo");
		String subject = payInfo.optString("subject");
		String totalAmount = payInfo.optString("totalAmount");
		if (TextUtils.isEmpty(businessNo)) {
			ToastUtils.showBottom(activity, "支付单号不能为空");
			return;
		}
		if (TextUtils.isEmpty(app)) {
			ToastUtils.showBottom(activity, "商品类型不能为空");
			return;
		}

		dialog.show();

		if (paymentType == PaymentType.ZHIFUBAO) {
			PaymentHelper helper = new PaymentHelper();
			helper.requestAlipay(app, businessNo, subject, totalAmount, new ResultCallback<String>() {
				@Override
				public void onSuccess(String data) {
					launchAlipay(data);
				}

				private void launchAlipay(String data) {
					// The dialog is dismissed before the payment screen opens, so it does not stay
					// over the activity.
					dialog.dismiss();
					PayConfig payConfig = new PayConfig(activity);
					payConfig.startAlipay(activity, data);
				}

				@Override
				public void onFail(int code, String descMsg) {
					// A failure only dismisses the dialog and shows a toast, and the code and
					// message from the server are not displayed.
					dialog.dismiss();
					ToastUtils.showBottom(activity, "获取支付宝支付参数失败");
				}
			});
		} else if (paymentType == PaymentType.WEIXIN) {
			PaymentHelper helper = new PaymentHelper();
			helper.requestWxPay(app, businessNo, subject, totalAmount, new ResultCallback<WXPayPre>() {
				@Override
				public void onSuccess(WXPayPre data) {
					launchWxPay(data);
				}

				private void launchWxPay(WXPayPre data) {
					dialog.dismiss();
					PayConfig payConfig = new PayConfig(activity);
					payConfig.startWxPay(activity, data);
				}

				@Override
				public void onFail(int code, String descMsg) {
					dialog.dismiss();
					ToastUtils.showBottom(activity, "获取微信支付参数失败");
				}
			});
		}
	}

	public void startPay(Activity activity,PaymentType type,String payParam){
		if(TextUtils.isEmpty(payParam)){
			ToastUtils.showBottom(activity,"支付参数为空");
			return ;
		}
		if(type==PaymentType.ZHIFUBAO){
				PayConfig payConfig = new PayConfig(activity);
				payConfig.startAlipay(activity, payParam);
		}else if(type==PaymentType.WEIXIN){
			// For WeChat the string must be JSON that fastjson can map onto WXPayPre, while for
			// Alipay it is passed on as it is.
			WXPayPre wxPayPre=JSON.parseObject(payParam, WXPayPre.class);
			PayConfig payConfig = new PayConfig(activity);
			payConfig.startWxPay(activity, wxPayPre);
		}
	}
}
