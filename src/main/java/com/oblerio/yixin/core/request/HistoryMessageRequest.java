/*
 * Pulls a batch of earlier chat messages for one session. buildParams takes session id, starting
 * message id and limit as positional params, adds two fixed include flags, and serializes all of
 * it under the form key data. getUrl appends a sync path to the ApiEndpoints base URL, and
 * parseData casts the payload to a JSONObject.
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
 * 同步历史聊天记录
 */
public class HistoryMessageRequest extends AbsAsyncTask {

    @Override
    protected Object parseData(int errCode, String msg, Object data) {
        return parseJsonObject(errCode, msg, data);
    }

    public HistoryMessageRequest(Context context, ResultCallback mCallback) {
        super(context, mCallback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/sync/historyMessage";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {

        TreeMap<String, String> maps = new TreeMap<>();
        HashMap<String, Object> dataMap = new HashMap<>();

        // 获取当前会话
        String sessionId = params[0];

        dataMap.put("sessionId", sessionId);

        // params[1] and params[2] are required. For ("s1", "m50", "20"), startMessageId is "m50"
        // and limit is the string "20", not a number.
        String lastMessageId = params[1];
        String limit = params[2];

        dataMap.put("startMessageId", lastMessageId);
        dataMap.put("limit", limit);

        // 是否包含startMessageId具体消息值
        dataMap.put("includeStart", false);

        // 是否包含endMessageId具体消息值
        dataMap.put("includeEnd", true);

        // includeStart and includeEnd are Boolean values, so they serialize as JSON false and
        // true, unlike the string fields beside them.
        maps.put("data", JSON.toJSONString(dataMap));
        return maps;
    }

    protected JSONObject parseJsonObject(int errCode, String msg, Object o) {
        return JsonCasts.asJsonObject(o);
    }
}
