/*
 * Removes a followed tag from a service account and returns the response data as a JSONObject. It
 * posts the service account id and tag name as the JSON "data" entry to the unfollowTag path; the
 * body matches FollowServiceTagRequest.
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

public class UnfollowServiceTagRequest extends AbsAsyncTask {

    public UnfollowServiceTagRequest(Context activity, ResultCallback callback) {
        super(activity, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/serviceaccount/unfollowTag";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... parameters) {
        TreeMap<String, String> params = new TreeMap<>();

        HashMap<String, String> dataMap = new HashMap<>();
        // Takes the same arguments as FollowServiceTagRequest in the same order, so one pair can
        // follow and later unfollow a tag. Fewer than two arguments throw
        // ArrayIndexOutOfBoundsException.
        dataMap.put("serviceAccountId", parameters[0]);
        dataMap.put("tagName", parameters[1]);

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
