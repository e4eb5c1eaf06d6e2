/*
 * Fetches one metric's logs for a month, with an optional account and session, and returns the
 * data as a JSONArray rather than an object. buildParams maps positional arguments to named
 * fields, drops the account id when it equals the signed-in account, serializes under "data", and
 * parseData converts through parseJsonArray.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONArray;

public class MetricsLogByMonthRequest  extends AbsAsyncTask {

    public MetricsLogByMonthRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/health/queryLogByMetricsIdAndMonth";
    }

    /**
     * Positions are 0 metricsId, 1 month and 2 limit, all required, then 3 accountId and 4
     * sessionId, both optional. With signed-in "A1", ("m1","05","31","A1") sends only the first
     * three fields, while ("m1","05","31","B2","S9") also sends accountId and sessionId.
     */
    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> treeMap = new TreeMap<String, String>();
        HashMap<String,Object> dataMap = new HashMap<>();
        dataMap.put("metricsId",params[0]);
        dataMap.put("month",params[1]);
        dataMap.put("limit",params[2]);
        // The comparison reads SessionStore's current account on every call, so the same arguments
        // can give a different body after the signed-in account changes.
        if(params!=null && params.length>3 && !SessionStore.getAccountId(context).equals(params[3])) {
            dataMap.put("accountId", params[3]);
        }
        if(params !=null && params.length>4){
            dataMap.put("sessionId",params[4]);
        }
        treeMap.put("data",JSON.toJSONString(dataMap));
        return treeMap;
    }

    protected JSONArray parseJsonArray(int status, String errorMessage, Object data) {
        return JsonCasts.asJsonArray(data);
    }

    @Override
    protected Object parseData(int status, String errorMessage, Object data) {
        return parseJsonArray(status, errorMessage, data);
    }
}
