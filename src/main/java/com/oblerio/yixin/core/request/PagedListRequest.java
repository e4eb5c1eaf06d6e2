/*
 * Loads one page of sign history from a caller-given start with a fixed page size, and returns the
 * data as a JSONObject. getUrl uses a preset ApiEndpoints URL, buildParams serializes start and
 * limit under "data", and parseData converts through parseJsonObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class PagedListRequest extends AbsAsyncTask {

    public PagedListRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.signHistoryListUrl;
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> treeMap = new TreeMap<String, String>();
        HashMap<String, Object> dataMap = new HashMap<String, Object>();

        dataMap.put("start", params[0]);
        // The page size is fixed at 100 and sent as the string "100"; only start varies per call.
        // For example, "0" sends {"start":"0","limit":"100"}.
        dataMap.put("limit", String.valueOf(100));
        treeMap.put("data", JSON.toJSONString(dataMap));

        return treeMap;
    }

    protected JSONObject parseJsonObject(int status, String errorMessage, Object data) {
        return JsonCasts.asJsonObject(data);
    }

    @Override
    protected Object parseData(int status, String errorMessage, Object data) {
        return parseJsonObject(status, errorMessage, data);
    }
}
