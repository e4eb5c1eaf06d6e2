/*
 * Uploads one or more local files into a file-system folder as a multipart request, with the
 * account token from SessionStore in the URL. The constructor captures the folder id, name,
 * purpose, description and target account. buildRequest turns each path into a file part and
 * attaches a JSON "data" field built by buildDataParams, while buildParams supplies no form map.
 * The response payload is returned as a JSONObject.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class CreateMultipleFiles extends AbsAsyncTask {


    //根节点id或指定文件夹id
    private String parentDirId;
    //文件命名
    private String fileName;
    //文件用途
    private String nodeUsing;
    //文件描述
    private String description;
    //--------文件本身参数--------
    //文件目录
    private List<String> filePaths = new ArrayList<String>();

    /**
     * The account the upload is made for. It is sent only when it differs from the signed-in
     * account id.
     */
    private String targetAccountId;

    @Override
    protected Object parseData(int status, String msg, Object data) {
        return parseResponse(status, msg, data);
    }

    public CreateMultipleFiles(Context context, String targetAccountId, String parentDirId, String fileName, String nodeUsing,
                               String description, List<String> filePaths, ResultCallback<JSONObject> callback) {
        super(context, callback);
        this.targetAccountId = targetAccountId;
        this.parentDirId = parentDirId;
        this.fileName = fileName;
        this.nodeUsing = nodeUsing;
        this.description = description;
        this.filePaths = filePaths;
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/filesystem/createMultipleFiles?access_token=" + SessionStore.getAccountPref(context);
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        return null;
    }

    @Override
    protected RequestBuilder buildRequest(RequestBuilder builders) {

        // Each path becomes one file part named by FileUtils.getFileName. The data field is added
        // inside the loop, so it is added once per path. An empty list adds neither file parts nor
        // data.
        for (int index = 0; index < filePaths.size(); index++) {
            String filePath = filePaths.get(index);
            builders.addFile(FileUtils.getFileName(filePath), filePath, new File(filePath));
            builders.addParam("data", JSON.toJSONString(buildDataParams()));
        }
        return builders;
    }

    /**
     * Every optional field depends on parentDirId. When parentDirId is null or empty, the map
     * stays empty and serializes to "{}", even if a name or description is set. Otherwise each
     * non-empty field is added.
     */
    private Map<String, String> buildDataParams() {
        Map<String, String> params = new HashMap<String, String>();
        if (!TextUtils.isEmpty(parentDirId)) {
            params.put("parentDirId", parentDirId);
            if (!TextUtils.isEmpty(fileName)) {
                params.put("fileName", fileName);
            }
            if (!TextUtils.isEmpty(nodeUsing)) {
                params.put("nodeUsing", nodeUsing);
            }
            if (!TextUtils.isEmpty(description)) {
                params.put("description", description);
            }
            // An upload to the signed-in account's own space sends no targetAccountId.
            // getAccountId must not return null when targetAccountId is non-empty, because equals
            // is called on its result.
            if (!TextUtils.isEmpty(targetAccountId) && !SessionStore.getAccountId(context).equals(targetAccountId)) {
                params.put("targetAccountId", targetAccountId);
            }
        }
        return params;
    }

    protected JSONObject parseResponse(int status, String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }
}
