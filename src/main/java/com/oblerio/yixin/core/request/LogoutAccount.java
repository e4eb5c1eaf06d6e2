/*
 * Describes the account logout call. The endpoint is the base URL plus the logout path, the only
 * request parameter is "data", and the response payload is handed to JsonCasts to become a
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

public class LogoutAccount extends AbsAsyncTask {

    public LogoutAccount(Context context, ResultCallback listen) {
        super(context, listen);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() +"/im/authorize/account/logout";
    }

    /**
     * Any arguments are ignored. The data map stays empty, so fastjson writes "{}" and the request
     * carries only that empty object.
     */
    @Override
    protected TreeMap<String, String> buildParams(String... args) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        HashMap<String, Object> data = new HashMap<String, Object>();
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
