package com.alivc.live.pusher;

/** Stand-in for the live push SDK's background music callbacks. */
public interface AlivcLivePushBGMListener {
    void onStarted();
    void onStoped();
    void onPaused();
    void onResumed();
    void onProgress(long progress, long duration);
    void onCompleted();
    void onDownloadTimeout();
    void onOpenFailed();
}
