/*
 * Relays push messages inside the process through LocalBroadcastManager. The static send stamps an
 * intent with a fixed action and broadcasts it. Each instance registers for that action when it is
 * constructed and hands the intent's int type and string content to its listener. An instance
 * stays registered until unregister is called.
 */
package com.oblerio.yixin.core.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.oblerio.yixin.common.callback.ActionArrivedListener;
import com.oblerio.yixin.core.YixinApplication;

import java.lang.ref.SoftReference;

public class PushMessageReceiver {
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing type extra gives -1 and a missing content extra gives null; both are
            // passed on unchanged.
            int messageType = intent.getIntExtra("push_message_type", -1);
            String message = intent.getStringExtra("push_message_content");
            // The listener is held softly, so once the garbage collector clears it, broadcasts are
            // dropped without notice.
            if (listener.get() != null) {
                listener.get().onActionArrived(messageType, message);
            }
        }
    };

    /**
     * A soft reference means this receiver does not keep the listener strongly reachable.
     */
    private SoftReference<ActionArrivedListener> listener;

    public PushMessageReceiver(ActionArrivedListener listener) {
        this.listener = new SoftReference<>(listener);
        broadcastManager = LocalBroadcastManager.getInstance(YixinApplication.instance);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.oblerio.yixin.new_push_message_received");
        broadcastManager.registerReceiver(messageReceiver, intentFilter);
    }

    public void unregister() {
        // Call this when the owner is finished; otherwise the manager keeps messageReceiver, and
        // through it this object, registered.
        broadcastManager.unregisterReceiver(messageReceiver);
    }

    public static void send(Context context, Intent intent) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        // This replaces any action already on the intent; the caller must put the
        // push_message_type and push_message_content extras on it.
        intent.setAction("com.oblerio.yixin.new_push_message_received");
        localBroadcastManager.sendBroadcast(intent);
    }
}
