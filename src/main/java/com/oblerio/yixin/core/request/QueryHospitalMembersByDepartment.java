/*
 * Pages through the hospital members of one department, filtered by role type. Four positional
 * arguments become one JSON "data" object, and the reply payload is converted to a JSONObject by
 * JsonCasts.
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

public class QueryHospitalMembersByDepartment extends AbsAsyncTask {

    public QueryHospitalMembersByDepartment(Context context, ResultCallback listen) {
        super(context, listen);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() +"/im/authorize/hospitalmemb/queryByDepartmentId";
    }

    /**
     * The order is roleType, departmentAccountId, start, limit, and all four are required. Values
     * stay strings, so start "20" with limit "10" is sent as "start":"20","limit":"10", not as
     * JSON numbers.
     */
    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> paramMap = new TreeMap<String, String>();
        HashMap<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("roleType", params[0]);
        dataMap.put("departmentAccountId", params[1]);
        dataMap.put("start", params[2]);
        dataMap.put("limit", params[3]);
        paramMap.put("data", JSON.toJSONString(dataMap));
        return paramMap;
    }

    @Override
    protected Object parseData(int rc, String ret, Object data) {
        return parseJsonResponse(rc, ret, data);
    }

    protected JSONObject parseJsonResponse(int rc, String ret, Object data) {
        return JsonCasts.asJsonObject(data);
    }
}
