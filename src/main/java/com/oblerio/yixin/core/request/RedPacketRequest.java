/*
 * Posts a red packet id to the getRedPacket path as the JSON "data" entry and returns the response
 * data as a JSONObject. It uses the same redPacketId key as RedPacketDetailRequest but sends no
 * paging values.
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

public class RedPacketRequest extends AbsAsyncTask {

    public RedPacketRequest(Context activity, ResultCallback callback) {
        super(activity, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/redPacket/getRedPacket";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... parameters) {
        TreeMap<String, String> params = new TreeMap<>();
        HashMap<String, String> dataMap = new HashMap<>();
        // Only the first argument is used. With none, indexing throws
        // ArrayIndexOutOfBoundsException before the request is built.
        dataMap.put("redPacketId", parameters[0]);

        params.put("data", JSON.toJSONString(dataMap));
        return params;
    }

    protected JSONObject convertResponse(int resultCode, String message, Object data) {
        return JsonCasts.asJsonObject(data);
    }

    @Override
    protected Object parseData(int resultCode, String message, Object data) {
        return convertResponse(resultCode, message, data);
    }
}
