/*
 * Describes a file-system node modification call. buildParams sends nodeId and description and
 * adds two optional fields by argument position. parseData yields the payload as a JSONObject
 * through JsonCasts.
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

public class ModifyFileNode extends AbsAsyncTask {

    public ModifyFileNode(Context context, ResultCallback listen) {
        super(context, listen);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() +"/im/authorize/filesystem/modify";
    }

    /**
     * Arguments are nodeId, description, then optionally a target account and a usage value. The
     * first two are read unconditionally, so at least two must be passed.
     */
    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> paramMap = new TreeMap<String, String>();
        HashMap<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("nodeId", params[0]);
        dataMap.put("description", params[1]);
        // The target account is sent only when it differs from the signed-in account from
        // SessionStore. For example, ("n1", "notes", ownId) leaves targetAccountId out.
        if (params != null && params.length > 2 && !SessionStore.getAccountId(context).equals(params[2])) {
            dataMap.put("targetAccountId", params[2]);
        }
        // nodeUsing is skipped when the fourth argument is null or "".
        if (params != null && params.length > 3 && !TextUtils.isEmpty(params[3])) {
            dataMap.put("nodeUsing", params[3]);
        }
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
