/*
 * Pages through ICD codes by name. The caller's page number and keyword, plus a fixed page size of
 * 10, are serialized into the "data" field, and the reply payload is returned as a JSONObject.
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

public class IcdPageRequest extends AbsAsyncTask {

    public IcdPageRequest(Context context, ResultCallback resultCallback) {
        super(context, resultCallback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.icdCodeListUrl;
    }


    /**
     * 对应于各个请求的参数字段键值对map,页码
     * extraParams[0],页码
     * extraParams[1],ICD关键字
     */
    @Override
    protected TreeMap<String, String> buildParams(String... extraParams) {
        TreeMap<String, String> params = new TreeMap<>();
        HashMap<String, Object> data = new HashMap<>();
        // Both values are required, and fewer than two throws ArrayIndexOutOfBoundsException.
        data.put("pageNum", extraParams[0]);
        data.put("icdName", extraParams[1]);
        // pageSize is an Integer, so it serializes as a JSON number while pageNum stays a string.
        // Example: ("2","cold") gives pageNum "2", icdName "cold" and pageSize 10.
        data.put("pageSize", 10);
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
