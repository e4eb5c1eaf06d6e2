/*
 * Checks a verification code against a mobile number. The mobile, with the area code added, and
 * the code are packed as JSON under "data", and the response is returned as a JSONObject.
 */
package com.oblerio.yixin.login.api;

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

public class VerifyCodeValidateRequest extends AbsAsyncTask {

    public VerifyCodeValidateRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getUrl() {
        return LoginConfig.getBaseUrl() + "/im/unauthorize/service/validateVerifyCode";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        HashMap<String, String> hashMap = new HashMap<>();
        // The area code is added here but not in SendVerifyCodeRequest. For the two requests to
        // match, the number sent earlier must end up in this same prefixed form.
        hashMap.put("mobile", CommonUtils.prependAreaCode(context, params[0]));
        // Both arguments are required, so an array with fewer than two elements throws.
        hashMap.put("verifyCode", params[1]);

        String data = JSON.toJSONString(hashMap);
        TreeMap<String, String> map = new TreeMap<>();
        map.put("data", data);

        return map;
    }

    @Override
    protected Object parseData(int statusCode, String reasonPhrase, Object data) {
        return parseResponse(statusCode, reasonPhrase, data);
    }

    protected JSONObject parseResponse(int statusCode, String reasonPhrase, Object data) {
        return JsonCasts.asJsonObject(data);
    }
}
