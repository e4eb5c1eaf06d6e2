/*
 * Lists the children of one node in the disease tag tree. buildParams sends the parent id from
 * params[0] as JSON under the form key data, getUrl returns the fixed ApiEndpoints.diseaseTagsUrl
 * instead of appending a path to the base URL, and parseData casts the payload to a JSONObject.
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
 * 查询协议 疾病标签树列表
 */
public class QueryChildrenRequest extends AbsAsyncTask {

    @Override
    protected Object parseData(int errCode, String msg, Object data) {
        return parseJsonObject(errCode, msg, data);
    }

    public QueryChildrenRequest(Context context, ResultCallback mCallback) {
        super(context, mCallback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.diseaseTagsUrl;
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> maps = new TreeMap<>();
        HashMap<String, Object> dataMap = new HashMap<>();

        // 当前标签ID
        dataMap.put("parentId", params[0]);

        // params[0] is required, so "5" gives data {"parentId":"5"}.
        maps.put("data", JSON.toJSONString(dataMap));
        return maps;
    }

    /**
     * errCode and msg are ignored; only the payload is passed to JsonCasts.
     */
    protected JSONObject parseJsonObject(int errCode, String msg, Object o) {
        return JsonCasts.asJsonObject(o);
    }
}
