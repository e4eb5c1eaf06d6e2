/*
 * Uploads an ECG report file together with its timestamp as one multipart request to the upload
 * endpoint on the dynamic HTTPS mobile base URL, with the token in the query string. buildRequest
 * adds the file part and a JSON "data" field from buildDataParams. buildParams returns null, and
 * the reply payload is returned as a JSONObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.okhttp.builder.RequestBuilder;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.JsonCasts;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class UploadEcgReportFile extends AbsAsyncTask {


    private String filePath;
    private String timestamp;

    @Override
    protected Object parseData(int status, String msg, Object data) {
        return parseResponse(status, msg, data);
    }

    public UploadEcgReportFile(Context context, String timestamp, String path, ResultCallback<JSONObject> callback) {
        super(context, callback);
        this.filePath = path;
        this.timestamp = timestamp;
    }

    @Override
    protected String getUrl() {
        return URLConfig.Protocal.DYNAMIC.getHttpsMBaseUrl() + "/hs/ecgTestReport/upload?access_token=" + SessionStore.getAccountPref(context);
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        return null;
    }

    @Override
    protected RequestBuilder buildRequest(RequestBuilder builders) {

        // The file part is added before the data field. Both come from fields set in the
        // constructor, so the request depends on no call arguments.
        builders.addFile(FileUtils.getFileName(filePath), filePath, new File(filePath));
        builders.addParam("data", JSON.toJSONString(buildDataParams()));
        return builders;
    }

    /**
     * A null or empty timestamp is left out, so the data field becomes "{}".
     */
    private Map<String, String> buildDataParams() {
        Map<String, String> params = new HashMap<String, String>();
        if (!TextUtils.isEmpty(timestamp)) {
            params.put("timestamp", timestamp);
        }
        return params;
    }

    protected JSONObject parseResponse(int status, String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }
}
