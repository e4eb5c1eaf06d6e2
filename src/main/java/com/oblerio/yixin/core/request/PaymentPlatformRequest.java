/*
 * Queries the payment platform for one app and one business number at paymentPlateform under
 * ApiEndpoints.getBaseUrl(). Unlike PaySuccessRequest, it takes a single business number as the
 * second positional argument instead of a list given at construction. The values are wrapped in a
 * JSON string under "data", and the reply comes back as an org.json JSONObject through parseJson.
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

/**
 * 查询支付平台
 */
public class PaymentPlatformRequest extends AbsAsyncTask {


    public PaymentPlatformRequest(Context context, ResultCallback callback) {
        super(context, callback);

    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/payment/paymentPlateform";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> map = new TreeMap();
        HashMap data = new HashMap();
        // The arguments are positional: params[0] is the app and params[1] is the business number.
        // Fewer than two arguments throws ArrayIndexOutOfBoundsException.
        data.put("app",params[0]);
        data.put("businessNo",params[1]);
        map.put("data", JSON.toJSONString(data));
        return map;
    }


    /**
     * Only serverData reaches JsonCasts.asJsonObject.
     */
    protected JSONObject parseJson(int code, String msg, Object serverData) {
        return JsonCasts.asJsonObject(serverData);
    }



    @Override
    protected Object parseData(int code, String msg, Object serverData) {
        return parseJson(code, msg, serverData);
    }
}
