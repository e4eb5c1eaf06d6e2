/*
 * Deletes a live stream record by its stream name. buildParams puts params[0] into a string-only
 * map and serializes it to JSON under the single data key. getUrl targets deleteLiveStream, and
 * parseData converts the reply to a JSONObject through parseResponse.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 删除直播记录
 */
public class DeleteLiveStreamRequest extends AbsAsyncTask {

    @Override
    protected Object parseData(int code, String message, Object data) {
        return parseResponse(code, message, data);
    }

    public DeleteLiveStreamRequest(Context context, final ResultCallback resultCallback) {
        super(context, resultCallback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl()+"/im/authorize/livestream/deleteLiveStream";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> treeMap = new TreeMap<>();
        // Values here are strings only, unlike the Object maps in the sibling requests; an empty
        // params array makes the next put throw.
        Map<String, String> paramMap = new HashMap<>();
        //直播标识
        paramMap.put("streamName", params[0]);
        String json = JSON.toJSONString(paramMap);
        treeMap.put("data", json);
        return treeMap;
    }

    protected JSONObject parseResponse(int code, String message, Object data) {
        JSONObject jsonObject = JsonCasts.asJsonObject(data);
        return jsonObject;
    }
}
