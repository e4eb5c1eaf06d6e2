/*
 * Removes a follow relationship. The account id given at execution is sent as the only key of a
 * JSON "data" form field, and the response data is returned as a JSONObject.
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

public class UnfollowRequest extends AbsAsyncTask {

    public UnfollowRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/follow/unfollow";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> map = new TreeMap<String, String>();
        HashMap<String, String> fields = new HashMap<>();
        // Only params[0] is read, sent as followedAccountId. Calling with no parameters throws
        // ArrayIndexOutOfBoundsException.
        fields.put("followedAccountId", params[0]);
        map.put("data", JSON.toJSONString(fields));
        return map;
    }

    @Override
    protected Object parseData(int returnCode, String returnMsg, Object data) {
        return parseJson(returnCode, returnMsg, data);
    }

    protected JSONObject parseJson(int returnCode, String returnMsg, Object data) {
        return JsonCasts.asJsonObject(data);
    }
}
