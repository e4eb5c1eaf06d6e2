/*
 * Reads the transport entry of the appclient configuration from an unauthorize path on the static
 * HTTPS IM base URL. The filter values are fixed, so arguments are ignored, and the response data
 * is returned as a JSONObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class TransportConfigQuery extends AbsAsyncTask {
    public TransportConfigQuery(Context context, ResultCallback resultCallback) {
        super(context, resultCallback);
    }

    @Override
    protected String getUrl() {
        // This path calls querySystemConfig under "unauthorize", while the host and html5 queries
        // call querySystemConfigList under "authorize".
        return URLConfig.Protocal.STATIC.getHttpsIMBaseUrl() + "/im/unauthorize/system/querySystemConfig";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> paramsMap = new TreeMap<>();
        HashMap<String, String> map = new HashMap<>();
        // The three fixed keys select module "appclient", catalog "api" and name "transport".
        map.put("module", "appclient");
        map.put("catalog", "api");
        map.put("name", "transport");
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
