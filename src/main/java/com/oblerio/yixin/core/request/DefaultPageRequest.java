/*
 * Requests one page from the integral detail page-list endpoint. The caller's start offset and a
 * fixed limit of 100 are packed into a JSON string under the single "data" field. The reply
 * payload is returned as a JSONObject via JsonCasts.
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

public class DefaultPageRequest extends AbsAsyncTask {


    public DefaultPageRequest(Context context, ResultCallback resultCallback) {
        super(context, resultCallback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.integralDetailPageListUrl;
    }


    /**
     * 对应于各个请求的参数字段键值对map
     * extraParams[0],起始值
     */
    @Override
    protected TreeMap<String, String> buildParams(String... extraParams) {
        TreeMap<String, String> params = new TreeMap<>();
        HashMap<String, Object> data = new HashMap<>();
        // extraParams[0] is required, and calling with no values throws
        // ArrayIndexOutOfBoundsException. Example: start "200" gives data fields start "200" and
        // limit "100", both sent as JSON strings.
        data.put("start", extraParams[0]);
        data.put("limit", String.valueOf(100));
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
