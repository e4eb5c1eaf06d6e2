/*
 * Asks the server for the bind status of a device. buildParams writes the caller's device id and a
 * hardware key from DeviceInfo into the "data" JSON string. parseData converts the response data
 * through JsonCasts.asJsonObject and ignores the result code and message.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.DeviceInfo;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class BindStatusQuery extends AbsAsyncTask {

    public BindStatusQuery(Context context, ResultCallback resultCallback) {
        super(context, resultCallback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/account/queryBindStatus";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> paramsMap = new TreeMap<>();
        Map<String, String> map = new HashMap<>();
        // With no arguments neither key is written and the body is "{}". The hardware key is only
        // sent together with a caller-supplied device id, never on its own.
        if (params.length > 0) {
            map.put("deviceId", params[0]);
            // Reads the inherited context field, so the key is fetched each time buildParams runs
            // rather than when the task is constructed.
            map.put("hardwareId", DeviceInfo.getUniqueDeviceKey(context));
        }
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
