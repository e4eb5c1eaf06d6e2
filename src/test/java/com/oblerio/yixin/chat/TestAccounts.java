package com.oblerio.yixin.chat;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.pref.AccountInfo;

import backend.StandInBackend;

/** Registers and signs in an account on the stand-in backend, as the login screen stores it. */
public final class TestAccounts {

    private TestAccounts() {
    }

    public static String signIn(Context context, StandInBackend backend, String mobile, String name) throws Exception {
        okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();
        String account = "{\"accountNumber\":\"" + mobile + "\",\"password\":\"pw\",\"accountName\":\"" + name + "\"}";
        String accountId = null;
        for (String path : new String[]{"/im/register", "/im/login"}) {
            okhttp3.Request request = new okhttp3.Request.Builder().url(backend.getBaseUrl() + path)
                    .post(new okhttp3.FormBody.Builder().add("data", account).build()).build();
            try (okhttp3.Response response = client.newCall(request).execute()) {
                JSONObject data = JSON.parseObject(response.body().string()).getJSONObject("data");
                if (data.containsKey("access_token")) {
                    accountId = data.getString("accountId");
                    AccountInfo info = new AccountInfo();
                    info.setAccountId(accountId);
                    info.setAutoLogin(true);
                    SessionStore.saveAccountInfo(context, info);
                    SessionStore.clearAccountCache();
                    SessionStore.setAccountPref(context, data.getString("access_token"));
                }
            }
        }
        return accountId;
    }
}
