/*
 * Uploads a batch of data reports, given at construction, to the endpoint in
 * ApiEndpoints.logSaveUrl. The list is kept in a field until buildParams serializes it as dataList
 * inside JSON under data. params are not read, and the reply returns as a JSONObject through
 * parseData and parseResponse.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;
import com.oblerio.yixin.core.model.DataReport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class UploadDataReportRequest extends AbsAsyncTask {

    /**
     * May be null; buildParams checks it before use.
     */
    private List<DataReport> dataReports;

    @Override
    protected Object parseData(int code, String message, Object data) {
        return parseResponse(code, message, data);
    }

    public UploadDataReportRequest(Context context, List<DataReport> dataReports, final ResultCallback<JSONObject> resultCallback) {
        super(context, resultCallback);
        this.dataReports = dataReports;
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.logSaveUrl;
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> treeMap = new TreeMap<>();
        Map<String, Object> paramMap = new HashMap<>();
        // A null or empty list yields a data value of {} with no dataList key, rather than an
        // empty array.
        if (dataReports != null && !dataReports.isEmpty()) {
            paramMap.put("dataList", dataReports);
        }
        String json = JSON.toJSONString(paramMap);
        treeMap.put("data", json);
        return treeMap;
    }

    protected JSONObject parseResponse(int code, String message, Object data) {
        JSONObject jsonObject = JsonCasts.asJsonObject(data);
        return jsonObject;
    }
}
