package com.alivc.live.pusher;

import android.util.Log;

/** Stand-in for the live push SDK's log helper. */
public class LogUtil {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
