/*
 * Adds a target account to a system tag. buildParams turns two positional arguments into the JSON
 * "data" form entry, and parseData returns the response data as a JSONObject through JsonCasts.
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

public class AddSystemTagMemberRequest extends AbsAsyncTask {
    public AddSystemTagMemberRequest(Context activity, ResultCallback callback) {
        super(activity, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/tag/addMembForSystemTag";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... parameters) {
        TreeMap<String, String> params = new TreeMap<>();
        HashMap<String, String> dataMap = new HashMap<>();
        // Needs at least two parameters, target account id then tag type, or the indexing throws
        // ArrayIndexOutOfBoundsException. Both are sent as JSON strings: ("42","1") gives
        // targetAccountId "42" and tagType "1", with keys in HashMap order.
        dataMap.put("targetAccountId", parameters[0]);
        dataMap.put("tagType", parameters[1]);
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
