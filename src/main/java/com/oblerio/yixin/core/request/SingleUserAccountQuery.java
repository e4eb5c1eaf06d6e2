/*
 * Looks up one user account by account id or by mobile number. buildParams picks exactly one of
 * these keys from two positional arguments, and parseData converts the response data with
 * JsonCasts.asJsonObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class SingleUserAccountQuery extends AbsAsyncTask {
    public SingleUserAccountQuery(Context context, ResultCallback resultCallback) {
        super(context, resultCallback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/account/querySingleUserAccount";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> paramsMap = new TreeMap<>();
        Map<String, String> map = new HashMap<>();
        // Both positions must be supplied even when only one of them is meaningful. With fewer
        // than two arguments the body is "{}".
        if (null != params && params.length > 1) {
            // accountId wins when it is present. A null or empty first argument falls back to the
            // mobile, so ("", "m1") sends {"mobile":"m1"} and ("u7", "m1") sends
            // {"accountId":"u7"}.
            if (!TextUtils.isEmpty(params[0])) {
                map.put("accountId", params[0]);
            } else {
                map.put("mobile", params[1]);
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
