/*
 * Saves a user's basic health data through the saveHealthBasicInfo endpoint. Height, weight and a
 * map of tag lists are fixed at construction. buildParams ignores its varargs and copies the
 * non-empty measurements and a fixed set of tag keys into one JSON object stored under "data".
 * parseData returns the reply as a JSONObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class UpdateHealthInfoRequest extends AbsAsyncTask {
    private String height;
    private String weight;
    /**
     * Maps tag group keys such as p_1 to lists of values, and each list is sent as a JSON array.
     */
    private Map<String, ArrayList<String>> healthTags;

    public UpdateHealthInfoRequest(Context context, ResultCallback<JSONObject> callback, String height, String weight, Map<String, ArrayList<String>> healthTags) {
        super(context, callback);
        this.height = height;
        this.weight = weight;
        this.healthTags = healthTags;
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/health/saveHealthBasicInfo";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> data = new TreeMap<>();
        HashMap<String, Object> requestParams = new HashMap<>();
        // Height and weight are optional: when either is null or empty its key is left out of the
        // JSON rather than sent as an empty string.
        if (!TextUtils.isEmpty(height))
            requestParams.put("height", height);
        if (!TextUtils.isEmpty(weight))
            requestParams.put("weight", weight);
        // Only the eleven keys p_1 to p_8, p_11, p_71 and p_72 are copied, and any other key is
        // ignored. For example, with height "170" and tags {p_1:[a], p_9:[b]}, the body holds only
        // height 170 and p_1 [a].
        if (healthTags != null && !healthTags.isEmpty()) {
            // The checks use containsKey rather than testing for null, so a key mapped to null is
            // still put, and fastjson then omits it by default.
            if (healthTags.containsKey("p_1")) {
                requestParams.put("p_1", healthTags.get("p_1"));
            }

            if (healthTags.containsKey("p_2")) {
                requestParams.put("p_2", healthTags.get("p_2"));
            }

            if (healthTags.containsKey("p_3")) {
                requestParams.put("p_3", healthTags.get("p_3"));
            }

            if (healthTags.containsKey("p_4")) {
                requestParams.put("p_4", healthTags.get("p_4"));
            }

            if (healthTags.containsKey("p_5")) {
                requestParams.put("p_5", healthTags.get("p_5"));
            }

            if (healthTags.containsKey("p_6")) {
                requestParams.put("p_6", healthTags.get("p_6"));
            }

            if (healthTags.containsKey("p_7")) {
                requestParams.put("p_7", healthTags.get("p_7"));
            }

            if (healthTags.containsKey("p_8")) {
                requestParams.put("p_8", healthTags.get("p_8"));
            }

            if (healthTags.containsKey("p_11")) {
                requestParams.put("p_11", healthTags.get("p_11"));
            }

            if (healthTags.containsKey("p_71")) {
                requestParams.put("p_71", healthTags.get("p_71"));
            }

            if (healthTags.containsKey("p_72")) {
                requestParams.put("p_72", healthTags.get("p_72"));
            }
        }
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
