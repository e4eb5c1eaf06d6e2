/*
 * Looks up an address for a coordinate pair. buildParams packs longitude and latitude into a JSON
 * string under the single form key data, getUrl appends a fixed path to the ApiEndpoints base URL,
 * and parseData casts the response payload to a JSONObject through JsonCasts.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;

import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 高德地图
 */
public class AddressRequest extends AbsAsyncTask {

    @Override
    protected Object parseData(int errCode, String msg, Object data) {
        return parseJsonObject(errCode, msg, data);
    }

    public AddressRequest(Context context,
                               ResultCallback mCallback) {
        super(context, mCallback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/gaode/getAddress";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> maps = new TreeMap<>();

        TreeMap<String, String> dataMap = new TreeMap<>();

        // Coordinates are added only when at least two values are given, params[0] as longitude
        // and params[1] as latitude. With null or a single value, data is the empty object {}.
        if(params!=null){
            if(params.length>1){
                dataMap.put("longitude", params[0]);
                dataMap.put("latitude", params[1]);
            }
        }

        maps.put("data", JSON.toJSONString(dataMap));
        return maps;
    }

    /**
     * errCode and msg are ignored; only the payload is passed to JsonCasts.asJsonObject.
     */
    protected JSONObject parseJsonObject(int errCode, String msg, Object o) {
        return JsonCasts.asJsonObject(o);
    }
}
