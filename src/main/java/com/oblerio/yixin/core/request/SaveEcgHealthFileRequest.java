/*
 * Uploads ECG report files as a multipart request that also carries a JSON "data" field describing
 * the target account and options. buildParams contributes nothing here. Instead, buildRequest
 * attaches each file and then adds the metadata produced by buildFormFields. The access token is
 * read from SessionStore each time getUrl runs and goes in the query string. The response data is
 * returned as a JSONObject.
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
import com.oblerio.yixin.core.model.ProductType;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 保存ECG报告
 */
public class SaveEcgHealthFileRequest extends AbsAsyncTask {

    private String targetAccountId;
    private List<String> filePaths;
    private boolean needDiagnose;
    private String busNo;
    private int version;

    public SaveEcgHealthFileRequest(Context context, String targetAccountId, List<String> filePaths, String busNo, boolean needDiagnose, int version, ResultCallback<JSONObject> callback) {
        super(context, callback);
        this.targetAccountId = targetAccountId;
        this.needDiagnose = needDiagnose;
        this.filePaths = filePaths;
        this.busNo = busNo;
        this.version = version;
    }

    @Override
    protected String getUrl() {
        // The token is looked up when the URL is built, so it reflects whatever account preference
        // is stored at that moment.
        return ApiEndpoints.getBaseUrl() + "/im/authorize/health/saveECGHealthFile?access_token=" + SessionStore.getAccountPref(context);
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        // Returns null because the body is assembled in buildRequest, with files plus a "data"
        // field.
        return null;
    }

    @Override
    protected RequestBuilder buildRequest(RequestBuilder builder) {
        // Each path becomes one file part, named through FileUtils.getFileName. A null or empty
        // list sends only the data field.
        if (filePaths != null && !filePaths.isEmpty()) {
            for (String filePath : filePaths) {
                builder.addFile(FileUtils.getFileName(filePath), filePath, new File(filePath));
            }
        }
        // The metadata map is turned into JSON text so that it travels as one form field beside
        // the file parts.
        builder.addParam("data", JSON.toJSONString(buildFormFields()));
        return builder;
    }

    /**
     * Returns an empty map when targetAccountId is null or empty. In that case "data" is sent as
     * "{}", and busNo, version, localDir, needDiagnose and productType are all left out.
     */
    private Map<String, String> buildFormFields() {
        Map<String, String> fields = new HashMap<>();
        if (!TextUtils.isEmpty(targetAccountId)) {
            fields.put("targetAccountId", targetAccountId);
            fields.put("busNo", busNo);
            fields.put("version", String.valueOf(version));
            if (filePaths != null && !filePaths.isEmpty()) {
                // localDir comes only from the first path's parent directory, passed through
                // FileUtils.getFileName. The other files' directories are never looked at. A null
                // result or the exact text "JPEG" is not sent.
                String localDir = FileUtils.getFileName(new File(filePaths.get(0)).getParent());
                if (localDir != null && !localDir.equals("JPEG")) {
                    fields.put("localDir", localDir);
                }
            }
            // The map holds only strings, so the flag is sent as "1" when true and "0" when false.
            fields.put("needDiagnose", needDiagnose ? "1" : "0");
            // productType is always the app value of ProductType.ECGTAB, whatever files are
            // attached.
            fields.put("productType", ProductType.ECGTAB.getApp());
        }
        return fields;
    }


    @Override
    protected Object parseData(int returnCode, String returnMsg, Object data) {
        return parseJson(returnCode, returnMsg, data);
    }

    protected JSONObject parseJson(int returnCode, String returnMsg, Object data) {
        return JsonCasts.asJsonObject(data);
    }
}
