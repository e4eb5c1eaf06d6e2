/*
 * Asks whether the current user follows a target account by posting the target ID as JSON in the
 * "data" form field to the checkIsMyFollow path. The answer is returned as a JSONObject built from
 * the response data.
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

/**
 * Request parameters: JSON type string:
 * data: {targetAccountId: target account id}
 * Checks whether the target account is followed.
 */

public class CheckFollowRequest extends AbsAsyncTask {

    @Override
    protected Object parseData(int code, String msg, Object data) {
        return this.toJsonObject(code, msg, data);
    }

    public CheckFollowRequest(Context ctx, ResultCallback callback) {
        super(ctx, callback);
    }

    @Override
    protected String getUrl() {
        String url = ApiEndpoints.getBaseUrl() + "/im/authorize/follow/checkIsMyFollow";
        return url;
    }

    @Override
    protected TreeMap<String, String> buildParams(String... args) {
        TreeMap<String, String> map = new TreeMap<>();
        HashMap<String, Object> params = new HashMap<>();
        // Exactly one argument is read: extra arguments are ignored, and a missing one throws
        // ArrayIndexOutOfBoundsException.
        params.put("targetAccountId", args[0]);
        // fastjson turns the map into a string such as {"targetAccountId":"abc"}, which becomes
        // the only entry of the returned TreeMap.
        map.put("data", JSON.toJSONString(params));
        return map;
    }

    protected JSONObject toJsonObject(int code, String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }
}
