/*
 * Asks the sendInviteSMS endpoint to send an invitation text to one mobile number. buildParams
 * puts the first argument under "mobile" in a JSON object and stores its text as the single "data"
 * entry. parseData returns the reply as a JSONObject.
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

public class InviteSmsSender extends AbsAsyncTask {
    public InviteSmsSender(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/account/sendInviteSMS";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> data = new TreeMap<>();
        HashMap<String, String> requestParams = new HashMap<>();
        // The number is passed through as given. An empty argument list throws
        // ArrayIndexOutOfBoundsException, and a null argument is dropped from the JSON under
        // fastjson's default settings.
        requestParams.put("mobile", params[0]);
        data.put("data", JSON.toJSONString(requestParams));
        return data;
    }

    protected JSONObject parseResponse(int requestCode, String respDesc, Object respData) {
        return JsonCasts.asJsonObject(respData);
    }

    @Override
    protected Object parseData(int code, String respDesc, Object respData) {
        return parseResponse(code, respDesc, respData);
    }
}
