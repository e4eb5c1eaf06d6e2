/*
 * Sends a native request for one live session, with the live id placed in the URL path rather than
 * the body. The form carries a "data" field holding an empty JSON object, and the response payload
 * is returned as a JSONObject.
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

public class LiveNativeRequest extends AbsAsyncTask {

    private String liveId;

    @Override
    protected Object parseData(int status, String msg, Object data) {
        return parseResponse(status, msg, data);
    }

    public LiveNativeRequest(Context context, String liveId, ResultCallback<JSONObject> callback) {
        super(context, callback);
        this.liveId = liveId;
    }

    @Override
    protected String getUrl() {
        // For example, liveId "123" yields base + "/im/live/123/nativeReq". A null liveId is
        // formatted as the text "null".
        return String.format(ApiEndpoints.getBaseUrl()+"/im/live/%s/nativeReq", liveId);
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> paramMap = new TreeMap<>();
        // The map is left empty, so the serialized field is always "{}" and any caller arguments
        // are ignored.
        Map<String, String> dataMap = new HashMap<>();

        paramMap.put("data", JSON.toJSONString(dataMap));
        return paramMap;
    }

    protected JSONObject parseResponse(int status, String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }
}
