/*
 * Loads home information for an account. accountId goes inside JSON under "data" only when it
 * differs from the session's account, and the reply's data is returned as a JSONObject.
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
import java.util.TreeMap;

import org.json.JSONObject;

public class HomeInfoRequest extends AbsAsyncTask {

    @Override
    protected Object parseData(int code, String msg, Object data) {
        return convertResponse(code, msg, data);
    }

    public HomeInfoRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/signed/queryHomeInfo";
    }

    /**
     * params(0)表示要查询的账号id
     */
    @Override
    protected TreeMap<String, String> buildParams(String...params) {
        TreeMap<String, String> map = new TreeMap<>();
        HashMap<String, Object> dataMap = new HashMap<>();
        // If the session id is "42" and params[0] is "42", data is "{}"; if params[0] is "7", it
        // is {"accountId":"7"}. params[0] must exist, or ArrayIndexOutOfBoundsException is thrown.
        if(!SessionStore.getAccountId(context).equals(params[0]))
            dataMap.put("accountId", params[0]);
        map.put("data", JSON.toJSONString(dataMap));
        return map;
    }

    /**
     * code and msg are unused.
     */
    protected JSONObject convertResponse(int code, String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }
}
