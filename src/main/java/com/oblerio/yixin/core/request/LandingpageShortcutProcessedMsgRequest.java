/*
 * Sends a list of ids to the landing-page shortcut processed-message query endpoint as "idList"
 * inside the JSON "data" field, and returns the reply payload as a JSONObject.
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

public class LandingpageShortcutProcessedMsgRequest extends AbsAsyncTask {

    public LandingpageShortcutProcessedMsgRequest(Context context, ResultCallback resultCallback) {
        super(context, resultCallback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/account/queryLandingpageShortcutProcessedMsg";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... extraParams) {
        TreeMap<String, String> params = new TreeMap<>();
        HashMap<String, Object> data = new HashMap<>();
        // The whole varargs array is stored, so fastjson writes it as a JSON array. Example:
        // ("a","b") becomes {"idList":["a","b"]}, and a call with no values sends an empty array.
        // Callers pass ids as separate arguments rather than one joined string.
        data.put("idList", extraParams);
        params.put("data", JSON.toJSONString(data));
        return params;
    }

    protected JSONObject parseResponse(int respCode, String respMsg, Object data) {
        return JsonCasts.asJsonObject(data);
    }

    @Override
    protected Object parseData(int respCode, String respMsg, Object data) {
        return parseResponse(respCode, respMsg, data);
    }
}
