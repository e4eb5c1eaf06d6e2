/*
 * Sends a request to the fixed ApiEndpoints.effTagsUrl with an empty JSON object as its "data"
 * entry, and returns the response data as a JSONObject.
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

public class DefaultEndpointRequest extends AbsAsyncTask {

    public DefaultEndpointRequest(Context activity, ResultCallback callback) {
        super(activity, callback);
    }

    @Override
    protected String getUrl() {
        // The URL is a stored constant rather than a path appended to ApiEndpoints.getBaseUrl(),
        // as most requests here build theirs.
        return ApiEndpoints.effTagsUrl;
    }

    @Override
    protected TreeMap<String, String> buildParams(String... parameters) {
        TreeMap<String, String> params = new TreeMap<>();

        HashMap<String, String> dataMap = new HashMap<>();
        // Any parameters passed are ignored; the map stays empty, so data is always the string {}.
        params.put("data", JSON.toJSONString(dataMap));

        return params;
    }

    protected JSONObject convertResponse(int resultCode, String message, Object data) {
        return JsonCasts.asJsonObject(data);
    }

    @Override
    protected Object parseData(int resultCode, String message, Object data) {
        return convertResponse(resultCode, message, data);
    }
}
