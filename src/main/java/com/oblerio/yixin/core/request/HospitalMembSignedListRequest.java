/*
 * Queries a paged signed-member list. The caller's start, limit, status and an optional aUserIds
 * string go into a JSON object sent as the single "data" field, and the reply payload is returned
 * as a JSONObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class HospitalMembSignedListRequest extends AbsAsyncTask {

    public HospitalMembSignedListRequest(Context context, ResultCallback resultCallback) {
        super(context, resultCallback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/signed/queryHospitalMembSignedList";
    }


    /**
     * 对应于各个请求的参数字段键值对map
     * extraParams[0]: start
     * extraParams[1]: limit, 分页大小
     * extraParams[2]: status
     * extraParams[3]: aUserIds, 可选
     */
    @Override
    protected TreeMap<String, String> buildParams(String... extraParams) {
        TreeMap<String, String> params = new TreeMap<>();
        HashMap<String, Object> data = new HashMap<>();
        // A null array sends "{}". A non-null array must hold at least three values, or indexing
        // throws ArrayIndexOutOfBoundsException.
        if (extraParams != null) {
            data.put("start", extraParams[0]);
            data.put("limit", extraParams[1]);
            data.put("status", extraParams[2]);
            // aUserIds is added only when a fourth value exists and is non-empty. So
            // ("0","20","1","") and ("0","20","1") produce the same body, with no aUserIds key.
            if (extraParams.length > 3 && !TextUtils.isEmpty(extraParams[3])) {
                data.put("aUserIds", extraParams[3]);
            }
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
