/*
 * Asks the groupChat checkDowntraceTimeCond endpoint under URLConfig's base URL whether the time
 * condition for pulling the footprint trace is met. It sends an optional patientAccountId.
 * buildParams packs the fields into one JSON string stored under the key "data". parseData passes
 * the raw response to parseResult, which converts it with JsonCasts.asJsonObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 判断当前是否满足拉取足迹的时间条件
 */
public class CheckDowntraceTimeCondRequest extends AbsAsyncTask {

    @Override
    protected Object parseData(int statusCode, String message, Object rawData) {

        return parseResult(statusCode, message, rawData);
    }

    public CheckDowntraceTimeCondRequest(Context context, ResultCallback resultCallback) {
        super(context, resultCallback);
    }

    @Override
    protected String getUrl() {
        return URLConfig.getBaseUrl() + "/im/authorize/groupChat/checkDowntraceTimeCond";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> dataMap = new TreeMap<>();
        Map<String, Object> map = new HashMap<>();

        // params[0] must exist even when it is empty, or an ArrayIndexOutOfBoundsException is
        // thrown. A null or empty id is left out, so the body becomes "{}" instead of holding an
        // empty patientAccountId.
        if (!TextUtils.isEmpty(params[0]))
            map.put("patientAccountId", params[0]);

        dataMap.put("data", JSON.toJSONString(map));
        return dataMap;
    }

    protected JSONObject parseResult(int statusCode, String message, Object rawData) {
        return JsonCasts.asJsonObject(rawData);
    }
}
