/*
 * Plays game sound effects and a single background track through one lazily created shared
 * instance. initSoundPool must be called before loadSound, loadSoundFromAsset or play, since they
 * use the SoundPool without checking it for null. Effects are loaded once under a name and later
 * played by that name. Background music uses one MediaPlayer whose data source is set on the first
 * playBackground call. releaseSound frees both players, after which initSoundPool has to run
 * again, and any playback is skipped while the game preference has music turned off.
 */
package com.oblerio.yixin.game;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.core.YixinApplication;

import java.util.HashMap;
import java.util.Map;

public class GameSoundManager {

    private static GameSoundManager instance;

    private SoundPool mSoundPool;

    /**
     * Effect name mapped to its source and SoundPool sample id; only the sample id is read when
     * playing or unloading.
     */
    private Map<String, Pair<String, Integer>> mSoundIdMap = new HashMap<String, Pair<String, Integer>>();

    /**
     * Set once the player has been given a data source; while it is non-null, playBackground only
     * resumes the player.
     */
    private Uri mBackgroundUri;

    MediaPlayer mSoundPlayer = null;

    public static GameSoundManager getInstance() {
        if (instance == null) {
            instance = new GameSoundManager();
        }
        return instance;
    }

    public void initSoundPool() {

        if (mSoundPool == null) {
            // 建立SoundPool 对象，最多5个音频流，音频品质为默认0
            mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);

            // A new pool starts with an empty map, which drops sample ids that belonged to a
            // released pool.
            mSoundIdMap.clear();

            // SoundPool对象成功建立
            mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                }
            });
        }

        if (mSoundPlayer == null) {
            mSoundPlayer = new MediaPlayer();
        }
    }


    public void loadSound(String name, String path) {
        Logger.logDebug("GameSoundManger", "name = " + name + ", path = " + path);
        // A name already in the map is not loaded again, so the first path registered under a name
        // wins.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(path) && !mSoundIdMap.containsKey(name)) {
            int soundId = mSoundPool.load(path, 1);
            Logger.logDebug("GameSoundManger", "soundId = " + soundId);

            // SoundPool.load returns 0 when the sample can't be loaded; such names are not
            // recorded, so play ignores them.
            if (soundId != 0) {
                Pair<String, Integer> pair = new Pair<String, Integer>(path, soundId);
                mSoundIdMap.put(name, pair);
            }
        }
    }

    public void loadSoundFromAsset(String name, int resId) {
        int soundId = mSoundPool.load(YixinApplication.instance, resId, 1);
        Logger.logDebug("GameSoundManger", "soundId = " + soundId);

        if (soundId != 0) {
            // Unlike loadSound, this overwrites an existing name; the first value holds the
            // resource id, while only the second, the sample id, is read elsewhere.
            Pair pair = new Pair<Integer, Integer>(resId, soundId);
            mSoundIdMap.put(name, pair);
        }
    }

    public void releaseSound() {
        if (mSoundPool != null) {
            // Each sample is unloaded before the pool itself is released.
            for (Pair<String, Integer> p : mSoundIdMap.values()) {
                mSoundPool.unload(p.second);
            }
            mSoundPool.release();
            mSoundPool = null;
        }

        realeaseBackground();
    }

    public void play(String name) {

        if (TextUtils.isEmpty(name)) {
            return;
        }

        if(!GamePreference.getInstance(YixinApplication.instance).isMusicEnable()){
            return;
        }

        if (mSoundIdMap.containsKey(name)) {
            Pair<String, Integer> pair = mSoundIdMap.get(name);
            // Plays at full left and right volume, priority 1, no repeat (loop 0) and normal rate
            // (1.0).
            int streamID = mSoundPool.play(pair.second, 1, 1, 1, 0, 1);
            Logger.logDebug("GameSoundManger", "oldId = " + pair.second + ", newId = " + streamID);
        }

    }


    public void playBackground(Uri uri, boolean loop) {

        if (uri == null) {
            return;
        }
        
        if (!GamePreference.getInstance(YixinApplication.instance).isMusicEnable()) {
            return;
        }

        try {
            // The uri argument is used only on the first call; later calls resume the already
            // prepared track whatever uri is passed, until realeaseBackground clears
            // mBackgroundUri.
            if (mBackgroundUri != null) {
                if (!mSoundPlayer.isPlaying()) {
                    mSoundPlayer.start();
                }
            } else {
                mSoundPlayer.setDataSource(YixinApplication.instance, uri);
                // prepare runs synchronously; any exception is printed and mBackgroundUri stays
                // unset.
                mSoundPlayer.prepare();
                mSoundPlayer.setLooping(loop);
                mSoundPlayer.start();
                mBackgroundUri = uri;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopBackground() {
        try {
            if (mBackgroundUri != null) {
                if (mSoundPlayer.isPlaying()) {
                    // Pausing instead of stopping lets playBackground resume the same track
                    // without preparing it again.
                    mSoundPlayer.pause();
                }
            }
        } catch (Exception e) {
        }
    }

    public void realeaseBackground() {
        if (mSoundPlayer != null) {
            mSoundPlayer.stop();
            mSoundPlayer.release();
            mSoundPlayer = null;
            // With mBackgroundUri cleared, the next playBackground sets a data source on the
            // player that the next initSoundPool creates.
            mBackgroundUri = null;
        }
    }
}
