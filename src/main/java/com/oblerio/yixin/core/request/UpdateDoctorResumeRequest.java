/*
 * Saves one education entry of a doctor's resume. Nine positional execution parameters become
 * named keys of a JSON object sent in the "data" form field. The response data is returned as a
 * JSONObject.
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

public class UpdateDoctorResumeRequest extends AbsAsyncTask {

    public UpdateDoctorResumeRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/medical/updateDoctorResume";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> map = new TreeMap<String, String>();
        HashMap<String, String> fields = new HashMap<>();
        // Requires at least nine parameters, taken strictly by position: universityId,
        // universityName, major, degree, fromDate, endDate, experence, awards, then id. Passing
        // fewer throws ArrayIndexOutOfBoundsException before sending. Passing them out of order
        // silently stores values under the wrong keys.
        fields.put("universityId", params[0]);
        fields.put("universityName", params[1]);
        fields.put("major", params[2]);
        fields.put("degree", params[3]);
        fields.put("fromDate", params[4]);
        fields.put("endDate", params[5]);
        fields.put("experence", params[6]);
        fields.put("awards", params[7]);
        fields.put("id", params[8]);
        map.put("data", JSON.toJSONString(fields));
        return map;
    }

    @Override
    protected Object parseData(int returnCode, String returnMsg, Object data) {
        return parseJson(returnCode, returnMsg, data);
    }

    protected JSONObject parseJson(int returnCode, String returnMsg, Object data) {
        return JsonCasts.asJsonObject(data);
    }
}
