/*
 * Follows an account's live stream. buildParams sends params[0] as accountId inside the JSON form
 * value data, getUrl appends a live-stream path to the ApiEndpoints base URL, and parseData casts
 * the response payload to a JSONObject via JsonCasts.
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
 * 关注直播
 */
public class FollowLiveStreamRequest extends AbsAsyncTask {

    @Override
    protected Object parseData(int errCode, String msg, Object data) {
        return parseJsonObject(errCode, msg, data);
    }

    public FollowLiveStreamRequest(Context context,
                                   ResultCallback mCallback) {
        super(context, mCallback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/livestream/followLiveStream";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {

        TreeMap<String, String> maps = new TreeMap<>();
        HashMap<String, Object> dataMap = new HashMap<>();

        // params[0] is required and is sent unchanged, so "1001" gives data {"accountId":"1001"}.
        dataMap.put("accountId", params[0]);

        maps.put("data", JSON.toJSONString(dataMap));
        return maps;
    }

    /**
     * errCode and msg are unused; only the payload reaches JsonCasts.
     */
    protected JSONObject parseJsonObject(int errCode, String msg, Object o) {
        return JsonCasts.asJsonObject(o);
    }
}
