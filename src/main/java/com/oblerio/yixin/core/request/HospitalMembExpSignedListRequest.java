/*
 * Queries a paged list from the hospital member exp-signed list endpoint. The caller's start,
 * limit and status strings become fields of a JSON object sent as the single "data" field, and the
 * reply payload is returned as a JSONObject.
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

public class HospitalMembExpSignedListRequest extends AbsAsyncTask {

    public HospitalMembExpSignedListRequest(Context context, ResultCallback resultCallback) {
        super(context, resultCallback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/signed/queryHospitalMembExpSignedList";
    }


    /**
     * 对应于各个请求的参数字段键值对map
     * extraParams[0]: start
     * extraParams[1]: limit, 分页大小
     * extraParams[2]: status
     */
    @Override
    protected TreeMap<String, String> buildParams(String... extraParams) {
        TreeMap<String, String> params = new TreeMap<>();
        HashMap<String, Object> data = new HashMap<>();
        // A null varargs array sends "{}". Otherwise at least three values are needed, or
        // ArrayIndexOutOfBoundsException is thrown. Example: ("0","20","1") gives start "0", limit
        // "20" and status "1", all as JSON strings.
        if (extraParams != null) {
            data.put("start", extraParams[0]);
            data.put("limit", extraParams[1]);
            data.put("status", extraParams[2]);
        }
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
