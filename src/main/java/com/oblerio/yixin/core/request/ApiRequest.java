/*
 * Sends one cost amount to the setDoctorCostAmount endpoint and returns the reply as a JSONObject.
 * buildParams wraps the value in a one-field JSON object and stores that text under the single key
 * "data". parseData hands the payload to parseResponse, which converts it with JsonCasts.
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

public class ApiRequest extends AbsAsyncTask {
    public ApiRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/livecons/setDoctorCostAmount";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> data = new TreeMap<>();
        HashMap<String, String> requestParams = new HashMap<>();
        // params[0] is read without a guard, so calling with no arguments throws
        // ArrayIndexOutOfBoundsException; for "50" the map becomes {data={"costAmount":"50"}}.
        requestParams.put("costAmount", params[0]);
        data.put("data", JSON.toJSONString(requestParams));
        return data;
    }

    protected JSONObject parseResponse(int requestCode, String respDesc, Object respData) {
        return JsonCasts.asJsonObject(respData);
    }

    @Override
    protected Object parseData(int code, String respDesc, Object respData) {
        return parseResponse(code, respDesc, respData);
    }
}
