/*
 * Posts a blacklist request to the livestream addToBlacklist endpoint and returns the response
 * payload as a JSONObject. The AbsAsyncTask overrides supply the URL, one "data" form parameter
 * holding a JSON-encoded map, and a parser that delegates to convertResponse.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class AddToBlacklist extends AbsAsyncTask {

    public AddToBlacklist(Context context,
                          ResultCallback cb) {
        super(context, cb);
    }

    @Override
    protected Object parseData(int code, String msg, Object data) {
        return convertResponse(code, msg, data);
    }

    /**
     * Only data is converted, by JsonCasts.asJsonObject; code and msg are ignored.
     */
    protected JSONObject convertResponse(int code, String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/livestream/addToBlacklist";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... args) {
        TreeMap<String, String> param = new TreeMap<>();
        Map<String, Object> query = new HashMap<String, Object>();
        // Needs at least three arguments in the order appName, streamName, accountId, or
        // ArrayIndexOutOfBoundsException is thrown. For ("live", "s1", "42") the data value is a
        // JSON object with those three pairs, in HashMap order.
        query.put("appName", args[0]);
        query.put("streamName", args[1]);
        query.put("accountId", args[2]);
        param.put("data", JSON.toJSONString(query));
        return param;
    }

}
