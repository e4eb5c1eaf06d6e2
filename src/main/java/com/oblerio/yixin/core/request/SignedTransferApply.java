/*
 * Applies to transfer signings to another account through the applySignedTransfer endpoint.
 * buildParams puts the first argument under "toAccountId" in a JSON object and stores that text as
 * the single "data" entry. parseData returns the reply as a JSONObject.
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

public class SignedTransferApply extends AbsAsyncTask {
    public SignedTransferApply(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/signed/applySignedTransfer";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> data = new TreeMap<>();
        HashMap<String, String> requestParams = new HashMap<>();
        // The target account id is required: for "42" the map becomes {data={"toAccountId":"42"}},
        // and calling with no arguments throws ArrayIndexOutOfBoundsException.
        requestParams.put("toAccountId", params[0]);
        data.put("data", JSON.toJSONString(requestParams));
        return data;
    }

    protected JSONObject parseResponse(int requestCode, String respDesc, Object respData) {
        return JsonCasts.asJsonObject(respData);
    }

    @Override
    protected Object parseData(int code, String respDesc, Object respData) {
        return parseResponse(code, respDesc, respData);
    }
}
