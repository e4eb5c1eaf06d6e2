/*
 * Builds the account-number status check: a mobile number, an email, or both are packed into one
 * JSON string under the single key "data", and the response comes back as a JSONObject. The
 * overrides supply the URL, the parameters and the parsing step to AbsAsyncTask, and parseData
 * hands off to parseResponse.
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

public class AccountNumberStatusRequest extends AbsAsyncTask {
    public AccountNumberStatusRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getUrl() {
        return LoginConfig.getBaseUrl() + "/im/unauthorize/service/checkAccountNumberStatus";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> map = new TreeMap<>();

        HashMap<String, String> hashMap = new HashMap<>();
        if (!TextUtils.isEmpty(params[0])) {
            // The mobile gets the area code from CommonUtils.prependAreaCode, which uses the
            // context's setting, before it is sent.
            hashMap.put("mobile", CommonUtils.prependAreaCode(context, params[0]));
        }
        if (!TextUtils.isEmpty(params[1])) {
            hashMap.put("email", params[1]);
        }

        String data = JSON.toJSONString(hashMap);
        map.put("data", data);
        return map;
    }

    @Override
    protected Object parseData(int statusCode, String reasonPhrase, Object data) {
        return parseResponse(statusCode, reasonPhrase, data);
    }

    /**
     * This method is protected so a subclass can change how the response body is read without
     * overriding parseData.
     */
    protected JSONObject parseResponse(int statusCode, String reasonPhrase, Object data) {
        return JsonCasts.asJsonObject(data);
    }
}
