/*
 * Requests a share link from ApiEndpoints.wxShareUrl, sending the page URL as JSON in the "data"
 * form field and returning the response data as a JSONObject.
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
 * 获取分享链接
 */
public class ShareUrlRequest extends AbsAsyncTask {

    @Override
    protected Object parseData(int code, String msg, Object data) {
        // The status code and message do not reach the result.
        return this.toJsonObject(code, msg, data);
    }

    public ShareUrlRequest(Context ctx, ResultCallback callback) {
        super(ctx, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.wxShareUrl;
    }

    @Override
    protected TreeMap<String, String> buildParams(String... args) {
        TreeMap<String, String> map = new TreeMap<>();
        HashMap<String, Object> params = new HashMap<>();

        // The URL in args[0] is written into the JSON as a string, so any quotes in it are
        // escaped; a missing argument throws ArrayIndexOutOfBoundsException.
        params.put("shareUrl",args[0]);
        map.put("data", JSON.toJSONString(params));
        return map;
    }

    protected JSONObject toJsonObject(int code, String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }
}
