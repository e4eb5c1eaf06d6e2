/*
 * Calls the commonSearch getLastDataNew path on the DYNAMIC protocol's HTTP base URL rather than
 * on ApiEndpoints. It sends an empty JSON object under "data" and returns the reply's data as a
 * JSONObject.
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

public class LastDataRequest extends AbsAsyncTask {

    @Override
    protected Object parseData(int code, String msg, Object data) {
        return convertResponse(code, msg, data);
    }

    public LastDataRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getUrl() {
        //动态库链接
        return URLConfig.Protocal.DYNAMIC.getHttpMBaseUrl() + "/hs/commonSearch/getLastDataNew";
    }

    /**
     * All arguments are ignored, so the data value is "{}" on every call.
     */
    @Override
    protected TreeMap<String, String> buildParams(String...params) {
        TreeMap<String, String> map = new TreeMap<>();
        HashMap<String, Object> dataMap = new HashMap<>();
        map.put("data", JSON.toJSONString(dataMap));
        return map;
    }

    /**
     * code and msg are dropped.
     */
    protected JSONObject convertResponse(int code, String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }
}
