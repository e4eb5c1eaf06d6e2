/*
 * Dissolves a network meeting by posting its room number and lan value, as JSON in the "data" form
 * field, to the delRoom path on the URLConfig base URL. The response data is returned as a
 * JSONObject through toJsonObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 网络会议模块
 *
 * 参数：String型的JSON串：
 * Data：{
 * roomNum : "2(会议号)",
 * lan : "4(当前状态)"
 * }
 * Ps：会议解散
 */


public class DeleteMeetingRoomRequest extends AbsAsyncTask {

    @Override
    protected Object parseData(int code, String msg, Object data) {
        // Only the data payload shapes the result, and code and msg are unused.
        return this.toJsonObject(code, msg, data);
    }

    public DeleteMeetingRoomRequest(Context ctx, ResultCallback callback) {
        super(ctx, callback);
    }

    @Override
    protected TreeMap<String, String> buildParams(String... args) {
        TreeMap<String, String> map = new TreeMap<>();
        HashMap<String, Object> params = new HashMap<>();
        // The argument layout matches CheckMeetingPasswordRequest: room number first and lan
        // second, both sent as strings; fewer than two arguments throw
        // ArrayIndexOutOfBoundsException.
        params.put("roomNum", args[0]);
        params.put("lan", args[1]);
        map.put("data", JSON.toJSONString(params));
        return map;
    }

    protected JSONObject toJsonObject(int code, String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }

    @Override
    protected String getUrl() {
        String url = URLConfig.getBaseUrl() + "/appNetMeeting/delRoom";
        return url;
    }
}
