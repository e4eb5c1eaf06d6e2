/*
 * Fetches the details of one recovery plan by id from queryRecoveryPlanDetail under
 * ApiEndpoints.getBaseUrl(). The id travels as a one-field JSON string under "data". The reply
 * goes through parseData into parseJson and comes back as an org.json JSONObject.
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
 * 查询恢复方案详细信息
 */
public class RecoveryPlanDetailQuery extends AbsAsyncTask {


    public RecoveryPlanDetailQuery(Context context, ResultCallback callback) {
        super(context, callback);

    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/hospitalmemb/queryRecoveryPlanDetail";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> map = new TreeMap();
        HashMap data = new HashMap();
        // params[0] is the plan id and must be present. "5" gives data={"id":"5"}.
        data.put("id",params[0]);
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
