/*
 * Reports a batch of mission trace events to the fixed upload URL held in ApiEndpoints.
 * buildParams clears each event's timestamp, then serializes the list together with the encrypted
 * device id into the single "data" form field. The reply payload is returned as a JSONObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.DeviceInfo;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;
import com.oblerio.yixin.core.model.MissionData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class UploadMissionEvents extends AbsAsyncTask {

    private List<MissionData> missionEvents;

    @Override
    protected Object parseData(int status, String msg, Object data) {
        return parseResponse(status, msg, data);
    }

    public UploadMissionEvents(Context context, List<MissionData> missonEvents, ResultCallback<JSONObject> callback) {
        super(context, callback);
        this.missionEvents = missonEvents;
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.uploadTaskTraceUrl;
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> paramMap = new TreeMap<>();
        Map<String, Object> dataMap = new HashMap<>();

        // setTimestamp(null) changes the caller's own MissionData objects, because the list is
        // kept by reference, so their timestamps stay null after the request is built. Under
        // fastjson's default settings, null fields are left out of the JSON.
        if(missionEvents != null){
            for(MissionData missionEvent : missionEvents){
                missionEvent.setTimestamp(null);
            }
        }
        dataMap.put("eventDtoList", missionEvents);
        dataMap.put("deviceId", DeviceInfo.getEncryptedDeviceId(context));

        paramMap.put("data", JSON.toJSONString(dataMap));
        return paramMap;
    }

    protected JSONObject parseResponse(int status, String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }
}
