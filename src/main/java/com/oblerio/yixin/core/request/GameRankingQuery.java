/*
 * Looks up the user's own ranking for one game and level at queryMyRanking under
 * ApiEndpoints.getBaseUrl(). The two positional arguments become fields of one JSON string sent
 * under "data". The reply goes through parseData to parseJson and comes back as an org.json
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
 * 个人游戏得分排名
 */
public class GameRankingQuery extends AbsAsyncTask {


    public GameRankingQuery(Context context, ResultCallback callback) {
        super(context, callback);

    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/game/queryMyRanking";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> map = new TreeMap();
        HashMap data = new HashMap();
        // Argument order matters: params[0] is the game id and params[1] is the level, and fewer
        // than two arguments throws ArrayIndexOutOfBoundsException. For ("7", "3"), data is a JSON
        // object with gameId "7" and gameLevel "3".
        data.put("gameId",params[0]);
        data.put("gameLevel",params[1]);
        map.put("data", JSON.toJSONString(data));
        return map;
    }


    /**
     * Only serverData is forwarded to JsonCasts.asJsonObject.
     */
    protected JSONObject parseJson(int code, String msg, Object serverData) {
        return JsonCasts.asJsonObject(serverData);
    }



    @Override
    protected Object parseData(int code, String msg, Object serverData) {
        return parseJson(code, msg, serverData);
    }
}
