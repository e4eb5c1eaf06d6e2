/*
 * Pages through a patient's signing list at queryPatientSignedList under
 * ApiEndpoints.getBaseUrl(). Three positional arguments, start, limit and status, are packed into
 * a JSON string under "data". The reply is returned through parseData and parseJson as an org.json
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

/**
 * 分页查询患者签约列表
 */
public class PatientSignedListQuery extends AbsAsyncTask {


    public PatientSignedListQuery(Context context, ResultCallback callback) {
        super(context, callback);

    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/signed/queryPatientSignedList";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> map = new TreeMap();
        HashMap data = new HashMap();
        // This check covers only a null array, which yields data={}. A non-null array still needs
        // at least three elements, or the reads below throw ArrayIndexOutOfBoundsException.
        if(params!=null) {
            // All three values stay strings as passed. For example, ("0","20","1") sends start
            // "0", limit "20" and status "1", and nothing converts them to numbers.
            data.put("start", params[0]);
            data.put("limit", params[1]);
            data.put("status", params[2]);
        }
        map.put("data", JSON.toJSONString(data));
        return map;
    }


    protected JSONObject parseJson(int code, String msg, Object serverData) {
        return JsonCasts.asJsonObject(serverData);
    }



    @Override
    protected Object parseData(int code, String msg, Object serverData) {
        return parseJson(code, msg, serverData);
    }
}
