package com.aliyun.vodplayer.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

/**
 * Stand-in for the player SDK's player: decodes nothing. It keeps the play state and position
 * and reports each step to the listeners, so the app's players run.
 */
public class AliyunVodPlayer implements IAliyunVodPlayer {
    private PlayerState state = PlayerState.Idle;
    private AliyunLocalSource source;
    private VideoRotate rotate = VideoRotate.ROTATE_0;
    private boolean autoPlay;
    private boolean circlePlay;
    private int position;
    private OnPreparedListener preparedListener;
    private OnErrorListener errorListener;
    private OnInfoListener infoListener;
    /**
     * Stored but never called, because playback here never reaches an end. For the same reason
     * circlePlay has no effect.
     */
    private OnCompletionListener completionListener;
    private OnFirstFrameStartListener firstFrameStartListener;
    private OnChangeQualityListener changeQualityListener;

    public AliyunVodPlayer(Context context) {
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        errorListener = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        infoListener = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        completionListener = l;
    }

    public void setOnFirstFrameStartListener(OnFirstFrameStartListener l) {
        firstFrameStartListener = l;
    }

    public void setOnChangeQualityListener(OnChangeQualityListener l) {
        changeQualityListener = l;
    }

    public void setDisplay(SurfaceHolder holder) {
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setCirclePlay(boolean circlePlay) {
        this.circlePlay = circlePlay;
    }

    public void setPlayingCache(boolean enable, String dir, int maxDuration, long maxSizeMB) {
    }

    public void disableNativeLog() {
    }

    public void prepareAsync(AliyunLocalSource source) {
        if (source == null || source.getSource() == null || source.getSource().isEmpty()) {
            state = PlayerState.Error;
            if (errorListener != null) {
                errorListener.onError(-1, 0, "source is empty");
            }
            return;
        }
        this.source = source;
        position = 0;
        state = PlayerState.Prepared;
        // prepared later on the main thread, as a player that loads its source is
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (state != PlayerState.Prepared) {
                    return;
                }
                if (autoPlay) {
                    start();
                }
                if (preparedListener != null) {
                    preparedListener.onPrepared();
                }
            }
        });
    }

    public void start() {
        if (source == null) {
            return;
        }
        boolean first = state == PlayerState.Prepared;
        state = PlayerState.Started;
        if (first && firstFrameStartListener != null) {
            firstFrameStartListener.onFirstFrameStart();
        }
    }

    public void pause() {
        if (state == PlayerState.Started) {
            state = PlayerState.Paused;
        }
    }

    public void resume() {
        if (state == PlayerState.Paused) {
            state = PlayerState.Started;
        }
    }

    public void replay() {
        stop();
        prepareAsync(source);
    }

    public void stop() {
        if (state != PlayerState.Idle && state != PlayerState.Released) {
            state = PlayerState.Stopped;
        }
    }

    public void release() {
        state = PlayerState.Released;
        source = null;
    }

    /**
     * Only stores the value after clamping it at 0. Position never advances during play, unlike
     * the real player, whose position follows playback.
     */
    public void seekTo(int ms) {
        position = Math.max(0, ms);
    }

    public int getCurrentPosition() {
        return position;
    }

    public boolean isPlaying() {
        return state == PlayerState.Started;
    }

    public PlayerState getPlayerState() {
        return state;
    }

    public void setRenderRotate(VideoRotate rotate) {
        this.rotate = rotate;
    }
}
