/*
 * Submits a signed check-in record. Positional strings from the caller and two lists captured by
 * the constructor are merged into one JSON object, which is serialized into the single "data" form
 * entry. The lists are read only when the parameters are built, and the reply data is returned as
 * an org.json JSONObject.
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
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 签到
 */
public class CheckinRequest extends AbsAsyncTask {
    public CheckinRequest(Context context, List<Object> normalHealthCheckList, List<String> attr10List
            , ResultCallback<JSONObject> callback) {
        super(context, callback);
        this.normalHealthChecks = normalHealthCheckList;
        this.attr10Items = attr10List;
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/signed/checkin";
    }

    /**
     * Reads params[0] through params[12] by position: signedId, targetUserId, recordType,
     * checkContent, three check-in user parts, complaint, otherHealthCheck, estimation,
     * disposalPlan, attr8 and attr9. At least 13 values must be supplied, or
     * ArrayIndexOutOfBoundsException is thrown.
     */
    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> paramsTree = new TreeMap<>();
        HashMap<String, Object> data = new HashMap<>();
        data.put("signedId", params[0]);
        data.put("targetUserId", params[1]);
        data.put("recordType", params[2]);
        data.put("checkContent", params[3]);
        if (params.length >= 7) {
            // checkinUserMap is sent only when all three parts are non-empty, joined with commas,
            // e.g. "a","b","c" gives "a,b,c". If any part is null or empty the key is left out.
            if (!TextUtils.isEmpty(params[4]) && !TextUtils.isEmpty(params[5])
                    && !TextUtils.isEmpty(params[6]))
                data.put("checkinUserMap", params[4] + "," + params[5] + "," + params[6]);
        }
        data.put("complaint", params[7]);
        // The list is serialized on its own first, so normalHealthCheck travels as a JSON string
        // inside the outer JSON rather than as a nested array.
        data.put("normalHealthCheck", JSON.toJSONString(normalHealthChecks));
        data.put("otherHealthCheck", params[8]);
        data.put("estimation", params[9]);
        data.put("disposalPlan", params[10]);
        data.put("attr8", params[11]);
        data.put("attr9", params[12]);
        // Joins the items by putting "," before each one and then dropping the first character,
        // e.g. ["x","y"] builds ",x,y" and sends "x,y". A null or empty list leaves attr10 out.
        if (attr10Items != null && !attr10Items.isEmpty()) {
            String result = "";
            for (String str : attr10Items) {
                result = result + "," + str;
            }
            data.put("attr10", result.substring(1));
        }
        paramsTree.put("data", JSON.toJSONString(data));
        return paramsTree;
    }

    /**
     * The constructor stores the caller's list references, not copies, so the list contents at
     * build time are what get sent.
     */
    List<Object> normalHealthChecks;
    List<String> attr10Items;

    @Override
    protected Object parseData(int code, String msg, Object data) {
        return toJsonObject(code, msg, data);
    }

    protected JSONObject toJsonObject(int code, String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }

}
