/*
 * Callbacks a live push screen uses to report preview, camera, play URL and live start and end
 * events.
 */
package com.oblerio.yixin.live;

import android.view.SurfaceView;

public interface LivePushCallback {
    void onStartPreview();

    void onPlayUrlChanged(String url);

    void setPreviewView(SurfaceView previewView);

    void onStopPreview();

    void onSwitchCamera();

    void onBeginLive();

    void onEndLive();
}
