package com.oblerio.yixin.common.okhttp.helper;

import android.content.Context;
import android.text.TextUtils;

import com.oblerio.yixin.common.SessionStore;

import java.util.HashMap;
import java.util.Map;

/**
 * The headers that every request to the backend carries: the session's access token, when there
 * is one.
 */
public class CommonHeaders {

    public static Map<String, String> getHeaders(Context context) {
        Map<String, String> headers = new HashMap<String, String>();
        String token = context == null ? null : SessionStore.getAccountPref(context);
        if (!TextUtils.isEmpty(token)) {
            headers.put("access_token", token);
        }
        return headers;
    }
}
