/*
 * Sends a group chat invitation for a session and returns the response payload as a JSONObject.
 * The constructors fix the session id and, optionally, the inviter account id. buildParams takes
 * the invited accounts as varargs and wraps everything, plus a timestamp request id, into the JSON
 * "data" parameter.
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

public class GroupChatInvite extends AbsAsyncTask {

    private String sessionId;
    private String inviterAccountId;

    public GroupChatInvite(Context context, String sessionId, ResultCallback<JSONObject> cb) {
        super(context, cb);
        this.sessionId = sessionId;
    }

    public GroupChatInvite(Context context, String sessionId, String inviterAccountId,
                           ResultCallback<JSONObject> cb) {
        // Chains to the shorter constructor so that sessionId is set in one place.
        this(context, sessionId, cb);
        this.inviterAccountId = inviterAccountId;
    }

    @Override
    protected Object parseData(int code, String msg, Object data) {
        return convertResponse(code, msg, data);
    }

    protected JSONObject convertResponse(int code, String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/groupChat/invite";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... actorList) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        HashMap<String, Object> dataMap = new HashMap<String, Object>();

        // The varargs array is stored as is and serialised as a JSON array: ("a", "b") gives
        // "actorList":["a","b"], and no arguments give an empty array.
        dataMap.put("actorList", actorList);
        dataMap.put("sessionId", sessionId);
        // The inviter is sent only when non-null and non-empty, so the two-argument constructor
        // produces no inviterAccountId key.
        if (!TextUtils.isEmpty(inviterAccountId)) {
            dataMap.put("inviterAccountId", inviterAccountId);
        }
        // Taken from the clock on each call, so two builds of the same invitation carry different
        // request ids.
        dataMap.put("requestId", System.currentTimeMillis());
        params.put("data", JSON.toJSONString(dataMap));
        return params;
    }

}
