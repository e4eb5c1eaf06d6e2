/*
 * Receives TRTC SDK callbacks and relays most of them to a single RtcEventListener, logging room,
 * user and media events first. The listener is held through a WeakReference, so the relay does not
 * keep it alive. The caller must hold its own strong reference; once the listener is collected,
 * every relayed event is dropped without notice. onUserEnter only logs and onStatistics does
 * nothing. onUserExit goes to notifyUserExit, separate from onRemoteUserLeaveRoom, which goes to
 * notifyRemoteUserLeave.
 */
package com.oblerio.yixin.chat.rtav.trtc;

import android.os.Bundle;
import android.util.Log;

import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.tencent.trtc.TRTCStatistics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class RtcCloudEventRelay extends TRTCCloudListener {

    private final static String TAG = "";
    /**
     * Set once in the constructor; get() returns null after collection, and each relaying callback
     * checks for that.
     */
    private WeakReference<RtcEventListener> listener;

    public RtcCloudEventRelay(RtcEventListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void onEnterRoom(long elapsed) {
        Log.i(TAG, "onEnterRoom: elapsed = " + elapsed);
        // Read into a local once, so the null check and the call use the same reference even if
        // collection happens in between.
        RtcEventListener delegate = listener.get();
        if (delegate != null) {
            delegate.notifyEnterRoom(elapsed);
        }
    }

    @Override
    public void onExitRoom(int reason) {
        Log.i(TAG, "onExitRoom: reason = " + reason);
        RtcEventListener delegate = listener.get();
        if (delegate != null) {
            delegate.notifyExitRoom(reason);
        }
    }

    @Override
    public void onRemoteUserEnterRoom(String userId) {
        Log.i(TAG, "onRemoteUserEnterRoom: s = " + userId);
        RtcEventListener delegate = listener.get();
        if (delegate != null) {
            delegate.notifyRemoteUserEnter(userId);
        }
    }

    @Override
    public void onRemoteUserLeaveRoom(String userId, int reason) {
        Log.i(TAG, "onRemoteUserLeaveRoom: sss = " + userId);
        RtcEventListener delegate = listener.get();
        if (delegate != null) {
            delegate.notifyRemoteUserLeave(userId, reason);
        }
    }

    @Override
    public void onError(int errCode, String errMsg, Bundle extrasInfo) {
        Log.i(TAG, "onError: errCode = " + errCode + " errMsg = " + errMsg);
        RtcEventListener delegate = listener.get();
        if (delegate != null) {
            delegate.notifyError(errCode, errMsg, extrasInfo);
        }
    }

    @Override
    public void onUserEnter(String userId) {
        // Logged only; remote entries reach the listener through onRemoteUserEnterRoom.
        Log.i(TAG, "onRemoteUserEnterRoom: userId = " + userId);
    }

    @Override
    public void onUserExit(String userId, int reason) {
        Log.i(TAG, "onRemoteUserLeaveRoom: userId = " + userId + " reason = " + reason);
        // Relayed as its own event, separate from notifyRemoteUserLeave, so a listener must
        // implement both.
        RtcEventListener delegate = listener.get();
        if (delegate != null) {
            delegate.notifyUserExit(userId, reason);
        }
    }

    @Override
    public void onUserVideoAvailable(String userId, boolean available) {
        Log.i(TAG, "onUserVideoAvailable: userId = " + userId + " available = " + available);
        RtcEventListener delegate = listener.get();
        if (delegate != null) {
            delegate.notifyUserVideoAvailable(userId, available);
        }
    }

    @Override
    public void onUserSubStreamAvailable(String userId, boolean available) {
        Log.i(TAG, "onUserSubStreamAvailable: userId = " + userId + " available = " + available);
        RtcEventListener delegate = listener.get();
        if (delegate != null) {
            delegate.notifySubStreamAvailable(userId, available);
        }
    }

    @Override
    public void onUserAudioAvailable(String userId, boolean available) {
        Log.i(TAG, "onUserAudioAvailable: userId = " + userId + " available = " + available);
        RtcEventListener delegate = listener.get();
        if (delegate != null) {
            delegate.notifyAudioAvailable(userId, available);
        }
    }

    @Override
    public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
        Log.i(TAG, "onFirstVideoFrame: userId = " + userId + " streamType = " + streamType + " width = " + width + " height = " + height);
        RtcEventListener delegate = listener.get();
        if (delegate != null) {
            delegate.notifyFirstVideoFrame(userId, streamType, width, height);
        }
    }

    @Override
    public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
        // Only the total is logged; the per-user list is passed on as the same object.
        Log.i(TAG, "onUserVoiceVolume: totalVolume = " + totalVolume);
        RtcEventListener delegate = listener.get();
        if (delegate != null) {
            delegate.notifyVoiceVolume(userVolumes, totalVolume);
        }
    }

    /**
     * Not logged, unlike the room and media callbacks; the error code and message are passed
     * through as received.
     */
    @Override
    public void onConnectOtherRoom(String userId, int errCode, String errMsg) {
        RtcEventListener delegate = listener.get();
        if (delegate != null) {
            delegate.notifyConnectOtherRoom(userId, errCode, errMsg);
        }
    }

    @Override
    public void onDisConnectOtherRoom(int errCode, String errMsg) {
        RtcEventListener delegate = listener.get();
        if (delegate != null) {
            delegate.notifyDisconnectOtherRoom(errCode, errMsg);
        }
    }

    @Override
    public void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) {
        RtcEventListener delegate = listener.get();
        if (delegate != null) {
            delegate.notifyNetworkQuality(localQuality, remoteQuality);
        }
    }

    @Override
    public void onAudioEffectFinished(int effectId, int code) {
        RtcEventListener delegate = listener.get();
        if (delegate != null) {
            delegate.notifyAudioEffectFinished(effectId, code);
        }
    }

    /**
     * Statistics are discarded; RtcEventListener has no method for them.
     */
    @Override
    public void onStatistics(TRTCStatistics statistics) {
    }

    @Override
    public void onRecvCustomCmdMsg(String userId, int cmdID, int seq, byte[] message) {
        RtcEventListener delegate = listener.get();
        if (delegate != null) {
            delegate.notifyCustomCmdMessage(userId, cmdID, seq, message);
        }
    }

    @Override
    public void onRecvSEIMsg(String userId, byte[] message) {
        RtcEventListener delegate = listener.get();
        if (delegate != null) {
            delegate.notifySeiMessage(userId, message);
        }
    }
}
