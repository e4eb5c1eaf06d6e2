/*
 * Sends friend or professional-circle requests to several accounts at once. The target list is
 * fixed at construction, the request type follows the signed-in account's kind from AccountType,
 * and an optional note comes from the first argument. The reply payload is returned as a
 * JSONObject via JsonCasts.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.AddFriendRequestType;

import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public class SendFriendRequest extends AbsAsyncTask {

    private List<String> targetAccountIds;

    public SendFriendRequest(Context context, List<String> targetAccountIds, ResultCallback<JSONObject> listener) {
        super(context, listener);
        this.targetAccountIds = targetAccountIds;
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() +"/im/authorize/request/send";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> paramMap = new TreeMap<String, String>();
        HashMap<String, Object> dataMap = new HashMap<String, Object>();
        if (targetAccountIds != null && !targetAccountIds.isEmpty()) {
            // The list is copied into a String array, which fastjson writes as a JSON array; a
            // null or empty list omits the key.
            dataMap.put("targetAccountIdList", targetAccountIds.toArray(new String[]{}));
        }
        // The request type is the enum ordinal, so reordering AddFriendRequestType's constants
        // changes the number sent. An account that is neither user nor doctor sends no
        // requestType.
        if (AccountType.isUser()) {
            dataMap.put("requestType", AddFriendRequestType.FRIEND.ordinal());
        } else if (AccountType.isDoctor()) {
            dataMap.put("requestType", AddFriendRequestType.PROFESSIONAL_CIRCLE.ordinal());
        }
        // With no arguments, params is an empty array, so this length check avoids an index error
        // and simply omits the note.
        if (params.length > 0) {
            dataMap.put("note", params[0]);
        }
        paramMap.put("data", JSON.toJSONString(dataMap));
        return paramMap;
    }

    @Override
    protected Object parseData(int rc, String ret, Object data) {
        return parseJsonResponse(rc, ret, data);
    }

    protected JSONObject parseJsonResponse(int rc, String ret, Object data) {
        return JsonCasts.asJsonObject(data);
    }
}
