/*
 * Fetches one metric's logs between a start and an end date, with a limit, for the signed-in
 * account or another one, and returns the data as a JSONArray. buildParams maps five positional
 * arguments to fields, leaving out accountId when it names the current account, and parseData
 * converts through parseJsonArray.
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

public class MetricsLogRequest extends AbsAsyncTask {
    public MetricsLogRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/health/queryLogByMetricsId";
    }

    /**
     * Unlike the monthly request, the account id comes first: 0 accountId, 1 metricsId, 2
     * startDate, 3 endDate, 4 limit. All five are required, because indexes 1 to 4 are read
     * unconditionally.
     */
    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> treeMap = new TreeMap<String, String>();
        HashMap<String,Object> dataMap = new HashMap<>();
        dataMap.put("metricsId",params[1]);
        dataMap.put("startDate",params[2]);
        dataMap.put("endDate",params[3]);
        dataMap.put("limit",params[4]);
        // With signed-in "A1", an accountId of "A1" is dropped and the server gets only the
        // metric, range and limit; an accountId of "B2" is sent as given.
        if(params!=null && params.length>0 && !SessionStore.getAccountId(context).equals(params[0])) {
            dataMap.put("accountId", params[0]);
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
