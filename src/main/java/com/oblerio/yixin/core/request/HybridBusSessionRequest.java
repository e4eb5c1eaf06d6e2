/*
 * Sends a session id to the endpoint held in ApiEndpoints.serviceIcdListUrl, wrapped as a
 * "sessionId" field in the JSON "data" field. The reply payload is returned as a JSONObject.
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

public class HybridBusSessionRequest extends AbsAsyncTask {

    public HybridBusSessionRequest(Context context, ResultCallback resultCallback) {
        super(context, resultCallback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.serviceIcdListUrl;
    }


    /**
     * 对应于各个请求的参数字段键值对map
     * extraParams[0], 会话id
     */
    @Override
    protected TreeMap<String, String> buildParams(String... extraParams) {
        TreeMap<String, String> params = new TreeMap<>();
        HashMap<String, Object> data = new HashMap<>();
        // Only extraParams[0] is read, and it must exist: an empty call throws
        // ArrayIndexOutOfBoundsException. Example: ("s7") sends data {"sessionId":"s7"}.
        data.put("sessionId", extraParams[0]);
        params.put("data", JSON.toJSONString(data));
        return params;
    }

    protected JSONObject parseResponse(int respCode, String respMsg, Object data) {
        // parseData delegates here, so a subclass can change the returned type by overriding
        // parseResponse alone.
        return JsonCasts.asJsonObject(data);
    }

    @Override
    protected Object parseData(int respCode, String respMsg, Object data) {
        return parseResponse(respCode, respMsg, data);
    }
}
