/*
 * Fetches online-consulting session info from the dynamic HTTPS mobile base URL. buildParams wraps
 * the session id and session data strings into one JSON "data" field, and parseData returns the
 * response payload as a JSONObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class GetSessionInfo extends AbsAsyncTask {

    @Override
    protected Object parseData(int status, String msg, Object data) {
        return parseResponse(status, msg, data);
    }

    public GetSessionInfo(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getUrl() {
        return URLConfig.Protocal.DYNAMIC.getHttpsMBaseUrl() + "/onlineConsulting/getSessionInfo";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        // params[0] is the session id and params[1] is the session data. Both are required: fewer
        // than two arguments throws ArrayIndexOutOfBoundsException.
        TreeMap<String, String> paramMap = new TreeMap<>();
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("sessionId", params[0]);
        dataMap.put("sessionData", params[1]);
        paramMap.put("data", JSON.toJSONString(dataMap));
        return paramMap;
    }

    protected JSONObject parseResponse(int status, String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }
}
