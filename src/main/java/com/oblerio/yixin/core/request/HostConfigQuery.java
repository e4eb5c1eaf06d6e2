/*
 * Fetches the host entry from the server's system configuration list. The request always names the
 * same module, catalog and entry, so any arguments are ignored. The response data is converted
 * through JsonCasts.asJsonObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class HostConfigQuery extends AbsAsyncTask {
    public HostConfigQuery(Context context, ResultCallback resultCallback) {
        super(context, resultCallback);
    }

    @Override
    protected String getUrl() {
        // Uses the static HTTPS IM base URL from URLConfig rather than URLConfig.getBaseUrl().
        // SystemConfigListQuery calls the same path with a different filter.
        return URLConfig.Protocal.STATIC.getHttpsIMBaseUrl() + "/im/authorize/system/querySystemConfigList";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> paramsMap = new TreeMap<>();
        Map<String, String> map = new HashMap<>();
        // The three fixed keys narrow the list to module "sys", catalog "auth" and name "host".
        map.put("module", "sys");
        map.put("catalog", "auth");
        map.put("name", "host");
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
