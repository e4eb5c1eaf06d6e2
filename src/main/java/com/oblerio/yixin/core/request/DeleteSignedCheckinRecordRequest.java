/*
 * Deletes one check-in record from a signing. buildParams sends the signing id and the record id
 * as JSON under data, getUrl targets deleteSignedCheckinRecord, and parseData hands back the reply
 * as a JSONObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class DeleteSignedCheckinRecordRequest extends AbsAsyncTask {

    @Override
    protected Object parseData(int code, String message, Object data) {
        return parseResponse(code, message, data);
    }

    public DeleteSignedCheckinRecordRequest(Context context, final ResultCallback resultCallback) {
        super(context, resultCallback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl()+"/im/authorize/signed/deleteSignedCheckinRecord";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> treeMap = new TreeMap<>();
        Map<String, Object> paramMap = new HashMap<>();

        // Order matters: params[0] is the signing id and params[1] the record id, and fewer than
        // two params makes the indexing throw.
        paramMap.put("signedId", params[0]);
        paramMap.put("id", params[1]);

        String json = JSON.toJSONString(paramMap);
        treeMap.put("data", json);
        return treeMap;
    }

    /**
     * Only data is read; the code and message arguments play no part.
     */
    protected JSONObject parseResponse(int code, String message, Object data) {
        JSONObject jsonObject = JsonCasts.asJsonObject(data);
        return jsonObject;
    }

}
