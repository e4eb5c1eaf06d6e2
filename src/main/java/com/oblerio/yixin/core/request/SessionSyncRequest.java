/*
 * Requests the session list from a stored checkpoint. buildParams reads the current session sync
 * checkpoint from SyncCheckpointStore and, when one exists, sends it as sessionSyncCheckpoint in
 * the JSON form value data. getUrl appends a sync path to the ApiEndpoints base URL, and parseData
 * casts the payload to a JSONObject. Passed params are ignored.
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
 * 获取所有的会话列表
 */
public class SessionSyncRequest extends AbsAsyncTask {

    @Override
    protected Object parseData(int errCode, String msg, Object data) {
        return parseJsonObject(errCode, msg, data);
    }

    public SessionSyncRequest(Context context, ResultCallback mCallback) {
        super(context, mCallback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/sync/session";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {

        TreeMap<String, String> maps = new TreeMap<>();
        HashMap<String, Object> dataMap = new HashMap<>();

        // A new SyncCheckpointStore is built on each call, so the checkpoint is read when the
        // request is prepared, not when the task is constructed.
        String lastSessionId = new SyncCheckpointStore(context)
                .getCurrentSessionSyncCheckpoint();

        // A null or empty checkpoint leaves the body as {}. With "c9" the body is
        // {"sessionSyncCheckpoint":"c9"}.
        if (!TextUtils.isEmpty(lastSessionId)) {
            dataMap.put("sessionSyncCheckpoint", lastSessionId);
        }

        maps.put("data", JSON.toJSONString(dataMap));
        return maps;
    }

    protected JSONObject parseJsonObject(int errCode, String msg, Object o) {
        return JsonCasts.asJsonObject(o);
    }
}
