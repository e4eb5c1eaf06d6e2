/*
 * Asks for recommended service accounts of one business type. It sends busType as the only member
 * of the JSON "data" entry and returns the response data as a JSONObject.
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

public class RecommendServiceAccountRequest extends AbsAsyncTask {
    public RecommendServiceAccountRequest(Context activity, ResultCallback callback) {
        super(activity, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/account/recommendServiceAccount";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... parameters) {
        TreeMap<String, String> params = new TreeMap<>();
        HashMap<String, Object> dataMap = new HashMap<>();
        // Only the first argument is read, and any extras are ignored. It is sent as a JSON
        // string, so "1" becomes {"busType":"1"}. Calling with no arguments throws
        // ArrayIndexOutOfBoundsException.
        dataMap.put("busType", parameters[0]);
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
