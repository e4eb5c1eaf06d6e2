/*
 * Posts an empty data object to the live-stream group list address and hands the answer's data on
 * as a JSONObject.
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

/**
 * 直播的项目分组（首页直播栏目的分组与其直播），无参数
 */
public class LiveStreamItemListRequest extends AbsAsyncTask {

    public LiveStreamItemListRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getUrl() {
        // A complete address constant from ApiEndpoints, not the base URL plus a path.
        return ApiEndpoints.liveStreamItemListUrl;
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> map = new TreeMap<>();
        // data is always the empty object {}; any task arguments are ignored.
        map.put("data", JSON.toJSONString(new HashMap<>()));
        return map;
    }

    @Override
    protected Object parseData(int code, String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }
}
