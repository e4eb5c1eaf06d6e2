package com.alivc.live.pusher;

import android.content.Intent;

/**
 * Stand-in for the live push SDK's settings: holds what the app sets.
 */
public class AlivcLivePushConfig {
    private int connectRetryInterval;
    private int connectRetryCount;
    private int previewOrientation = AlivcPreviewOrientationEnum.ORIENTATION_PORTRAIT.getOrientation();
    private boolean externMainStream;
    private String networkPoorPushImage;
    private String pausePushImage;

    /**
     * Ignores the Intent here. The real config keeps it for pushing a screen capture.
     */
    public static void setMediaProjectionPermissionResultData(Intent data) {
    }

    public void setConnectRetryInterval(int ms) {
        this.connectRetryInterval = ms;
    }

    public void setConnectRetryCount(int count) {
        this.connectRetryCount = count;
    }

    public int getPreviewOrientation() {
        return previewOrientation;
    }

    public boolean isExternMainStream() {
        return externMainStream;
    }

    public void setNetworkPoorPushImage(String path) {
        this.networkPoorPushImage = path;
    }

    public void setPausePushImage(String path) {
        this.pausePushImage = path;
    }
}
