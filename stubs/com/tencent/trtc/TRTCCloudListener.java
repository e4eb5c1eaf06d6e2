/*
 * Every callback is empty by default, as in the SDK's abstract listener. The cloud here calls only
 * onEnterRoom, onExitRoom, onRemoteUserEnterRoom, onRemoteUserLeaveRoom, the three
 * stream-available callbacks and the screen-capture callbacks. No other callback ever fires.
 */
package com.tencent.trtc;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Stand-in for Tencent's room event listener: every callback that the app overrides, empty by
 * default.
 */
public abstract class TRTCCloudListener {

    public void onError(int errCode, String errMsg, Bundle extraInfo) {
    }

    public void onEnterRoom(long result) {
    }

    public void onExitRoom(int reason) {
    }

    public void onRemoteUserEnterRoom(String userId) {
    }

    public void onRemoteUserLeaveRoom(String userId, int reason) {
    }

    public void onUserEnter(String userId) {
    }

    public void onUserExit(String userId, int reason) {
    }

    public void onUserVideoAvailable(String userId, boolean available) {
    }

    public void onUserSubStreamAvailable(String userId, boolean available) {
    }

    public void onUserAudioAvailable(String userId, boolean available) {
    }

    public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
    }

    public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
    }

    public void onConnectOtherRoom(String userId, int errCode, String errMsg) {
    }

    public void onDisConnectOtherRoom(int errCode, String errMsg) {
    }

    public void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) {
    }

    public void onAudioEffectFinished(int effectId, int code) {
    }

    public void onStatistics(TRTCStatistics statistics) {
    }

    public void onRecvCustomCmdMsg(String userId, int cmdID, int seq, byte[] message) {
    }

    public void onRecvSEIMsg(String userId, byte[] data) {
    }

    public void onScreenCaptureStarted() {
    }

    public void onScreenCaptureStopped(int reason) {
    }
}
