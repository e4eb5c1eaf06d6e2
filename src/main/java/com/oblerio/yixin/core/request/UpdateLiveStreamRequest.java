/*
 * Updates live stream settings from a caller-supplied string map. buildParams copies a fixed list
 * of known keys into a fresh map, and keys outside that list never reach the request. The copy
 * goes out as JSON in the "data" form field, and the response data is returned as a JSONObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class UpdateLiveStreamRequest extends AbsAsyncTask {

    /**
     * Held by reference and read at execution. When it is null, nothing is copied and "data" is
     * sent as "{}".
     */
    private Map<String, String> liveStreamFields;

    public UpdateLiveStreamRequest(Context context, Map<String, String> liveStreamFields, ResultCallback<JSONObject> callback) {
        super(context, callback);
        this.liveStreamFields = liveStreamFields;
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/livestream/updateLiveStream";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> map = new TreeMap<String, String>();
        HashMap<String, String> fields = new HashMap<>();
        // Each key is copied only when its value is non-null. A missing key is left out instead of
        // being sent empty, while an empty string value is still sent.
        if (null != liveStreamFields) {
            if (null != liveStreamFields.get("appName")) {
                fields.put("appName", liveStreamFields.get("appName")); // 应用名称
            }
            if (null != liveStreamFields.get("streamName")) {
                fields.put("streamName", liveStreamFields.get("streamName")); // 流名称
            }
            if (null != liveStreamFields.get("ext05")) {
                fields.put("ext05", liveStreamFields.get("ext05"));
            }
            if (null != liveStreamFields.get("notice")) {
                fields.put("notice", liveStreamFields.get("notice"));
            }
            if (null != liveStreamFields.get("appointmentTime")) {
                fields.put("appointmentTime", liveStreamFields.get("appointmentTime")); // 预约直播时间
            }
            if (null != liveStreamFields.get("ext01")) {
                fields.put("ext01", liveStreamFields.get("ext01"));
            }
            // scopeType is copied on its own here, and it also gates scopeHospitalName below.
            if (null != liveStreamFields.get("scopeType")) {
                fields.put("scopeType", liveStreamFields.get("scopeType"));
            }
            if (null != liveStreamFields.get("scopeId")) {
                fields.put("scopeId", liveStreamFields.get("scopeId"));
            }
            if (null != liveStreamFields.get("title")) {
                fields.put("title", liveStreamFields.get("title"));
            }
            if (null != liveStreamFields.get("ext02")) {
                fields.put("ext02", liveStreamFields.get("ext02"));
            }
            // scopeHospitalName depends on scopeType: it is sent only when scopeType is exactly
            // "1" and a name is present. For example, scopeType "2" with a name drops the name,
            // and scopeType "1" without a name sends scopeType alone.
            if (null != liveStreamFields.get("scopeType") && TextUtils.equals("1", liveStreamFields.get("scopeType"))
                    && null != liveStreamFields.get("scopeHospitalName")) {
                fields.put("scopeHospitalName", liveStreamFields.get("scopeHospitalName")); // 发布院
            }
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
