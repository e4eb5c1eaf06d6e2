/*
 * Requests the university dictionary for one province and returns the response data cast to a
 * JSONArray. It sends a fixed countryId together with the caller's province id.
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

public class UniversitiesRequest extends AbsAsyncTask {
    public UniversitiesRequest(Context activity, ResultCallback callback) {
        super(activity, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/common/dict/queryUniversities";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... parameters) {
        TreeMap<String, String> params = new TreeMap<>();

        HashMap<String, String> dataMap = new HashMap<>();
        // countryId is the literal string "0" on every call, and callers cannot change it. Only
        // parameters[0] is read: "11" gives countryId "0" and provinceId "11", with keys in
        // HashMap order.
        dataMap.put("countryId", "0");
        dataMap.put("provinceId", parameters[0]);

        params.put("data", JSON.toJSONString(dataMap));

        return params;
    }

    /**
     * The JSONArray return type means callers receive an array, unlike the JSONObject most
     * requests here return.
     */
    protected JSONArray convertResponse(int resultCode, String message, Object data) {
        return JsonCasts.asJsonArray(data);
    }

    @Override
    protected Object parseData(int resultCode, String message, Object data) {
        return convertResponse(resultCode, message, data);
    }
}
