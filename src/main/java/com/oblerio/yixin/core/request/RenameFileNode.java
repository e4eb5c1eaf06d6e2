/*
 * Renames a file-system node. buildParams sends the new name and the node id, plus another
 * account's id when acting for someone else; parseData returns the reply payload as a JSONObject
 * via JsonCasts.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class RenameFileNode extends AbsAsyncTask {

    public RenameFileNode(Context context, ResultCallback listen) {
        super(context, listen);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() +"/im/authorize/filesystem/rename";
    }

    /**
     * The name comes first and the node id second, the reverse of ModifyFileNode, which takes the
     * node id first.
     */
    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> paramMap = new TreeMap<String, String>();
        HashMap<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("fileName", params[0]);
        dataMap.put("nodeId", params[1]);
        // targetAccountId is added only when a third argument differs from SessionStore's current
        // account, so passing the signed-in id behaves like passing none.
        if (params != null && params.length > 2 && !SessionStore.getAccountId(context).equals(params[2])) {
            dataMap.put("targetAccountId", params[2]);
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
