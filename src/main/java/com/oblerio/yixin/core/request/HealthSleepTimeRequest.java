/*
 * Requests sleep-time data for one account from a URL that locally stored system config can
 * override, and returns the data as a JSONObject. getUrl reads the QueryHealthSleepTime config
 * entry on every call, buildParams wraps the account id under "data", and parseData converts
 * through parseJsonObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.model.SystemConfigEnum;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class HealthSleepTimeRequest extends AbsAsyncTask {

    public HealthSleepTimeRequest(Context context, ResultCallback callback) {
        super(context,callback);
    }

    @Override
    protected String getUrl() {
        // configured URL wins; otherwise fall back to the built-in default
        String stUrl = BusinessLogic.getSystemConfigFromLocal(SystemConfigEnum.QueryHealthSleepTime);
        // TextUtils.isEmpty is true for both null and "", so a missing entry and a blank one both
        // fall through to the fixed URL.
        if(!TextUtils.isEmpty(stUrl)){
            return stUrl;
        }
        return "https://api.example/health/sleepTool/queryHealthSleepTime";
    }

    /**
     * params[0] is required and sent as accountId. Unlike the metrics requests, it is sent even
     * when it matches the signed-in account.
     */
    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String,String> treeMap = new TreeMap<>();
        HashMap<String,Object> dataMap = new HashMap<>();
        dataMap.put("accountId",params[0]);
        treeMap.put("data",JSON.toJSONString(dataMap));

        return treeMap;
    }

    protected JSONObject parseJsonObject(int status, String errorMessage, Object data) {
       return JsonCasts.asJsonObject(data);
    }

    @Override
    protected Object parseData(int status, String errorMessage, Object data) {
       return parseJsonObject(status, errorMessage, data);
    }
}
