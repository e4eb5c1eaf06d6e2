/*
 * Requests the zHosList resource under /hs/marathonCheck. It sends an empty JSON object as "data"
 * and returns the reply payload as a JSONObject.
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

public class MarathonHosListRequest extends AbsAsyncTask {

    public MarathonHosListRequest(Context context, ResultCallback resultCallback) {
        super(context, resultCallback);
    }

    @Override
    protected String getUrl() {
        // The base comes from URLConfig.Protocal.DYNAMIC's HTTP M base URL rather than
        // ApiEndpoints.getBaseUrl(), which most siblings in this package use.
        return URLConfig.Protocal.DYNAMIC.getHttpMBaseUrl() + "/hs/marathonCheck/zHosList";
    }


    /**
     * 对应于各个请求的参数字段键值对map
     */
    @Override
    protected TreeMap<String, String> buildParams(String... extraParams) {
        TreeMap<String, String> params = new TreeMap<>();
        HashMap<String, Object> data = new HashMap<>();
        // extraParams are ignored, and the empty map is still sent as "{}".
        params.put("data", JSON.toJSONString(data));
        return params;
    }

    protected JSONObject parseResponse(int respCode, String respMsg, Object data) {
        return JsonCasts.asJsonObject(data);
    }

    @Override
    protected Object parseData(int respCode, String respMsg, Object data) {
        return parseResponse(respCode, respMsg, data);
    }
}
