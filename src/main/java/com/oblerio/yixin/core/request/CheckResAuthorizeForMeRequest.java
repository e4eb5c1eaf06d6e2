/*
 * Asks the health center for the authorization state of one target account. The id from params[0]
 * is wrapped as {"targetAccountId": ...} and serialized into the "data" form entry, and the reply
 * data is returned as an org.json JSONObject.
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
 * 从健康中心查询图文的授权状态
 */
public class CheckResAuthorizeForMeRequest extends AbsAsyncTask {
    public CheckResAuthorizeForMeRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/health/checkResAuthorizeForMe";
    }

    /**
     * Only params[0] is read; calling with no values throws ArrayIndexOutOfBoundsException.
     */
    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> paramsTree = new TreeMap<>();
        HashMap<String, String> data = new HashMap<>();
        data.put("targetAccountId", params[0]);
        paramsTree.put("data", JSON.toJSONString(data));
        return paramsTree;
    }

    @Override
    protected Object parseData(int code, String msg, Object data) {
        return toJsonObject(code, msg, data);
    }

    /**
     * code and msg are passed through but unused; only data is converted.
     */
    protected JSONObject toJsonObject(int code, String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }

}
