/*
 * Looks up hospitals by name through the hospital queryByName endpoint, one page at a time.
 * buildParams reads three positional arguments (name, start and limit) into a JSON object whose
 * text is stored under "data". parseData returns the reply as a JSONObject.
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

public class HospitalByNameQuery extends AbsAsyncTask {
    public HospitalByNameQuery(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/hospital/queryByName";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> requestParams = new TreeMap<>();
        HashMap<String, String> data = new HashMap<>();
        // All three arguments are read by position and sent as strings, so ("City", "0", "20")
        // gives hospitalName City, start 0 and limit 20; passing fewer than three throws
        // ArrayIndexOutOfBoundsException.
        data.put("hospitalName", params[0]);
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
