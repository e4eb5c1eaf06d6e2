/*
 * Fetches a configuration from queryConfig under ApiEndpoints.getBaseUrl() and returns the server
 * data as an org.json JSONObject. buildParams reads none of its arguments and always sends an
 * empty JSON object under "data", so the parameter map has the same shape as the other requests in
 * this package.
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

/**
 * 查询 IC 配置
 */
public class IcConfigQuery extends AbsAsyncTask {


    public IcConfigQuery(Context context, ResultCallback callback) {
        super(context, callback);

    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/ic/queryConfig";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> map = new TreeMap();
        // The map stays empty, so fastjson writes "{}" and any arguments passed in are dropped.
        HashMap data = new HashMap();
        map.put("data", JSON.toJSONString(data));
        return map;
    }


    /**
     * This is the converter behind parseData. The reply is handed to JsonCasts.asJsonObject
     * without any checks first.
     */
    protected JSONObject parseJson(int code, String msg, Object serverData) {
        return JsonCasts.asJsonObject(serverData);
    }



    @Override
    protected Object parseData(int code, String msg, Object serverData) {
        return parseJson(code, msg, serverData);
    }
}
