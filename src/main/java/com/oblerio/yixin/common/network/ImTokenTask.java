package com.oblerio.yixin.common.network;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.SessionStore;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The form of /im/getToken, which trades the saved account and secret for a new access token.
 */
public class ImTokenTask {

    public static TreeMap<String, String> buildLoginParams(Context context, String accountId, String secret) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("accountId", accountId);
        // a code login (login type 1) has no password of its own: it signs with "<code>,<the server's
        // password>", as PushManager2 signs in to the push service
        data.put("secret", SessionStore.getLoginType(context) == 1
                ? SessionStore.getVerifyCode(context) + "," + SessionStore.getPasswordFromServer(context) : secret);
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("data", JSON.toJSONString(data));
        return params;
    }
}
