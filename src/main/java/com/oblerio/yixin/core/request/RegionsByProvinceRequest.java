/*
 * Requests the region dictionary for provinces from the /im/common/dict path, sending an empty
 * JSON object as "data". The response data is returned cast to a JSONArray rather than a
 * JSONObject.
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

public class RegionsByProvinceRequest extends AbsAsyncTask {
    public RegionsByProvinceRequest(Context activity, ResultCallback callback) {
        super(activity, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/common/dict/queryRegionsForProvince";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... parameters) {
        TreeMap<String, String> params = new TreeMap<>();
        HashMap<String, String> dataMap = new HashMap<>();
        // No arguments are read, so data is always the string {} whatever the caller passes.
        params.put("data", JSON.toJSONString(dataMap));
        return params;
    }

    /**
     * Callers get whatever JsonCasts.asJsonArray yields for data, so they must expect a JSONArray,
     * not the JSONObject most requests here return.
     */
    protected JSONArray convertResponse(int resultCode, String message, Object data) {
        return JsonCasts.asJsonArray(data);
    }

    @Override
    protected Object parseData(int resultCode, String message, Object data) {
        return convertResponse(resultCode, message, data);
    }
}
