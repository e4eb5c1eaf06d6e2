/*
 * Edits one indicator item instance of a session's recovery plan. buildParams maps six positional
 * params onto the item instance id, session id, delay and alert fields, and serializes them to
 * JSON under data. getUrl targets modifyRecoveryPlanInst, and parseData returns the reply as a
 * JSONObject.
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

/**
 * 编辑康复计划
 */
public class ModifyRecoveryPlanInstRequest extends AbsAsyncTask{

    @Override
    protected Object parseData(int code, String message, Object data) {
        return parseResponse(code, message, data);
    }


    public ModifyRecoveryPlanInstRequest(Context context, final ResultCallback resultCallback) {
        super(context, resultCallback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/hospitalmemb/modifyRecoveryPlanInst";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> treeMap = new TreeMap<>();
        Map<String, Object> paramMap = new HashMap<>();
        // The order mirrors CreateRecoveryPlanInstRequest, except that the first value is an item
        // instance id rather than a plan id; fewer than six params throws.
        paramMap.put("itemInstId",params[0]);//康复计划指标项实例id
        paramMap.put("sessionId",params[1]);//会话唯一标识
        paramMap.put("delayType",params[2]);//延期类型
        paramMap.put("delayCount",params[3]);//延时数量
        paramMap.put("alertType",params[4]);//提醒类型
        paramMap.put("alertContent",params[5]);//提醒内容
        String json = JSON.toJSONString(paramMap);
        treeMap.put("data", json);
        return treeMap;
    }

    /**
     * Only data feeds the result; code and message are unused.
     */
    protected JSONObject parseResponse(int code, String message, Object data) {
        JSONObject jsonObject = JsonCasts.asJsonObject(data);
        return jsonObject;
    }
}
