/*
 * Requests circle guide content for one "hot" value, which is wrapped as JSON under the form key
 * "data"; the reply's data comes back as a JSONObject.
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

public class CirclesGuideRequest extends AbsAsyncTask {

    @Override
    protected Object parseData(int code, String msg, Object data) {
        return convertResponse(code, msg, data);
    }

    public CirclesGuideRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/circles/queryCirclesGuide";
    }

    /**
     * Only the first argument is read, and it must be present: an empty argument list throws
     * ArrayIndexOutOfBoundsException. The value is sent as a string, so "1" becomes {"hot":"1"}.
     */
    @Override
    protected TreeMap<String, String> buildParams(String...params) {
        TreeMap<String, String> map = new TreeMap<>();
        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("hot", params[0]);
        map.put("data", JSON.toJSONString(dataMap));
        return map;
    }

    /**
     * code and msg are unused.
     */
    protected JSONObject convertResponse(int code, String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }
}
