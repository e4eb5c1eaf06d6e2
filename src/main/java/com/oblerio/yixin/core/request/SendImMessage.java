/*
 * Posts a group chat message to the sendIMMessage endpoint. The caller supplies the complete JSON
 * text at construction, and buildParams sends it unchanged as the single "data" entry, ignoring
 * its varargs. parseData returns the reply as a JSONObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class SendImMessage extends AbsAsyncTask {
    private String data;

    public SendImMessage(Context context, String data, ResultCallback<JSONObject> callback) {
        super(context, callback);
        this.data = data;
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/groupChat/sendIMMessage";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> requestParams = new TreeMap<>();
        HashMap<String, String> map = new HashMap<>();
        // No serialization happens here, so the string must already be the JSON the server
        // expects; a null string is put into the map as null.
        requestParams.put("data",data);
        return requestParams;
    }

    protected JSONObject parseResponse(int requestCode, String respDesc, Object respData) {
        return JsonCasts.asJsonObject(respData);
    }

    @Override
    protected Object parseData(int code, String respDesc, Object respData) {
        return parseResponse(code, respDesc, respData);
    }

}
