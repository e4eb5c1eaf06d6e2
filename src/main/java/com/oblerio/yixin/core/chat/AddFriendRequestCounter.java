/*
 * Keeps a separate count of unhandled add-friend requests for each account in CoreDataPref, under
 * a key made of the current session's account id plus a fixed suffix, so the getter and setter
 * always use the current account's slot. Increasing reads the stored count, adds to it and writes
 * the sum back through the setter.
 */
package com.oblerio.yixin.core.chat;

import android.content.Context;

import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.core.persistence.CoreDataPref;

public class AddFriendRequestCounter {

    private CoreDataPref prefs;
    private Context context;

    public AddFriendRequestCounter(Context context) {
        this.context = context;
        prefs = CoreDataPref.getInstance(context);
    }

    public void setUnhandledAddFriendRequests(int unhandledRequests) {
        String accountId = SessionStore.getAccountId(context);
        String key = accountId + "_unhandled_add_friend_request";
        prefs.putInt(key, unhandledRequests);
    }

    public void increaseUnhandledAddFriendRequests(int newRequestCount) {
        setUnhandledAddFriendRequests(getUnhandledAddFriendRequests() + newRequestCount);
    }

    public int getUnhandledAddFriendRequests() {
        String accountId = SessionStore.getAccountId(context);
        String key = accountId + "_unhandled_add_friend_request";
        // Returns 0 when nothing has been stored yet for the current account.
        return prefs.getInt(key, 0);
    }
}
