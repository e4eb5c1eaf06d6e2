/*
 * Builds the login request from positional arguments. It adds the area code to the account number
 * and packs the required and optional fields into one JSON string under "data", then returns the
 * response as a JSONObject.
 */
package com.oblerio.yixin.login.api;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.login.LoginConfig;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class LoginRequest extends AbsAsyncTask {

    public LoginRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getUrl() {
        return LoginConfig.getBaseUrl() + "/im/login";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        HashMap<String, String> hashMap = new HashMap<>();
        // The first three arguments are always read: account number, password and verification
        // code. With fewer than three the call throws, while an empty value is still sent as is.
        hashMap.put("accountNumber", CommonUtils.prependAreaCode(context, params[0]));
        hashMap.put("password", params[1]);
        hashMap.put("verifyCode", params[2]);
        // description is gated only by array length, so a fourth element that is null or empty is
        // still put into the map.
        if (params.length > 3) {
            hashMap.put("description", params[3]);
        }
        // accountType needs a fifth element that is also non-empty. For ("x", "p", "c", "d", "")
        // it is left out, and "description" is still sent.
        if (params.length > 4 && !TextUtils.isEmpty(params[4])) {
            hashMap.put("accountType", params[4]);
        }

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
