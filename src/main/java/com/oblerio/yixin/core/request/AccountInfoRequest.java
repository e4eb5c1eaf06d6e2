/*
 * Sends one account ID to the endpoint in ApiEndpoints.isExistPersonBaseInfoUrl and returns the
 * response data as a JSONObject. buildParams packs the ID into a JSON string under the single form
 * key "data", and parseData passes the returned data through toJsonObject.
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
 * 参数：String型的JSON：
 * data:{
 * accountId : [账号ID(用于查询该ID是否存在基本信息)]
 * }
 */

public class AccountInfoRequest extends AbsAsyncTask {

    /**
     * The status code and message are ignored here, so only the data payload reaches the result.
     */
    @Override
    protected Object parseData(int code, String msg, Object data) {
        return this.toJsonObject(code, msg, data);
    }

    public AccountInfoRequest(Context ctx, ResultCallback callback) {
        super(ctx, callback);
    }

    @Override
    protected String getUrl() {
        String url = ApiEndpoints.isExistPersonBaseInfoUrl;
        return url;
    }

    @Override
    protected TreeMap<String, String> buildParams(String... args) {
        TreeMap<String, String> map = new TreeMap<>();
        HashMap<String, Object> params = new HashMap<>();
        // args[0] must be present, or the call throws ArrayIndexOutOfBoundsException; for an ID of
        // 42 the "data" value is {"accountId":"42"}.
        params.put("accountId", args[0]);
        map.put("data", JSON.toJSONString(params));
        return map;
    }

    protected JSONObject toJsonObject(int code,String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }
}
