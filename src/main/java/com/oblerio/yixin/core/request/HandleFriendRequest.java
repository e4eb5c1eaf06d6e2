/*
 * Answers a pending request. The request id and handle status from the positional arguments are
 * sent as the JSON "data" entry to the request/handle path, and the response data is returned as a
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

import org.json.JSONObject;

public class HandleFriendRequest extends AbsAsyncTask {
    public HandleFriendRequest(Context activity, ResultCallback callback) {
        super(activity, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/request/handle";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... parameters) {
        TreeMap<String, String> params = new TreeMap<>();
        HashMap<String, String> dataMap = new HashMap<>();
        // Both values are sent as strings exactly as given. Callers must pass at least two
        // arguments or the indexing throws ArrayIndexOutOfBoundsException.
        dataMap.put("requestId", parameters[0]);
        dataMap.put("handleStatus", parameters[1]);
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
