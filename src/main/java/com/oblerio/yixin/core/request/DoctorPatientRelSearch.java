/*
 * Searches doctor-patient relations by sending a keyword to the doctorPatientRelByNameOrIdentity
 * endpoint. buildParams puts the first argument under "keyword" in a JSON object and stores that
 * text under the single key "data". parseData returns the reply as a JSONObject.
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

public class DoctorPatientRelSearch extends AbsAsyncTask {
    public DoctorPatientRelSearch(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/sync/doctorPatientRelByNameOrIdentity";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> requestParams = new TreeMap<>();
        HashMap<String, String> data = new HashMap<>();
        // The keyword is required, since an empty argument list throws
        // ArrayIndexOutOfBoundsException; for "abc" the map becomes {data={"keyword":"abc"}}.
        data.put("keyword", params[0]);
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
