/*
 * Sends a relation query for the signed-in account. The URL is the fixed
 * ApiEndpoints.saveMyLikeUrl value rather than a path appended to getBaseUrl, and the body is one
 * JSON "data" string. The reply payload is returned as a JSONObject via JsonCasts.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class QueryAccountRelation extends AbsAsyncTask {

    public QueryAccountRelation(Context context, ResultCallback listen) {
        super(context, listen);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.saveMyLikeUrl;
    }

    @Override
    protected TreeMap<String, String> buildParams(String... args) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        HashMap<String, Object> data = new HashMap<String, Object>();
        // accountId always comes from SessionStore for this context, so callers pass only type and
        // relId, in that order; both are required.
        data.put("accountId", SessionStore.getAccountId(context));
        data.put("type", args[0]);
        data.put("relId", args[1]);
        params.put("data", JSON.toJSONString(data));
        return params;
    }

    @Override
    protected Object parseData(int rc, String ret, Object data) {
        return parseJsonResponse(rc, ret, data);
    }

    protected JSONObject parseJsonResponse(int rc, String ret, Object data) {
        return JsonCasts.asJsonObject(data);
    }
}
