/*
 * Requests the current user's live stream follow list from queryMyLiveStreamFollows under
 * ApiEndpoints.getBaseUrl(). No argument is read: the body is always an empty JSON object under
 * "data", so nothing in these parameters identifies the user. The reply passes from parseData to
 * parseJson and becomes an org.json JSONObject.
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
 * 查询当前用户直播流的关注列表
 */
public class LiveStreamFollowsQuery extends AbsAsyncTask {


    public LiveStreamFollowsQuery(Context context, ResultCallback callback) {
        super(context, callback);

    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/livestream/queryMyLiveStreamFollows";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> map = new TreeMap();
        HashMap data = new HashMap();
        // Whatever is passed to buildParams is ignored, and "data" is always "{}".
        map.put("data", JSON.toJSONString(data));
        return map;
    }


    /**
     * How JsonCasts.asJsonObject handles serverData decides the result that parseData hands back.
     */
    protected JSONObject parseJson(int code, String msg, Object serverData) {
        return JsonCasts.asJsonObject(serverData);
    }



    @Override
    protected Object parseData(int code, String msg, Object serverData) {
        return parseJson(code, msg, serverData);
    }
}
