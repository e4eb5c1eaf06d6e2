/*
 * Posts image data as the imgData member of the JSON "data" entry to
 * ApiEndpoints.identityRecognitionUrl, and returns the response data as a JSONObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class UploadImageRequest extends AbsAsyncTask {
    public UploadImageRequest(Context activity, ResultCallback callback) {
        super(activity, callback);
    }

    @Override
    protected String getUrl() {
        // The URL is a stored constant, not a path joined to ApiEndpoints.getBaseUrl().
        return ApiEndpoints.identityRecognitionUrl;
    }

    @Override
    protected TreeMap<String, String> buildParams(String... parameters) {
        TreeMap<String, String> params = new TreeMap<>();

        HashMap<String, String> dataMap = new HashMap<>();
        // The first argument is sent unchanged as a JSON string, so any encoding of the image has
        // to happen before the call. With no argument, indexing throws
        // ArrayIndexOutOfBoundsException.
        dataMap.put("imgData", parameters[0]);

        params.put("data", JSON.toJSONString(dataMap));

        return params;
    }

    protected JSONObject convertResponse(int resultCode, String message, Object data) {
        return JsonCasts.asJsonObject(data);
    }

    @Override
    protected Object parseData(int resultCode, String message, Object data) {
        return convertResponse(resultCode, message, data);
    }
}
