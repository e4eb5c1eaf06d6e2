/*
 * Fetches all grades recorded for a target account from the account queryAllGradeForTarget
 * endpoint. It returns the response converted with JsonCasts.asJsonObject.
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
 * 查询目标账户的所有评分
 */
public class QueryAllGradeForTargetRequest extends AbsAsyncTask {

    @Override
    protected Object parseData(int statusCode, String message, Object rawData) {

        return parseResult(statusCode, message, rawData);
    }

    public QueryAllGradeForTargetRequest(Context context, ResultCallback resultCallback) {
        super(context, resultCallback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/account/queryAllGradeForTarget";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> dataMap = new TreeMap<>();
        Map<String, Object> map = new HashMap<>();

        // params[0] is the required target account id and is sent unchecked under targetAccountId.
        // An empty string is sent as is, and a missing argument throws
        // ArrayIndexOutOfBoundsException.
        map.put("targetAccountId", params[0]);

        dataMap.put("data", JSON.toJSONString(map));
        return dataMap;
    }

    /**
     * Reached through parseData. statusCode and message are not consulted.
     */
    protected JSONObject parseResult(int statusCode, String message, Object rawData) {
        return JsonCasts.asJsonObject(rawData);
    }
}
