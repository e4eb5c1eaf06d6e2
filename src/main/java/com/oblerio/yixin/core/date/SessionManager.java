/*
 * Keeps the home screen's selected tab index in CoreDataPref and announces unread counts to
 * in-process listeners. The count is not stored here; it travels only in the broadcast, under
 * EXTRA_UNREAD_COUNT.
 */
package com.oblerio.yixin.core.date;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.oblerio.yixin.core.persistence.CoreDataPref;

/**
 * 首页当前标签与未读消息数
 */
public class SessionManager {

    public static final String ACTION_UNREAD_COUNT_CHANGED = "com.oblerio.yixin.unread_count_changed";
    public static final String EXTRA_UNREAD_COUNT = "unreadCount";

    private static final String KEY_HOME_TAB_INDEX = "home_tab_index";

    public static void saveHomeTabIndex(Context context, int index) {
        CoreDataPref.getInstance(context).putInt(KEY_HOME_TAB_INDEX, index);
    }

    public static int getHomeTabIndex(Context context) {
        // When nothing has been saved yet, index 0 (the first tab) is returned.
        return CoreDataPref.getInstance(context).getInt(KEY_HOME_TAB_INDEX, 0);
    }

    /**
     * 通知首页更新消息标签上的未读数
     */
    public static void updateUnreadCount(Context context, int count) {
        Intent intent = new Intent(ACTION_UNREAD_COUNT_CHANGED);
        intent.putExtra(EXTRA_UNREAD_COUNT, count);
        // LocalBroadcastManager delivers only inside this app process, so a receiver has to
        // register with it for ACTION_UNREAD_COUNT_CHANGED.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
