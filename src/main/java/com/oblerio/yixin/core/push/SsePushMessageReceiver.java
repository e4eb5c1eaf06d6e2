/*
 * Uses the same local-broadcast relay for SSE events, except that both type and content are
 * strings and send builds the intent from its two arguments. Constructing an instance starts
 * listening, unregister stops it, and send can be called with any context in the process.
 */
package com.oblerio.yixin.core.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.oblerio.yixin.common.callback.StringPairCallback;
import com.oblerio.yixin.core.YixinApplication;

import java.lang.ref.SoftReference;

public class SsePushMessageReceiver {

    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Either extra is null if the sender omitted it; the pair goes to onPairReceived as it
            // is.
            String type = intent.getStringExtra("sse_message_type");
            String message = intent.getStringExtra("sse_message_content");
            // If the soft reference has been cleared, the event is dropped silently.
            if (listener.get() != null) {
                listener.get().onPairReceived(type, message);
            }
        }
    };

    private SoftReference<StringPairCallback> listener;

    public SsePushMessageReceiver(StringPairCallback callback) {
        listener = new SoftReference<>(callback);
        // LocalBroadcastManager keeps one instance per process, so a send made with any context
        // reaches this registration.
        broadcastManager = LocalBroadcastManager.getInstance(YixinApplication.instance);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.oblerio.yixin.sse_push_message_received");
        broadcastManager.registerReceiver(receiver, intentFilter);
    }

    public void unregister() {
        // Until this runs, the manager keeps receiver, and through it this object and its listener
        // reference.
        broadcastManager.unregisterReceiver(receiver);
    }

    public static void send(Context context, String sseType, String arg) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        // This action must equal the one in the constructor's filter, or no instance receives the
        // event.
        Intent intent = new Intent("com.oblerio.yixin.sse_push_message_received");
        intent.putExtra("sse_message_type", sseType);
        intent.putExtra("sse_message_content", arg);
        localBroadcastManager.sendBroadcast(intent);
    }
}
