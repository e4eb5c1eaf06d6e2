/*
 * Fetches a red packet's detail with paging. The packet id, start and offset arguments form the
 * JSON "data" entry, and the response data is returned as a JSONObject.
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

public class RedPacketDetailRequest extends AbsAsyncTask {

    public RedPacketDetailRequest(Context activity, ResultCallback callback) {
        super(activity, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/redPacket/getRedPacketDetail";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... parameters) {
        TreeMap<String, String> params = new TreeMap<>();
        HashMap<String, String> dataMap = new HashMap<>();
        // Needs three arguments in the order id, start, offset, all sent as strings.
        // ("p1","0","20") sends redPacketId "p1", start "0" and offset "20", with keys in HashMap
        // order.
        dataMap.put("redPacketId", parameters[0]);
        dataMap.put("start", parameters[1]);
        dataMap.put("offset", parameters[2]);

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
