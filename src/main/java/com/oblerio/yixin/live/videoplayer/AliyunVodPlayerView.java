/*
 * Wraps an AliyunVodPlayer in a layout that stacks a full-size SurfaceView under a full-size
 * TipsView overlay. init attaches the surface to the player and routes player events to the
 * overlay: preparing shows the loading tip, prepared hides all tips, an error shows the error tip,
 * and completion shows the replay tip. Overlay buttons call back into the player. A tap on the
 * view toggles pause and resume, then reports the player state. Outer prepared and completion
 * listeners are kept here and called after the overlay update, because the player's own listener
 * slots hold the internal handlers.
 */
package com.oblerio.yixin.live.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.AliyunVodPlayer;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.oblerio.yixin.live.videoplayer.tipsview.TipsView;

/**
 * 视频播放控件：播放画面、提示层，点击画面暂停或继续播放
 */
public class AliyunVodPlayerView extends RelativeLayout {

    /**
     * 画面旋转角度，rotateVideo每次顺时针转90度
     */
    public IAliyunVodPlayer.VideoRotate videoRotate = IAliyunVodPlayer.VideoRotate.ROTATE_0;

    private AliyunVodPlayer player;
    private TipsView tipsView;
    /**
     * Last source passed to setLocalSource; kept so the error retry can prepare it again and
     * getVideoUrl can read it.
     */
    private AliyunLocalSource localSource;
    /**
     * Starts as Small; only rotateScreen flips it.
     */
    private AliyunScreenMode screenMode = AliyunScreenMode.Small;
    private PlayStateCallback playStateCallback;
    /**
     * Called from the view's own prepared handler after the tips are hidden; setting it never
     * replaces that handler on the player.
     */
    private IAliyunVodPlayer.OnPreparedListener preparedListener;
    private IAliyunVodPlayer.OnCompletionListener completionListener;

    public AliyunVodPlayerView(Context context) {
        super(context);
        // Both constructors share init, so code-built and XML-inflated views get the same children
        // and wiring.
        init(context);
    }

    public AliyunVodPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        SurfaceView surfaceView = new SurfaceView(context);
        // Added first so it sits under the tips overlay, which is added next and drawn on top of
        // it.
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tipsView = new TipsView(context);
        addView(tipsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        player = new AliyunVodPlayer(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Runs each time the surface is created, so a surface rebuilt after being
                // destroyed is attached to the player again.
                player.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        player.setOnPreparedListener(new IAliyunVodPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                tipsView.hideAll();
                if (preparedListener != null) {
                    preparedListener.onPrepared();
                }
            }
        });
        player.setOnErrorListener(new IAliyunVodPlayer.OnErrorListener() {
            @Override
            public void onError(int what, int extra, String msg) {
                tipsView.showError(what, extra, msg);
            }
        });
        player.setOnCompletionListener(new IAliyunVodPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                tipsView.showReplayView();
                if (completionListener != null) {
                    completionListener.onCompletion();
                }
            }
        });
        tipsView.setOnTipClickListener(new TipsView.OnTipClickListener() {
            @Override
            public void onNetChangeClick() {
                tipsView.hideNetChangeView();
                // Continue on the mobile network hides the prompt and starts playback; the
                // settings choice below only hides it.
                start();
            }

            @Override
            public void onNetChangeSettingsClick() {
                tipsView.hideNetChangeView();
            }

            @Override
            public void onErrorRetryClick() {
                tipsView.hideErrorView();
                // Retry re-runs setLocalSource with the stored source, which shows the loading tip
                // again and prepares from scratch.
                setLocalSource(localSource);
            }

            @Override
            public void onReplayClick() {
                tipsView.hideReplayView();
                player.replay();
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decides from the player's state at tap time: playing pauses, any other state
                // calls resume.
                if (player.isPlaying()) {
                    pause();
                } else {
                    resume();
                }
                if (playStateCallback != null) {
                    // Reported after the toggle, so the callback sees the state the tap produced.
                    playStateCallback.onPlayStateChanged(player.getPlayerState());
                }
            }
        });
    }

    public void setLocalSource(AliyunLocalSource source) {
        this.localSource = source;
        // The loading tip goes up before prepareAsync; the prepared handler later hides all tips,
        // and the error handler shows the error tip instead.
        tipsView.showLoadingView();
        player.prepareAsync(source);
    }

    /**
     * 当前播放地址，未设置时为null
     */
    public String getVideoUrl() {
        return localSource == null ? null : localSource.getSource();
    }

    public void setAutoPlay(boolean autoPlay) {
        player.setAutoPlay(autoPlay);
    }

    public void setCirclePlay(boolean circlePlay) {
        player.setCirclePlay(circlePlay);
    }

    public void setPlayingCache(boolean enable, String saveDir, int maxDuration, long maxSize) {
        player.setPlayingCache(enable, saveDir, maxDuration, maxSize);
    }

    public void setOnPreparedListener(IAliyunVodPlayer.OnPreparedListener l) {
        this.preparedListener = l;
    }

    public void setOnCompletionListener(IAliyunVodPlayer.OnCompletionListener l) {
        this.completionListener = l;
    }

    public void setOnFirstFrameStartListener(IAliyunVodPlayer.OnFirstFrameStartListener l) {
        // Passed straight to the player, since this view sets no first-frame handler of its own.
        player.setOnFirstFrameStartListener(l);
    }

    public void setOnPlayStateBtnClickListener(PlayStateCallback callback) {
        this.playStateCallback = callback;
    }

    public void start() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public void resume() {
        player.resume();
    }

    public void stop() {
        player.stop();
    }

    public void destroy() {
        // Stops playback before releasing the player.
        player.stop();
        player.release();
    }

    public void seekTo(int position) {
        player.seekTo(position);
    }

    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    /**
     * 画面顺时针旋转90度
     */
    public void rotateVideo() {
        IAliyunVodPlayer.VideoRotate[] values = IAliyunVodPlayer.VideoRotate.values();
        // Moves to the next constant in declaration order; the modulo wraps the last one back to
        // the first, e.g. with n constants ordinal n-1 becomes (n-1+1)%n = 0.
        videoRotate = values[(videoRotate.ordinal() + 1) % values.length];
        player.setRenderRotate(videoRotate);
    }

    /**
     * 小屏与全屏(横屏)切换
     */
    public void rotateScreen() {
        // The mode toggles even when the context is not an Activity; in that case only the field
        // changes and no orientation is requested.
        screenMode = screenMode == AliyunScreenMode.Small ? AliyunScreenMode.Full : AliyunScreenMode.Small;
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).setRequestedOrientation(screenMode == AliyunScreenMode.Full
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public interface PlayStateCallback {
        void onPlayStateChanged(IAliyunVodPlayer.PlayerState playerState);
    }
}
