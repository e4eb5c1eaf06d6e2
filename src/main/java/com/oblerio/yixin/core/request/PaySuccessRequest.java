/*
 * Reports a successful payment for a set of business numbers to paySuccess.do under
 * ApiEndpoints.getBaseUrl(). The business number list is taken in the constructor, and the app
 * value arrives as the first buildParams argument. Both go into one JSON string under "data", and
 * the reply is turned into an org.json JSONObject by parseJson, which parseData calls.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;

import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 通知支付成功
 */
public class PaySuccessRequest extends AbsAsyncTask {


    /**
     * The list is kept by reference from the constructor and is read only when buildParams builds
     * the body.
     */
    private List<String> businessNos;

    public PaySuccessRequest(Context context, List<String> businessNos, ResultCallback<JSONObject> callback) {
        super(context, callback);
        this.businessNos = businessNos;
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/payment/paySuccess.do";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String,String> map = new TreeMap();
        HashMap data = new HashMap();
        // params[0] is the app value and must be present. With "x" and the list ["B1"], the body
        // is a JSON object with app "x" and businessNoList ["B1"].
        data.put("app",params[0]);
        data.put("businessNoList", businessNos);
        map.put("data", JSON.toJSONString(data));
        return map;
    }

    @Override
    protected Object parseData(int code, String msg, Object serverData) {
        return parseJson(code, msg, serverData);
    }

    protected JSONObject parseJson(int code, String msg, Object serverData) {
        return JsonCasts.asJsonObject(serverData);
    }

}
