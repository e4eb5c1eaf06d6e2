/*
 * Sends a new recovery plan instance for a chat session. buildParams packs six positional
 * arguments into a JSON object stored under the single data key, getUrl targets
 * createRecoveryPlanInst under the shared base URL, and parseData turns the reply into a
 * JSONObject via parseResponse.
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
 * 添加康复计划
 */
public class CreateRecoveryPlanInstRequest extends AbsAsyncTask{

    @Override
    protected Object parseData(int code, String message, Object data) {
        return parseResponse(code, message, data);
    }

    public CreateRecoveryPlanInstRequest(Context context, final ResultCallback resultCallback) {
        super(context, resultCallback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/hospitalmemb/createRecoveryPlanInst";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> treeMap = new TreeMap<>();
        Map<String, Object> paramMap = new HashMap<>();
        // Callers must pass at least six params in this fixed order; fewer makes the indexing
        // below throw ArrayIndexOutOfBoundsException.
        paramMap.put("sessionId",params[0]);//当前会话唯一标识
        paramMap.put("planId",params[1]);//康复模板唯一ID
        paramMap.put("delayType",params[2]);//延迟类型
        paramMap.put("delayCount",params[3]);//延迟次数
        // The alert type and content are forwarded as given, with no check for empty values.
        paramMap.put("alertType",params[4]);
        paramMap.put("alertContent",params[5]);
        String json = JSON.toJSONString(paramMap);
        treeMap.put("data", json);
        return treeMap;
    }

    protected JSONObject parseResponse(int code, String message, Object data) {
        JSONObject jsonObject = JsonCasts.asJsonObject(data);
        return jsonObject;
    }
}
