/*
 * Pages through the sub-comments under one top comment. topCommentId, startRowKey and limit are
 * sent as JSON under the form key "data", and the reply's data is returned as a JSONObject.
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

public class SubArticleCommentRequest extends AbsAsyncTask {

    @Override
    protected Object parseData(int code, String msg, Object data) {
        return convertResponse(code, msg, data);
    }

    public SubArticleCommentRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/circles/querySubArticleComment";
    }

    /**
     * Arguments are positional: topCommentId, startRowKey, limit. Fewer than three throws
     * ArrayIndexOutOfBoundsException. For example, ("5", "", "10") sends three string fields.
     */
    @Override
    protected TreeMap<String, String> buildParams(String...params) {
        TreeMap<String, String> map = new TreeMap<>();
        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("topCommentId", params[0]);
        dataMap.put("startRowKey", params[1]);
        dataMap.put("limit", params[2]);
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
