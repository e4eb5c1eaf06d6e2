/*
 * Queries details for a list of account ids. buildParams packs the ids into one JSON "data" form
 * entry, and parseData returns the response data as a JSONObject. parseSubResponse splits a raw
 * response string into two parts: the response without its "data" member, and the FriendInfo
 * objects parsed from that member. isRunOnNewThread reports the useCache flag fixed at
 * construction.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;
import com.oblerio.yixin.core.chat.FriendInfoParser;
import com.oblerio.yixin.core.model.FriendInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public class AccountQueryRequest extends AbsAsyncTask {
    private boolean useCache = false;

    public AccountQueryRequest(Context activity, boolean useCache, ResultCallback<JSONObject> callback) {
        super(activity, callback);
        this.useCache = useCache;
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/account/queryAccount";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... parameters) {
        TreeMap<String, String> params = new TreeMap<>();
        HashMap<String, Object> dataMap = new HashMap<>();
        // The whole varargs array is stored as one value, which fastjson writes as a JSON array:
        // ids "a" and "b" give {"accountIdList":["a","b"]}, and no ids give [].
        dataMap.put("accountIdList", parameters);
        params.put("data", JSON.toJSONString(dataMap));
        return params;
    }

    protected JSONObject convertResponse(int resultCode, String message, Object data) {
        return JsonCasts.asJsonObject(data);
    }

    @Override
    protected Object parseData(int resultCode, String message, Object data) {
        return convertResponse(resultCode, message, data);
    }

    @Override
    protected boolean isRunOnNewThread() {
        return useCache;
    }

    // Returns the response without its "data" part, paired with the friend infos parsed from "data"
    @Override
    protected Pair parseSubResponse(List accountIds, String response) {
        if (TextUtils.isEmpty(response)) {
            return null;
        }

        try {
            List<FriendInfo> friendInfoList = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(response);
            String resultResponse = "";

            JSONObject objNeedCache = jsonObject.optJSONObject("data");
            if (objNeedCache != null) {
                // Walks the requested ids rather than the keys of data, so the results keep the
                // order of accountIds. Ids missing from data, or whose parse gives null, are
                // skipped, so the list can be shorter than the id list.
                for (String accountId : (List<String>) accountIds) {
                    JSONObject jsonObj = objNeedCache.optJSONObject(accountId);
                    if (jsonObj != null) {
                        FriendInfo friendInfo = FriendInfoParser.parseFriendInfo(jsonObj);
                        if (friendInfo != null) {
                            friendInfoList.add(friendInfo);
                        }
                    }
                }
            }

            // resultResponse is still empty here, so this branch runs on every successful parse.
            // remove edits jsonObject in place before it is serialized.
            if (TextUtils.isEmpty(resultResponse)) {
                jsonObject.remove("data");
                resultResponse = jsonObject.toString();
            }

            return new Pair(resultResponse, friendInfoList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
