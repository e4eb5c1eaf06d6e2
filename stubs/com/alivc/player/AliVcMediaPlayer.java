package com.alivc.player;

import android.content.Context;

/** Stand-in for the player SDK's global set-up: there is no native player to load. */
public class AliVcMediaPlayer {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context;
    }
}
