/*
 * Fetches the members of a signed group at querySignedGroupMembs under URLConfig.getBaseUrl().
 * buildParams adds the session id only when it is non-empty, so a blank id still sends a request
 * with data={}. The reply goes through parseData into parseJson and is returned as an org.json
 * JSONObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class SignedGroupMembersQuery extends AbsAsyncTask {

    public SignedGroupMembersQuery(Context context,ResultCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getUrl() {
        return URLConfig.getBaseUrl() + "/im/authorize/signed/querySignedGroupMembs";
    }

    /**
     *
     * @param params  0：sessionId
     */
    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> map = new TreeMap();
        HashMap data = new HashMap();
        // TextUtils.isEmpty is true for both null and "", so either one drops the key. The params
        // array must still have at least one element.
        if(!TextUtils.isEmpty(params[0])) {
            data.put("sessionId", params[0]);
        }
        // With "s1" the parameter map is data={"sessionId":"s1"}, and with "" it is data={}.
        map.put("data", JSON.toJSONString(data));
        return map;
    }

    @Override
    protected Object parseData(int code, String msg, Object serverData) {
        return parseJson(code, msg, serverData);
    }

    /**
     * Only serverData is converted, through JsonCasts.asJsonObject.
     */
    protected JSONObject parseJson(int code, String msg, Object serverData) {
        return JsonCasts.asJsonObject(serverData);
    }

}
