/*
 * Changes the status of a signed transfer. The record id and new status given at execution are
 * sent as a JSON object in the "data" form field, and the response data is returned as a
 * JSONObject.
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

public class UpdateSignedTransferStatusRequest extends AbsAsyncTask {

    public UpdateSignedTransferStatusRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/signed/updateSignedTransferStatus";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> map = new TreeMap<String, String>();
        HashMap<String, Object> fields = new HashMap<>();
        // Requires at least two parameters, in order: id, then status. The map is typed for Object
        // values, but both values are the raw strings passed in. With fewer parameters an
        // ArrayIndexOutOfBoundsException is thrown.
        fields.put("id", params[0]);
        fields.put("status", params[1]);
        map.put("data", JSON.toJSONString(fields));
        return map;
    }

    @Override
    protected Object parseData(int returnCode, String returnMsg, Object data) {
        return parseJson(returnCode, returnMsg, data);
    }

    protected JSONObject parseJson(int returnCode, String returnMsg, Object data) {
        return JsonCasts.asJsonObject(data);
    }
}
