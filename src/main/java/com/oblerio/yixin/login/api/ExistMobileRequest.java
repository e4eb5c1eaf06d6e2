/*
 * Asks whether a mobile number already exists for a given account type. The two arguments are
 * packed into JSON under "data", and the response is returned as a JSONObject.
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

public class ExistMobileRequest extends AbsAsyncTask {
    public ExistMobileRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getUrl() {
        return LoginConfig.getBaseUrl() + "/im/unauthorize/service/checkExistMobile";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        HashMap<String, String> hashMap = new HashMap<>();
        // Both arguments are required. params[0] (accountType) is sent as given, and params[1]
        // gets the area code added, so a shorter array throws ArrayIndexOutOfBoundsException.
        hashMap.put("accountType", params[0]);
        hashMap.put("mobile", CommonUtils.prependAreaCode(context, params[1]));
        String data = JSON.toJSONString(hashMap);
        // The outgoing parameter map holds only the one "data" entry. Every field travels inside
        // that JSON string rather than as a separate parameter.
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
