/*
 * Asks the server to destroy a group chat room. Unlike the body-based requests, the room id and
 * the stored account value are both carried in the URL query that getUrl builds, and buildParams
 * sends no fields. parseData casts the response payload to a JSONObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 摧毁群聊
 */
public class DestroyRoomRequest extends AbsAsyncTask {

    /**
     * Set once in the constructor and read on each getUrl call as the rid query value.
     */
    private String roomId;

    @Override
    protected Object parseData(int errCode, String msg, Object data) {
        return parseJsonObject(errCode, msg, data);
    }

    public DestroyRoomRequest(Context context, String roomId,
                              ResultCallback<JSONObject> mCallback) {
        super(context, mCallback);
        this.roomId = roomId;
    }

    @Override
    protected String getUrl() {

        // String.format fills the two %s slots in order, roomId first, then
        // SessionStore.getAccountPref(context). For example, roomId "r1" gives a query beginning
        // rid=r1&access_token=.
        String url = String
                .format(ApiEndpoints.getBaseUrl() + "/im/authorize/ic/destroyRoom?rid=%s&access_token=%s",
                        this.roomId, SessionStore.getAccountPref(context));

        return url;
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {

        // The returned map is empty and params are ignored, so every input lives in the URL.
        TreeMap<String, String> maps = new TreeMap<>();
        HashMap<String, Object> dataMap = new HashMap<>();

        return maps;
    }

    protected JSONObject parseJsonObject(int errCode, String msg, Object o) {
        return JsonCasts.asJsonObject(o);
    }
}
