/*
 * Calls the querySignedTags endpoint with an empty body. Any arguments are ignored, so "data"
 * always holds "{}". The response data is converted with JsonCasts.asJsonObject, and the code and
 * message are discarded.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class SignedTagsQuery extends AbsAsyncTask {
    public SignedTagsQuery(Context context, ResultCallback resultCallback) {
        super(context, resultCallback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/signed/querySignedTags";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> paramsMap = new TreeMap<>();
        Map<String, String> map = new HashMap<>();
        // The map is never filled, but it is still serialised so that the "data" key is present.
        paramsMap.put("data", JSON.toJSONString(map));
        return paramsMap;
    }

    protected JSONObject toJsonObject(int i, String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }

    @Override
    protected Object parseData(int i, String msg, Object data) {
        return toJsonObject(i, msg, data);
    }
}
