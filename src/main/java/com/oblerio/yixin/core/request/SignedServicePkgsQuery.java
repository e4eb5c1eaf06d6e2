/*
 * Lists signed service packages for the logged-in account or for another user. buildParams
 * compares the caller's id with the account id from SessionStore and only names a user when the
 * two differ. The response data is returned as a JSONObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class SignedServicePkgsQuery extends AbsAsyncTask {
    public SignedServicePkgsQuery(Context context, ResultCallback resultCallback) {
        super(context, resultCallback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/signed/querySignedServicePkgs";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> paramsMap = new TreeMap<>();
        Map<String, String> map = new HashMap<>();
        // Null or empty arguments skip the lookup and send "{}".
        if (null != params && params.length > 0) {
            String userId = SessionStore.getAccountId(context);
            // If the stored account is "A1", passing "A1" sends "{}" while passing "B2" sends
            // {"zUserId":"B2"}. Passing the own id therefore produces the same body as passing
            // nothing.
            if (!userId.equals(params[0])) {
                map.put("zUserId", params[0]);
            }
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
