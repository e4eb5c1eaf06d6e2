/*
 * Uploads an ECG report as a multipart request: an optional file plus a "data" field holding the
 * caller's map as JSON. Unlike the form-parameter tasks, it builds the body in buildRequest and
 * returns null from buildParams. The URL carries an access_token query value read from
 * SessionStore, and the response payload is returned as a JSONObject.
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

public class EcgReportUpload extends AbsAsyncTask{

    /**
     * Replaced by the constructor argument, so the empty HashMap only remains if this field is
     * never assigned.
     */
    private Map<String, String> params = new HashMap<String, String>();
    private String filePath;

    public EcgReportUpload(Context context, Map<String,String> map,String filePath,
                           ResultCallback<JSONObject> cb) {
        super(context, cb);
        this.params = map;
        this.filePath = filePath;
    }

    @Override
    protected Object parseData(int code, String msg, Object data) {
        return convertResponse(code, msg, data);
    }

    protected JSONObject convertResponse(int code, String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/hs/marathonCheck/ecgReport"
                + "?access_token="
                + SessionStore.getAccountPref(context);
    }
    @Override
    protected RequestBuilder buildRequest(final RequestBuilder requestBuilder) {

        // TextUtils.isEmpty treats null and "" alike, so with no path the request carries only the
        // data field. The part name comes from FileUtils.getFileName.
        if (!TextUtils.isEmpty(filePath)) {
            requestBuilder.addFile(FileUtils.getFileName(filePath), filePath,
                    new File(filePath));
        }


        // The whole params map is serialised as one JSON string, for example {"id":"5"} for a map
        // holding id=5.
        requestBuilder.addParam("data", JSON.toJSONString(sendReloginBroadcast()));

        return requestBuilder;
    }
    private Map<String,String> sendReloginBroadcast(){
        return params;
    }

    @Override
    protected TreeMap<String, String> buildParams(String... rawData) {
        // Returns null because the body is assembled in buildRequest.
        return null;
    }
}
