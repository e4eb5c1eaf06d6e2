/*
 * Fetches the server time from an /im/unauthorize path with no form parameters and returns the
 * response data as a JSONObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;

import java.util.TreeMap;

import org.json.JSONObject;

public class ServerTimeRequest extends AbsAsyncTask {
    public ServerTimeRequest(Context activity, ResultCallback callback) {
        super(activity, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/unauthorize/service/inspectServerTime";
    }

    protected JSONObject convertResponse(int resultCode, String message, Object data) {
        return JsonCasts.asJsonObject(data);
    }

    @Override
    protected TreeMap<String, String> buildParams(String... parameters) {
        // Returns null instead of an empty map, so no "data" entry is built at all. How a null map
        // is sent is decided by AbsAsyncTask.
        return null;
    }

    @Override
    protected Object parseData(int resultCode, String message, Object data) {
        return convertResponse(resultCode, message, data);
    }
}
