/*
 * Confirms joining a pending group chat session. params[0] is sent as "sessionId" with a fixed
 * "busStatus" of 1 inside the "data" JSON string. The base URL comes from URLConfig rather than
 * ApiEndpoints, and the reply data is returned as an org.json JSONObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 确认进群
 */

public class ConfirmPendingSessionRequest extends AbsAsyncTask {
    public ConfirmPendingSessionRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getUrl() {
        return URLConfig.getBaseUrl() + "/im/authorize/groupChat/confirmPendingSession";
    }

    /**
     * busStatus is put as an Integer, so it serializes as the JSON number 1, not the string "1".
     * Only params[0] is read from the caller.
     */
    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> paramsTree = new TreeMap<>();
        HashMap<String, Object> data = new HashMap<>();
        data.put("sessionId", params[0]);
        data.put("busStatus", 1);
        paramsTree.put("data", JSON.toJSONString(data));
        return paramsTree;
    }

    @Override
    protected Object parseData(int code, String msg, Object data) {
        return toJsonObject(code, msg, data);
    }

    protected JSONObject toJsonObject(int code, String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }
}
