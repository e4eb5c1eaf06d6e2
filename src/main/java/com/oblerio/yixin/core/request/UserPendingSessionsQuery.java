/*
 * Queries pending group-chat sessions through the ForUser endpoint for one business status. The
 * body has the same shape as AllRolePendingSessionsQuery and differs only in the path. The
 * response data is returned as a JSONObject through JsonCasts.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.model.ServiceType;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class UserPendingSessionsQuery extends AbsAsyncTask {
    public UserPendingSessionsQuery(Context context, ResultCallback resultCallback) {
        super(context, resultCallback);
    }

    @Override
    protected String getUrl() {
        return URLConfig.getBaseUrl() + "/im/authorize/groupChat/queryPendingSessionsForUser";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> paramsMap = new TreeMap<>();
        Map<String, String> map = new HashMap<>();
        // The service id is always DOWN_TRACE's type written as a string. Callers cannot choose
        // the service.
        map.put("serviceId", String.valueOf(ServiceType.DOWN_TRACE.getType()));
        // At least one argument is required, and an empty array throws
        // ArrayIndexOutOfBoundsException. The status is sent exactly as passed.
        map.put("busStatus", params[0]);
        paramsMap.put("data", JSON.toJSONString(map));
        return paramsMap;
    }

    protected JSONObject toJsonObject(int i, String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }

    @Override
    protected Object parseData(int i, String msg, Object data) {
        return toJsonObject(i, msg, data);
    }
}
