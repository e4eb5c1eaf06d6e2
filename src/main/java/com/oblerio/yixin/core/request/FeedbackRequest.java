/*
 * Submits feedback text together with app and device details. buildParams merges three
 * caller-supplied strings with values read from AppInfo and DeviceInfo into one JSON object under
 * the form key data, getUrl appends a system path to the ApiEndpoints base URL, and parseData
 * casts the payload to a JSONObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.AppInfo;
import com.oblerio.yixin.common.utils.DeviceInfo;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 提交建议
 */
public class FeedbackRequest extends AbsAsyncTask {

    @Override
    protected Object parseData(int errCode, String msg, Object data) {
        return parseJsonObject(errCode, msg, data);
    }

    public FeedbackRequest(Context context,
                           ResultCallback mCallback) {
        super(context, mCallback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/system/feedback";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {

        TreeMap<String, String> maps = new TreeMap<>();
        HashMap<String, Object> dataMap = new HashMap<>();

        // Positional order is feedback text, contact type, contact content (params[0] to
        // params[2]), all required. They are interleaved with the AppInfo and DeviceInfo values
        // current at the moment buildParams runs.
        dataMap.put("feedback", params[0]);
        dataMap.put("app_version", AppInfo.appVersion);
        dataMap.put("app_name", AppInfo.appName);
        // String.valueOf makes osVersion a JSON string rather than a number, matching the other
        // fields.
        dataMap.put("os_version", String.valueOf(DeviceInfo.osVersion));
        dataMap.put("contact_type", params[1]);
        dataMap.put("contact_content", params[2]);

        maps.put("data", JSON.toJSONString(dataMap));
        return maps;
    }

    protected JSONObject parseJsonObject(int errCode, String msg, Object o) {
        return JsonCasts.asJsonObject(o);
    }
}
