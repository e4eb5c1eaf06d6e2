/*
 * Asks the groupChat permitDownTrace endpoint under URLConfig's base URL whether pulling the
 * footprint trace is allowed. It sends no fields and returns the reply converted with
 * JsonCasts.asJsonObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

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
 * 判断是否允许拉取足迹
 */
public class PermitDownTraceRequest extends AbsAsyncTask {

    @Override
    protected Object parseData(int statusCode, String message, Object rawData) {

        return parseResult(statusCode, message, rawData);
    }

    public PermitDownTraceRequest(Context context, ResultCallback resultCallback) {
        super(context, resultCallback);
    }

    @Override
    protected String getUrl() {
        return URLConfig.getBaseUrl() + "/im/authorize/groupChat/permitDownTrace";
    }

    /**
     * Arguments are ignored. The empty map serializes to "{}", so the request still carries a
     * "data" entry.
     */
    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> dataMap = new TreeMap<>();
        Map<String, Object> map = new HashMap<>();

        dataMap.put("data", JSON.toJSONString(map));
        return dataMap;
    }

    /**
     * Reached through parseData. statusCode and message play no part, so the result depends on
     * rawData alone.
     */
    protected JSONObject parseResult(int statusCode, String message, Object rawData) {
        return JsonCasts.asJsonObject(rawData);
    }
}
