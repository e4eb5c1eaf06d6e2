/*
 * Searches doctor articles with paging. Four positional arguments become one JSON "data" object,
 * and the reply payload is returned as a JSONObject through JsonCasts. The path ends in .do and
 * does not sit under the authorize prefix used by the other calls.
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

public class SearchDoctorArticles extends AbsAsyncTask {

    public SearchDoctorArticles(Context context, ResultCallback listen) {
        super(context, listen);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() +"/im/article/searchDoctorArticleList.do";
    }

    /**
     * The order is currentPage, pageSize, then the two values commented below. All four are read
     * without checks, and each is sent as a string, such as "1" and "20".
     */
    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> paramMap = new TreeMap<String, String>();
        HashMap<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("currentPage", params[0]);
        dataMap.put("pageSize", params[1]);
        dataMap.put("searchText", params[2]); // 搜索关键字
        dataMap.put("articleCategory", params[3]); // 文章类型
        paramMap.put("data", JSON.toJSONString(dataMap));
        return paramMap;
    }

    @Override
    protected Object parseData(int rc, String ret, Object data) {
        return parseJsonResponse(rc, ret, data);
    }

    protected JSONObject parseJsonResponse(int rc, String ret, Object data) {
        return JsonCasts.asJsonObject(data);
    }
}
