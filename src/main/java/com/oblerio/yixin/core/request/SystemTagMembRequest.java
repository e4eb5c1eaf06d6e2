/*
 * Fetches the members of a system tag whose type depends on the current account. buildParams picks
 * a tag type from AccountType.isDoctor and sends its enum ordinal as a string in the JSON form
 * value data. getUrl appends a sync path to the ApiEndpoints base URL, and parseData casts the
 * payload to a JSONObject. Passed params are ignored.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.AddFriendRequestType;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 获取当前标签的详细信息
 */
public class SystemTagMembRequest extends AbsAsyncTask {

    @Override
    protected Object parseData(int errCode, String msg, Object data) {
        return parseJsonObject(errCode, msg, data);
    }

    public SystemTagMembRequest(Context context, ResultCallback mCallback) {
        super(context, mCallback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/sync/systemTagMemb";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {

        TreeMap<String, String> maps = new TreeMap<>();
        HashMap<String, Object> dataMap = new HashMap<>();

        // 系统标签类型：医生为专业圈，其他为朋友
        int systemTagType = AddFriendRequestType.FRIEND.ordinal();

        // Doctor accounts switch to PROFESSIONAL_CIRCLE, and all others keep FRIEND. The value
        // sent is the enum's ordinal, so reordering AddFriendRequestType constants changes what
        // the server receives.
        if (AccountType.isDoctor()) {
            systemTagType = AddFriendRequestType.PROFESSIONAL_CIRCLE
                    .ordinal();
        }
        // String.valueOf turns the ordinal into text: an ordinal of n is sent as the string "n"
        // under tagType, not as a JSON number.
        dataMap.put("tagType", String.valueOf(systemTagType));

        maps.put("data", JSON.toJSONString(dataMap));

        return maps;
    }

    protected JSONObject parseJsonObject(int errCode, String msg, Object o) {
        return JsonCasts.asJsonObject(o);
    }
}
