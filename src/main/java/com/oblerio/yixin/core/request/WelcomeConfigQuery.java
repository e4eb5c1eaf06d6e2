/*
 * Fetches welcome configuration for the page given by an optional integer argument. The argument
 * is parsed so that pageUsing is serialised as a JSON number, not a string. With no argument the
 * body is "{}", and the response data is returned as a JSONObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class WelcomeConfigQuery extends AbsAsyncTask {
    public WelcomeConfigQuery(Context context, ResultCallback resultCallback) {
        super(context, resultCallback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/account/queryWelcomeConfig";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> paramsMap = new TreeMap<>();
        // The values are typed as Object so that the integer keeps its numeric JSON form.
        Map<String, Object> map = new HashMap<>();
        if (null != params && params.length > 0) {
            // "2" becomes {"pageUsing":2}. A non-numeric value such as "abc" makes
            // Integer.parseInt throw NumberFormatException before the body is built.
            map.put("pageUsing", Integer.parseInt(params[0]));
        }
        paramsMap.put("data", JSON.toJSONString(map));
        return paramsMap;
    }

    protected JSONObject toJsonObject(int i, String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }

    @Override
    protected Object parseData(int i, String msg, Object data) {
        return toJsonObject(i, msg, data);
    }
}
