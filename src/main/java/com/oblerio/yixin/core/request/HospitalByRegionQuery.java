/*
 * Fetches a page of hospitals for one city code from the queryByRegion endpoint. buildParams reads
 * the city code, start and limit by position into a JSON object whose text is stored under "data".
 * parseData returns the reply as a JSONObject.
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

public class HospitalByRegionQuery extends AbsAsyncTask {
    public HospitalByRegionQuery(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/hospital/queryByRegion";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> requestParams = new TreeMap<>();
        HashMap<String, String> data = new HashMap<>();
        // Only the first three arguments are used, all as strings. ("A", "20", "10") sends
        // cityCode A, start 20 and limit 10, and passing fewer than three throws
        // ArrayIndexOutOfBoundsException.
        data.put("cityCode", params[0]);
        data.put("start", params[1]);
        data.put("limit", params[2]);
        requestParams.put("data", JSON.toJSONString(data));
        return requestParams;
    }

    protected JSONObject parseResponse(int requestCode, String respDesc, Object respData) {
        return JsonCasts.asJsonObject(respData);
    }

    @Override
    protected Object parseData(int code, String respDesc, Object respData) {
        return parseResponse(code, respDesc, respData);
    }

}
