/*
 * Renames a recovery plan instance in a chat session. buildParams sends the new name as ext03,
 * with the session id and plan id, as JSON under data. getUrl targets modifyRecoveryPlanInstName,
 * and the reply comes back as a JSONObject through parseResponse.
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

public class ModifyRecoveryPlanInstNameRequest extends AbsAsyncTask {

    @Override
    protected Object parseData(int code, String message, Object data) {
        return parseResponse(code, message, data);
    }

    public ModifyRecoveryPlanInstNameRequest(Context context, final ResultCallback resultCallback) {
        super(context, resultCallback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/hospitalmemb/modifyRecoveryPlanInstName";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> treeMap = new TreeMap<>();
        Map<String, Object> paramMap = new HashMap<>();
        // The new plan name goes first, then sessionId and planId, so callers need three params in
        // that order; fewer makes the indexing throw.
        paramMap.put("ext03", params[0]);//计划名称
        paramMap.put("sessionId", params[1]);//会话唯一标识
        paramMap.put("planId", params[2]);
        String json = JSON.toJSONString(paramMap);
        treeMap.put("data", json);
        return treeMap;
    }

    /**
     * code and message are ignored here; only data becomes the result.
     */
    protected JSONObject parseResponse(int code, String message, Object data) {
        JSONObject jsonObject = JsonCasts.asJsonObject(data);
        return jsonObject;
    }

}
