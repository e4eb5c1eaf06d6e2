/*
 * Looks up the institution information of a recovery plan for one session at queryRecoveryInst
 * under ApiEndpoints.getBaseUrl(). The session id is wrapped as a one-field JSON string under
 * "data". The reply is converted to an org.json JSONObject by parseJson, which parseData calls.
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
 * 按会话获取恢复方案机构信息
 */
public class RecoveryInstQuery extends AbsAsyncTask {


    public RecoveryInstQuery(Context context, ResultCallback callback) {
        super(context, callback);

    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/hospitalmemb/queryRecoveryInst";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> map = new TreeMap();
        HashMap data = new HashMap();
        // params[0] is the session id. Unlike in SignedGroupMembersQuery, it is put into the map
        // without any emptiness check, and a missing argument throws
        // ArrayIndexOutOfBoundsException.
        data.put("sessionId",params[0]);
        map.put("data", JSON.toJSONString(data));
        return map;
    }


    /**
     * Only serverData is forwarded to JsonCasts.asJsonObject.
     */
    protected JSONObject parseJson(int code, String msg, Object serverData) {
        return JsonCasts.asJsonObject(serverData);
    }



    @Override
    protected Object parseData(int code, String msg, Object serverData) {
        return parseJson(code, msg, serverData);
    }
}
