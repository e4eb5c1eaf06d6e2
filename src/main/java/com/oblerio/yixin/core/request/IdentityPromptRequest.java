/*
 * Requests a group-chat identity prompt for a fixed service. The data JSON carries only serviceId,
 * taken from ServiceType.DOWN_TRACE, and the reply's data is returned as a JSONObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.model.ServiceType;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class IdentityPromptRequest extends AbsAsyncTask {

    @Override
    protected Object parseData(int code, String msg, Object data) {
        return convertResponse(code, msg, data);
    }

    public IdentityPromptRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

    /**
     * Built on URLConfig.getBaseUrl(), not on ApiEndpoints.getBaseUrl() as most sibling
     * requests are.
     */
    @Override
    protected String getUrl() {
        return URLConfig.getBaseUrl() + "/im/authorize/groupChat/getIdentityPrompt";
    }

    /**
     * Caller arguments are ignored, so every call sends the same serviceId. Changing the service
     * means changing the DOWN_TRACE reference below.
     */
    @Override
    protected TreeMap<String, String> buildParams(String...params) {
        TreeMap<String, String> map = new TreeMap<>();
        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("serviceId", ServiceType.DOWN_TRACE.getType());
        map.put("data", JSON.toJSONString(dataMap));
        return map;
    }

    /**
     * code and msg are not used.
     */
    protected JSONObject convertResponse(int code, String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }
}
