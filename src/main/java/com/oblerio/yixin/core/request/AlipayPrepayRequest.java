/*
 * Builds and parses a payment prepay call: buildParams packs four caller arguments and the
 * device's local IP into one JSON string under the form key "data". parseData passes the reply's
 * data payload through convertResponse and returns it as a JSONObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.DeviceInfo;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class AlipayPrepayRequest extends AbsAsyncTask {

    @Override
    protected Object parseData(int code, String msg, Object data) {
        return convertResponse(code, msg, data);
    }

    public AlipayPrepayRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/payment/alipayAppPre";
    }

    /**
     * Arguments are positional: app, businessNo, subject, totalAmount. Passing fewer than four
     * throws ArrayIndexOutOfBoundsException, and any extra arguments are ignored.
     */
    @Override
    protected TreeMap<String, String> buildParams(String...params) {
        TreeMap<String, String> map = new TreeMap<>();
        HashMap<String, Object> netParams2 = new HashMap<>();
        netParams2.put("app", params[0]);
        netParams2.put("businessNo", params[1]);
        netParams2.put("subject", params[2]);
        netParams2.put("totalAmount", params[3]);
        // tradeNo is sent blank on every call; only the other fields depend on the caller.
        netParams2.put("tradeNo", "");
        netParams2.put("ip", DeviceInfo.getLocalIpAddress(context));
        map.put("data", JSON.toJSONString(netParams2));
        return map;
    }

    /**
     * code and msg are ignored, so the result depends only on data.
     */
    protected JSONObject convertResponse(int code, String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }
}
