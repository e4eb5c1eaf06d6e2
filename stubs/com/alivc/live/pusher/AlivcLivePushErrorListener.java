package com.alivc.live.pusher;

/** Stand-in for the live push SDK's error callbacks. */
public interface AlivcLivePushErrorListener {
    void onSystemError(AlivcLivePusher pusher, AlivcLivePushError error);
    void onSDKError(AlivcLivePusher pusher, AlivcLivePushError error);
}
