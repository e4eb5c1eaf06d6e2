/*
 * Closes activities on demand through one in-process broadcast. Each activity owns a helper and
 * calls register; a later sendFinishBroadcast from any context reaches every registered helper,
 * which then unregisters its receiver and finishes its activity. LocalBroadcastManager keeps the
 * broadcast inside the app, and it holds each receiver, and through the receiver the activity,
 * until unregister runs.
 */
package com.oblerio.yixin.common.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * 注册后，收到结束广播时关闭所在的 Activity（如退出登录时关闭所有页面）
 */
public class FinishActivityHelper {

    /**
     * Only the action is matched and no extras are read, so any intent with this action closes
     * every activity whose helper is registered at that moment.
     */
    public static final String ACTION_FINISH = "com.oblerio.yixin.finish_activity";

    private final Activity activity;
    private BroadcastReceiver receiver;

    public FinishActivityHelper(Activity activity) {
        this.activity = activity;
    }

    public void register() {
        // A second register call returns here, so one helper never holds two receivers and one
        // broadcast never finishes the activity twice.
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Unregistering first means the receiver is released even when the activity's own
                // teardown never calls unregister after finishing.
                unregister();
                activity.finish();
            }
        };
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, new IntentFilter(ACTION_FINISH));
    }

    public void unregister() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
            // Clearing the field lets register attach a new receiver later and makes a repeated
            // unregister do nothing.
            receiver = null;
        }
    }

    public static void sendFinishBroadcast(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_FINISH));
    }
}
