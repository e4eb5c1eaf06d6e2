package com.alivc.live.pusher;

import android.content.Context;
import android.view.SurfaceView;

import com.alivc.component.custom.AlivcLivePushCustomDetect;
import com.alivc.component.custom.AlivcLivePushCustomFilter;

/**
 * Stand-in for the live push SDK's pusher: no camera, encoder or RTMP stream. It keeps the push
 * state and reports each step to the listeners, so the app's live screens run.
 */
public class AlivcLivePusher {
    private AlivcLivePushConfig config;
    private AlivcLivePushInfoListener infoListener;
    private boolean previewing;
    private boolean pushing;
    private boolean muted;
    private int zoom;
    private String pushUrl;

    public void init(Context context, AlivcLivePushConfig config) {
        if (context == null || config == null) {
            throw new IllegalArgumentException("context and config are required");
        }
        this.config = config;
    }

    private void checkInit() {
        if (config == null) {
            throw new IllegalStateException("not initialized");
        }
    }

    public void setLivePushInfoListener(AlivcLivePushInfoListener listener) {
        this.infoListener = listener;
    }

    /**
     * Drops the listener, so no error callback ever fires. The real pusher reports system and SDK
     * errors to it.
     */
    public void setLivePushErrorListener(AlivcLivePushErrorListener listener) {
    }

    public void setLivePushNetworkListener(AlivcLivePushNetworkListener listener) {
    }

    public void setLivePushBGMListener(AlivcLivePushBGMListener listener) {
    }

    public void setCustomDetect(AlivcLivePushCustomDetect detect) {
    }

    public void setCustomFilter(AlivcLivePushCustomFilter filter) {
    }

    public void setLogLevel(AlivcLivePushLogLevel level) {
    }

    public boolean isPushing() {
        return pushing;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public void startPreview(SurfaceView surfaceView) {
        checkInit();
        previewing = true;
        if (infoListener != null) {
            infoListener.onPreviewStarted(this);
        }
    }

    public void startPreviewAysnc(SurfaceView surfaceView) {
        startPreview(surfaceView);
    }

    public void inputStreamVideoData(byte[] data, int width, int height, int stride, int size, long pts, int rotation) {
    }

    public void startPush(String url) {
        checkInit();
        if (url == null || url.isEmpty()) {
            throw new IllegalArgumentException("url is empty");
        }
        pushUrl = url;
        pushing = true;
        if (infoListener != null) {
            // Fires right after onPushStarted, although no frame is ever sent here.
            infoListener.onPushStarted(this);
            infoListener.onFirstAVFramePushed(this);
        }
    }

    public void startPushAysnc(String url) {
        startPush(url);
    }

    public void reconnectPushAsync(String url) {
        checkInit();
        if (url != null) {
            pushUrl = url;
        }
        if (infoListener != null) {
            infoListener.onPushRestarted(this);
        }
    }

    public void pause() {
        checkInit();
        if (infoListener != null) {
            infoListener.onPushPauesed(this);
        }
    }

    public void resume() {
        checkInit();
        if (infoListener != null) {
            infoListener.onPushResumed(this);
        }
    }

    public void resumeAsync() {
        resume();
    }

    public void setMute(boolean mute) {
        this.muted = mute;
    }

    public void stopPush() {
        checkInit();
        pushing = false;
        if (infoListener != null) {
            infoListener.onPushStoped(this);
        }
    }

    public void destroy() {
        if (previewing && infoListener != null) {
            infoListener.onPreviewStoped(this);
        }
        previewing = false;
        pushing = false;
        config = null;
    }

    /**
     * Fixed at 3 here. The real pusher takes the maximum zoom from the camera.
     */
    public int getMaxZoom() {
        return 3;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    public void switchCamera() {
        checkInit();
    }
}
