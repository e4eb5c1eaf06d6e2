/*
 * Rejects one pending group-chat session by sending its session id and a reason in the "data"
 * JSON. The response data is returned as a JSONObject through JsonCasts.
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

public class PendingSessionReject extends AbsAsyncTask {
    public PendingSessionReject(Context context, ResultCallback resultCallback) {
        super(context, resultCallback);
    }

    @Override
    protected String getUrl() {
        return URLConfig.getBaseUrl() + "/im/authorize/groupChat/rejectPendingSession";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> paramsMap = new TreeMap<>();
        Map<String, String> map = new HashMap<>();
        // Two arguments are required, the session id and then the reason. Fewer throws
        // ArrayIndexOutOfBoundsException.
        map.put("sessionId", params[0]);
        map.put("busStatusReason", params[1]);
        paramsMap.put("data", JSON.toJSONString(map));
        return paramsMap;
    }

    /**
     * The code and message arguments are unused. parseData calls this method with the same three
     * values.
     */
    protected JSONObject toJsonObject(int i, String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }


    @Override
    protected Object parseData(int i, String msg, Object data) {
        return toJsonObject(i, msg, data);
    }
}
