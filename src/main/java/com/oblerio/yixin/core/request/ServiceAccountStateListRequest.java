/*
 * Lists states for one service account and returns the data as a JSONObject. getUrl joins the base
 * URL with a fixed path, buildParams places the service account id under "data", and parseData
 * converts the reply through parseJsonObject.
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

public class ServiceAccountStateListRequest extends AbsAsyncTask {

    public ServiceAccountStateListRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/serviceaccount/queryStateForList";
    }

    /**
     * Only params[0] is read, as serviceAccountId; any extra arguments are ignored, and an empty
     * call throws before a body is built. For example, "s1" gives {"serviceAccountId":"s1"}.
     */
    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> treeMap = new TreeMap<String, String>();
        HashMap<String, Object> dataMap = new HashMap<String, Object>();

        dataMap.put("serviceAccountId", params[0]);
        treeMap.put("data", JSON.toJSONString(dataMap));

        return treeMap;
    }

    protected JSONObject parseJsonObject(int status, String errorMessage, Object data) {
        return JsonCasts.asJsonObject(data);
    }

    @Override
    protected Object parseData(int status, String errorMessage, Object data) {
        return parseJsonObject(status, errorMessage, data);
    }
}
