/*
 * Fetches one page of a target account's articles from queryPersonArticleForPaging under
 * ApiEndpoints.getBaseUrl(). The three positional arguments become startRow, limit and
 * targetAccountId in a JSON string under "data". parseData passes the reply to parseJson, which
 * returns an org.json JSONObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.core.ApiEndpoints;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 查询个人的文章
 */
public class PersonArticlePagingQuery extends AbsAsyncTask {


    public PersonArticlePagingQuery(Context context, ResultCallback callback) {
        super(context, callback);

    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/circles/queryPersonArticleForPaging";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> map = new TreeMap();
        HashMap data = new HashMap();
        // Three arguments are required, in this order. For example, ("0","10","a1") asks for rows
        // starting at "0", with limit "10", for account "a1".
        data.put("startRow",params[0]);
        data.put("limit",params[1]);
        data.put("targetAccountId",params[2]);
        map.put("data", JSON.toJSONString(data));
        return map;
    }


    protected JSONObject parseJson(int code, String msg, Object serverData) {
        // The fully qualified JsonCasts name is used because this file does not import the class.
        // The conversion is the same as in the other requests.
        return com.oblerio.yixin.common.utils.JsonCasts.asJsonObject(serverData);
    }



    @Override
    protected Object parseData(int code, String msg, Object serverData) {
        return parseJson(code, msg, serverData);
    }
}
