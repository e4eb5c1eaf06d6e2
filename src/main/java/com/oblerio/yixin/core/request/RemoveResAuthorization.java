/*
 * Revokes a resource authorization granted to one target account. The target id is the sole
 * argument and is placed in a JSON "data" string; the reply payload is returned as a JSONObject
 * via JsonCasts.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class RemoveResAuthorization extends AbsAsyncTask {

    public RemoveResAuthorization(Context context, ResultCallback listen) {
        super(context, listen);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() +"/im/authorize/health/removeResAuthorizeForTarget";
    }

    /**
     * Only params[0] is read, as targetAccountId. Unlike the file-node requests, it is never
     * compared with the signed-in account, so the caller alone picks the target.
     */
    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> paramMap = new TreeMap<String, String>();
        HashMap<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("targetAccountId", params[0]);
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
