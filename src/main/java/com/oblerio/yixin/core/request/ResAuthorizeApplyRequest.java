/*
 * Sends acceptance of an authorization application from another account. buildParams puts
 * params[0] as targetAccountId into the JSON form value data, getUrl appends a health path to the
 * ApiEndpoints base URL, and parseData casts the payload to a JSONObject.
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
 * 服务签约 - 同意
 */
public class ResAuthorizeApplyRequest extends AbsAsyncTask {

    @Override
    protected Object parseData(int errCode, String msg, Object data) {
        return parseJsonObject(errCode, msg, data);
    }

    public ResAuthorizeApplyRequest(Context context,
                                    ResultCallback mCallback) {
        super(context, mCallback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/health/accpetResAuthorizeApply";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {

        TreeMap<String, String> maps = new TreeMap<>();
        HashMap<String, Object> dataMap = new HashMap<>();

        // params[0] is required and is sent unchanged, so "a9" gives data
        // {"targetAccountId":"a9"}.
        dataMap.put("targetAccountId", params[0]);

        maps.put("data", JSON.toJSONString(dataMap));
        return maps;
    }

    /**
     * errCode and msg are ignored; only the payload is passed to JsonCasts.
     */
    protected JSONObject parseJsonObject(int errCode, String msg, Object o) {
        return JsonCasts.asJsonObject(o);
    }
}
