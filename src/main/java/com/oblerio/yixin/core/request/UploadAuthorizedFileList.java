/*
 * Uploads several local files in one multipart request to the unauthorized system upload endpoint.
 * Its URL carries no access token. Each path in the list becomes one file part, no form map is
 * built, and the response payload is returned as a JSONObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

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

//unauthorize/system/uploadFile
public class UploadAuthorizedFileList extends AbsAsyncTask {

    private List<String> filePaths;

    @Override
    protected Object parseData(int status, String msg, Object data) {
        return parseResponse(status, msg, data);
    }

    public UploadAuthorizedFileList(Context context, List<String> filePaths, ResultCallback<JSONObject> callback) {
        super(context, callback);
        this.filePaths = filePaths;
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/unauthorize/system/uploadFile";
    }

    @Override
    protected RequestBuilder buildRequest(RequestBuilder builders) {

        // A null or empty list yields a request with no file parts. If a path's part cannot be
        // added, the exception is printed and that path is skipped, while the other paths are
        // still sent.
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

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        return null;
    }

    protected JSONObject parseResponse(int status, String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }
}
