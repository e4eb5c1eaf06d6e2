/*
 * Creates a live stream at livestream/createLiveStream from a string map given to the constructor.
 * buildParams copies a fixed set of known keys from that map into the JSON "data" object. title is
 * always put, and every other key is put only when its value is non-empty; keys outside that set
 * are ignored. parseResponse converts the reply with JsonCasts.asJsonObject.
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

public class CreateLiveStreamRequest extends AbsAsyncTask {
    /**
     * Caller-supplied live-stream settings keyed by their JSON field names; a null map sends an
     * empty data object.
     */
    Map<String, String> liveParams = null;

    @Override
    protected Object parseData(int resultCode, String errCode, Object content) {
        return parseResponse(resultCode, errCode, content);
    }

    public CreateLiveStreamRequest(Context context, Map<String, String> liveParams,
                                   ResultCallback<JSONObject> callback) {
        super(context, callback);
        this.liveParams = liveParams;
    }
    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl()
                + "/im/authorize/livestream/createLiveStream";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... args) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        HashMap data = new HashMap();
        if(liveParams!=null) {
            // title is copied without an emptiness check, unlike every field below it.
            data.put("title", liveParams.get("title"));
            // Each optional field follows the same rule. For example, {"title":"Q&A","notice":""}
            // sends only title, because the empty notice is skipped.
            if(!TextUtils.isEmpty(liveParams.get("liveType"))) {
                data.put("liveType", liveParams.get("liveType"));
            }
            if(!TextUtils.isEmpty(liveParams.get("scopeType"))) {
                data.put("scopeType", liveParams.get("scopeType"));
            }
            if(!TextUtils.isEmpty(liveParams.get("scopeId"))) {
                data.put("scopeId", liveParams.get("scopeId"));
            }
            if(!TextUtils.isEmpty(liveParams.get("scopeHospitalName"))) {
                data.put("scopeHospitalName", liveParams.get("scopeHospitalName"));
            }
            if(!TextUtils.isEmpty(liveParams.get("notice"))) {
                data.put("notice", liveParams.get("notice"));
            }
            if(!TextUtils.isEmpty(liveParams.get("appointmentTime"))) {
                data.put("appointmentTime", liveParams.get("appointmentTime"));
            }
            if(!TextUtils.isEmpty(liveParams.get("startTime"))) {
                data.put("startTime", liveParams.get("startTime"));
            }
            if(!TextUtils.isEmpty(liveParams.get("endTime"))) {
                data.put("endTime", liveParams.get("endTime"));
            }
            if(!TextUtils.isEmpty(liveParams.get("password"))) {
                data.put("password", liveParams.get("password"));
            }
            if(!TextUtils.isEmpty(liveParams.get("ext05"))) {
                data.put("ext05", liveParams.get("ext05"));
            }
            if(!TextUtils.isEmpty(liveParams.get("ext01"))) {
                data.put("ext01", liveParams.get("ext01"));
            }
        }
        // The map is read here rather than in the constructor, so changes made to it before the
        // request runs are included.
        params.put("data", JSON.toJSONString(data));
        return params;
    }

    protected JSONObject parseResponse(int resultCode, String errCode,
                                       Object content) {
        return JsonCasts.asJsonObject(content);
    }

}
