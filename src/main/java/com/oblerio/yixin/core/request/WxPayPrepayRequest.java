/*
 * Places a WeChat Pay app pre-order by posting order details to the wxpayAppPre path. buildParams
 * takes four positional values from the caller, adds an empty tradeNo and the device's local IP,
 * and serializes everything as JSON under "data". The response data is returned as a JSONObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.DeviceInfo;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 参数：String型的JSON串：
 *
 * data：{
 * app : [应用],
 * businessNo : [业务编号],
 * subject : [业务名称],
 * totalAmount : [支付金额],
 * tradeNo : [商户订单号(不用传)],
 * ip : [IP] 系统会自动获取
 * }路径
 * /im/authorize/payment/wxpayAppPre
 *
 * Ps：微信支付预下单
 */

public class WxPayPrepayRequest extends AbsAsyncTask {

    @Override
    protected Object parseData(int code, String msg, Object data) {
        // Only the data payload determines the returned object.
        return this.toJsonObject(code, msg, data);
    }

    public WxPayPrepayRequest(Context ctx, ResultCallback callback) {
        super(ctx, callback);
    }

    @Override
    protected String getUrl() {
        String url = ApiEndpoints.getBaseUrl() + "/im/authorize/payment/wxpayAppPre";
        return url;
    }

    @Override
    protected TreeMap<String, String> buildParams(String... args) {
        TreeMap<String, String> map = new TreeMap<>();
        HashMap<String, Object> params = new HashMap<>();
        // The order is app, business number, subject, total amount, and all four are required. The
        // amount is passed through as the caller's string, so "0.01" stays "0.01" with no numeric
        // conversion.
        params.put("app", args[0]);
        params.put("businessNo", args[1]);
        params.put("subject", args[2]);
        params.put("totalAmount", args[3]);
        // tradeNo is always sent as an empty string, and no argument can set it.
        params.put("tradeNo", "");
        // The IP is looked up through the base class's context when buildParams runs, not supplied
        // by the caller.
        String ip = DeviceInfo.getLocalIpAddress(context);
        params.put("ip", ip);
        map.put("data", JSON.toJSONString(params));
        return map;
    }

    protected JSONObject toJsonObject(int code, String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }
}
