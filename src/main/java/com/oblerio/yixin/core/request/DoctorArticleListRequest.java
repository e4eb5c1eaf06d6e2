/*
 * Fetches one page of a doctor's article list. buildParams maps four positional string arguments
 * to named fields serialized as JSON under the form key data, getUrl appends an article path to
 * the ApiEndpoints base URL, and parseData converts the payload to a JSONObject through JsonCasts.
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

/**
 * 获取医生文章列表
 */
public class DoctorArticleListRequest extends AbsAsyncTask {

    @Override
    protected Object parseData(int errCode, String msg, Object data) {
        return parseJsonObject(errCode, msg, data);
    }

    public DoctorArticleListRequest(Context context,
                                    ResultCallback mCallback) {
        super(context, mCallback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/article/getDoctorArticleList.do";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {

        TreeMap<String, String> maps = new TreeMap<>();
        // Indexes 0 to 3 are read without a length check, so callers must supply all four. Each
        // value is sent as the string passed in, so ("1", "20", ...) yields currentPage "1" and
        // pageSize "20", not numbers.
        HashMap<String, Object> dataMap = new HashMap<>();

        // 当前页码
        dataMap.put("currentPage", params[0]);

        // 每页大小
        dataMap.put("pageSize", params[1]);

        // 文章分类
        dataMap.put("articleCategory", params[2]);

        // 文章类型
        dataMap.put("articleTypeId", params[3]);

        // The whole map becomes one JSON string, the only entry in the returned form map.
        maps.put("data", JSON.toJSONString(dataMap));
        return maps;
    }

    protected JSONObject parseJsonObject(int errCode, String msg, Object o) {
        return JsonCasts.asJsonObject(o);
    }

}
