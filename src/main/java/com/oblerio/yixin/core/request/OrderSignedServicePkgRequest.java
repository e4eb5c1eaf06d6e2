/*
 * Attaches service packages to a signed order through the signed orderSignedServicePkg endpoint.
 * The constructor keeps the service ids. buildParams turns each id into a SignedServicePkgItem,
 * sets that list beside the signedId from params[0], and serializes both into the "data" JSON
 * string. The response is converted with JsonCasts.asJsonObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 签单挂接服务包
 */
public class OrderSignedServicePkgRequest extends AbsAsyncTask {

    private List<String> serviceIds;
    /**
     * Created once per request object and only ever appended to. Items added by an earlier
     * buildParams call on the same instance therefore remain in it.
     */
    private List<SignedServicePkgItem> signedPkgList = new ArrayList<>();

    @Override
    protected Object parseData(int statusCode, String message, Object rawData) {

        return parseResult(statusCode, message, rawData);
    }

    public OrderSignedServicePkgRequest(Context context, List<String> serviceIds, ResultCallback<JSONObject> resultCallback) {
        super(context, resultCallback);
        this.serviceIds = serviceIds;
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/signed/orderSignedServicePkg";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> dataMap = new TreeMap<>();
        Map<String, Object> map = new HashMap<>();

        map.put("signedId", params[0]);

        // A null or empty id list adds nothing, but the signedServicePkgList key is still sent
        // with an empty list. Two ids add two items, each holding one id.
        if (serviceIds != null && !serviceIds.isEmpty()) {
            for (String serviceId : serviceIds) {
                SignedServicePkgItem item = new SignedServicePkgItem();
                item.setId(serviceId);
                signedPkgList.add(item);
            }
        }
        map.put("signedServicePkgList", signedPkgList);

        dataMap.put("data", JSON.toJSONString(map));
        return dataMap;
    }

    protected JSONObject parseResult(int statusCode, String message, Object rawData) {
        return JsonCasts.asJsonObject(rawData);
    }

    /**
     * Wrapper for one service id. Its getter and setter expose the value as the id property of
     * each list entry.
     */
    private class SignedServicePkgItem implements Serializable {
        private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
