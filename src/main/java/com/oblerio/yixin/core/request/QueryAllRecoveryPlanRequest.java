/*
 * Fetches all recovery plans from the hospitalmemb queryAllRecoveryPlan endpoint. It returns the
 * reply converted by JsonCasts.asJsonObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;

import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 查询所有恢复计划
 */
public class QueryAllRecoveryPlanRequest extends AbsAsyncTask {

    @Override
    protected Object parseData(int statusCode, String message, Object rawData) {

        return parseResult(statusCode, message, rawData);
    }

    public QueryAllRecoveryPlanRequest(Context context, ResultCallback resultCallback) {
        super(context, resultCallback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/hospitalmemb/queryAllRecoveryPlan";
    }

    /**
     * Returns an empty map, so there is no "data" entry at all, unlike the siblings that always
     * send "{}". Arguments are ignored.
     */
    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> dataMap = new TreeMap<>();

        return dataMap;
    }

    protected JSONObject parseResult(int statusCode, String message, Object rawData) {
        return JsonCasts.asJsonObject(rawData);
    }
}
