/*
 * Posts ECG data to the marathonCheck ecg endpoint and returns the response payload as a
 * JSONObject. The caller's map and an optional raw-data string are merged into one JSON object
 * sent as the "data" parameter. The base URL comes from URLConfig's dynamic HTTPS setting rather
 * than ApiEndpoints.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class EcgUpload extends AbsAsyncTask{

    private Map<String, String> params = new HashMap<String, String>();

    public EcgUpload(Context context, Map<String,String> map,
                     ResultCallback<JSONObject> cb) {
        super(context, cb);
        // Must be non-null, since buildParams copies it with putAll.
        this.params = map;
    }

    @Override
    protected Object parseData(int code, String msg, Object data) {
        return convertResponse(code, msg, data);
    }

    protected JSONObject convertResponse(int code, String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }

    @Override
    protected String getUrl() {
        return URLConfig.Protocal.DYNAMIC.getHttpsMBaseUrl()
                + "/hs/marathonCheck/ecg";

    }

    @Override
    protected TreeMap<String, String> buildParams(String... rawData) {
        TreeMap<String, String> body = new TreeMap<String, String>();
        HashMap<String, Object> data = new HashMap<String, Object>();
        // The map's entries are copied first, so a "rawData" key in the map is overwritten by the
        // argument below.
        data.putAll(params);
        if(null!=rawData && rawData.length>0)
            data.put("rawData", rawData[0]);
        body.put("data", JSON.toJSONString(data));
        return body;
    }
}
