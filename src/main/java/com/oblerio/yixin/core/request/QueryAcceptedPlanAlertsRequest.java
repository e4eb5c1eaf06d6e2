/*
 * Queries the recovery plan alerts due within a date range from the account
 * queryAcceptedPlanAlerts endpoint. It sends the start and end dates as strings inside the "data"
 * JSON and returns the converted response.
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
 * 获取指定日期范围内需要提醒的
 * <p>
 * 恢复计划接口
 */
public class QueryAcceptedPlanAlertsRequest extends AbsAsyncTask {

    @Override
    protected Object parseData(int statusCode, String message, Object rawData) {

        return parseResult(statusCode, message, rawData);
    }

    public QueryAcceptedPlanAlertsRequest(Context context, ResultCallback resultCallback) {
        super(context, resultCallback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/account/queryAcceptedPlanAlerts";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> dataMap = new TreeMap<>();
        Map<String, Object> map = new HashMap<>();

        // Both bounds are required and passed through unchanged. No format or ordering check
        // happens here, so a start date later than the end date reaches the server as given.
        map.put("startDate", params[0]);
        map.put("endDate", params[1]);

        dataMap.put("data", JSON.toJSONString(map));
        return dataMap;
    }

    protected JSONObject parseResult(int statusCode, String message, Object rawData) {
        return JsonCasts.asJsonObject(rawData);
    }
}
