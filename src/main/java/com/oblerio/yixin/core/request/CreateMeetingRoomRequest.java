/*
 * Creates a network meeting at the create path on the URLConfig base URL. buildParams collects the
 * room name, lan value and password into one JSON string under "data", and parseData returns the
 * response data as a JSONObject.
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
 * 参数：
 * String型的JSON串：
 * data：{
 * roomName : "2(会议名称)",
 * password : "123(会议密码)",
 * lan : "4(当前状态)"
 * }
 * Ps：创建会议
 */

public class CreateMeetingRoomRequest extends AbsAsyncTask {

    @Override
    protected Object parseData(int code, String msg, Object data) {
        return this.toJsonObject(code, msg, data);
    }

    public CreateMeetingRoomRequest(Context ctx, ResultCallback callback) {
        super(ctx, callback);
    }

    @Override
    protected TreeMap<String, String> buildParams(String... args) {
        TreeMap<String, String> map = new TreeMap<>();
        HashMap<String, Object> params = new HashMap<>();
        // The positional order is name, lan, password, which differs from the order in the class
        // comment; the password is the third argument, and omitting it throws
        // ArrayIndexOutOfBoundsException.
        params.put("roomName", args[0]);
        params.put("lan", args[1]);
        params.put("password", args[2]);
        // HashMap does not keep insertion order, so the key order inside the JSON string can
        // differ from the order of the put calls.
        map.put("data", JSON.toJSONString(params));
        return map;
    }

    protected JSONObject toJsonObject(int code, String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }

    @Override
    protected String getUrl() {
        String url = URLConfig.getBaseUrl() + "/appNetMeeting/create";
        return url;
    }
}
