package com.alivc.player;

import android.util.Log;

/** Stand-in for the player SDK's log helper. */
public class VcPlayerLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
