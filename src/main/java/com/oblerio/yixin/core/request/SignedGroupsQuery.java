/*
 * Requests the signed groups from querySignedGroups under ApiEndpoints.getBaseUrl(). No argument
 * is read, and buildParams always sends an empty JSON object under "data". The reply is passed
 * from parseData to parseJson and returned as an org.json JSONObject.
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
 * 查询签约群组
 */
public class SignedGroupsQuery extends AbsAsyncTask {


    public SignedGroupsQuery(Context context, ResultCallback callback) {
        super(context, callback);

    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/signed/querySignedGroups";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> map = new TreeMap();
        HashMap data = new HashMap();
        // Any arguments are dropped, and the parameter map is always data={}.
        map.put("data", JSON.toJSONString(data));
        return map;
    }


    /**
     * Whatever JsonCasts.asJsonObject gives for serverData becomes the result that parseData hands
     * back.
     */
    protected JSONObject parseJson(int code, String msg, Object serverData) {
        return JsonCasts.asJsonObject(serverData);
    }



    @Override
    protected Object parseData(int code, String msg, Object serverData) {
        return parseJson(code, msg, serverData);
    }
}
