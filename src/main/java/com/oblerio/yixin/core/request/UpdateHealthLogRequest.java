/*
 * Updates a stored health log entry. The constructor takes seven attribute maps, one per metric
 * group. At execution, params[1], a metrics id, picks which single map is sent as
 * metricsAttributeMap next to the row key in params[0]. params[2] can add another account's id.
 * Everything is serialized with fastjson into the "data" field, and the response data is returned
 * as a JSONObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;
import android.text.TextUtils;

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

public class UpdateHealthLogRequest extends AbsAsyncTask {

    /**
     * Each map is stored by reference and read only when buildParams runs. Any change the caller
     * makes before execution is therefore what gets sent. A null map is sent as whatever fastjson
     * writes for a null value.
     */
    private HashMap<String, Object> firstMetricsAttributes;
    private HashMap<String, Object> secondMetricsAttributes;
    private HashMap<String, Object> thirdMetricsAttributes;
    private HashMap<String, Object> fourthMetricsAttributes;
    private HashMap<String, Object> fifthMetricsAttributes;
    private HashMap<String, Object> sixthMetricsAttributes;
    private HashMap<String, Object> oxygenMetricsAttributes;

    public UpdateHealthLogRequest(Context context, HashMap<String, Object> firstMetricsAttributes, HashMap<String, Object>
            secondMetricsAttributes, HashMap<String, Object> thirdMetricsAttributes, HashMap<String, Object> fourthMetricsAttributes
            , HashMap<String, Object> fifthMetricsAttributes, HashMap<String, Object> sixthMetricsAttributes, HashMap<String, Object> oxygenMetricsAttributes,
                                  ResultCallback<JSONObject> callback) {
        super(context, callback);
        this.firstMetricsAttributes = firstMetricsAttributes;
        this.secondMetricsAttributes = secondMetricsAttributes;
        this.thirdMetricsAttributes = thirdMetricsAttributes;
        this.fourthMetricsAttributes = fourthMetricsAttributes;
        this.fifthMetricsAttributes = fifthMetricsAttributes;
        this.sixthMetricsAttributes = sixthMetricsAttributes;
        this.oxygenMetricsAttributes = oxygenMetricsAttributes;
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/health/updateHealthLog";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> map = new TreeMap<String, String>();
        HashMap<String, Object> fields = new HashMap<>();
        // Expects three parameters in order: row key, metrics id and account id. params[1] must be
        // non-null, because equals is called on it directly.
        fields.put("rowKey", params[0]);
        // The branches are checked top to bottom and the first match wins. An id matching none of
        // them, e.g. "10005", leaves metricsAttributeMap out, so only rowKey and possibly
        // accountId are sent.
        if (params[1].equals("10001")) {
            fields.put("metricsAttributeMap", firstMetricsAttributes);
        } else if (params[1].equals("10002")) {
            fields.put("metricsAttributeMap", secondMetricsAttributes);
        } else if (params[1].equals("10003")) {
            fields.put("metricsAttributeMap", thirdMetricsAttributes);
        } else if (params[1].equals("10004")) {
            fields.put("metricsAttributeMap", fourthMetricsAttributes);
        } else if (params[1].equals("10007")) {
            fields.put("metricsAttributeMap", fifthMetricsAttributes);
        } else if (params[1].equals("11001") || params[1].equals("11002") || params[1].equals("11003") || params[1].equals("11004")
                || params[1].equals("11005") || params[1].equals("11006") || params[1].equals("11007")) {
            // Seven ids share this map: any of "11001" through "11007" sends
            // sixthMetricsAttributes.
            fields.put("metricsAttributeMap", sixthMetricsAttributes);
        } else if (params[1].equals(HealthLogType.SPO2.getmMetricsId()) || params[1].equals(HealthLogType.PRBMP.getmMetricsId()) || params[1].equals(HealthLogType.PI.getmMetricsId())) {
            fields.put("metricsAttributeMap", oxygenMetricsAttributes);
        }

        // accountId is added only when params[2] is non-empty and differs from the signed-in id in
        // SessionStore. For example, passing the stored id itself, or an empty string, sends no
        // accountId key.
        if (!TextUtils.isEmpty(params[2]) && !TextUtils.equals(SessionStore.getAccountId(context), params[2])) {
            fields.put("accountId", params[2]);
        }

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
