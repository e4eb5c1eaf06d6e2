/*
 * Looks up one service account's detail by id. The first argument becomes accountId in the JSON
 * "data" entry posted to queryDetailById, and the response data is returned as a JSONObject.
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

public class ServiceAccountDetailRequest extends AbsAsyncTask {
    public ServiceAccountDetailRequest(Context activity, ResultCallback callback) {
        super(activity, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/serviceaccount/queryDetailById";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... parameters) {
        TreeMap<String, String> params = new TreeMap<>();

        HashMap<String, String> dataMap = new HashMap<>();
        // Only parameters[0] is read. A null id is still put in the map, and fastjson leaves null
        // values out by default, so data would then be {}.
        dataMap.put("accountId", parameters[0]);

        params.put("data", JSON.toJSONString(dataMap));

        return params;
    }

    protected JSONObject convertResponse(int resultCode, String message, Object data) {
        return JsonCasts.asJsonObject(data);
    }

    @Override
    protected Object parseData(int resultCode, String message, Object data) {
        return convertResponse(resultCode, message, data);
    }
}
