/*
 * Asks the backend's queryHosNumberInfo path about one hospital number by overriding the URL,
 * parameter and parsing steps of AbsAsyncTask. The number travels as JSON in the single "data"
 * parameter, and the answer's data comes back as a JSONObject.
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
 * Looks up a discharged patient by the hospital number; params[0] is the number.
 */
public class HosNumberInfoQuery extends AbsAsyncTask {

    public HosNumberInfoQuery(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/groupChat/queryHosNumberInfo";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> map = new TreeMap<>();
        HashMap<String, Object> data = new HashMap<>();
        // params[0] must be present; running with no parameters throws
        // ArrayIndexOutOfBoundsException. For "A123" the data parameter becomes
        // {"hosNumber":"A123"}.
        data.put("hosNumber", params[0]);
        map.put("data", JSON.toJSONString(data));
        return map;
    }

    @Override
    protected Object parseData(int code, String msg, Object data) {
        return parseJson(code, msg, data);
    }

    /**
     * Protected so that a subclass can reshape the result; it returns whatever
     * JsonCasts.asJsonObject makes of data.
     */
    protected JSONObject parseJson(int code, String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }
}
