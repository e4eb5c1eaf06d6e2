/*
 * Posts a plan confirmation to the hospital-member confirmPlan endpoint under the shared API base
 * URL. The three caller strings are packed into one JSON object, which is sent as the single
 * "data" form field, and parseData returns the response payload as a JSONObject.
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

public class ConfirmPlanRequest extends AbsAsyncTask {

    @Override
    protected Object parseData(int status, String msg, Object data) {
        return parseResponse(status, msg, data);
    }

    public ConfirmPlanRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/hospitalmemb/confirmPlan";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        // Needs at least three arguments, in this order: session id, item instance id, confirm
        // time. Passing fewer throws ArrayIndexOutOfBoundsException.
        TreeMap<String, String> paramMap = new TreeMap<>();
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("sessionId", params[0]);
        dataMap.put("itemInstId", params[1]);
        dataMap.put("confirmTime", params[2]);
        paramMap.put("data", JSON.toJSONString(dataMap));
        return paramMap;
    }

    protected JSONObject parseResponse(int status, String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }

}
