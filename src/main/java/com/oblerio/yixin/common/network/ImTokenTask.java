package com.oblerio.yixin.common.network;

import android.content.Context;

import com.alibaba.fastjson.JSON;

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
        data.put("secret", secret);
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("data", JSON.toJSONString(data));
        return params;
    }
}
