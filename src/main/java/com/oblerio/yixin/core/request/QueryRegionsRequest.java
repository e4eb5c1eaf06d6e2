/*
 * Lists the regions below a parent region. buildParams sends params[0] as parentRegionCode inside
 * the JSON form value data, getUrl appends a dictionary path to the ApiEndpoints base URL, and
 * parseData casts the payload to a JSONArray.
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

import org.json.JSONArray;

/**
 * 按父级区域查询区域列表
 */
public class QueryRegionsRequest extends AbsAsyncTask {

    @Override
    protected Object parseData(int errCode, String msg, Object data) {
        return parseJsonArray(errCode, msg, data);
    }

    public QueryRegionsRequest(Context context,
                               ResultCallback mCallback) {
        super(context, mCallback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/common/dict/queryRegionsByParent";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {

        TreeMap<String, String> maps = new TreeMap<>();
        HashMap<String, Object> dataMap = new HashMap<>();

        // params[0] is required and is sent unchanged as the parent code string.
        dataMap.put("parentRegionCode", params[0]);

        maps.put("data", JSON.toJSONString(dataMap));
        return maps;
    }

    /**
     * This is the one request in this package whose payload is cast with JsonCasts.asJsonArray
     * instead of asJsonObject; errCode and msg are unused.
     */
    protected JSONArray parseJsonArray(int errCode, String msg, Object o) {
        return JsonCasts.asJsonArray(o);
    }
}
