/*
 * Builds the request that creates an intelligent ECG analysis order. getUrl points at the ecgCheck
 * createIntelligentOrder path on URLConfig's dynamic HTTPS base URL. buildParams wraps the
 * optional local id into one JSON string under the key data, and parseData hands the reply data to
 * parseResponse, which casts it to a JSONObject through JsonCasts.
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
 * 创建心电智能分析订单
 */
public class CreateIntelligentEcgOrderRequest extends AbsAsyncTask {

    @Override
    protected Object parseData(int code, String message, Object data) {
        return parseResponse(code, message, data);
    }

    public CreateIntelligentEcgOrderRequest(Context context, final ResultCallback resultCallback) {
        super(context, resultCallback);
    }

    @Override
    protected String getUrl() {
        return URLConfig.Protocal.DYNAMIC.getHttpsMBaseUrl() + "/hs/ecgCheck/createIntelligentOrder";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> treeMap = new TreeMap<>();
        Map<String, Object> paramMap = new HashMap<>();
        // With null or empty params the local id is left out, and the data value is just {}.
        if (params != null && params.length > 0) {
            paramMap.put("localId", params[0]);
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
