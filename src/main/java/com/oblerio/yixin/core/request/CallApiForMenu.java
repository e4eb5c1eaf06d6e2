/*
 * Describes one server call for a service-account menu action: getUrl supplies the endpoint under
 * the configured base URL, buildParams packs a menu id and a service account id into a single JSON
 * string under the "data" key, and parseData turns the response payload into an org.json
 * JSONObject through JsonCasts.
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

public class CallApiForMenu extends AbsAsyncTask {

    public CallApiForMenu(Context context, ResultCallback listen) {
        super(context, listen);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() +"/im/authorize/serviceaccount/callApiForMenu";
    }

    /**
     * Expects at least two arguments, in the order menuId then serviceAccountId. With fewer, an
     * ArrayIndexOutOfBoundsException is thrown before any map is returned.
     */
    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> paramMap = new TreeMap<String, String>();
        HashMap<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("menuId", params[0]);
        dataMap.put("serviceAccountId", params[1]);
        paramMap.put("data", JSON.toJSONString(dataMap));
        return paramMap;
    }

    @Override
    protected Object parseData(int rc, String ret, Object data) {
        return parseJsonResponse(rc, ret, data);
    }

    protected JSONObject parseJsonResponse(int rc, String ret, Object data) {
        return JsonCasts.asJsonObject(data);
    }
}
