/*
 * Requests one article's details by id from the articleDetail path under the static HTTPS IM base
 * URL and returns the server data as an org.json JSONObject. The three overrides fill the
 * AbsAsyncTask hooks: getUrl gives the endpoint, buildParams wraps the id in a JSON string under
 * the single key "data", and parseData hands the reply to parseJson.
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
 * 查询文章详情
 */
public class ArticleDetailQuery extends AbsAsyncTask {


    public ArticleDetailQuery(Context context, ResultCallback callback) {
        super(context, callback);

    }

    @Override
    protected String getUrl() {
        return URLConfig.Protocal.STATIC.getHttpsIMBaseUrl()+ "/im/authorize/kangZhiXingCancer/articleDetail";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> map = new TreeMap();
        HashMap data = new HashMap();
        // params[0] is the article id. Calling with no arguments throws
        // ArrayIndexOutOfBoundsException, and any extra arguments are ignored.
        data.put("id",params[0]);
        // The whole payload travels as one string, so id "42" becomes {"id":"42"} under "data".
        map.put("data", JSON.toJSONString(data));
        return map;
    }


    /**
     * This helper is shared by parseData. JsonCasts.asJsonObject does all of the conversion.
     */
    protected JSONObject parseJson(int code, String msg, Object serverData) {
        return JsonCasts.asJsonObject(serverData);
    }



    @Override
    protected Object parseData(int code, String msg, Object serverData) {
        return parseJson(code, msg, serverData);
    }
}
