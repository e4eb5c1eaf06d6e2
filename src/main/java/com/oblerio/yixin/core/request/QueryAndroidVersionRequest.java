/*
 * Queries Android version information from a path under /im/unauthorize on the base URL. It sends
 * no values of its own and returns the response data as a JSONObject.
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
 * 参数：无
 * 返回：Android版本信息
 */

public class QueryAndroidVersionRequest extends AbsAsyncTask {

    @Override
    protected Object parseData(int code, String msg, Object data) {
        // Only the data payload is used to build the result.
        return this.toJsonObject(code, msg, data);
    }

    public QueryAndroidVersionRequest(Context ctx, ResultCallback callback) {
        super(ctx, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/unauthorize/system/queryAndroidVersion";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... args) {
        TreeMap<String, String> map = new TreeMap<>();
        // Any arguments are ignored; the "data" field is still sent, holding the empty JSON object
        // {}.
        map.put("data", JSON.toJSONString(new HashMap<>()));
        return map;
    }

    protected JSONObject toJsonObject(int code, String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }
}
