/*
 * Tells the signed notRenew endpoint not to renew one signing, identified by the first argument.
 * buildParams wraps the id as "signedId" in a JSON object stored under "data". parseData returns
 * the reply as a JSONObject.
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

public class NotRenewSignedRequest extends AbsAsyncTask {

    public NotRenewSignedRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/signed/notRenew";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> map = new TreeMap<>();
        HashMap<String, Object> data = new HashMap<>();
        // Only a null array is guarded against, and it sends {}. Calling with no arguments passes
        // an empty array rather than null, so params[0] still throws
        // ArrayIndexOutOfBoundsException in that case.
        if (params != null) {
            data.put("signedId", params[0]);
        }
        map.put("data", JSON.toJSONString(data));
        return map;
    }

    protected JSONObject parseResponse(int requestCode, String respDesc, Object respData) {
        return JsonCasts.asJsonObject(respData);
    }

    @Override
    protected Object parseData(int code, String respDesc, Object respData) {
        return parseResponse(code, respDesc, respData);
    }
}
