/*
 * Posts a single id to the endpoint held in ApiEndpoints.deleteDoctorArticleUrl. It wraps
 * params[0] as id in JSON under data and returns the reply as a JSONObject through parseData and
 * parseResponse.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class FetchByIdRequest extends AbsAsyncTask {

    @Override
    protected Object parseData(int code, String message, Object data) {
        return parseResponse(code, message, data);
    }

    public FetchByIdRequest(Context context, final ResultCallback resultCallback) {
        super(context, resultCallback);
    }

    @Override
    protected String getUrl() {
        // The URL is read from a static field of ApiEndpoints, not built from a base URL and path
        // as in most sibling requests.
        return ApiEndpoints.deleteDoctorArticleUrl;
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> treeMap = new TreeMap<>();
        Map<String, Object> paramMap = new HashMap<>();
        // Extra params are ignored, and an empty params array throws here.
        paramMap.put("id", params[0]);
        String json = JSON.toJSONString(paramMap);
        treeMap.put("data", json);
        return treeMap;
    }

    protected JSONObject parseResponse(int code, String message, Object data) {
        JSONObject jsonObject = JsonCasts.asJsonObject(data);
        return jsonObject;
    }
}
