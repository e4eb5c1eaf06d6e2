/*
 * Requests the available regions for hospital members. No caller input is sent, and the reply
 * payload is converted into a JSONObject by JsonCasts.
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

public class QueryAvailableRegions extends AbsAsyncTask {

    public QueryAvailableRegions(Context context, ResultCallback listen) {
        super(context, listen);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() +"/im/authorize/hospitalmemb/queryAvailableRegion";
    }

    /**
     * Arguments are ignored; the empty map serializes to "{}", which is the whole "data" value.
     */
    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> paramMap = new TreeMap<String, String>();
        HashMap<String, Object> dataMap = new HashMap<String, Object>();
        paramMap.put("data", JSON.toJSONString(dataMap));
        return paramMap;
    }

    /**
     * parseData only forwards to parseJsonResponse, which is protected so a subclass can change
     * the conversion without touching parseData.
     */
    @Override
    protected Object parseData(int rc, String ret, Object data) {
        return parseJsonResponse(rc, ret, data);
    }

    protected JSONObject parseJsonResponse(int rc, String ret, Object data) {
        return JsonCasts.asJsonObject(data);
    }
}
