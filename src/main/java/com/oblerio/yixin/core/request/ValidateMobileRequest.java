/*
 * Validates a mobile number for the signing service. It posts a caller-supplied map, serialized as
 * JSON in the single "data" form field, to the validateMobileForSignService endpoint. The reply
 * payload is returned as a JSONObject.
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

public class ValidateMobileRequest extends AbsAsyncTask {

    /**
     * The constructor replaces this initializer with its own argument, which may be null.
     */
    private Map<String, String> params = new HashMap<String, String>();

    public ValidateMobileRequest(Context context, Map<String, String> params,ResultCallback<JSONObject> callback) {
        super(context, callback);
        this.params = params;
    }

    @Override
    protected Object parseData(int status, String msg, Object data) {
        return parseResponse(status, msg, data);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/signed/validateMobileForSignService";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> paramMap = new TreeMap<>();
        // A null map is sent as "{}". The varargs passed to buildParams are ignored, and
        // this.params is needed because the parameter shadows the field.
        paramMap.put("data", JSON.toJSONString(this.params == null? new HashMap<String,String>():this.params));
        return paramMap;
    }

    protected JSONObject parseResponse(int status, String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }
}
