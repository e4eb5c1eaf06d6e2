/*
 * Requests a page of items from an address built by formatting ApiEndpoints.newsByKeywordUrl with
 * a start offset, a page size and a region code, all fixed at construction. The body carries only
 * an empty JSON object under "data". parseData returns the reply as a JSONObject.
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

public class FormattedUrlRequest3 extends AbsAsyncTask {
    private int start;
    private int limit;
    private String regionCode;

    public FormattedUrlRequest3(Context context, int start, int limit, String regionCode, ResultCallback<JSONObject> callback) {
        super(context, callback);
        this.start = start;
        this.limit = limit;
        this.regionCode = regionCode;
    }

    @Override
    protected String getUrl() {
        // The three values go to String.format as strings in this order, so start 0 and limit 20
        // arrive as "0" and "20", and a null regionCode is written as "null".
        return String.format(ApiEndpoints.newsByKeywordUrl,String.valueOf(start), String.valueOf(limit), regionCode);
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> requestParams = new TreeMap<>();
        HashMap<String, String > map = new HashMap<>();
        requestParams.put("data",JSON.toJSONString(map));
        return requestParams;
    }

    protected JSONObject parseResponse(int requestCode, String respDesc, Object respData) {
        return JsonCasts.asJsonObject(respData);
    }

    @Override
    protected Object parseData(int code, String respDesc, Object respData) {
        return parseResponse(code, respDesc, respData);
    }

}
