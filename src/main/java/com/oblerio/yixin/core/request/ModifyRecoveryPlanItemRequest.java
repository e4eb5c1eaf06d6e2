/*
 * Modifies one recovery plan item through the hospitalmemb modifyRecoveryPlanItem endpoint. Six
 * positional arguments become string fields of a JSON object stored under "data". The response is
 * converted to a JSONObject by JsonCasts.asJsonObject.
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
 * 修改恢复计划项
 */
public class ModifyRecoveryPlanItemRequest extends AbsAsyncTask {

    @Override
    protected Object parseData(int statusCode, String message, Object rawData) {

        return parseResult(statusCode, message, rawData);
    }

    public ModifyRecoveryPlanItemRequest(Context context, ResultCallback resultCallback) {
        super(context, resultCallback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/hospitalmemb/modifyRecoveryPlanItem";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> dataMap = new TreeMap<>();
        Map<String, Object> map = new HashMap<>();

        // All six arguments are required and must come in this order: itemId, planId, delayType,
        // delayCount, alertType, alertContent. Fewer arguments throw
        // ArrayIndexOutOfBoundsException. Every value stays a string, so a delay count of three is
        // sent as "3", not 3.
        map.put("itemId", params[0]);
        map.put("planId", params[1]);
        map.put("delayType", params[2]);
        map.put("delayCount", params[3]);
        map.put("alertType", params[4]);
        map.put("alertContent", params[5]);

        dataMap.put("data", JSON.toJSONString(map));
        return dataMap;
    }

    protected JSONObject parseResult(int statusCode, String message, Object rawData) {
        return JsonCasts.asJsonObject(rawData);
    }
}
