/*
 * Requests the list of past ECG test reports from the hs/ecgTestReport endpoint under the DYNAMIC
 * protocol's HTTPS base URL. It returns the response converted by JsonCasts.asJsonObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 查询心电检测历史报告列表
 */
public class HistoryEcgReportListRequest extends AbsAsyncTask {

    @Override
    protected Object parseData(int statusCode, String message, Object rawData) {

        return parseResult(statusCode, message, rawData);
    }

    public HistoryEcgReportListRequest(Context context, ResultCallback resultCallback) {
        super(context, resultCallback);
    }

    @Override
    protected String getUrl() {
        return URLConfig.Protocal.DYNAMIC.getHttpsMBaseUrl() + "/hs/ecgTestReport/historyReportList";
    }

    /**
     * Takes no arguments. The empty map still serializes to "{}", so a "data" entry holding an
     * empty JSON object is always present.
     */
    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> dataMap = new TreeMap<>();
        Map<String, Object> map = new HashMap<>();

        dataMap.put("data", JSON.toJSONString(map));
        return dataMap;
    }

    /**
     * Reached through parseData. statusCode and message are ignored, so only rawData decides the
     * result.
     */
    protected JSONObject parseResult(int statusCode, String message, Object rawData) {
        return JsonCasts.asJsonObject(rawData);
    }
}
