/*
 * Fetches the latest log for each of a list of metric ids, optionally for another account and
 * session, and returns the data as a JSONObject. The id list is fixed at construction in
 * metricsIds. buildParams later reads it with the call arguments and serializes everything under
 * "data", and parseData converts the reply.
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
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public class LatestMetricsLogListRequest extends AbsAsyncTask {

    public LatestMetricsLogListRequest(Context context, List<String> metricsIds, ResultCallback<JSONObject> callback) {
        super(context, callback);

        // Field initializers run before the constructor body, so the "= null" on the declaration
        // cannot overwrite this assignment.
        this.metricsIds = metricsIds;
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/health/queryLatestLogByMetricsIdList";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> treeMap = new TreeMap<>();
        HashMap<String,Object> dataMap = new HashMap<>();
        dataMap.put("metricsIdList",metricsIds);

        // accountId is only sent when it is not the signed-in account
        if(params!=null && params.length>0 && !SessionStore.getAccountId(context).equals(params[0])) {
            dataMap.put("accountId", params[0]);
        }
        // Suppose the signed-in account is "A1". Then ("A1","S9") sends metricsIdList and
        // sessionId "S9" only, while ("B2") sends metricsIdList and accountId "B2". A sessionId
        // always needs the accountId position filled before it.
        if(params !=null && params.length>1){
            dataMap.put("sessionId",params[1]);
        }

        treeMap.put("data",JSON.toJSONString(dataMap));
        return treeMap;
    }

    /**
     * The reference is kept, not copied here, so changes to the caller's list show up in the next
     * serialized body.
     */
    private List<String> metricsIds = null;

    @Override
    protected Object parseData(int status, String errorMessage, Object data) {
        return parseJsonObject(status, errorMessage, data);
    }

    protected JSONObject parseJsonObject(int status, String errorMessage, Object data) {
        return JsonCasts.asJsonObject(data);
    }

}
