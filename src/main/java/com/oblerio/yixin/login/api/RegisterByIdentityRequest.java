/*
 * Builds the registration request that uses an identity number instead of a mobile. Positional
 * arguments become JSON under "data", and the response is returned as a JSONObject.
 */
package com.oblerio.yixin.login.api;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.login.LoginConfig;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class RegisterByIdentityRequest extends AbsAsyncTask {
    public RegisterByIdentityRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getUrl() {
        return LoginConfig.getBaseUrl() + "/im/register";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {

        HashMap<String, String> hashMap = new HashMap<>();
        // Argument order is identityNumber, accountName, the service id at index 2, and an
        // optional password at index 3. At least three elements are needed, because params[2] is
        // read without any check.
        hashMap.put("identityNumber", params[0]);
        hashMap.put("accountName", params[1]);
        // Password is added only when a fourth element exists. With exactly three arguments the
        // JSON carries no password key at all.
        if (params.length > 3) {
            hashMap.put("password", params[3]);
        }
        hashMap.put("signupByIdentityServiceId", params[2]);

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
