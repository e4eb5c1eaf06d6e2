/*
 * Filters the signed home list by tags. The tag id list given at construction is put in the body
 * as tagIdList, and up to three optional positional params add keyword, status and ext03.
 * buildParams serializes everything as JSON under the form key data, getUrl appends a signed path
 * to the ApiEndpoints base URL, and parseData casts the payload to a JSONObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;

import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 按标签筛选
 */
public class FilterSignedHomeRequest extends AbsAsyncTask {
    /**
     * Kept by reference from the constructor and read when buildParams runs. fastjson writes it as
     * a JSON array, and it leaves out a null list because null map values are skipped by default.
     */
    private List<String> tagIds;
    @Override
    protected Object parseData(int errCode, String msg, Object data) {
        return parseJsonObject(errCode, msg, data);
    }

    public FilterSignedHomeRequest(Context context, List<String> tagIds,
                                          ResultCallback<JSONObject> mCallback) {
        super(context, mCallback);
        this.tagIds = tagIds;
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/signed/filterSignedHomeByTags";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {

        TreeMap<String, String> maps = new TreeMap<>();
        HashMap<String, Object> dataMap = new HashMap<>();

        dataMap.put("tagIdList", tagIds);

        // 可选参数依次为 keyword、status、ext03
        if(params!=null){
            // Each optional field is added only when the array is long enough. ("heart") sends
            // just keyword, ("heart", "1") adds status, and a third value adds ext03; null or
            // empty params send only the tags.
            if(params.length>0){
                dataMap.put("keyword", params[0]);
            }

            if(params.length>1){
                dataMap.put("status", params[1]);
            }

            if(params.length>2){
                dataMap.put("ext03", params[2]);
            }
        }

        maps.put("data", JSON.toJSONString(dataMap));
        return maps;
    }

    protected JSONObject parseJsonObject(int errCode, String msg, Object o) {
        return JsonCasts.asJsonObject(o);
    }
}
