/*
 * Makes a payment through the yubiPay path by posting the app, business number, subject and total
 * amount as JSON in the "data" form field. The response data is returned as a JSONObject via
 * toJsonObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * data：{
 * app : [应用],
 * businessNo : [业务编号],
 * subject : [业务名称],
 * totalAmount : [支付金额]
 * }
 * Ps：YUBI支付
 */

public class YubiPayRequest extends AbsAsyncTask {

    @Override
    protected Object parseData(int code, String msg, Object data) {
        // code and msg are dropped.
        return this.toJsonObject(code, msg, data);
    }

    public YubiPayRequest(Context ctx, ResultCallback callback) {
        super(ctx, callback);
    }

    @Override
    protected String getUrl() {
        String url = ApiEndpoints.getBaseUrl() + "/im/authorize/payment/yubiPay";
        return url;
    }

    @Override
    protected TreeMap<String, String> buildParams(String... args) {
        TreeMap<String, String> map = new TreeMap<>();
        HashMap<String, Object> params = new HashMap<>();
        // Takes the same four positional arguments as WxPayPrepayRequest, but adds no tradeNo or
        // IP; fewer than four arguments throw ArrayIndexOutOfBoundsException.
        params.put("app", args[0]);
        params.put("businessNo", args[1]);
        params.put("subject", args[2]);
        // The amount is passed through as a string, so "12.50" is sent as "totalAmount":"12.50"
        // alongside the other keys.
        params.put("totalAmount", args[3]);
        map.put("data", JSON.toJSONString(params));
        return map;
    }

    protected JSONObject toJsonObject(int code, String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }
}
