/*
 * Changes the account password by posting the old and new values, serialized together into the
 * single "data" form field, to the changePassword path. The response data comes back as a
 * JSONObject through toJsonObject.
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
 * password : [新密码],
 * oldPassword : [旧密码]
 * }
 * Ps：修改密码
 */

public class ChangePasswordRequest extends AbsAsyncTask {

    @Override
    protected Object parseData(int code, String msg, Object data) {
        // Only data is used, and code and msg are dropped.
        return this.toJsonObject(code, msg, data);
    }

    public ChangePasswordRequest(Context ctx, ResultCallback callback) {
        super(ctx, callback);
    }

    @Override
    protected String getUrl() {
        String url = ApiEndpoints.getBaseUrl() + "/im/authorize/account/changePassword";
        return url;
    }

    @Override
    protected TreeMap<String, String> buildParams(String... args) {
        TreeMap<String, String> map = new TreeMap<>();
        HashMap<String, Object> params = new HashMap<>();
        // The argument order is old password, then new password, which is the reverse of the order
        // in the class comment; swapping them sends each value under the other key, and two
        // arguments are required.
        params.put("oldPassword", args[0]);
        params.put("password", args[1]);
        map.put("data", JSON.toJSONString(params));
        return map;
    }

    protected JSONObject toJsonObject(int code, String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }
}
