/*
 * Implements LivePushCallback by playing the broadcast's stream in an Aliyun VOD player as a
 * preview. onStartPreview creates the player and registers its listeners, and every other callback
 * uses that player, so it must be called first. onPlayUrlChanged prepares the URL asynchronously,
 * and the prepared listener then starts playback through startPlayback. onStopPreview stops and
 * releases the player, so a new onStartPreview is needed before the preview is used again.
 * rotateVideo steps the render rotation a quarter turn on each call and tracks the current angle
 * in a field.
 */
package com.oblerio.yixin.live;

import android.view.SurfaceView;

import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.AliyunVodPlayer;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.core.YixinApplication;

/**
 * 直播预览播放器
 */
public class LivePlayController implements LivePushCallback {

    /**
     * Created in onStartPreview; it is null before that, so any other callback called earlier
     * throws.
     */
    private AliyunVodPlayer player;

    /**
     * Mirrors the rotation last set on the player, because rotateVideo picks the next angle from
     * this field.
     */
    private IAliyunVodPlayer.VideoRotate rotation = IAliyunVodPlayer.VideoRotate.ROTATE_0;

    @Override
    public void onStartPreview() {
        // A new player is created on each call, so setPreviewView and onPlayUrlChanged have to
        // follow to give it a surface and a source.
        player = new AliyunVodPlayer(YixinApplication.instance);
        disableLog();
        player.setOnPreparedListener(new IAliyunVodPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                // Playback starts only from this callback, after prepareAsync in onPlayUrlChanged
                // has finished.
                startPlayback();
            }
        });

        player.setOnErrorListener(new IAliyunVodPlayer.OnErrorListener() {
            @Override
            public void onError(int i, int i1, String s) {
                Logger.logDebug("LivePlayController", "i = " + s);
            }
        });

        //播放信息的监听
        player.setOnInfoListener(new IAliyunVodPlayer.OnInfoListener() {
            @Override
            public void onInfo(int i, int i1) {
                Logger.logDebug("LivePlayController", "i1 = " + i1);
            }
        });

        //设置播放完成监听
        player.setOnCompletionListener(new IAliyunVodPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                Logger.logDebug("LivePlayController", "onCompletion = ");
            }
        });

        //设置切换清晰度监听
        player.setOnChangeQualityListener(new IAliyunVodPlayer.OnChangeQualityListener() {
            @Override
            public void onChangeQualitySuccess(String s) {
                Logger.logDebug("LivePlayController", "onChangeQualitySuccess, s = " + s);
            }

            @Override
            public void onChangeQualityFail(int i, String s) {
                Logger.logDebug("LivePlayController", "onChangeQualityFail, code = " + i);
            }
        });

    }

    @Override
    public void onStopPreview() {
        // Stop comes before release; after release the player can't be used until onStartPreview
        // creates another.
        player.stop();
        player.release();
    }

    @Override
    public void onBeginLive() {
        // Stops playback but keeps the player, so onStopPreview is still needed to release it.
        player.stop();
    }

    @Override
    public void onEndLive() {

    }

    @Override
    public void onPlayUrlChanged(String playUrl) {
        Logger.logDebug("LivePlayController", "live play url = " + playUrl);
        // Wraps the stream URL in a local source with an empty title; prepareAsync returns at once
        // and playback begins in onPrepared.
        AliyunLocalSource.AliyunLocalSourceBuilder asb = new AliyunLocalSource.AliyunLocalSourceBuilder();
        asb.setSource(playUrl);
        asb.setTitle("");
        AliyunLocalSource source = asb.build();
        player.prepareAsync(source);
    }

    @Override
    public void setPreviewView(SurfaceView preview) {
        // The preview surface's holder becomes the player's display, so a player must already
        // exist.
        player.setDisplay(preview.getHolder());
    }

    @Override
    public void onSwitchCamera() {
        // Switching the camera replays the stream through replay().
        player.replay();
    }


    // 准备完成后开始播放
    private void startPlayback() {
        // Starts only when the player is Paused, Prepared or already playing; in any other state
        // the call does nothing.
        IAliyunVodPlayer.PlayerState playerState = player.getPlayerState();
        if (playerState == IAliyunVodPlayer.PlayerState.Paused
                || playerState == IAliyunVodPlayer.PlayerState.Prepared
                || player.isPlaying()) {
            player.start();
        }
    }

    /**
     * Cycles 0, 90, 180, 270 and back to 0 degrees, so three calls from 0 leave the video at 270
     * and a fourth returns it to 0.
     */
    public void rotateVideo() {
        if (rotation == IAliyunVodPlayer.VideoRotate.ROTATE_0) {
            player.setRenderRotate(IAliyunVodPlayer.VideoRotate.ROTATE_90);
            rotation = IAliyunVodPlayer.VideoRotate.ROTATE_90;
        } else if (rotation == IAliyunVodPlayer.VideoRotate.ROTATE_90) {
            player.setRenderRotate(IAliyunVodPlayer.VideoRotate.ROTATE_180);
            rotation = IAliyunVodPlayer.VideoRotate.ROTATE_180;
        } else if (rotation == IAliyunVodPlayer.VideoRotate.ROTATE_180) {
            player.setRenderRotate(IAliyunVodPlayer.VideoRotate.ROTATE_270);
            rotation = IAliyunVodPlayer.VideoRotate.ROTATE_270;
        } else if (rotation == IAliyunVodPlayer.VideoRotate.ROTATE_270) {
            player.setRenderRotate(IAliyunVodPlayer.VideoRotate.ROTATE_0);
            rotation = IAliyunVodPlayer.VideoRotate.ROTATE_0;
        }
    }

    private void disableLog() {
        // Called right after the player is created in onStartPreview, so native logging is off for
        // each new player.
        player.disableNativeLog();
    }
}
