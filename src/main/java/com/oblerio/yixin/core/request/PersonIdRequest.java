/*
 * Calls the hasNewNewsUrl endpoint with the latest news id stored locally for the signed-in
 * account, and returns the data as a JSONObject. buildParams takes that id from SessionStore and
 * CoreDataPref instead of from its arguments, and parseData converts through parseJsonObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;
import com.oblerio.yixin.core.persistence.CoreDataPref;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class PersonIdRequest extends AbsAsyncTask {

    public PersonIdRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.hasNewNewsUrl;
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> treeMap = new TreeMap<String, String>();
        HashMap<String, Object> dataMap = new HashMap<String, Object>();

        // Call arguments are ignored. The id is looked up per account through getYugeNewsLatestId,
        // so the body follows whichever account SessionStore reports when buildParams runs.
        dataMap.put("id", CoreDataPref.getInstance(context).getYugeNewsLatestId(SessionStore.getAccountId(context)));
        treeMap.put("data", JSON.toJSONString(dataMap));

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
