/*
 * Loads a single accepted recovery plan by its id from the account queryAcceptedPlanById endpoint.
 * It returns the response converted with JsonCasts.asJsonObject.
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
 * 根据计划ID查询单个计划
 *
 * 恢复计划接口
 */
public class QueryAcceptedPlanByIdRequest extends AbsAsyncTask {

    @Override
    protected Object parseData(int statusCode, String message, Object rawData) {

        return parseResult(statusCode, message, rawData);
    }

    public QueryAcceptedPlanByIdRequest(Context context, ResultCallback resultCallback) {
        super(context, resultCallback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/account/queryAcceptedPlanById";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> dataMap = new TreeMap<>();
        Map<String, Object> map = new HashMap<>();

        // params[0] is the required plan id, sent as a string under planId. Calling buildParams
        // without it throws ArrayIndexOutOfBoundsException.
        map.put("planId", params[0]);

        dataMap.put("data", JSON.toJSONString(map));
        return dataMap;
    }

    /**
     * Reached through parseData. statusCode and message are ignored, so the result rests on
     * rawData alone.
     */
    protected JSONObject parseResult(int statusCode, String message, Object rawData) {
        return JsonCasts.asJsonObject(rawData);
    }
}
