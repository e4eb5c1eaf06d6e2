/*
 * Asks the articleList path under the static HTTPS IM base URL for the articles that carry one
 * tag, and returns the server data as an org.json JSONObject. getUrl, buildParams and parseData
 * are the AbsAsyncTask hooks. The request body is a single "data" entry holding JSON text, and
 * parseData passes the reply through parseJson.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 按标签查询文章列表
 */
public class ArticleListQuery extends AbsAsyncTask {


    public ArticleListQuery(Context context, ResultCallback callback) {
        super(context, callback);

    }

    @Override
    protected String getUrl() {
        return URLConfig.Protocal.STATIC.getHttpsIMBaseUrl()+ "/im/authorize/kangZhiXingCancer/articleList";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> map = new TreeMap();
        HashMap data = new HashMap();
        // Only params[0], the tag, is read. An empty argument list throws
        // ArrayIndexOutOfBoundsException.
        data.put("tag",params[0]);
        // For tag "diet" the parameter map ends up as data={"tag":"diet"}.
        map.put("data", JSON.toJSONString(data));
        return map;
    }


    /**
     * This is not an override. parseData calls it, so the JsonCasts conversion is kept in one
     * place.
     */
    protected JSONObject parseJson(int code, String msg, Object serverData) {
        return JsonCasts.asJsonObject(serverData);
    }



    @Override
    protected Object parseData(int code, String msg, Object serverData) {
        return parseJson(code, msg, serverData);
    }
}
