/*
 * Two static helpers that prepare app state for the chat tests, sharing nothing but the backend
 * passed in and the app's stored session. signIn runs the real HTTP register and login calls and
 * copies the returned token and account id into SessionStore, so it must run before a test opens
 * any screen that needs a signed-in account. saveGroup answers the backend's account lookup and
 * then saves a group room with its member list.
 */
package com.oblerio.yixin.chat;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.pref.AccountInfo;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.room.model.GroupChatRoom;
import com.oblerio.yixin.core.model.ChatRoom;

import java.util.Arrays;

import backend.StandInBackend;

/** Registers and signs in an account on the stand-in backend, as the login screen stores it, and keeps group chats. */
public final class TestAccounts {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private TestAccounts() {
    }

    /**
     * Sends register, then login, with the same fixed password. Each reply carrying an
     * access_token overwrites the stored session, so the login's account id is the one returned,
     * and null comes back if neither reply has a token. mobile and name are spliced into the JSON
     * as they are, so they must hold no quote characters.
     */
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

    /** Keeps a group chat of these members; the backend describes each account as 医生 and its id, with a head image. */
    public static void saveGroup(Context context, StandInBackend backend, String channelId, String... members) {
        // Registered before the room is built, so any account lookup made while the members are
        // set is answered; for example, id 30061 yields 医生30061 and head/30061_small.jpg.
        backend.route("/im/authorize/account/queryAccount", request -> {
            JSONObject found = new JSONObject();
            for (Object id : request.data().getJSONArray("accountIdList")) {
                found.put(id.toString(), JSON.parseObject("{\"accountId\":\"" + id + "\",\"accountName\":\"医生" + id + "\",\"accountImage\":\"head/" + id + "_small.jpg\",\"accountType\":1}"));
            }
            return found;
        });
        ChatRoom room = ChatMessageUtils.createChatRoom(context, channelId, GroupChatRoom.class);
        room.setUserAccountList(context, Arrays.asList(members));
        BusinessLogic.saveChatRoom(room);
    }
}
