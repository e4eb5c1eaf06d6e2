/*
 * Binds a device by sending a device id, together with a hardware key read from the local device,
 * to bindDevice under ApiEndpoints.getBaseUrl(). Unlike most requests in this package, it accepts
 * an empty argument list and then sends an empty JSON object. The server reply is converted to an
 * org.json JSONObject through parseData and parseJson.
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
 * 绑定设备
 */
public class BindDeviceRequest extends AbsAsyncTask {


    public BindDeviceRequest(Context context, ResultCallback callback) {
        super(context, callback);

    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/account/bindDevice";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> map = new TreeMap();
        HashMap data = new HashMap();
        // With no arguments neither key is added, so "data" becomes "{}". The hardware key is
        // attached only when a device id is given.
        if(params.length>0) {
            data.put("deviceId", params[0]);
            // The key is read using the context field inherited from AbsAsyncTask, each time
            // buildParams runs.
            data.put("hardwareId", DeviceInfo.getUniqueDeviceKey(context));
        }
        map.put("data", JSON.toJSONString(data));
        return map;
    }


    protected JSONObject parseJson(int code, String msg, Object serverData) {
        return JsonCasts.asJsonObject(serverData);
    }



    @Override
    protected Object parseData(int code, String msg, Object serverData) {
        return parseJson(code, msg, serverData);
    }
}
