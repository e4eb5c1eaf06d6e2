/*
 * Stores game settings in the "yixin_game" preferences file. getInstance hands out one shared
 * instance, created with the context from the first call. The only setting is the sound flag under
 * "game_sound", which reads as true until it is first written.
 */
package com.oblerio.yixin.game;

import android.content.Context;

import com.oblerio.yixin.common.pref.PlainPreferences;

public class GamePreference extends PlainPreferences {
    private static GamePreference mInstance ;
    private static final String YIXIN_GAME = "yixin_game";

    public GamePreference(Context context) {
        super(context);
    }

    public static GamePreference getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new GamePreference(context);
        }
        return mInstance;
    }
    
    public void setMusicEnable(boolean isEnable) {
        putBoolean("game_sound", isEnable);
    }

    public boolean isMusicEnable() {
        return getBoolean("game_sound", true);
    }

    @Override
    protected String getSharedPreferencesName() {
        return YIXIN_GAME;
    }
}
