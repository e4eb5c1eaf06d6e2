/*
 * Fetches top-player info for one game and level, paged by start and limit, and returns the data
 * as a JSONObject. getUrl joins the base URL with a fixed path, buildParams maps four positional
 * arguments to named fields under "data", and parseData converts through parseJsonObject.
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

public class TopPlayInfoRequest  extends AbsAsyncTask {

    public TopPlayInfoRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/game/queryTopPlayInfo";
    }

    /**
     * Four arguments are required in this order: gameId, gameLevel, start, limit. For example,
     * ("g1","2","0","20") sends {"gameId":"g1","gameLevel":"2","start":"0","limit":"20"}, and
     * passing fewer than four throws.
     */
    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> treeMap = new TreeMap<String, String>();
        HashMap<String, Object> dataMap = new HashMap<String, Object>();

        dataMap.put("gameId", params[0]);
        dataMap.put("gameLevel", params[1]);
        dataMap.put("start", params[2]);
        dataMap.put("limit", params[3]);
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
