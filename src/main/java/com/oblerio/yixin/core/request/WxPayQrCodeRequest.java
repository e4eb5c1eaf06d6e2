/*
 * Requests a payment QR code from the wxpayQRCode.do path. Four positional arguments form the JSON
 * "data" entry, and the response data is returned as a JSONObject.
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

public class WxPayQrCodeRequest extends AbsAsyncTask {
    public WxPayQrCodeRequest(Context activity, ResultCallback callback) {
        super(activity, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/payment/wxpayQRCode.do";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... parameters) {
        TreeMap<String, String> params = new TreeMap<>();

        HashMap<String, String> dataMap = new HashMap<>();
        // The argument order is app, businessNo, subject, totalAmount. totalAmount is sent
        // unparsed as the caller's string, so ("a","b1","s","9.90") sends "totalAmount":"9.90".
        // Fewer than four arguments throw ArrayIndexOutOfBoundsException.
        dataMap.put("app", parameters[0]);
        dataMap.put("businessNo", parameters[1]);
        dataMap.put("subject", parameters[2]);
        dataMap.put("totalAmount", parameters[3]);

        params.put("data", JSON.toJSONString(dataMap));

        return params;
    }

    protected JSONObject convertResponse(int resultCode, String message, Object data) {
        return JsonCasts.asJsonObject(data);
    }

    @Override
    protected Object parseData(int resultCode, String message, Object data) {
        return convertResponse(resultCode, message, data);
    }
}
