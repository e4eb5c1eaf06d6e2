/*
 * Asks the server to make a member the householder of a home by posting both IDs as one JSON
 * string under the form key "data" to the changeSignedHomeHouseholder path on the base URL.
 * parseData returns the response data after toJsonObject converts it to a JSONObject.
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
 * 家庭户主更改
 */

public class ChangeHomeHouseholderRequest extends AbsAsyncTask {

    @Override
    protected Object parseData(int code, String msg, Object data) {
        // code and msg are not used, so the result depends only on data.
        return this.toJsonObject(code, msg, data);
    }

    public ChangeHomeHouseholderRequest(Context ctx,ResultCallback callback) {
        super(ctx, callback);
    }

    @Override
    protected String getUrl() {
        String url = ApiEndpoints.getBaseUrl() + "/im/authorize/signed/changeSignedHomeHouseholder";
        return url;
    }

    @Override
    protected TreeMap<String, String> buildParams(String... args) {
        TreeMap<String, String> map = new TreeMap<>();
        HashMap<String, Object> params = new HashMap<>();
        // Callers pass the member ID first and the home ID second; both are required, and fewer
        // than two arguments throw ArrayIndexOutOfBoundsException.
        params.put("membId", args[0]);
        params.put("homeId", args[1]);
        map.put("data", JSON.toJSONString(params));
        return map;
    }

    protected JSONObject toJsonObject(int code,String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }
}
