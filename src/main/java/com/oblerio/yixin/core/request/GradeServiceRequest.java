/*
 * Submits a grade. buildParams maps three or four positional arguments, plus a fixed busType, onto
 * the JSON "data" entry, and parseData returns the response data as a JSONObject.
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

public class GradeServiceRequest extends AbsAsyncTask {

    public GradeServiceRequest(Context activity, ResultCallback callback) {
        super(activity, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/account/gradeService";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... parameters) {
        TreeMap<String, String> params = new TreeMap<>();

        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("busId", parameters[0]);
        dataMap.put("targetAccountId", parameters[1]);
        dataMap.put("grade", parameters[2]);
        // The note key exists only when a fourth argument is passed, and a null note becomes "".
        // So ("b","t","5",null) sends "note":"", while ("b","t","5") sends no note. Fewer than
        // three arguments throw ArrayIndexOutOfBoundsException.
        if (parameters.length > 3) dataMap.put("note", parameters[3] == null ? "" : parameters[3]);
        // Boxed as an Integer, busType is written as the JSON number 1, while the other values
        // stay JSON strings.
        dataMap.put("busType", 1);

        params.put("data", JSON.toJSONString(dataMap));

        return params;
    }

    protected JSONObject convertResponse(int resultCode, String message, Object data) {
        return JsonCasts.asJsonObject(data);
    }

    @Override
    protected Object parseData(int resultCode, String message, Object data) {
        return convertResponse(resultCode, message, data);
    }
}
