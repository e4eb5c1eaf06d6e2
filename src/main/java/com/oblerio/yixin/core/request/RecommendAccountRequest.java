/*
 * Fetches recommended accounts. An optional keyword, a start, a limit and an account type are
 * packed into the JSON "data" entry, and the response data is returned as a JSONObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class RecommendAccountRequest extends AbsAsyncTask {
    public RecommendAccountRequest(Context activity, ResultCallback callback) {
        super(activity, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/account/getRecommendAccount";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... parameters) {
        TreeMap<String, String> params = new TreeMap<>();

        HashMap<String, Object> dataMap = new HashMap<>();
        // A null or empty first argument leaves queryKeyword out entirely rather than sending an
        // empty string.
        if (parameters.length != 0 && !TextUtils.isEmpty(parameters[0])) {
            dataMap.put("queryKeyword", parameters[0]);
        }
        // Indexes 1 to 3 are read whatever the check above found, so four arguments are required.
        // For example, ("", "0", "20", "2") sends start, limit and accountType as strings, with no
        // keyword.
        dataMap.put("start", parameters[1]);
        dataMap.put("limit", parameters[2]);
        dataMap.put("accountType", parameters[3]);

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
