/*
 * Fetches the hybrid bus instance configuration for one session. The first caller value is sent as
 * "sessionId" inside the JSON "data" field, and the reply payload comes back as a JSONObject.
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

public class HybridBusInstConfigRequest extends AbsAsyncTask {

    public HybridBusInstConfigRequest(Context context, ResultCallback resultCallback) {
        super(context, resultCallback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/hybridbus/queryHybridBusInstConfig";
    }


    /**
     * 对应于各个请求的参数字段键值对map
     * extraParams[0], 会话id
     */
    @Override
    protected TreeMap<String, String> buildParams(String... extraParams) {
        TreeMap<String, String> params = new TreeMap<>();
        HashMap<String, Object> data = new HashMap<>();
        // Requires at least one value, since with none, indexing throws
        // ArrayIndexOutOfBoundsException. Extra values are dropped. Example: ("s42") yields data
        // {"sessionId":"s42"}.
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
