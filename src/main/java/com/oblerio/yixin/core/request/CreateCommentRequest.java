/*
 * Posts a comment on an article, optionally as a reply. The required content and article id, plus
 * up to two optional reply ids, are collected by position and serialized into the "data" form
 * entry. The reply data comes back as an org.json JSONObject.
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
 * 发表评论
 */
public class CreateCommentRequest extends AbsAsyncTask {
    public CreateCommentRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/circles/createComment";
    }

    /**
     * Which optional ids are sent depends only on the argument count, not on their values. Three
     * values add replyCommentId and four also add topReplyCommentId, so topReplyCommentId cannot
     * be given without something in the third slot. A null in that slot is still put into the map.
     */
    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> paramsTree = new TreeMap<>();
        HashMap<String, String> data = new HashMap<>();
        data.put("content", params[0]);//评论内容
        data.put("articleId", params[1]);//文章Id
        if (params.length > 2) {
            data.put("replyCommentId", params[2]);//被回复的评论id
        }
        if (params.length > 3) {
            data.put("topReplyCommentId", params[3]);//对顶级评论回复id
        }
        paramsTree.put("data", JSON.toJSONString(data));
        return paramsTree;
    }

    @Override
    protected Object parseData(int code, String msg, Object data) {
        return toJsonObject(code, msg, data);
    }

    protected JSONObject toJsonObject(int code, String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }

}
