/*
 * Requests a refund for an ECG order. getUrl points at the ecgCheck refund path on the dynamic
 * HTTPS base URL, buildParams puts the optional order id into JSON under data, and parseData
 * returns the reply as a JSONObject through parseResponse.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 订单退款
 */
public class RefundEcgOrderRequest extends AbsAsyncTask {

    @Override
    protected Object parseData(int code, String message, Object data) {
        return parseResponse(code, message, data);
    }

    public RefundEcgOrderRequest(Context context, final ResultCallback resultCallback) {
        super(context, resultCallback);
    }

    @Override
    protected String getUrl() {
        // Uses URLConfig's dynamic HTTPS base rather than ApiEndpoints, the same base as
        // CreateIntelligentEcgOrderRequest.
        return
                URLConfig.Protocal.DYNAMIC.getHttpsMBaseUrl() + "/hs/ecgCheck/refund";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> treeMap = new TreeMap<>();
        Map<String, Object> paramMap = new HashMap<>();
        // Null or empty params send {} with no orderId instead of throwing.
        if (params != null && params.length > 0) {
            paramMap.put("orderId", params[0]);
        }

        String json = JSON.toJSONString(paramMap);
        treeMap.put("data", json);
        return treeMap;
    }

    protected JSONObject parseResponse(int code, String message, Object data) {
        JSONObject jsonObject = JsonCasts.asJsonObject(data);
        return jsonObject;
    }

}
