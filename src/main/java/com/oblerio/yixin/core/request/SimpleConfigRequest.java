/*
 * Calls the task-list endpoint with no request fields, since buildParams returns null, and returns
 * the reply payload as a JSONObject through JsonCasts.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;

import java.util.TreeMap;

import org.json.JSONObject;

public class SimpleConfigRequest extends AbsAsyncTask {

    public SimpleConfigRequest(Context context, ResultCallback resultCallback) {
        super(context, resultCallback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.queryTaskListUrl;
    }

    protected JSONObject parseResponse(int respCode, String respMsg, Object data) {
        return JsonCasts.asJsonObject(data);
    }

    @Override
    protected Object parseData(int respCode, String respMsg, Object data) {
        return parseResponse(respCode, respMsg, data);
    }

    @Override
    protected TreeMap<String, String> buildParams(String... extraParams) {
        // No map is returned at all, unlike the siblings that return one with "data" set to "{}".
        // extraParams are ignored.
        return null;
    }
}
