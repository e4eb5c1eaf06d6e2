/*
 * Callback contract that RtcCloudEventRelay drives, with one method per relayed TRTC event and
 * arguments passed through unchanged.
 */
package com.oblerio.yixin.chat.rtav.trtc;

import android.os.Bundle;

import com.tencent.trtc.TRTCCloudDef;

import java.util.ArrayList;

public interface RtcEventListener {

    void notifyError(int code, String msg, Bundle extra);

    void notifyEnterRoom(long elapsed);

    void notifyExitRoom(int reason);

    void notifyRemoteUserEnter(String userId);

    void notifyRemoteUserLeave(String userId, int reason);

    /**
     * Fed by onUserExit, while notifyRemoteUserLeave is fed by onRemoteUserLeaveRoom.
     */
    void notifyUserExit(String userId, int reason);

    void notifyUserVideoAvailable(String userId, boolean available);

    void notifySubStreamAvailable(String userId, boolean available);

    void notifyAudioAvailable(String userId, boolean available);

    void notifyFirstVideoFrame(String userId, int streamType, int width, int height);

    void notifyVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> volumeInfoList, int totalVolume);

    void notifyConnectOtherRoom(String userId, int errCode, String errMsg);

    void notifyDisconnectOtherRoom(int errCode, String errMsg);

    void notifyNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality);

    void notifyAudioEffectFinished(int effectId, int code);

    void notifyCustomCmdMessage(String userId, int cmdId, int seqId, byte[] content);

    /**
     * content is the same byte array the relay received.
     */
    void notifySeiMessage(String userId, byte[] content);
}
