/*
 * Unbinds a device from the account. It posts the device id given at execution together with this
 * device's key from DeviceInfo inside a JSON "data" field, and returns the response data as a
 * JSONObject.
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
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 解除设备与账号的绑定
 */
public class UnbindDeviceRequest extends AbsAsyncTask {

    public UnbindDeviceRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/account/unbindDevice";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> map = new TreeMap<>();
        HashMap<String, String> fields = new HashMap<>();

        // With no parameters both keys are skipped and "data" is sent as "{}". Otherwise deviceId
        // comes from the caller, while hardwareId is always computed locally from the context.
        if (params.length > 0) {
            fields.put("deviceId", params[0]);
            fields.put("hardwareId", DeviceInfo.getUniqueDeviceKey(context));
        }

        map.put("data", JSON.toJSONString(fields));
        return map;
    }

    @Override
    protected Object parseData(int returnCode, String returnMsg, Object data) {
        return parseJson(returnCode, returnMsg, data);
    }

    protected JSONObject parseJson(int returnCode, String returnMsg, Object data) {
        return JsonCasts.asJsonObject(data);
    }
}
