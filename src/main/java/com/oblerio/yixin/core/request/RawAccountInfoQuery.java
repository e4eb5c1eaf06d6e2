/*
 * Requests the raw information of one account from queryRawAccountInfo under
 * ApiEndpoints.getBaseUrl(). The account id is the only parameter and is sent as a one-field JSON
 * string under "data". The reply travels from parseData to parseJson and is returned as an
 * org.json JSONObject; apart from the path, this matches PartialRawAccountQuery.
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
 * 查询原始账号信息
 */
public class RawAccountInfoQuery extends AbsAsyncTask {


    public RawAccountInfoQuery(Context context, ResultCallback callback) {
        super(context, callback);

    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/account/queryRawAccountInfo";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> map = new TreeMap();
        HashMap data = new HashMap();
        // params[0] is required. "1001" yields data={"accountId":"1001"}.
        data.put("accountId",params[0]);
        map.put("data", JSON.toJSONString(data));
        return map;
    }


    /**
     * The result is exactly what JsonCasts.asJsonObject returns for serverData.
     */
    protected JSONObject parseJson(int code, String msg, Object serverData) {
        return JsonCasts.asJsonObject(serverData);
    }



    @Override
    protected Object parseData(int code, String msg, Object serverData) {
        return parseJson(code, msg, serverData);
    }
}
