/*
 * Checks group chat membership for a session by posting its session ID, wrapped as JSON under
 * "data", to the checkValidMemb path. toJsonObject, reached through parseData, turns the response
 * data into a JSONObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 参数：String型的JSON串：
 *data：{
 * sessionId : [会话ID]
 * }
 * Ps：检查群聊成员是否有效
 */

public class CheckGroupMemberRequest extends AbsAsyncTask {

    @Override
    protected Object parseData(int code, String msg, Object data) {
        // code and msg do not affect the result.
        return this.toJsonObject(code, msg, data);
    }

    public CheckGroupMemberRequest(Context ctx, ResultCallback callback) {
        super(ctx, callback);
    }

    @Override
    protected String getUrl() {
        String url = ApiEndpoints.getBaseUrl() + "/im/authorize/groupChat/checkValidMemb";
        return url;
    }

    @Override
    protected TreeMap<String, String> buildParams(String... args) {
        TreeMap<String, String> map = new TreeMap<>();
        HashMap<String, Object> params = new HashMap<>();
        // Only args[0] is read, and it goes into the JSON as a string, so session 7 is sent as
        // {"sessionId":"7"}; a missing argument throws ArrayIndexOutOfBoundsException.
        params.put("sessionId", args[0]);
        map.put("data", JSON.toJSONString(params));
        return map;
    }

    protected JSONObject toJsonObject(int code, String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }
}
