/*
 * Submits an ECG test report record to the uploadReport endpoint on the dynamic HTTPS mobile base
 * URL, with the account token as a query parameter. Only a timestamp is sent, wrapped as JSON in
 * the "data" form field. The response payload is returned as a JSONObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class UploadEcgReport extends AbsAsyncTask {

    @Override
    protected Object parseData(int status, String msg, Object data) {
        return parseResponse(status, msg, data);
    }

    public UploadEcgReport(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getUrl() {
        return URLConfig.Protocal.DYNAMIC.getHttpsMBaseUrl() + "/hs/ecgTestReport/uploadReport?access_token=" + SessionStore.getAccountPref(context);
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        // params[0] must be the timestamp string. Calling with no arguments throws
        // ArrayIndexOutOfBoundsException.
        TreeMap<String, String> paramMap = new TreeMap<>();
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("timestamp", params[0]);

        paramMap.put("data", JSON.toJSONString(dataMap));
        return paramMap;
    }

    protected JSONObject parseResponse(int status, String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }

}
