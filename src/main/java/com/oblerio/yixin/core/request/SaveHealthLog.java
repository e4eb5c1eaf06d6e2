/*
 * Uploads one health measurement. Seven attribute maps are fixed at construction, and buildParams
 * picks at most one of them by the metrics id in the first argument. The chosen map is sent as
 * metricsAttributeMap beside the inspect date and the optional account and session ids. The reply
 * payload is returned as a JSONObject via JsonCasts.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;
import com.oblerio.yixin.core.model.HealthLogType;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class SaveHealthLog extends AbsAsyncTask {

    /**
     * These are the candidate attribute maps; each is sent only when the metrics id selects it.
     * None is copied, so later changes by the caller show up in the request.
     */
    private HashMap<String, Object> firstMetricAttrs;
    private HashMap<String, Object> secondMetricAttrs;
    private HashMap<String, Object> thirdMetricAttrs;
    private HashMap<String, Object> fourthMetricAttrs;
    private HashMap<String, Object> fifthMetricAttrs;
    private HashMap<String, Object> extraMetricAttrs;
    private HashMap<String, Object> oxygenMetricAttrs;

    public SaveHealthLog(Context context,
                         HashMap<String, Object> firstMetricAttrs,
                         HashMap<String, Object> secondMetricAttrs,
                         HashMap<String, Object> thirdMetricAttrs,
                         HashMap<String, Object> fourthMetricAttrs,
                         HashMap<String, Object> fifthMetricAttrs,
                         HashMap<String, Object> extraMetricAttrs,
                         HashMap<String, Object> oxygenMetricAttrs,
                         ResultCallback<JSONObject> listen) {
        super(context, listen);
        this.firstMetricAttrs = firstMetricAttrs;
        this.secondMetricAttrs = secondMetricAttrs;
        this.thirdMetricAttrs = thirdMetricAttrs;
        this.fourthMetricAttrs = fourthMetricAttrs;
        this.fifthMetricAttrs = fifthMetricAttrs;
        this.extraMetricAttrs = extraMetricAttrs;
        this.oxygenMetricAttrs = oxygenMetricAttrs;
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() +"/im/authorize/health/saveHealthLog";
    }

    /**
     * Arguments are metricsId, inspectDate, then optional accountId and sessionId. The first two
     * are read unconditionally, and metricsId is compared with equals, so it must not be null.
     */
    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> paramMap = new TreeMap<String, String>();
        HashMap<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("metricsId", params[0]);
        dataMap.put("inspectDate", params[1]);
        // accountId is sent only for an account other than the signed-in one from SessionStore;
        // passing the own id omits it.
        if (params != null && params.length > 2 && !SessionStore.getAccountId(context).equals(params[2])) {
            dataMap.put("accountId", params[2]);
        }
        // Unlike accountId, any fourth argument is put in as sessionId without filtering.
        if (params != null && params.length > 3) {
            dataMap.put("sessionId", params[3]);
        }
        // For example, "10007" picks fifthMetricAttrs and "11004" picks extraMetricAttrs. An id
        // matching none of the branches, including the HealthLogType ids, leaves
        // metricsAttributeMap out.
        if (params[0].equals("10001")) {
            dataMap.put("metricsAttributeMap", firstMetricAttrs);
        } else if (params[0].equals("10002")) {
            dataMap.put("metricsAttributeMap", secondMetricAttrs);
        } else if (params[0].equals("10003")) {
            dataMap.put("metricsAttributeMap", thirdMetricAttrs);
        } else if (params[0].equals("10004")) {
            dataMap.put("metricsAttributeMap", fourthMetricAttrs);
        } else if (params[0].equals("10007")) {
            dataMap.put("metricsAttributeMap", fifthMetricAttrs);
        } else if (params[0].equals("11001") || params[0].equals("11002") ||
                params[0].equals("11003") || params[0].equals("11004") ||
                params[0].equals("11005") || params[0].equals("11006") ||
                params[0].equals("11007")) {
            dataMap.put("metricsAttributeMap", extraMetricAttrs);
        } else if (params[0].equals(HealthLogType.SPO2.getmMetricsId())
                || params[0].equals(HealthLogType.PRBMP.getmMetricsId()) || params[0].equals(HealthLogType.PI.getmMetricsId())) {
            dataMap.put("metricsAttributeMap", oxygenMetricAttrs);
        }
        paramMap.put("data", JSON.toJSONString(dataMap));
        return paramMap;
    }

    @Override
    protected Object parseData(int rc, String ret, Object data) {
        return parseJsonResponse(rc, ret, data);
    }

    protected JSONObject parseJsonResponse(int rc, String ret, Object data) {
        return JsonCasts.asJsonObject(data);
    }
}
