/*
 * Saves a batch of offline signed records in one call. The list given to the constructor is kept
 * by reference. fastjson serializes it under "offlineSignedInfoList" inside the single "data" form
 * field, and the reply payload comes back as a JSONObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;
import com.oblerio.yixin.core.model.OfflineSignedInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class SaveOfflineSignedList extends AbsAsyncTask {

    /**
     * The list is package-private and not copied. Changes the caller makes to it before the
     * request is built are therefore sent.
     */
    List<OfflineSignedInfo> signedInfos;

    @Override
    protected Object parseData(int status, String msg, Object data) {
        return parseResponse(status, msg, data);
    }

    public SaveOfflineSignedList(Context context, List<OfflineSignedInfo> signedInfos, ResultCallback<JSONObject> callback) {
        super(context, callback);

        this.signedInfos = signedInfos;
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/signed/saveOffLineList.do";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> paramMap = new TreeMap<>();
        // The map holds Object values so the list nests as a JSON array rather than a string. Any
        // caller arguments are ignored.
        Map<String, Object> dataMap = new HashMap<>();

        dataMap.put("offlineSignedInfoList", signedInfos);

        paramMap.put("data", JSON.toJSONString(dataMap));
        return paramMap;
    }

    protected JSONObject parseResponse(int status, String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }
}
