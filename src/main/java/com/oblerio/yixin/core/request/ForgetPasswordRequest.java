/*
 * Resets a forgotten password. buildParams gathers the mobile number, verification code, new
 * password and account type into the JSON form value data, getUrl builds on the LoginConfig base
 * URL, and parseData casts the response payload to a JSONObject through JsonCasts.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.login.LoginConfig;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 忘记密码
 */
public class ForgetPasswordRequest extends AbsAsyncTask {

    @Override
    protected Object parseData(int errCode, String msg, Object data) {
        return parseJsonObject(errCode, msg, data);
    }

    public ForgetPasswordRequest(Context context, ResultCallback mCallback) {
        super(context, mCallback);
    }

    /**
     * The URL is built from LoginConfig.getBaseUrl() rather than ApiEndpoints, under the
     * unauthorize path.
     */
    @Override
    protected String getUrl() {
        return LoginConfig.getBaseUrl() + "/im/unauthorize/service/forgetPassword";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {

        HashMap<String, Object> dataMap = new HashMap<>();

        // The number in params[0] goes through CommonUtils.prependAreaCode with the task's context
        // before sending, so callers pass it without that step. params[1] to params[3] are
        // required and go out unchanged as verifyCode, password and accountType.
        dataMap.put("mobile", CommonUtils.prependAreaCode(context, params[0]));
        dataMap.put("verifyCode", params[1]);
        dataMap.put("password", params[2]);
        dataMap.put("accountType", params[3]);

        TreeMap<String, String> maps = new TreeMap<>();
        maps.put("data", JSON.toJSONString(dataMap));
        return maps;
    }

    /**
     * errCode and msg are ignored here; only the payload is cast.
     */
    protected JSONObject parseJsonObject(int errCode, String msg, Object o) {
        return JsonCasts.asJsonObject(o);
    }
}
