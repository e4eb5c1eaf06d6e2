/*
 * Saves a cancer plan task made of a title, a phone number and a photo. buildParams serializes the
 * three positional params to JSON under data, getUrl uses the static HTTPS IM base URL from
 * URLConfig, and parseData returns the reply as a JSONObject.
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

/**
 * 肿瘤计划-保存计划
 */
public class SaveCancerTasksRequest extends AbsAsyncTask {

    @Override
    protected Object parseData(int code, String message, Object data) {
        return parseResponse(code, message, data);
    }

    public SaveCancerTasksRequest(Context context, final ResultCallback resultCallback) {
        super(context, resultCallback);
    }

    @Override
    protected String getUrl() {
        return URLConfig.Protocal.STATIC.getHttpsIMBaseUrl() + "/im/authorize/kangZhiXingCancer/saveTasks";
    }

    //保存计划接口请求参数封装
    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> treeMap = new TreeMap<>();
        Map<String, Object> paramMap = new HashMap<>();
        // The order is title, phone number, photo; fewer than three params throws, and the photo
        // text is embedded whole in the data string.
        paramMap.put("title", params[0]);
        paramMap.put("phoneNumber", params[1]);
        paramMap.put("photoBase64", params[2]);
        String json = JSON.toJSONString(paramMap);
        treeMap.put("data", json);
        return treeMap;
    }

    /**
     * code and message are not consulted; only data is converted.
     */
    protected JSONObject parseResponse(int code, String message, Object data) {
        JSONObject jsonObject = JsonCasts.asJsonObject(data);
        return jsonObject;
    }
}
