/*
 * Sends a request whose URL is built by String.format from ApiEndpoints.appInformationRelatedUrl
 * and the two parts given to the constructor. It returns the response converted by
 * JsonCasts.asJsonObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 按格式拼接链接的请求
 */
public class FormattedUrlRequest2 extends AbsAsyncTask {

    private String formatFirst; //链接第一部分
    private String formatSecond; //链接第二部分

    @Override
    protected Object parseData(int statusCode, String message, Object rawData) {

        return parseResult(statusCode, message, rawData);
    }

    public FormattedUrlRequest2(Context context, String formatFirst, String formatSecond, ResultCallback<JSONObject> resultCallback) {
        super(context, resultCallback);
        this.formatFirst = formatFirst;
        this.formatSecond = formatSecond;
    }

    /**
     * formatFirst fills the format's first placeholder and formatSecond the second. The parts are
     * read only here, when the URL is requested, so they must be set before this runs.
     */
    @Override
    protected String getUrl() {
        return String.format(ApiEndpoints.appInformationRelatedUrl, formatFirst, formatSecond);
    }

    /**
     * No argument is read and the returned map stays empty, so this request sends no "data" entry
     * and carries its inputs only in the URL.
     */
    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> dataMap = new TreeMap<>();
        Map<String, Object> map = new HashMap<>();

        return dataMap;
    }

    protected JSONObject parseResult(int statusCode, String message, Object rawData) {
        return JsonCasts.asJsonObject(rawData);
    }
}
