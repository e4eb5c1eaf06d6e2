/*
 * Fetches one page of articles: startRow and limit are wrapped into a JSON string under the form
 * key "data", and the reply's data is returned as a JSONObject.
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

public class ArticlePagingRequest extends AbsAsyncTask {

    @Override
    protected Object parseData(int code, String msg, Object data) {
        return convertResponse(code, msg, data);
    }

    public ArticlePagingRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/circles/queryArticleForPaging";
    }

    /**
     * Expects at least two arguments. For example, ("0", "10") yields a data value holding
     * startRow "0" and limit "10", with key order left to the HashMap.
     */
    @Override
    protected TreeMap<String, String> buildParams(String...params) {
        TreeMap<String, String> map = new TreeMap<>();
        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("startRow", params[0]);
        dataMap.put("limit", params[1]);
        map.put("data", JSON.toJSONString(dataMap));
        return map;
    }

    /**
     * code and msg are unused; only data shapes the result.
     */
    protected JSONObject convertResponse(int code, String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }
}
