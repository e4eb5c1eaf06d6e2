/*
 * Deletes a file from a room, carrying the room and task ids in the URL query rather than in the
 * body. The two ids are stored at construction and formatted into getUrl. buildParams returns an
 * empty map, so no data entry is sent, and parseData converts the reply to a JSONObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class DeleteRoomFileRequest extends AbsAsyncTask {

    private String roomId;
    private String taskId;

    @Override
    protected Object parseData(int code, String message, Object data) {
        return parseResponse(code, message, data);
    }

    public DeleteRoomFileRequest(Context context, String roomId, String taskId, final ResultCallback<JSONObject> resultCallback) {
        super(context, resultCallback);
        this.roomId = roomId;
        this.taskId = taskId;
    }

    @Override
    protected String getUrl() {
        // With roomId r1 and taskId t2, the URL ends in deleteRoomFile?roomId=r1&taskId=t2; the
        // values are inserted as given.
        return String.format(ApiEndpoints.getBaseUrl() + "/im/authorize/ic/deleteRoomFile?roomId=%s&taskId=%s",
                roomId, taskId);
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> treeMap = new TreeMap<>();
        Map<String, Object> paramMap = new HashMap<>();
        return treeMap;
    }

    protected JSONObject parseResponse(int code, String message, Object data) {
        JSONObject jsonObject = JsonCasts.asJsonObject(data);
        return jsonObject;
    }

}
