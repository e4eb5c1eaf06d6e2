/*
 * Builds its URL by formatting ApiEndpoints.queryForYugeMedicalUrl with three integers fixed at
 * construction. It sends an empty JSON object as "data" and returns the response data as a
 * JSONObject.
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

public class FormattedUrlRequest extends AbsAsyncTask {
    /**
     * These three fields keep the constructor's pageSize, countPerPage and typeId, in that order,
     * and only getUrl reads them.
     */
    private int firstArg;
    private int secondArg;
    private int thirdArg;

    public FormattedUrlRequest(Context activity, int pageSize, int countPerPage, int typeId, ResultCallback<JSONObject> callback) {
        super(activity, callback);
        firstArg = pageSize;
        secondArg = countPerPage;
        thirdArg = typeId;
    }

    @Override
    protected String getUrl() {
        // Each integer is turned into a String first, so the format string needs %s-style
        // placeholders. A %d placeholder would make String.format throw
        // IllegalFormatConversionException.
        return String.format(ApiEndpoints.queryForYugeMedicalUrl, String.valueOf(firstArg), String.valueOf(secondArg), String.valueOf(thirdArg));
    }

    @Override
    protected TreeMap<String, String> buildParams(String... parameters) {
        TreeMap<String, String> params = new TreeMap<>();

        HashMap<String, String> dataMap = new HashMap<>();
        params.put("data", JSON.toJSONString(dataMap));

        return params;
    }

    protected JSONObject convertResponse(int resultCode, String message, Object data) {
        return JsonCasts.asJsonObject(data);
    }

    @Override
    protected Object parseData(int resultCode, String message, Object data) {
        return convertResponse(resultCode, message, data);
    }
}
