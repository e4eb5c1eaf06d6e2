/*
 * Reports a watch-time update for a live stream. The stream name and a flag given at execution
 * become a two-key JSON object in the "data" form field, and the response data is returned as a
 * JSONObject.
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
 * 更新直播被观看时间
 */
public class UpdateRecordWatchTimeRequest extends AbsAsyncTask {

    public UpdateRecordWatchTimeRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/livestream/updateRecordWatchTime";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> map = new TreeMap<String, String>();
        HashMap<String, String> fields = new HashMap<>();
        // Expects at least two parameters, in order: stream name, then flag. Both are passed
        // through as strings without any checking. With fewer than two, an
        // ArrayIndexOutOfBoundsException is thrown before sending.
        fields.put("streamName", params[0]);
        fields.put("flag", params[1]);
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
