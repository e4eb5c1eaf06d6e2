/*
 * Queries comments for one article: the four caller arguments become a JSON object sent under the
 * single form key "data", and the response payload is returned as a JSONObject.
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

public class ArticleCommentRequest extends AbsAsyncTask {

    @Override
    protected Object parseData(int code, String msg, Object data) {
        return convertResponse(code, msg, data);
    }

    public ArticleCommentRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/circles/queryArticleComment";
    }

    /**
     * Arguments are positional: rowKey, subCount, startRowKey, limit. Fewer than four throws
     * ArrayIndexOutOfBoundsException, and extras are ignored. Each value goes out as a JSON
     * string, so a limit of 20 is sent as "20", not as a number.
     */
    @Override
    protected TreeMap<String, String> buildParams(String...params) {
        TreeMap<String, String> map = new TreeMap<>();
        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("rowKey", params[0]);
        dataMap.put("subCount", params[1]);
        dataMap.put("startRowKey", params[2]);
        dataMap.put("limit", params[3]);
        map.put("data", JSON.toJSONString(dataMap));
        return map;
    }

    protected JSONObject convertResponse(int code, String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }
}
