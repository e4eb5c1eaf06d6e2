/*
 * Queries the record of one live stream by name. The first caller value is sent as "streamName" in
 * the JSON "data" field, and the reply payload is returned as a JSONObject.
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

public class LiveStreamRecordRequest extends AbsAsyncTask {

    public LiveStreamRecordRequest(Context context, ResultCallback resultCallback) {
        super(context, resultCallback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/livestream/queryLiveStreamRecord";
    }


    /**
     * 对应于各个请求的参数字段键值对map
     * extraParams[0],流名称
     */
    @Override
    protected TreeMap<String, String> buildParams(String... extraParams) {
        TreeMap<String, String> params = new TreeMap<>();
        HashMap<String, Object> data = new HashMap<>();
        // One value is required: an empty call throws ArrayIndexOutOfBoundsException, and extra
        // values are ignored. Example: ("stream1") sends {"streamName":"stream1"}.
        data.put("streamName", extraParams[0]);
        params.put("data", JSON.toJSONString(data));
        return params;
    }

    protected JSONObject parseResponse(int respCode, String respMsg, Object data) {
        // parseData delegates here, so a subclass can change the returned type by overriding
        // parseResponse alone.
        return JsonCasts.asJsonObject(data);
    }

    @Override
    protected Object parseData(int respCode, String respMsg, Object data) {
        return parseResponse(respCode, respMsg, data);
    }
}
