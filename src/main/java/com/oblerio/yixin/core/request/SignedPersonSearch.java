/*
 * Uploads an optional file to the signed searchPersons endpoint, appending the value from
 * SessionStore.getAccountPref to the URL as access_token. The request is filled in buildRequest
 * rather than from a parameter map. It adds the file when a path was given, then a "data" field
 * holding {"userType":"1"}. parseData returns the reply as a JSONObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.okhttp.builder.RequestBuilder;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class SignedPersonSearch extends AbsAsyncTask {
    private String filePath;

    public SignedPersonSearch(Context context, String filePath, ResultCallback<JSONObject> callback) {
        super(context, callback);
        this.filePath = filePath;
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/signed/searchPersons?access_token="
                + SessionStore.getAccountPref(context);
    }

    /**
     * Returns null because every field is added in buildRequest instead.
     */
    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        return null;
    }

    @Override
    protected RequestBuilder buildRequest(RequestBuilder requestBuilder) {
        // A null or empty path skips the file part, so the request then carries only the data
        // field.
        if (!TextUtils.isEmpty(filePath)) {
            requestBuilder.addFile(FileUtils.getFileName(filePath), filePath, new File(filePath));
        }
        requestBuilder.addParam("data", JSON.toJSONString(sendReloginBroadcast()));
        return requestBuilder;
    }

    /**
     * Builds the fixed payload {"userType":"1"}; it changes no state and sends nothing itself.
     */
    private Map<String, String> sendReloginBroadcast() {
        Map<String, String> params = new HashMap<>();
        params.put("userType", "1");
        return params;
    }

    protected JSONObject parseResponse(int requestCode, String respDesc, Object respData) {
        return JsonCasts.asJsonObject(respData);
    }

    @Override
    protected Object parseData(int code, String respDesc, Object respData) {
        return parseResponse(code, respDesc, respData);
    }
}
