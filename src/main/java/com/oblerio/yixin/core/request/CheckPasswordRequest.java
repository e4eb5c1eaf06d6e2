/*
 * Async request to the live-stream password check endpoint. It sends a stream name and password as
 * a JSON object under "data", and the response reaches the callback as a JSONObject converted by
 * JsonCasts.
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

/**
 * 直播间-校验密码
 */
public class CheckPasswordRequest extends AbsAsyncTask {

    @Override
    protected Object parseData(int operationCode, String requestUrl, Object response) {
        return this.parseResponse(operationCode, requestUrl, response);
    }

    public CheckPasswordRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/livestream/checkPassword";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> data = new TreeMap<>();

        Map<String,String> request = new HashMap<>();
        // Needs two params in this order, stream name then password; with fewer, an
        // ArrayIndexOutOfBoundsException is thrown. The result is one JSON object with streamName
        // and password keys.
        request.put("streamName", params[0]);
        request.put("password", params[1]);
        data.put("data", JSON.toJSONString(request));
        return data;
    }

    protected JSONObject parseResponse(int operationCode, String requestUrl, Object response) {
        return JsonCasts.asJsonObject(response);
    }

}
