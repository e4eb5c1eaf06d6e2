/*
 * Fetches task information for one phone number from the queryTasks path under the static HTTPS IM
 * base URL. buildParams turns the number into a one-field JSON string under "data", and getUrl
 * supplies the endpoint. parseData forwards the server data to parseJson, which returns it as an
 * org.json JSONObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 按手机号获取任务信息
 */
public class CancerTasksQuery extends AbsAsyncTask {

    public CancerTasksQuery(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getUrl() {
        return URLConfig.Protocal.STATIC.getHttpsIMBaseUrl()+ "/im/authorize/kangZhiXingCancer/queryTasks";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> map = new TreeMap();
        HashMap data = new HashMap();
        // params[0] must be present. The number is sent exactly as given, with no format check.
        data.put("phoneNumber",params[0]);
        map.put("data", JSON.toJSONString(data));
        return map;
    }

    @Override
    protected Object parseData(int code, String msg, Object serverData) {
        return parseJson(code, msg, serverData);
    }

    /**
     * Only serverData is passed on to JsonCasts.asJsonObject. Its result becomes what parseData
     * returns.
     */
    protected JSONObject parseJson(int code, String msg, Object serverData) {
        return JsonCasts.asJsonObject(serverData);
    }

}
