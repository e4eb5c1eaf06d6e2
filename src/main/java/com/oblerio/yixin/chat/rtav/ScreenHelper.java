/*
 * Two static helpers for incoming calls: a coarse timestamp used as a room id, and a call that
 * turns the screen on over the lock screen.
 */
package com.oblerio.yixin.chat.rtav;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

import com.oblerio.yixin.core.date.DateUtils;

public class ScreenHelper {

    /**
     * 获取当前流逝的时间
     */
    public static int getElapsedTicks() {
        // Counts tenths of a second since a fixed reference day, narrowed to int.
        return (int) ((System.currentTimeMillis() - DateUtils.parseDayMillis("2020-01-01")) / 100);
    }


    /**
     * 点亮屏幕
     */
    public static void wakeUpScreen(Context context) {
        try {
            KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unLock");
            // Disables the keyguard so the call screen shows without the user unlocking.
            kl.disableKeyguard();

            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            final PowerManager.WakeLock mWakelock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP, "yuge:rtav_bright");

            // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired; releasing it
            // straight away wakes the screen without holding it on.
            mWakelock.acquire();
            mWakelock.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
