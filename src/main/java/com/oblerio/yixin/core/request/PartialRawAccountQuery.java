/*
 * Requests part of an account's raw information for one account id from queryPartialRawAccountInfo
 * under ApiEndpoints.getBaseUrl(). The id goes into a one-field JSON string under "data", which is
 * the same body shape RawAccountInfoQuery uses. The reply comes back through parseData and
 * parseJson as an org.json JSONObject.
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
 * 查询账号的部分原始信息
 */
public class PartialRawAccountQuery extends AbsAsyncTask {


    public PartialRawAccountQuery(Context context, ResultCallback callback) {
        super(context, callback);

    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/account/queryPartialRawAccountInfo";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> map = new TreeMap();
        HashMap data = new HashMap();
        // params[0] is the account id and must be supplied. With "1001", the parameter map is
        // data={"accountId":"1001"}.
        data.put("accountId",params[0]);
        map.put("data", JSON.toJSONString(data));
        return map;
    }


    /**
     * This helper for parseData only forwards serverData to JsonCasts.asJsonObject.
     */
    protected JSONObject parseJson(int code, String msg, Object serverData) {
        return JsonCasts.asJsonObject(serverData);
    }



    @Override
    protected Object parseData(int code, String msg, Object serverData) {
        return parseJson(code, msg, serverData);
    }
}
