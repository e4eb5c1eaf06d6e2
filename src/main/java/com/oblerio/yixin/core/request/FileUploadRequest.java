/*
 * Uploads an optional local file together with account fields to the create-person endpoint. The
 * URL carries an access token read from SessionStore for the task's context. buildRequest adds the
 * file part and a JSON "data" field built by buildFormParams, so buildParams contributes nothing.
 * The reply payload is returned as a JSONObject through JsonCasts.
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

/**
 * Description: 上传文件到服务器
 */
public class FileUploadRequest extends AbsAsyncTask {

    private String filePath;
    private String accountId;
    private String identity;

    public FileUploadRequest(Context context, String filePath, String accountId, String identity, ResultCallback<JSONObject> resultCallback) {
        super(context, resultCallback);

        this.accountId = accountId;
        this.filePath = filePath;
        this.identity = identity;
    }

    @Override
    protected String getUrl() {
        // SessionStore is queried on every getUrl call, and the token is appended as a plain query
        // parameter.
        return ApiEndpoints.createPersonUrl + "?access_token=" + SessionStore.getAccountPref(context);
    }

    @Override
    protected RequestBuilder buildRequest(RequestBuilder builder) {
        // A null or empty path skips the file part, leaving only the "data" field. The part name
        // is the file name that FileUtils derives from the path.
        if (!TextUtils.isEmpty(filePath)) {
            builder.addFile(FileUtils.getFileName(filePath), filePath, new File(filePath));
        }
        builder.addParam("data", JSON.toJSONString(buildFormParams()));
        return builder;
    }

    private Map<String, String> buildFormParams() {
        Map<String, String> params = new HashMap<>();

        // accountId gates both keys, so identity is written only alongside a non-empty accountId.
        // Without one the map stays empty and serializes to "{}".
        if (!TextUtils.isEmpty(accountId)) {
            params.put("accountId", accountId);
            params.put("identity", identity);
        }

        return params;
    }

    @Override
    protected TreeMap<String, String> buildParams(String... extraParams) {
        // Returns null, because this request's fields are added in buildRequest instead.
        return null;
    }

    protected JSONObject parseResponse(int respCode, String respMsg, Object data) {
        return JsonCasts.asJsonObject(data);
    }

    @Override
    protected Object parseData(int respCode, String respMsg, Object data) {
        return parseResponse(respCode, respMsg, data);
    }
}
