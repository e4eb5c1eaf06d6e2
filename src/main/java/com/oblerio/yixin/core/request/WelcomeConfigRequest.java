/*
 * Fetches welcome configurations for several page types in one call. The caller's values become
 * the "pageUsingList" array in the JSON "data" field, and the reply payload is returned as a
 * JSONObject.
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
 * Description: 获取欢迎配置
 */
public class WelcomeConfigRequest extends AbsAsyncTask {


    public WelcomeConfigRequest(Context context, ResultCallback resultCallback) {
        super(context, resultCallback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/account/queryMultiPageUsingWelcomeConfig";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... extraParams) {
        TreeMap<String, String> params = new TreeMap<>();
        HashMap<String, Object> data = new HashMap<>();

        // With null or no values the key is left out and "{}" is sent. Otherwise the whole array
        // goes in. Example: ("a","b") gives {"pageUsingList":["a","b"]}.
        if (extraParams != null && extraParams.length > 0) {
            data.put("pageUsingList", extraParams);
        }

        params.put("data", JSON.toJSONString(data));
        return params;
    }

    protected JSONObject parseResponse(int respCode, String respMsg, Object data) {
        // parseData delegates here, so overriding this method alone changes the result type.
        return JsonCasts.asJsonObject(data);
    }

    @Override
    protected Object parseData(int respCode, String respMsg, Object data) {
        return parseResponse(respCode, respMsg, data);
    }
}
