/*
 * Posts an id and a day count to the ignoreCirclesExt path as the JSON "data" entry and returns
 * the response data as a JSONObject.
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

public class IgnoreCirclesRequest extends AbsAsyncTask {
    public IgnoreCirclesRequest(Context activity, ResultCallback callback) {
        super(activity, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/circles/ignoreCirclesExt";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... parameters) {
        TreeMap<String, String> paramsMap = new TreeMap<>();

        HashMap<String, Object> dataMap = new HashMap<>();
        // The map is typed Object, but both values are the caller's strings, so fastjson writes
        // days as a JSON string: ("7","30") gives id "7" and days "30". At least two arguments are
        // required, or indexing throws ArrayIndexOutOfBoundsException.
        dataMap.put("id", parameters[0]);
        dataMap.put("days", parameters[1]);

        paramsMap.put("data", JSON.toJSONString(dataMap));

        return paramsMap;
    }

    protected JSONObject convertResponse(int resultCode, String message, Object data) {
        return JsonCasts.asJsonObject(data);
    }

    @Override
    protected Object parseData(int resultCode, String message, Object data) {
        return convertResponse(resultCode, message, data);
    }
}
