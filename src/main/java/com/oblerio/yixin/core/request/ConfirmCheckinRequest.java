/*
 * Sends a rating for a check-in service. The first value chooses which rating field carries the
 * second value, the third value is the record id, and the object is serialized into the "data"
 * form entry. The reply data is returned as an org.json JSONObject.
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
 * 评价签到服务
 */
public class ConfirmCheckinRequest extends AbsAsyncTask {
    public ConfirmCheckinRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/signed/confirmCheckin";
    }

    /**
     * Needs three values. A selector other than "1" or "2" sends only the id, and a null selector
     * throws NullPointerException. For example, ("2","5","r1") yields serviceEffect "5" and id
     * "r1".
     */
    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> paramsTree = new TreeMap<>();
        HashMap<String, Object> data = new HashMap<>();
        // params[0] selects which rating params[1] is: "1" attitude, "2" effect
        if (params[0].equals("1")) {
            data.put("serviceAttitude", params[1]);
        } else if (params[0].equals("2")) {
            data.put("serviceEffect", params[1]);
        }
        data.put("id", params[2]);
        paramsTree.put("data", JSON.toJSONString(data));
        return paramsTree;
    }

    @Override
    protected Object parseData(int code, String msg, Object data) {
        return toJsonObject(code, msg, data);
    }

    protected JSONObject toJsonObject(int code, String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }
}
