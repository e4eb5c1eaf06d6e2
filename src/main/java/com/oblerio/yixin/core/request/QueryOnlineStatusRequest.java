/*
 * Queries the online status of one recipient. The recipient ID is fixed at construction and placed
 * in the URL as the rid query parameter, while the form body carries only an empty JSON object
 * under "data". The response data comes back as a JSONObject.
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
 * 参数：rid（拼在地址上），data为空
 * 查询在线状态
 */
public class QueryOnlineStatusRequest extends AbsAsyncTask {

    /**
     * Set once by the constructor and read by getUrl; buildParams arguments do not change it.
     */
    private String recipientId;

    @Override
    protected Object parseData(int code, String msg, Object data) {
        return this.toJsonObject(code, msg, data);
    }

    public QueryOnlineStatusRequest(Context ctx, String recipientId, ResultCallback<JSONObject> callback) {
        super(ctx, callback);
        this.recipientId = recipientId;
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/ic/queryOnline?rid=" + recipientId;
    }

    @Override
    protected TreeMap<String, String> buildParams(String... args) {
        TreeMap<String, String> map = new TreeMap<>();
        // The raw HashMap serializes to {}, so the "data" field is always present but empty.
        map.put("data", JSON.toJSONString(new HashMap()));
        return map;
    }

    protected JSONObject toJsonObject(int code, String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }
}
