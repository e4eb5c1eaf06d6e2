/*
 * Saves an article draft to ApiEndpoints.createArticleUrl. The constructor stores a map of article
 * fields and a list of content blocks, and buildParams later copies the recognized fields and the
 * blocks into one JSON object sent as the "data" form field. The response data is returned as a
 * JSONObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;
import com.oblerio.yixin.core.model.MainBodyDraftData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 保存文章草稿
 */
public class SaveArticleDraftRequest extends AbsAsyncTask {
    /**
     * Holds the article's text fields by name; buildParams sends only the keys it checks, and this
     * map must not be null when buildParams runs.
     */
    private Map<String, String> articleFields;
    /**
     * Starts as an empty list, and the constructor replaces it only with a non-null argument, so
     * passing null leaves it empty.
     */
    private List<MainBodyDraftData> contentList = new ArrayList<>();

    public SaveArticleDraftRequest(Context ctx, Map<String, String> articleFields,
                                   List<MainBodyDraftData> contentList, ResultCallback<JSONObject> callback) {
        super(ctx, callback);
        this.articleFields = articleFields;
        if (contentList != null) this.contentList = contentList;
    }

    @Override
    protected Object parseData(int code, String msg, Object data) {
        return toJsonObject(code, msg, data);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.createArticleUrl;
    }

    @Override
    protected TreeMap<String, String> buildParams(String... args) {
        TreeMap<String, String> map = new TreeMap<>();
        HashMap<String, Object> params = new HashMap<>();
        // Each field is copied only if its key exists, so absent fields are left out of the JSON
        // rather than sent empty.
        if (articleFields.containsKey("title")) params.put("title", articleFields.get("title"));
        if (articleFields.containsKey("articleDesc")) params.put("articleDesc", articleFields.get("articleDesc"));
        if (articleFields.containsKey("tag")) params.put("tag", articleFields.get("tag"));
        if (articleFields.containsKey("ext3")) params.put("ext3", articleFields.get("ext3"));
        if (articleFields.containsKey("source")) params.put("source", articleFields.get("source"));
        if (articleFields.containsKey("articleImg")) params.put("articleImg", articleFields.get("articleImg"));
        // tagList is stored as a single string but wrapped in a one-element list, so "a,b" is sent
        // as ["a,b"]; the string is not split.
        if (articleFields.containsKey("tagList")) {
            List<String> list = new ArrayList<String>();
            list.add(articleFields.get("tagList"));
            params.put("tagList", list);
        }
        if (articleFields.containsKey("id")) params.put("id", articleFields.get("id"));

        // Content blocks go under contentJsonArray only when at least one exists; an empty list
        // omits the key.
        if (this.contentList != null && !this.contentList.isEmpty()) {
            params.put("contentJsonArray", this.contentList);
        }
        map.put("data", JSON.toJSONString(params));
        return map;
    }

    protected JSONObject toJsonObject(int code, String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }
}
