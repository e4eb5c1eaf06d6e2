/*
 * Lists magazines, optionally filtered by one category, and returns the data as a JSONObject.
 * buildParams decides whether the category is included, serializes the map under "data", and
 * parseData converts the reply through parseJsonObject.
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

public class MagazineListRequest extends AbsAsyncTask {


    public MagazineListRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/magazine/queryMagazineListResume";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> treeMap = new TreeMap<String, String>();
        HashMap<String, Object> dataMap = new HashMap<String, Object>();

        // "-1" means no filter: the category key is left out and the body is {}. Any other value,
        // such as "3", sends {"category":"3"}. Writing the check as "-1".equals(...) means a null
        // argument does not throw here and is put in as the category.
        if (!"-1".equals(params[0])) {
            dataMap.put("category", params[0]);
        }

        treeMap.put("data", JSON.toJSONString(dataMap));

        return treeMap;
    }

    protected JSONObject parseJsonObject(int status, String errorMessage, Object data) {
        return JsonCasts.asJsonObject(data);
    }

    @Override
    protected Object parseData(int status, String errorMessage, Object data) {
        return parseJsonObject(status, errorMessage, data);
    }


}
