/*
 * Sends an empty JSON object under "data" to the URL held in ApiEndpoints.hasAuthUrl and returns
 * the server data as an org.json JSONObject. Unlike the other requests here, it appends no path,
 * because the static field is the whole endpoint. Arguments to buildParams are ignored.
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

public class ServiceDataQuery extends AbsAsyncTask {


    public ServiceDataQuery(Context context, ResultCallback callback) {
        super(context, callback);

    }

    @Override
    protected String getUrl() {
        // The field is read each time getUrl runs, so a later value of the field applies to later
        // requests.
        return ApiEndpoints.hasAuthUrl;
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> map = new TreeMap<>();
        HashMap data = new HashMap();
        // The parameter map is always data={}.
        map.put("data", JSON.toJSONString(data));
        return map;
    }


    /**
     * This is parseData's helper, and JsonCasts.asJsonObject decides the result.
     */
    protected JSONObject parseJson(int code, String msg, Object serverData) {
        return JsonCasts.asJsonObject(serverData);
    }



    @Override
    protected Object parseData(int code, String msg, Object serverData) {
        return parseJson(code, msg, serverData);
    }
}
