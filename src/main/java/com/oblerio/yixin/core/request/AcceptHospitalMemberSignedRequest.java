/*
 * Builds the request that accepts a hospital member signing. The signing id and an identity image
 * value from the caller are packed into a fastjson string stored under the single form key "data",
 * and the reply data is returned as an org.json JSONObject.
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
 * 同意签约
 */
public class AcceptHospitalMemberSignedRequest extends AbsAsyncTask {
    public AcceptHospitalMemberSignedRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/signed/acceptHospitalMembSignedReq";
    }

    /**
     * Expects at least two positional values: params[0] is the signing id and params[1] the
     * identity image value. Fewer values throw ArrayIndexOutOfBoundsException.
     */
    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> paramsTree = new TreeMap<>();
        HashMap<String, String> data = new HashMap<>();
        data.put("signedId", params[0]);
        data.put("aUserIdentityImg", params[1]);
        paramsTree.put("data", JSON.toJSONString(data));
        return paramsTree;
    }

    @Override
    protected Object parseData(int code, String msg, Object data) {
        return toJsonObject(code, msg, data);
    }

    /**
     * Ignores code and msg; only the data payload is converted.
     */
    protected JSONObject toJsonObject(int code, String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }
}
