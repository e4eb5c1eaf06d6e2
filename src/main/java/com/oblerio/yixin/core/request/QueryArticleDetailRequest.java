/*
 * Fetches an article's details. The article id, limit and sub-reply count go into a JSON object
 * serialized into the "data" form entry, and the reply data is returned as an org.json JSONObject.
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
 * 查询文章详情
 */
public class QueryArticleDetailRequest extends AbsAsyncTask {
    public QueryArticleDetailRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/circles/queryArticleDetail";
    }

    /**
     * Reads three positional values and sends all of them as strings, so limit and subCount appear
     * as JSON strings like "10". Fewer values throw ArrayIndexOutOfBoundsException.
     */
    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> paramsTree = new TreeMap<>();
        HashMap<String, String> data = new HashMap<>();
        data.put("articleId", params[0]);//文章id
        data.put("limit", params[1]);
        data.put("subCount", params[2]);//子回复展示条数
        paramsTree.put("data", JSON.toJSONString(data));
        return paramsTree;
    }

    @Override
    protected Object parseData(int code, String msg, Object data) {
        return toJsonObject(code, msg, data);
    }

    protected JSONObject toJsonObject(int code, String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }

}
