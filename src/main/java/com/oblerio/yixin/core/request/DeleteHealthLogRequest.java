/*
 * Deletes one health sign record, optionally on behalf of another account. buildParams sends the
 * record key, plus the target account id only when it names someone other than the logged-in user,
 * all as JSON under data. The reply is returned as a JSONObject by parseResponse.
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

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class DeleteHealthLogRequest extends AbsAsyncTask {

    @Override
    protected Object parseData(int code, String message, Object data) {
        return parseResponse(code, message, data);
    }

    public DeleteHealthLogRequest(Context context, final ResultCallback resultCallback) {
        super(context, resultCallback);

    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl()+"/im/authorize/health/deleteHealthLog";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> treeMap = new TreeMap<>();
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("rowKey", params[0]);//体征数据唯一标识
        // The comparison uses the account id from SessionStore. With a current id A, a params[1]
        // of B adds accountId B, while A or an empty value leaves it out. params must have at
        // least two entries.
        if (!TextUtils.isEmpty(params[1]) && !TextUtils.equals(SessionStore.getAccountId(context), params[1])) {
            paramMap.put("accountId", params[1]);//为空时代表自己 若要非自己则需要代权处理 此处可传被代权的accountId
        }
        String json = JSON.toJSONString(paramMap);
        treeMap.put("data", json);
        return treeMap;
    }

    protected JSONObject parseResponse(int code, String message, Object data) {
        JSONObject jsonObject = JsonCasts.asJsonObject(data);
        return jsonObject;
    }
}
