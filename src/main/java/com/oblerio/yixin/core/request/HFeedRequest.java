/*
 * Loads a feed page from a required limit plus an optional target account and paging key, and
 * returns the data as a JSONObject. buildParams adds only the optional fields whose positions were
 * supplied, serializes them under "data", and parseData converts the reply.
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

public class HFeedRequest extends AbsAsyncTask {

    public HFeedRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl()+"/im/authorize/hFeed/queryHFeed";
    }

    /**
     * Optional fields are positional, so lastKey can only be sent when a targetAccountId comes
     * before it. ("10") sends only limit, ("10","u1") adds targetAccountId, and ("10","u1","k5")
     * also adds lastKey. params[0] is read first, so at least one argument is needed.
     */
    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> treeMap = new TreeMap<>();
        HashMap<String,Object> dataMap = new HashMap<>();
        dataMap.put("limit",params[0]);
        if (params != null && params.length > 1) {
            dataMap.put("targetAccountId", params[1]);
        }

        if(params!= null && params.length >2){
            dataMap.put("lastKey",params[2]);
        }

        treeMap.put("data", JSON.toJSONString(dataMap));
        return treeMap;
    }

    protected JSONObject parseJsonObject(int status, String errorMessage, Object data) {
        return JsonCasts.asJsonObject(data);
    }

    @Override
    protected Object parseData(int status, String errorMessage, Object data) {
        return parseJsonObject(status, errorMessage, data);
    }
}
