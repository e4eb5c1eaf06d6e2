/*
 * Listens for media-mounted, user-present and power connect/disconnect broadcasts, and calls
 * PushManager2.init with the receiving context only while the static started flag on YBootReceiver
 * is still false.
 */
package com.oblerio.yixin.core.mqtt.mqttv3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.core.PushManager2;

/**
 * 消息守护<BR>
 * 1、接受USER PRESENT等广播，判断服务状态，恢复服务<BR>
 */
public class YDaemonReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		Logger.logDebug(YDaemonReceiver.class.getSimpleName(), "action = " + action);

		// The constants come first in equals, so a null action matches nothing instead of
		// throwing.
		if (Intent.ACTION_MEDIA_MOUNTED.equals(action) || Intent.ACTION_USER_PRESENT.equals(action)
				|| Intent.ACTION_POWER_CONNECTED.equals(action)
				|| Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
			if (!YBootReceiver.started) {
				Logger.logDebug(YDaemonReceiver.class.getSimpleName(), "YDaemonReceiver excute");
				PushManager2.init(context);
			}
		}
	}
}
