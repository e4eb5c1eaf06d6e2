/*
 * Wraps a caller-supplied TRTCCloud together with the call's room parameters and scene, so callers
 * enter and leave the room and control local capture through one object. The camera facing is held
 * in its own flag, which initConfig sets, switchCamera toggles and startLocalPreview reads.
 * Changes to local video are also reported to an optional TrtcEventListener.
 */
package com.oblerio.yixin.chat.rtav.trtc;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

/**
 * 音视频通话的本地控制：进出房间、本地音视频的采集与发送、听筒/扬声器、摄像头切换。
 * 房间事件经 RtcCloudEventRelay 转给 RtcEventListener。
 */
public class TRTCCallManager {

    private TRTCCloud trtcCloud;
    private TRTCCloudDef.TRTCParams trtcParams;
    private int appScene;
    private int streamType = TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG;
    private boolean frontCamera = true;
    private TXCloudVideoView localPreviewView;
    private TrtcEventListener trtcEventListener;

    public TRTCCallManager(Context context, TRTCCloud trtcCloud, TRTCCloudDef.TRTCParams trtcParams, int appScene) {
        this.trtcCloud = trtcCloud;
        this.trtcParams = trtcParams;
        this.appScene = appScene;
    }

    public void setTrtcEventListener(TrtcEventListener listener) {
        this.trtcEventListener = listener;
    }

    public void setRtcEventListener(RtcEventListener listener) {
        // Each call installs a new relay, replacing whatever listener the SDK held before.
        trtcCloud.setListener(new RtcCloudEventRelay(listener));
    }

    /**
     * @param backCamera            是否使用后置摄像头
     * @param audioVolumeEvaluation 是否上报通话音量
     * @param handFree              是否扬声器播放
     */
    public void initConfig(boolean backCamera, boolean audioVolumeEvaluation, boolean handFree) {
        // Only the flag changes here. The camera opens with this facing at the next
        // startLocalPreview.
        this.frontCamera = !backCamera;
        // 300 is the reporting interval in milliseconds, and 0 turns volume reporting off.
        trtcCloud.enableAudioVolumeEvaluation(audioVolumeEvaluation ? 300 : 0);
        enableHandFree(handFree);
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public void enterRoom() {
        trtcCloud.enterRoom(trtcParams, appScene);
    }

    public void exitRoom() {
        trtcCloud.exitRoom();
    }

    public void setLocalPreviewView(TXCloudVideoView view) {
        this.localPreviewView = view;
    }

    public void startLocalPreview() {
        // setLocalPreviewView must be called first, because the stored view is passed here as the
        // render target.
        trtcCloud.startLocalPreview(frontCamera, localPreviewView);
    }

    public void stopLocalPreview() {
        trtcCloud.stopLocalPreview();
    }

    /**
     * 关闭摄像头，只保留语音。
     */
    public void stopLocalVideo() {
        // Stops the camera and also mutes the video stream, which tells the listener to hide the
        // local picture.
        trtcCloud.stopLocalPreview();
        muteLocalVideo(true);
    }

    public void muteLocalVideo(boolean mute) {
        trtcCloud.muteLocalVideo(mute);
        // The listener is optional. Without one, only the SDK state changes.
        if (trtcEventListener != null) {
            trtcEventListener.setLocalVideoVisible(!mute);
        }
    }

    public void startLocalAudio() {
        trtcCloud.startLocalAudio();
    }

    public void stopLocalAudio() {
        trtcCloud.stopLocalAudio();
    }

    public void muteLocalAudio(boolean mute) {
        trtcCloud.muteLocalAudio(mute);
    }

    public void enableHandFree(boolean handFree) {
        // true routes audio to the speaker and false to the earpiece.
        trtcCloud.setAudioRoute(handFree ? TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER : TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE);
    }

    public void switchCamera() {
        // The flag toggles together with the SDK switch, so a later startLocalPreview opens the
        // camera that is now in use.
        frontCamera = !frontCamera;
        trtcCloud.switchCamera();
    }

    public void destroy() {
        // Only the listeners are detached. Leaving the room is the separate exitRoom call.
        trtcCloud.setListener(null);
        trtcEventListener = null;
    }

    public interface TrtcEventListener {
        void setLocalVideoVisible(boolean visible);

        void onSnapshotTaken(Bitmap bitmap);
    }
}
