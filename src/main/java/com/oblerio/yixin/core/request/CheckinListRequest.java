/*
 * Loads a page of check-in entries: signedId, start and limit are sent inside a JSON string under
 * the form key "data", and the reply's data is returned as a JSONObject.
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

public class CheckinListRequest extends AbsAsyncTask {

    @Override
    protected Object parseData(int code, String msg, Object data) {
        return convertResponse(code, msg, data);
    }

    public CheckinListRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/signed/queryCheckinList";
    }

    @Override
    protected TreeMap<String, String> buildParams(String...params) {
        TreeMap<String, String> map = new TreeMap<>();
        HashMap<String, Object> dataMap = new HashMap<>();
        // A null argument array skips all three fields and sends "{}". Calling with no arguments
        // passes an empty array, not null, so that case throws ArrayIndexOutOfBoundsException, as
        // does any array shorter than three.
        if (params != null) {
            dataMap.put("signedId", params[0]);
            dataMap.put("start", params[1]);
            dataMap.put("limit", params[2]);
        }
        map.put("data", JSON.toJSONString(dataMap));
        return map;
    }

    /**
     * code and msg are not consulted.
     */
    protected JSONObject convertResponse(int code, String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }
}
