/*
 * Calls the groupChat hasRelationship path, sending superDoctor, user and an optional baseDoctor
 * as JSON under "data". The reply's data is returned as a JSONObject.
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

public class GroupRelationshipRequest extends AbsAsyncTask {

    @Override
    protected Object parseData(int code, String msg, Object data) {
        return convertResponse(code, msg, data);
    }

    public GroupRelationshipRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/groupChat/hasRelationship";
    }

    /**
     * The first two arguments are required; fewer than two throws ArrayIndexOutOfBoundsException.
     */
    @Override
    protected TreeMap<String, String> buildParams(String...params) {
        TreeMap<String, String> map = new TreeMap<>();
        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("superDoctor", params[0]);
        dataMap.put("user", params[1]);
        // Optional third field: ("a", "b") sends two keys, while ("a", "b", "c") adds baseDoctor
        // "c". A fourth argument is ignored.
        if (params.length > 2) {
            dataMap.put("baseDoctor", params[2]);
        }
        map.put("data", JSON.toJSONString(dataMap));
        return map;
    }

    /**
     * code and msg are unused.
     */
    protected JSONObject convertResponse(int code, String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }
}
