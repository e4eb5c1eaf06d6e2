/*
 * Requests the current user's live stream information from queryMyLiveStreamInfos under
 * ApiEndpoints.getBaseUrl(). It carries no parameters: buildParams always places an empty JSON
 * object under the single "data" key. The response flows from parseData into parseJson and is
 * returned as an org.json JSONObject, so the callback interprets its contents.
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
 * 查询当前用户的直播流信息
 */
public class LiveStreamInfosQuery extends AbsAsyncTask {


    public LiveStreamInfosQuery(Context context, ResultCallback callback) {
        super(context, callback);

    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/livestream/queryMyLiveStreamInfos";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> map = new TreeMap();
        HashMap data = new HashMap();
        // Arguments are ignored, and the parameter map is always data={}.
        map.put("data", JSON.toJSONString(data));
        return map;
    }


    /**
     * Whatever JsonCasts.asJsonObject returns for serverData becomes the task's result.
     */
    protected JSONObject parseJson(int code, String msg, Object serverData) {
        return JsonCasts.asJsonObject(serverData);
    }



    @Override
    protected Object parseData(int code, String msg, Object serverData) {
        return parseJson(code, msg, serverData);
    }
}
