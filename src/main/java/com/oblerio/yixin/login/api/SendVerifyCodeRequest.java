/*
 * Asks the server to send a verification code to one mobile number. The number is wrapped as JSON
 * under "data", and the response is returned as a JSONObject.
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

public class SendVerifyCodeRequest extends AbsAsyncTask {

    public SendVerifyCodeRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getUrl() {
        return LoginConfig.getBaseUrl() + "/im/unauthorize/service/sendVerifyCode";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        HashMap<String, String> hashMap = new HashMap<>();
        // The mobile is sent exactly as passed, with no area code added. Any prefix must already
        // be part of params[0].
        hashMap.put("mobile", params[0]);

        String data = JSON.toJSONString(hashMap);
        TreeMap<String, String> map = new TreeMap<>();
        map.put("data", data);

        return map;
    }

    @Override
    protected Object parseData(int statusCode, String reasonPhrase, Object data) {
        return parseResponse(statusCode, reasonPhrase, data);
    }

    /**
     * parseData delegates here, so a subclass can replace the response handling by overriding only
     * this method.
     */
    protected JSONObject parseResponse(int statusCode, String reasonPhrase, Object data) {
        return JsonCasts.asJsonObject(data);
    }
}
