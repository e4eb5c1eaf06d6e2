/*
 * Joins a network meeting by posting the room number, lan value and password as JSON in the "data"
 * form field to the joinRoom path on the URLConfig base URL. The reply's data is returned as a
 * JSONObject.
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
 * data：{
 * roomNum : "2(会议号)",
 * password : "123(会议密码)",
 * lan : "4(当前状态)"
 * }
 * Ps：加入会议
 */

public class JoinMeetingRoomRequest extends AbsAsyncTask {

    @Override
    protected Object parseData(int code, String msg, Object data) {
        // code and msg are passed on, but toJsonObject ignores them.
        return this.toJsonObject(code, msg, data);
    }

    public JoinMeetingRoomRequest(Context ctx, ResultCallback callback) {
        super(ctx, callback);
    }

    @Override
    protected TreeMap<String, String> buildParams(String... args) {
        TreeMap<String, String> map = new TreeMap<>();
        HashMap<String, Object> params = new HashMap<>();
        // Arguments go room number, lan, password, and all three are required because each index
        // is read without a length check; a password given second would be sent as lan.
        params.put("roomNum", args[0]);
        params.put("lan", args[1]);
        params.put("password", args[2]);
        map.put("data", JSON.toJSONString(params));
        return map;
    }

    protected JSONObject toJsonObject(int code, String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }

    @Override
    protected String getUrl() {
        String url = URLConfig.getBaseUrl() + "/appNetMeeting/joinRoom";
        return url;
    }
}
