/*
 * Reacts to the system broadcast sent when system dialogs close, reads its "reason" extra, and
 * turns a Home-key press or a recent-apps press into one callback on an optional listener. Until
 * setListener is called, every event is only logged.
 */
package com.oblerio.yixin.chat.rtav;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.oblerio.yixin.common.utils.Logger;

public class HomeWatcherReceiver extends BroadcastReceiver {

    HomePressListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.logDebug("HomeWatcherReceiver", "onReceive: action: " + action);
        // Other actions are ignored; only this broadcast carries the reason checked below.
        if(action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            // android.intent.action.CLOSE_SYSTEM_DIALOGS
            String reason = intent.getStringExtra("reason");
            Logger.logDebug("HomeWatcherReceiver", "reason: " + reason);

            if("homekey".equals(reason)) {
                // 短按Home键
                Logger.logDebug("HomeWatcherReceiver", "homekey");
                if(null != listener) {
                    // false marks a short press, so the listener can tell it apart from the
                    // recent-apps case below, which passes true.
                    listener.onHomeKeyEvent(false);
                }
            }
            else if("recentapps".equals(reason)) {
                Logger.logDebug("HomeWatcherReceiver", "long press home key or activity switch");
                if(null != listener) {
                    listener.onHomeKeyEvent(true);
                }
                // 长按Home键或者activity切换键
            } else if("lock".equals(reason)) {
                Logger.logDebug("HomeWatcherReceiver", "lock");
                // 锁屏
            } else if("assist".equals(reason)){
                Logger.logDebug("HomeWatcherReceiver", "assist");
            }
        }
    }

    public void setListener(HomePressListener listener) {
        this.listener = listener;
    }

    public interface HomePressListener {
        void onHomeKeyEvent(boolean isLongPress);
    }
}
