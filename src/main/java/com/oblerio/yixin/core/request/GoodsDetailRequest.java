/*
 * Queries payment goods detail by app and business number and returns the data as a JSONObject.
 * getUrl builds the ".do" path on the shared base URL, buildParams serializes both values into the
 * "data" entry, and parseData converts through parseJsonObject.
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

public class GoodsDetailRequest  extends AbsAsyncTask {

    public GoodsDetailRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/payment/queryGoodsDetail.do";
    }

    /**
     * Argument order matters: params[0] is app and params[1] is businessNo, and swapping them
     * sends each value under the other key. For example, ("a","B100") gives
     * {"app":"a","businessNo":"B100"}, and fewer than two arguments throws.
     */
    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> treeMap = new TreeMap<String, String>();
        HashMap<String, Object> dataMap = new HashMap<String, Object>();

        dataMap.put("app", params[0]);
        dataMap.put("businessNo", params[1]);
        treeMap.put("data", JSON.toJSONString(dataMap));

        return treeMap;
    }

    protected JSONObject parseJsonObject(int status, String errorMessage, Object data) {
        return JsonCasts.asJsonObject(data);
    }

    @Override
    protected Object parseData(int status, String errorMessage, Object data) {
        return parseJsonObject(status, errorMessage, data);
    }
}
