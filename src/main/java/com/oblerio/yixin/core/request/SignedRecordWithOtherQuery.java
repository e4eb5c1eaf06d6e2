/*
 * Looks up the session shared by the current account and another user at
 * querySignedRecordWithOther under ApiEndpoints.getBaseUrl(). The other user's id is the one
 * argument, and AccountType.isDoctor(), read when buildParams runs, decides which JSON key carries
 * it. The body is a JSON string under "data", and the reply is returned as an org.json JSONObject
 * through parseData and parseJson.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;
import com.oblerio.yixin.core.model.AccountType;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 查询当前账号和对应账号所在Session
 */
public class SignedRecordWithOtherQuery extends AbsAsyncTask {



    public SignedRecordWithOtherQuery(Context context,ResultCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/signed/querySignedRecordWithOther";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> map = new TreeMap();
        HashMap data = new HashMap();
        // The role picks the key. When isDoctor() returns true, id "u9" is sent as
        // {"aUserId":"u9"}; otherwise it is sent as {"zUserId":"u9"}. Exactly one of the two keys
        // is ever set.
        if(AccountType.isDoctor()) {
            // params[0] is required in both branches.
            data.put("aUserId", params[0]);
        }
        else{
            data.put("zUserId", params[0]);
        }
        map.put("data", JSON.toJSONString(data));
        return map;
    }


    @Override
    protected Object parseData(int code, String msg, Object serverData) {
        return parseJson(code, msg, serverData);
    }


    /**
     * Only serverData is converted, by JsonCasts.asJsonObject.
     */
    protected JSONObject parseJson(int code, String msg, Object serverData) {
        return JsonCasts.asJsonObject(serverData);
    }



}
