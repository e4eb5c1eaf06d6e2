/*
 * Adds accounts to the follow list. The target ids come from the constructor, and buildParams
 * converts them to a String array serialized under followedAccountIdList inside the JSON form
 * value data. getUrl appends a follow path to the ApiEndpoints base URL, and parseData casts the
 * payload to a JSONObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;

import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 添加关注列表
 */
public class FollowRequest extends AbsAsyncTask {
    /**
     * Stored by reference, so the contents at the time buildParams runs are what get sent.
     */
    private List<String> followedAccountIds;
    @Override
    protected Object parseData(int errCode, String msg, Object data) {
        return parseJsonObject(errCode, msg, data);
    }

    public FollowRequest(Context context, List<String> followedAccountIds,
                               ResultCallback<JSONObject> mCallback) {
        super(context, mCallback);
        this.followedAccountIds = followedAccountIds;
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/follow/follow";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {

        TreeMap<String, String> maps = new TreeMap<>();
        HashMap<String, Object> dataMap = new HashMap<>();

        // A null or empty list leaves the key out entirely, giving data {}. ["a","b"] gives
        // {"followedAccountIdList":["a","b"]}. Any params passed in are ignored.
        if (followedAccountIds != null && !followedAccountIds.isEmpty()) {
            dataMap.put("followedAccountIdList",
                    followedAccountIds.toArray(new String[0]));
        }

        maps.put("data", JSON.toJSONString(dataMap));
        return maps;
    }

    protected JSONObject parseJsonObject(int errCode, String msg, Object o) {
        return JsonCasts.asJsonObject(o);
    }
}
