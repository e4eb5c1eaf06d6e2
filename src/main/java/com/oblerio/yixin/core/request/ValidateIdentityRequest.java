/*
 * Validates an identity number for group chat against the endpoint under URLConfig's base URL.
 * buildParams sends the number together with a fixed service id from ServiceType.DOWN_TRACE, both
 * as JSON in the "data" form field. The reply payload is returned as a JSONObject.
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
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class ValidateIdentityRequest extends AbsAsyncTask {

    @Override
    protected Object parseData(int status, String msg, Object data) {
        return parseResponse(status, msg, data);
    }

    public ValidateIdentityRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getUrl() {
        return URLConfig.getBaseUrl() + "/im/authorize/groupChat/validateIdentity";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> paramMap = new TreeMap<>();
        Map<String, String> dataMap = new HashMap<>();
        // The service id is the DOWN_TRACE type value converted to text, so every call sends that
        // same service. params[0] must carry the identity number, or
        // ArrayIndexOutOfBoundsException is thrown.
        dataMap.put("serviceId", String.valueOf(ServiceType.DOWN_TRACE.getType()));
        dataMap.put("identityNumber", params[0]);
        paramMap.put("data", JSON.toJSONString(dataMap));
        return paramMap;
    }

    protected JSONObject parseResponse(int status, String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }
}
