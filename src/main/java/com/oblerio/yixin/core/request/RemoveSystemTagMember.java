/*
 * Takes an account out of a system tag. buildParams sends the target account and the tag type as
 * one JSON "data" string, and parseData returns the payload as a JSONObject through JsonCasts.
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

public class RemoveSystemTagMember extends AbsAsyncTask {

    public RemoveSystemTagMember(Context context, ResultCallback listen) {
        super(context, listen);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() +"/im/authorize/tag/removeMembForSystemTag";
    }

    /**
     * Argument order is targetAccountId then tagType, and both are required. tagType travels as
     * the string given, so "2" becomes "tagType":"2".
     */
    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> paramMap = new TreeMap<String, String>();
        HashMap<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("targetAccountId", params[0]);
        dataMap.put("tagType", params[1]);
        paramMap.put("data", JSON.toJSONString(dataMap));
        return paramMap;
    }

    @Override
    protected Object parseData(int rc, String ret, Object data) {
        return parseJsonResponse(rc, ret, data);
    }

    protected JSONObject parseJsonResponse(int rc, String ret, Object data) {
        return JsonCasts.asJsonObject(data);
    }
}
