/*
 * Builds the same request shape as the single-account authorization check, but for many accounts.
 * The constructor stores an id list that buildParams emits as the JSON array "accountIdList"
 * inside the "data" string, sent to the checkResAuthorizeForMultiTarget path. The reply data comes
 * back as an org.json JSONObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 从健康中心查询图文的授权状态
 */
public class CheckResAuthorizeForMultiTargetRequest extends AbsAsyncTask {
    public CheckResAuthorizeForMultiTargetRequest(Context context, List<String> accountIdList,ResultCallback<JSONObject> callback) {
        super(context, callback);
        this.accountIds = accountIdList;
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/health/checkResAuthorizeForMultiTarget";
    }

    /**
     * The constructor overwrites this right after the initializer runs, so this initial empty list
     * is never the one sent. A null argument leaves the field null.
     */
    private List<String> accountIds = new ArrayList<>();

    /**
     * The varargs are ignored, e.g. a list ["7","9"] serializes to {"accountIdList":["7","9"]}.
     */
    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> paramsTree = new TreeMap<>();
        HashMap<String, Object> data = new HashMap<>();
        data.put("accountIdList",accountIds);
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
