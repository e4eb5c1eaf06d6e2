/*
 * Wraps one MediaPlayer per prompt sound, built from a raw resource. create and playResource only
 * build the wrapper; start plays it. A single static slot holds the player registered through
 * setMediaPlayer. start stops that player first when it is a different player and is still
 * playing.
 */
package com.oblerio.yixin.core.date;

import android.media.MediaPlayer;

import com.oblerio.yixin.core.YixinApplication;

/**
 * 播放提示音；setMediaPlayer 记下正在播放的语音，提示音播放前先停掉它
 */
public class SoundPlayer {

    /**
     * Static and shared by every instance, so only one player is registered at a time and each
     * setMediaPlayer call replaces the previous one.
     */
    private static MediaPlayer currentPlayer;

    private final MediaPlayer player;

    private SoundPlayer(MediaPlayer player) {
        this.player = player;
    }

    public static void setMediaPlayer(MediaPlayer player) {
        currentPlayer = player;
    }

    /**
     * @param releaseOnCompletion 播放完后释放播放器
     */
    public static SoundPlayer create(int rawResId, boolean releaseOnCompletion) {
        // MediaPlayer.create returns null when the resource can't be prepared; the wrapper then
        // holds null and start returns without playing.
        MediaPlayer player = MediaPlayer.create(YixinApplication.instance, rawResId);
        if (player != null && releaseOnCompletion) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
        }
        return new SoundPlayer(player);
    }

    public static SoundPlayer playResource(int rawResId, boolean releaseOnCompletion) {
        // Same as create; despite the name, nothing is played until start is called.
        return create(rawResId, releaseOnCompletion);
    }

    public void start() {
        if (player == null) {
            return;
        }
        try {
            // The wrapper's own player is skipped, so starting a prompt never stops itself.
            if (currentPlayer != null && currentPlayer != player && currentPlayer.isPlaying()) {
                currentPlayer.stop();
            }
        } catch (IllegalStateException ignored) {
            // 已释放的播放器
        }
        player.start();
    }
}
