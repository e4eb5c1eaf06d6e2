/*
 * Saves a batch of privacy data collection history entries. The list given at construction is
 * serialized by fastjson straight into the "data" JSON under hisList, and the reply payload
 * becomes a JSONObject via JsonCasts.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;
import com.oblerio.yixin.core.model.AppPrivacyDataCollectHis;

import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public class SavePrivacyCollectHis extends AbsAsyncTask {

    private List<AppPrivacyDataCollectHis> privacyHisList;

    public SavePrivacyCollectHis(Context context, List<AppPrivacyDataCollectHis> privacyHisList, ResultCallback<JSONObject> listen) {
        super(context, listen);
        this.privacyHisList = privacyHisList;
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() +"/im/authorize/privacyCollectHis/saveHis";
    }

    /**
     * Arguments are ignored. fastjson writes each AppPrivacyDataCollectHis from its own bean
     * properties, so properties added to that model change the request body. A null or empty list
     * sends "{}".
     */
    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> paramMap = new TreeMap<String, String>();
        HashMap<String, Object> dataMap = new HashMap<String, Object>();
        if (privacyHisList != null && !privacyHisList.isEmpty()) {
            dataMap.put("hisList", privacyHisList);
        }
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
