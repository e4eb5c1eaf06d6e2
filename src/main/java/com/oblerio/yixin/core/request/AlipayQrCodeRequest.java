/*
 * Requests a payment QR code. buildParams serializes four positional arguments into one JSON
 * string under the form key data, getUrl appends a fixed payment path to the ApiEndpoints base
 * URL, and parseData hands the response payload to JsonCasts.asJsonObject.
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
 * 获取支付宝支付二维码
 */
public class AlipayQrCodeRequest extends AbsAsyncTask {

    @Override
    protected Object parseData(int errCode, String msg, Object data) {
        return parseJsonObject(errCode, msg, data);
    }

    public AlipayQrCodeRequest(Context context,
                               ResultCallback mCallback) {
        super(context, mCallback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/payment/alipayQRCode.do";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {

        TreeMap<String, String> maps = new TreeMap<>();
        HashMap<String, Object> dataMap = new HashMap<>();

        // Callers must pass at least four values, in the order app, businessNo, subject,
        // totalAmount; indexes are read without a length check. The amount is sent as the given
        // string, not as a number.
        dataMap.put("app", params[0]);
        dataMap.put("businessNo", params[1]);
        dataMap.put("subject", params[2]);
        dataMap.put("totalAmount", params[3]);

        maps.put("data", JSON.toJSONString(dataMap));
        return maps;
    }

    /**
     * errCode and msg are unused; the payload alone decides the result.
     */
    protected JSONObject parseJsonObject(int errCode, String msg, Object o) {
        return JsonCasts.asJsonObject(o);
    }
}
