/*
 * Queries the livecons queryPendingForDoctor endpoint with an empty JSON body and returns the
 * response payload as a JSONObject. The AbsAsyncTask overrides provide the URL and the "data"
 * parameter, and parseData forwards the payload to convertResponse.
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

public class QueryPendingForDoctor extends AbsAsyncTask {

    public QueryPendingForDoctor(Context context, ResultCallback cb) {
        super(context, cb);
    }

    @Override
    protected Object parseData(int code, String msg, Object data) {
        return convertResponse(code, msg, data);
    }

    /**
     * Only the payload reaches JsonCasts.asJsonObject; code and msg are ignored.
     */
    protected JSONObject convertResponse(int code, String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/livecons/queryPendingForDoctor";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... args) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        // No entries are added and args is ignored, so every request sends data "{}".
        HashMap<String, Object> dataMap = new HashMap<String, Object>();

        params.put("data", JSON.toJSONString(dataMap));
        return params;
    }

}
