package com.tencent.teduboard.log;

import android.util.Log;

/**
 * Stand-in for the whiteboard SDK's logger: writes to the Android log.
 */
public class Logger {

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
