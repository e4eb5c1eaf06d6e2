/*
 * Sets the state of a service account by posting its ID and a state ID, serialized as JSON under
 * the form key "data", to the changeMyState path on the base URL. parseData returns the response
 * data as converted by toJsonObject.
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

public class ChangeServiceStateRequest extends AbsAsyncTask {

    @Override
    protected Object parseData(int code, String msg, Object data) {
        // The status code and message passed in have no effect on the returned object.
        return this.toJsonObject(code, msg, data);
    }

    public ChangeServiceStateRequest(Context ctx,ResultCallback callback) {
        super(ctx, callback);
    }

    @Override
    protected String getUrl() {
        String url = ApiEndpoints.getBaseUrl() + "/im/authorize/serviceaccount/changeMyState";
        return url;
    }

    @Override
    protected TreeMap<String, String> buildParams(String... args) {
        TreeMap<String, String> map = new TreeMap<>();
        HashMap<String, Object> params = new HashMap<>();
        // args[0] is the service account ID and args[1] the state ID; both are sent as strings, so
        // a state of 3 appears as "3", not as a number.
        params.put("serviceAccountId", args[0]);
        params.put("stateId", args[1]);
        map.put("data", JSON.toJSONString(params));
        return map;
    }

    protected JSONObject toJsonObject(int code,String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }
}
