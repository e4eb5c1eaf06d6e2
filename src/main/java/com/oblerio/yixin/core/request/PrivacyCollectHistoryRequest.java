/*
 * Queries collection history for several privacy types in one call. The type list given at
 * construction and a latestDates string from the caller are combined into the JSON "data" field,
 * and the reply payload is returned as a JSONObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;

import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 查询多种隐私类型的征集历史
 */
public class PrivacyCollectHistoryRequest extends AbsAsyncTask {

    /**
     * The reference from the constructor is read at build time, so changes the caller makes to
     * that list before the request is built show up in it.
     */
    private List<Integer> privacyTypes;

    public PrivacyCollectHistoryRequest(Context context, List<Integer> privacyTypes, ResultCallback<JSONObject> resultCallback) {
        super(context, resultCallback);
        this.privacyTypes = privacyTypes;
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/privacyCollectHis/queryMultiHis";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> paramsMap = new TreeMap<>();
        HashMap<String, Object> data = new HashMap<>();
        // The list serializes as a JSON array, and params[0] must exist. Example: types [1, 2]
        // with params ("d") gives privacyTypes [1,2] and latestDates "d".
        data.put("privacyTypes", this.privacyTypes);
        data.put("latestDates", params[0]);

        String requestData = JSON.toJSONString(data);
        paramsMap.put("data", requestData);
        return paramsMap;
    }

    protected JSONObject parseResponse(int respCode, String respMsg, Object data) {
        return JsonCasts.asJsonObject(data);
    }

    @Override
    protected Object parseData(int respCode, String respMsg, Object data) {
        return parseResponse(respCode, respMsg, data);
    }
}
