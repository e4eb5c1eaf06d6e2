/*
 * Posts a session menu action to a URL chosen by the caller and returns the response payload as a
 * JSONObject. The constructor fixes the URL, session id and menu id, and buildParams turns the
 * non-empty ids into the JSON "data" parameter.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class SessionMenu extends  AbsAsyncTask {

    /**
     * All three come from the constructor; url is returned unchanged by getUrl, so no base URL is
     * prepended.
     */
    private String url,sessionId,menuId;

    public SessionMenu(Context context, String url, String sessionId, String menuId, ResultCallback<JSONObject> cb) {
        super(context, cb);
        this.url = url;
        this.sessionId = sessionId;
        this.menuId = menuId;
    }

    @Override
    protected Object parseData(int code, String msg, Object data) {
        return convertResponse(code, msg, data);
    }

    /**
     * Converts the payload with JsonCasts; code and msg are not used.
     */
    protected JSONObject convertResponse(int code, String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }

    @Override
    protected String getUrl() {
        return url;
    }

    @Override
    protected TreeMap<String, String> buildParams(String... pageIndex) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        HashMap<String, Object> dataMap = new HashMap<String, Object>();

        // Each id is sent only when non-null and non-empty, and the varargs are ignored. With both
        // empty data is "{}"; with sessionId "s1" alone it is {"sessionId":"s1"}.
        if(!TextUtils.isEmpty(sessionId))dataMap.put("sessionId", sessionId);
        if(!TextUtils.isEmpty(menuId))dataMap.put("menuId", menuId);

        params.put("data", JSON.toJSONString(dataMap));
        return params;
    }

}
