/*
 * Uploads a list of local files in one multipart request to the authorized system upload endpoint,
 * with the account token from SessionStore in the URL. Apart from that URL, it builds the same
 * parts as UploadAuthorizedFileList. No form map is built, and the reply payload is returned as a
 * JSONObject.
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
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public class UploadFileList extends AbsAsyncTask {

    private List<String> filePaths;

    @Override
    protected Object parseData(int status, String msg, Object data) {
        return parseResponse(status, msg, data);
    }

    public UploadFileList(Context context, List<String> filePaths, ResultCallback<JSONObject> callback) {
        super(context, callback);
        this.filePaths = filePaths;
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/system/uploadFile?access_token=" + SessionStore.getAccountPref(context);
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        return null;
    }

    @Override
    protected RequestBuilder buildRequest(RequestBuilder builders) {

        // A null or empty list sends no file parts. If adding one path fails, the exception is
        // printed and that path is skipped, while the rest are still added.
        if(filePaths != null && !filePaths.isEmpty()){
            for(String filePath : filePaths){
                try {
                    builders.addFile(FileUtils.getFileName(filePath), filePath, new File(filePath));
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
        return builders;
    }

    protected JSONObject parseResponse(int status, String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }

}
