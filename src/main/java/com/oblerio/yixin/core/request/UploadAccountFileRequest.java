/*
 * Uploads an optional file together with an account ID to ApiEndpoints.verifyFaceUrl, with an
 * access token from SessionStore appended to the URL. Instead of filling buildParams, which
 * returns null, it overrides buildRequest to attach the file part and a "data" field holding the
 * account ID as JSON. The response data comes back as a JSONObject.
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

public class UploadAccountFileRequest extends AbsAsyncTask {

    /**
     * Optional; it is left out of the JSON when null or empty.
     */
    private String accountId;
    private String filePath;

    @Override
    protected Object parseData(int code, String msg, Object data) {
        return this.toJsonObject(code, msg, data);
    }

    public UploadAccountFileRequest(Context ctx, String filePath, String accountId, ResultCallback<JSONObject> callback) {
        super(ctx, callback);
        this.accountId = accountId;
        this.filePath = filePath;
    }

    @Override
    protected String getUrl() {
        // The token is read from SessionStore on each getUrl call, using the context held by the
        // base class.
        return ApiEndpoints.verifyFaceUrl + "?access_token=" + SessionStore.getAccountPref(context);
    }

    @Override
    protected RequestBuilder buildRequest(RequestBuilder builder) {
        // the file part is only sent when a path was given; the account data always goes along as JSON
        if (!TextUtils.isEmpty(filePath)) {
            builder.addFile(FileUtils.getFileName(filePath), filePath, new File(filePath));
        }
        builder.addParam("data", JSON.toJSONString(buildDataParams()));
        return builder;
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        // Returns null because the form content is assembled in buildRequest instead.
        return null;
    }

    private Map<String, String> buildDataParams() {
        // For accountId "u1" the result is {"accountId":"u1"}; with no ID it is an empty map that
        // serializes to {}.
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(accountId)) {
            params.put("accountId", accountId);
        }
        return params;
    }

    protected JSONObject toJsonObject(int code, String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }
}
