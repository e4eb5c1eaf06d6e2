/*
 * Searches service accounts by name for one business type through the
 * queryServiceAccountForBusType endpoint. buildParams reads four positional arguments into a JSON
 * object whose text is stored under "data". parseData returns the reply as a JSONObject.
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

public class ServiceAccountQuery extends AbsAsyncTask {
    public ServiceAccountQuery(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/serviceaccount/queryServiceAccountForBusType?";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> requestParams = new TreeMap<>();
        HashMap<String, String> data = new HashMap<>();
        // Arguments go in the order accountName, start, limit, busType. ("abc", "0", "20", "1")
        // sends those four strings under the matching keys, and passing fewer than four throws
        // ArrayIndexOutOfBoundsException.
        data.put("accountName", params[0]);
        data.put("start", params[1]);
        data.put("limit", params[2]);
        data.put("busType",params[3]);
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
