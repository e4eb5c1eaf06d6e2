/*
 * Posts one recovery plan, wrapped in a list, to the hospital-member recovery plan instance
 * endpoint and returns the response data as a JSONObject. The constructor fills the plan list. At
 * execution, buildParams uses fastjson to serialize that list together with the session id passed
 * in. Both go inside a single "data" form field.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;
import com.oblerio.yixin.core.model.RecoveryPlan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 创建康复计划任务列表
 */
public class CreateRecoveryPlanInstListRequest extends AbsAsyncTask {

    /**
     * Starts empty and only the constructor adds to it, so it holds zero or one plan.
     */
    private List<RecoveryPlan> recoveryPlans = new ArrayList<>();

    public CreateRecoveryPlanInstListRequest(Context context, ResultCallback<JSONObject> callback, RecoveryPlan recoveryPlan) {
        super(context, callback);
        // A null plan leaves the list empty, and buildParams then leaves out "recoveryPlanList"
        // entirely.
        if (recoveryPlan != null) {
            this.recoveryPlans.add(recoveryPlan);
        }
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/hospitalmemb/createRecoveryPlanInstList";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> map = new TreeMap<String, String>();
        HashMap<String, Object> fields = new HashMap<>();
        // At least one execution parameter is required. params[0] is sent as sessionId, and
        // calling with none throws ArrayIndexOutOfBoundsException before anything is sent.
        fields.put("sessionId", params[0]);

        if (recoveryPlans != null && !recoveryPlans.isEmpty()) {
            fields.put("recoveryPlanList", recoveryPlans);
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
