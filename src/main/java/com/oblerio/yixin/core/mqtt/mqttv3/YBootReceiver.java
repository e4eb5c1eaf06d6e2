/*
 * Starts push after the device boots: on the boot-completed action it logs, sets the static
 * started flag and calls PushManager2.init with the received context; any other action is ignored.
 */
package com.oblerio.yixin.core.mqtt.mqttv3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.core.PushManager2;

/**
 * 开机后启动推送
 */
public class YBootReceiver extends BroadcastReceiver {

    /** 开机后已启动过推送 */
    public static boolean started;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Logger.logDebug(YBootReceiver.class.getSimpleName(), "boot completed");
            started = true;
            PushManager2.init(context);
        }
    }
}
