/*
 * Checks through the groupChat permitDownTraceTo endpoint whether the current session may pull
 * another user's footprint trace. It identifies that user by account id, mobile number, or both,
 * and returns the reply converted to a JSONObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 判断当前会话是否可以拉取别人的足迹
 */
public class PermitDownTraceToRequest extends AbsAsyncTask {

    @Override
    protected Object parseData(int statusCode, String message, Object rawData) {

        return parseResult(statusCode, message, rawData);
    }

    public PermitDownTraceToRequest(Context context, ResultCallback resultCallback) {
        super(context, resultCallback);
    }

    @Override
    protected String getUrl() {
        return URLConfig.getBaseUrl() + "/im/authorize/groupChat/permitDownTraceTo";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> dataMap = new TreeMap<>();
        Map<String, Object> map = new HashMap<>();

        // Two arguments must always be passed, even if they are empty, or indexing throws. Each is
        // included only when it is non-null and non-empty. An empty id with a mobile sends only
        // mobile, and two empty values send "{}".
        if (!TextUtils.isEmpty(params[0]))
            map.put("accountId", params[0]);

        if (!TextUtils.isEmpty(params[1]))
            map.put("mobile", params[1]);

        dataMap.put("data", JSON.toJSONString(map));
        return dataMap;
    }

    protected JSONObject parseResult(int statusCode, String message, Object rawData) {
        return JsonCasts.asJsonObject(rawData);
    }
}
