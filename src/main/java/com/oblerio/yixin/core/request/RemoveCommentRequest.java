/*
 * Deletes a comment. The row key and top comment id are always sent, and an inner comment id is
 * added when given. All are serialized into the "data" form entry, and the reply data is returned
 * as an org.json JSONObject.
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
 * 删除评论(topCommentId为必传，commentId可选)
 */
public class RemoveCommentRequest extends AbsAsyncTask {
    public RemoveCommentRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/circles/removeComment";
    }

    /**
     * At least two values are required. A third adds commentId, e.g. ("k","t","c") sends rowKey,
     * topCommentId and commentId, while ("k","t") leaves commentId out. Only the count matters, so
     * a null third value is still put.
     */
    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> paramsTree = new TreeMap<>();
        HashMap<String, String> data = new HashMap<>();
        data.put("rowKey", params[0]);
        data.put("topCommentId", params[1]);
        if (params.length > 2) {
            data.put("commentId", params[2]);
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
