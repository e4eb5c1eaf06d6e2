/*
 * Creates a recovery plan template from a name plus a list of indicator items supplied at
 * construction. The item list is kept in a field and only read later in buildParams, which merges
 * it with the name from params[0] into one JSON string under data. The reply comes back through
 * parseData and parseResponse as a JSONObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;
import com.oblerio.yixin.core.model.RecoveryPlanItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class CreateRecoveryPlanRequest extends AbsAsyncTask{

    /**
     * Held from the constructor until buildParams runs; the constructor does not check it, so it
     * may be null.
     */
    private List<RecoveryPlanItem> recoveryPlanItems;

    @Override
    protected Object parseData(int code, String message, Object data) {
        return parseResponse(code, message, data);
    }

    /**
     * 创建康复计划请求
     * @param context
     * @param recoveryPlanItems 康复计划指标项
     * @param resultCallback 回调
     */
    public CreateRecoveryPlanRequest(Context context, List<RecoveryPlanItem> recoveryPlanItems, ResultCallback<JSONObject> resultCallback) {
        super(context, resultCallback);
        this.recoveryPlanItems = recoveryPlanItems;
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/hospitalmemb/createRecoveryPlan";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> treeMap = new TreeMap<>();
        Map<String, Object> paramMap = new HashMap<>();

        paramMap.put("name", params[0]);//模板名称

        try{
            // A null or empty list leaves defaultItemList out of the JSON entirely rather than
            // sending an empty array.
            if (recoveryPlanItems != null && !recoveryPlanItems.isEmpty()) {
                paramMap.put("defaultItemList", recoveryPlanItems);//康复计划指标项
            }
            String json = JSON.toJSONString(paramMap);
            treeMap.put("data", json);
        } catch (Exception e){
            e.printStackTrace();
        }

        return treeMap;
    }

    protected JSONObject parseResponse(int code, String message, Object data) {
        JSONObject jsonObject = JsonCasts.asJsonObject(data);
        return jsonObject;
    }

}
