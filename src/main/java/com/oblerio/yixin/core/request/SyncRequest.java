/*
 * Requests pending friend verification requests from a stored checkpoint. buildParams reads the
 * add-friend request checkpoint from SyncCheckpointStore and, when one exists, sends it as
 * currentRequestSyncCheckpoint in the JSON form value data. getUrl appends a sync path to the
 * ApiEndpoints base URL, and parseData casts the payload to a JSONObject. Passed params are
 * ignored.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;
import com.oblerio.yixin.core.persistence.SyncCheckpointStore;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 获取好友的验证请求列表
 */
public class SyncRequest extends AbsAsyncTask {

    @Override
    protected Object parseData(int errCode, String msg, Object data) {
        return parseJsonObject(errCode, msg, data);
    }

    public SyncRequest(Context context, ResultCallback mCallback) {
        super(context, mCallback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/sync/request";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {

        TreeMap<String, String> maps = new TreeMap<>();
        HashMap<String, Object> dataMap = new HashMap<>();

        // 最后请求信息ID
        String lastRequestMessageId = new SyncCheckpointStore(context)
                .getAddFriendRequestSyncCheckpoint();

        // A null or empty checkpoint sends {}. "r3" sends {"currentRequestSyncCheckpoint":"r3"}.
        // The store is read fresh on each call, so the value is the one current when the request
        // is built.
        if (!TextUtils.isEmpty(lastRequestMessageId)) {
            dataMap.put("currentRequestSyncCheckpoint", lastRequestMessageId);
        }

        maps.put("data", JSON.toJSONString(dataMap));
        return maps;
    }

    /**
     * errCode and msg are unused; only the payload is cast.
     */
    protected JSONObject parseJsonObject(int errCode, String msg, Object o) {
        return JsonCasts.asJsonObject(o);
    }
}
