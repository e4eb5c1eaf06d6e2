/*
 * Uploads a game result. The game id, level and score, passed as strings, are placed in a JSON
 * object serialized into the "data" form entry, and the reply data is returned as an org.json
 * JSONObject.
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
 * 上传游戏成绩
 */

public class CreateGamePlayInfoRequest extends AbsAsyncTask {

    public CreateGamePlayInfoRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/game/createGamePlayInfo";
    }

    /**
     * The map holds Object values, but all three arrive as Strings, so level and score serialize
     * as JSON strings such as "3", not as numbers. Fewer than three values throw
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    protected TreeMap<String, String> buildParams(String... args) {
        TreeMap<String, String> paramsTree = new TreeMap<>();
        HashMap<String, Object> data = new HashMap<>();
        data.put("gameId", args[0]);
        data.put("gameLevel", args[1]);//游戏关卡
        data.put("score", args[2]);//游戏得分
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
