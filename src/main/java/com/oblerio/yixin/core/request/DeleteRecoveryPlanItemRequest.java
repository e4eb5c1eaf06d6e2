/*
 * Deletes a single recovery plan indicator item by id. buildParams wraps params[0] as itemId in a
 * JSON string under data, getUrl targets deleteRecoveryPlanItem, and parseData returns the reply
 * cast to a JSONObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class DeleteRecoveryPlanItemRequest extends AbsAsyncTask{

    @Override
    protected Object parseData(int code, String message, Object data) {
        return parseResponse(code, message, data);
    }

    public DeleteRecoveryPlanItemRequest(Context context, final ResultCallback resultCallback) {
        super(context, resultCallback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl()+"/im/authorize/hospitalmemb/deleteRecoveryPlanItem";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> treeMap = new TreeMap<>();
        Map<String, Object> paramMap = new HashMap<>();
        // Only the first param is read; extra params are ignored, and an empty array throws.
        paramMap.put("itemId", params[0]);//指标项ID
        String json = JSON.toJSONString(paramMap);
        treeMap.put("data", json);
        return treeMap;
    }

    /**
     * code and message are not used here; only data is converted.
     */
    protected JSONObject parseResponse(int code, String message, Object data) {
        JSONObject jsonObject = JsonCasts.asJsonObject(data);
        return jsonObject;
    }
}
