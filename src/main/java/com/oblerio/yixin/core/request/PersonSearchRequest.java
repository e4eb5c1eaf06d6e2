/*
 * Runs a person search against ApiEndpoints.literatureSearchUrl for the first page of results.
 * Unlike the other requests here, buildParams sends flat form fields instead of a JSON string
 * under "data". parseData returns the reply as a JSONObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;

import java.util.TreeMap;

import org.json.JSONObject;

public class PersonSearchRequest extends AbsAsyncTask {
    public PersonSearchRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.literatureSearchUrl;
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> data = new TreeMap<>();
        data.put("searchText", params[0]);
        // searchType and pageNum are fixed, so only the search text from params[0] varies; the
        // TreeMap keeps the keys in the order pageNum, searchText, searchType.
        data.put("searchType", "6");
        data.put("pageNum","1");
        return data;
    }

    protected JSONObject parseResponse(int requestCode, String respDesc, Object respData) {
        return JsonCasts.asJsonObject(respData);
    }

    @Override
    protected Object parseData(int code, String respDesc, Object respData) {
        return parseResponse(code, respDesc, respData);
    }

}
