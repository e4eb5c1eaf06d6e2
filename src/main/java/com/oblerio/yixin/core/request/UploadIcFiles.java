/*
 * Uploads several files plus a room id in one multipart request to the ic multiFile endpoint, with
 * the token in the URL. buildRequest adds every path as a file part and then a plain "roomID" form
 * field, which is not wrapped in JSON. buildParams returns null, and the reply payload is returned
 * as a JSONObject.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class UploadIcFiles extends AbsAsyncTask {

    private List<String> filePaths;
    /**
     * Set from the txRoomId constructor argument and sent under the key "roomID".
     */
    private String roomId;

    @Override
    protected Object parseData(int status, String msg, Object data) {
        return parseResponse(status, msg, data);
    }

    public UploadIcFiles(Context context, String txRoomId, List<String> filePaths, ResultCallback<JSONObject> callback) {
        super(context, callback);
        this.roomId = txRoomId;
        this.filePaths = filePaths;
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/ic/multiFile?access_token=" +SessionStore.getAccountPref(context);
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        return null;
    }

    @Override
    protected RequestBuilder buildRequest(RequestBuilder builders) {
        // Unlike the other list uploads, exceptions are not caught per path, so a failure while
        // adding any file propagates out of buildRequest. A null or empty list still sends the
        // roomID field.
        if(filePaths != null && !filePaths.isEmpty()){
            for(String filePath : filePaths){
                builders.addFile(FileUtils.getFileName(filePath), filePath, new File(filePath));
            }
        }
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("roomID", roomId);

        builders.addParams(dataMap);
        return builders;
    }

    protected JSONObject parseResponse(int status, String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }

}
