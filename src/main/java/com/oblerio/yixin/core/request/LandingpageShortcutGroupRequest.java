/*
 * Queries landing-page shortcut groups for one page type. The first caller value becomes
 * "pageTypeUsing" in the JSON "data" field, and the reply payload is converted to a JSONObject.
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

public class LandingpageShortcutGroupRequest extends AbsAsyncTask {

    public LandingpageShortcutGroupRequest(Context context, ResultCallback resultCallback) {
        super(context, resultCallback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/account/queryLandingpageShortcutGroup";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... extraParams) {
        TreeMap<String, String> params = new TreeMap<>();
        HashMap<String, Object> data = new HashMap<>();
        // At least one value must be passed, or indexing throws ArrayIndexOutOfBoundsException;
        // further values are ignored. Example: ("home") sends {"pageTypeUsing":"home"}.
        data.put("pageTypeUsing", extraParams[0]);
        params.put("data", JSON.toJSONString(data));
        return params;
    }

    protected JSONObject parseResponse(int respCode, String respMsg, Object data) {
        // parseData delegates here, so overriding this method alone changes the result type.
        return JsonCasts.asJsonObject(data);
    }

    @Override
    protected Object parseData(int respCode, String respMsg, Object data) {
        return parseResponse(respCode, respMsg, data);
    }
}
