/*
 * Fetches the hospital member role type, sending an empty JSON object as "data" and converting the
 * reply payload into a JSONObject.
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

public class HospitalMembRoleTypeRequest extends AbsAsyncTask {

    public HospitalMembRoleTypeRequest(Context context, ResultCallback resultCallback) {
        super(context, resultCallback);
    }

    @Override
    protected String getUrl() {
        // Unlike most sibling requests in this package, this path sits under /im/unauthorize
        // rather than /im/authorize.
        return ApiEndpoints.getBaseUrl() + "/im/unauthorize/service/queryHospitalMembRoleType";
    }


    /**
     * 对应于各个请求的参数字段键值对map
     */
    @Override
    protected TreeMap<String, String> buildParams(String... extraParams) {
        TreeMap<String, String> params = new TreeMap<>();
        HashMap<String, Object> data = new HashMap<>();
        // extraParams are never read, and the empty HashMap serializes to "{}".
        params.put("data", JSON.toJSONString(data));
        return params;
    }

    protected JSONObject parseResponse(int respCode, String respMsg, Object data) {
        // parseData delegates here, so a subclass can change the returned type by overriding this
        // method alone.
        return JsonCasts.asJsonObject(data);
    }

    @Override
    protected Object parseData(int respCode, String respMsg, Object data) {
        return parseResponse(respCode, respMsg, data);
    }
}
