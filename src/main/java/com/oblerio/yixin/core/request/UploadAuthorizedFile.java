/*
 * Uploads a single local file as a multipart request to the authorized system upload endpoint,
 * adding the account token from SessionStore to the URL. buildRequest adds the file part,
 * buildParams returns null, and the response payload is returned as a JSONObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.okhttp.builder.RequestBuilder;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;

import java.io.File;
import java.util.TreeMap;

import org.json.JSONObject;

public class UploadAuthorizedFile extends AbsAsyncTask {

    private String filePath;

    @Override
    protected Object parseData(int status, String msg, Object data) {
        return parseResponse(status, msg, data);
    }

    public UploadAuthorizedFile(Context context, String path, ResultCallback<JSONObject> callback) {
        super(context, callback);
        this.filePath = path;
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/system/uploadFile?access_token=" + SessionStore.getAccountPref(context);
    }

    @Override
    protected RequestBuilder buildRequest(RequestBuilder builders) {
        // The part is keyed by FileUtils.getFileName of the path. The File is built from the path
        // exactly as given, and this method does not check that it exists.
        return builders.addFile(FileUtils.getFileName(filePath), filePath, new File(filePath));
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        return null;
    }

    protected JSONObject parseResponse(int status, String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }
}
