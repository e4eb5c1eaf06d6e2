/*
 * Posts a crash report to the logCrash endpoint together with device and app details. buildParams
 * packs these into one JSON object and stores its text under "data": the crash text from the first
 * argument, a device key, the SDK version, and the app name and version. parseData returns the
 * reply converted to a JSONObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.AppInfo;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.DeviceInfo;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Model class responsible to Report any crash.
 */
public class CrashLogReport extends AbsAsyncTask {
    public CrashLogReport(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/system/logCrash";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> map = new TreeMap<>();
        HashMap<String, String> data = new HashMap<>();
        // The crash text is required; an empty argument list throws ArrayIndexOutOfBoundsException
        // here.
        data.put("content", params[0]);
        data.put("device_id", DeviceInfo.getUniqueDeviceKey(context));
        // The mobile field is added only when CommonUtils.getEmptyPlaceholder returns a non-empty
        // string, so the JSON may lack that key entirely.
        if(!TextUtils.isEmpty(CommonUtils.getEmptyPlaceholder(context))){
            data.put("mobile", CommonUtils.getEmptyPlaceholder(context));
        }
        data.put("device_os", DeviceInfo.getSdkVersion());
        data.put("app_name", AppInfo.appName);
        data.put("app_version", AppInfo.appVersion);
        map.put("data", JSON.toJSONString(data));
        return map;
    }

    protected JSONObject parseResponse(int requestCode, String respDesc, Object respData) {
        return JsonCasts.asJsonObject(respData);
    }

    @Override
    protected Object parseData(int code, String respDesc, Object respData) {
        return parseResponse(code, respDesc, respData);
    }
}
