/*
 * Queries basic health info and returns the response data as a JSONObject. It names an accountId
 * only when the requested id differs from the one SessionStore holds.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class HealthBasicInfoRequest extends AbsAsyncTask {
    public HealthBasicInfoRequest(Context activity, ResultCallback callback) {
        super(activity, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/health/queryHealthBasicInfo";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... parameters) {
        TreeMap<String, String> params = new TreeMap<>();

        HashMap<String, String> dataMap = new HashMap<>();
        // context is the field inherited from AbsAsyncTask, and arguments after the first are
        // ignored. A null, absent or empty first argument, or one equal to the stored id, leaves
        // data as {}. With another id stored, ("123") sends {"accountId":"123"}.
        if (parameters != null && parameters.length > 0 && !TextUtils.isEmpty(parameters[0])) {
            // The own account is queried without an explicit accountId
            if (!parameters[0].equals(SessionStore.getAccountId(context)))
                dataMap.put("accountId", parameters[0]);
        }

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
