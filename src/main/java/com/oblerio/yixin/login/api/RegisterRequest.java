/*
 * Builds the account registration request. It adds the area code to the account number, includes
 * the optional fields only when present, and for non-email accounts also sends the area code
 * digits as "ext01". The JSON travels under "data", and the response is returned as a JSONObject.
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

public class RegisterRequest extends AbsAsyncTask {

    public RegisterRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getUrl() {
        return LoginConfig.getBaseUrl() + "/im/register";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        HashMap<String, String> hashMap = new HashMap<>();
        // Indexes 0 through 4 are all read without a length check, so at least five elements are
        // required. Indexes 3 and 4 may be null or empty, which simply omits them.
        hashMap.put("accountNumber", CommonUtils.prependAreaCode(context, params[0]));
        hashMap.put("password", params[1]);
        hashMap.put("verifyCode", params[2]);
        if (!TextUtils.isEmpty(params[3])) {
            hashMap.put("accountName", params[3]);
        }
        if (!TextUtils.isEmpty(params[4])) {
            hashMap.put("needSendSMS", params[4]);
        }
        // Only identityNumber at index 5 is truly optional by length.
        if (params.length > 5 && !TextUtils.isEmpty(params[5])) {
            hashMap.put("identityNumber", params[5]);
        }
        if (!CommonUtils.isValidEmail(params[0])) {
            hashMap.put("ext01", CommonUtils.getAreaCodeDigits(context));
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
