/*
 * Performs one-tap login by sending an access token to the unauthorize loginByLocalMobile
 * endpoint. The token is serialized inside the "data" JSON string, and the response is returned as
 * a JSONObject built by JsonCasts.asJsonObject.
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
 * 一键登录
 */
public class LoginByLocalMobileRequest extends AbsAsyncTask {

    @Override
    protected Object parseData(int statusCode, String message, Object rawData) {

        return parseResult(statusCode, message, rawData);
    }

    public LoginByLocalMobileRequest(Context context, ResultCallback resultCallback) {
        super(context, resultCallback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/unauthorize/service/loginByLocalMobile";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> dataMap = new TreeMap<>();
        Map<String, Object> map = new HashMap<>();

        // params[0] is required, and calling with no arguments throws
        // ArrayIndexOutOfBoundsException. Unlike the optional fields in the groupChat requests,
        // the token is put with no emptiness check.
        map.put("accessToken", params[0]);

        dataMap.put("data", JSON.toJSONString(map));
        return dataMap;
    }

    protected JSONObject parseResult(int statusCode, String message, Object rawData) {
        return JsonCasts.asJsonObject(rawData);
    }
}
