/*
 * Fetches one page of search results from ApiEndpoints.projectInfos4H5Url. It sends eight
 * positional filters as string fields of the "data" JSON object and returns the response converted
 * to a JSONObject.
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
 * 搜索列表分页接口
 */
public class PagedSearchRequest extends AbsAsyncTask {

    @Override
    protected Object parseData(int statusCode, String message, Object rawData) {

        return parseResult(statusCode, message, rawData);
    }

    public PagedSearchRequest(Context context, ResultCallback resultCallback) {
        super(context, resultCallback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.projectInfos4H5Url;
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> dataMap = new TreeMap<>();
        Map<String, Object> map = new HashMap<>();

        // All eight arguments are required, in this order: pageSize, pageNum, keyword,
        // provinceCode, cityCode, diseaseIdLevel, diseaseId, state. Passing fewer throws
        // ArrayIndexOutOfBoundsException. The values stay strings, so page 2 with 20 per page is
        // sent as pageSize "20" and pageNum "2".
        map.put("pageSize", params[0]);
        map.put("pageNum", params[1]);
        map.put("keyword", params[2]);
        map.put("provinceCode", params[3]);
        map.put("cityCode", params[4]);
        map.put("diseaseIdLevel", params[5]);
        map.put("diseaseId", params[6]);
        map.put("state", params[7]);

        dataMap.put("data", JSON.toJSONString(map));
        return dataMap;
    }

    protected JSONObject parseResult(int statusCode, String message, Object rawData) {
        return JsonCasts.asJsonObject(rawData);
    }
}
