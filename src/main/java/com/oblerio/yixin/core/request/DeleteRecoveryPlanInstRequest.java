/*
 * Removes one indicator item instance from a chat session's recovery plan. buildParams serializes
 * the session id and item instance id into JSON under data, getUrl points at
 * deleteRecoveryPlanInst, and the reply is returned as a JSONObject via parseResponse.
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

/**
 * 删除康复计划实例接口
 */
public class DeleteRecoveryPlanInstRequest extends AbsAsyncTask {

    @Override
    protected Object parseData(int code, String message, Object data) {
        return parseResponse(code, message, data);
    }

    public DeleteRecoveryPlanInstRequest(Context context, final ResultCallback resultCallback) {
        super(context, resultCallback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/hospitalmemb/deleteRecoveryPlanInst";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> treeMap = new TreeMap<>();
        Map<String, Object> paramMap = new HashMap<>();
        // Both ids are positional and required; with fewer than two params the indexing throws,
        // and neither value is checked for empty before sending.
        paramMap.put("sessionId", params[0]);//当前聊天唯一标识 会话唯一ID
        paramMap.put("itemInstId", params[1]);//指标项实例ID
        String json = JSON.toJSONString(paramMap);
        treeMap.put("data", json);
        return treeMap;
    }

    /**
     * Response data is passed straight through JsonCasts without reading code or message.
     */
    protected JSONObject parseResponse(int code, String message, Object data) {
        JSONObject jsonObject = JsonCasts.asJsonObject(data);
        return jsonObject;
    }
}
