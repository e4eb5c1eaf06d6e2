/*
 * Pulls doctor–patient relations one window at a time from the doctorPatientRelForLimit sync path.
 * The caller passes a start offset and a limit as strings, which are wrapped in the JSON "data"
 * parameter. The reply's data is returned as a JSONObject.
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

/**
 * 同步医生患者关系
 */
public class DoctorPatientRelLimitRequest extends AbsAsyncTask<JSONObject> {

    public DoctorPatientRelLimitRequest(final Context context,
                                        ResultCallback<JSONObject> resultCallback) {
        super(context, resultCallback);

    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/sync/doctorPatientRelForLimit";
    }

    /**
     * Both values are required; with fewer than two, indexing throws
     * ArrayIndexOutOfBoundsException. For ("0", "20") the data is {"start":"0","limit":"20"}, with
     * the values kept as strings rather than numbers and key order not fixed.
     */
    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> result = new TreeMap<String, String>();
        Map<String, String> map = new HashMap<String, String>();
        map.put("start", params[0]);//起始
        map.put("limit", params[1]);//限制
        result.put("data", JSON.toJSONString(map));
        return result;
    }

    @Override
    protected JSONObject parseData(int resultCode, String message, Object data) {
        return parseResponse(resultCode, message, data);
    }

    /**
     * resultCode and message are not read.
     */
    protected JSONObject parseResponse(int resultCode, String message,
                                       Object data) {
        return JsonCasts.asJsonObject(data);
    }
}
