/*
 * Queries plan confirmations for a session item by posting the session ID and item instance ID as
 * JSON under "data" to the queryPlanConfirms path. toJsonObject returns the response data as a
 * JSONObject.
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
 * Request parameters: JSON type string:
 * data: {sessionId, itemInstId}
 * Queries the plan confirmations.
 */

public class QueryPlanConfirmsRequest extends AbsAsyncTask {

    @Override
    protected Object parseData(int code, String msg, Object data) {
        // code and msg play no part in the result.
        return this.toJsonObject(code, msg, data);
    }

    public QueryPlanConfirmsRequest(Context ctx, ResultCallback callback) {
        super(ctx, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/hospitalmemb/queryPlanConfirms";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... args) {
        TreeMap<String, String> map = new TreeMap<>();
        HashMap<String, Object> params = new HashMap<>();
        // args[0] is the session ID and args[1] the item instance ID; both are required and sent
        // as strings, for example {"sessionId":"s1","itemInstId":"9"}.
        params.put("sessionId", args[0]);
        params.put("itemInstId", args[1]);

        map.put("data", JSON.toJSONString(params));
        return map;
    }

    protected JSONObject toJsonObject(int code, String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }
}
