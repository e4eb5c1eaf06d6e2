/*
 * A single process-wide manager that ties one conference room to an IM group, a TRTC audio/video
 * room and a whiteboard controller. The calls depend on order. init creates the TRTC instance, its
 * listener and the board controller. login stores the user id and signature that joinClassroom
 * later passes to TRTC. joinClassroom joins the group, initialises the board and enters the TRTC
 * room; the join result arrives later in onEnterRoom through the stored joinCallback. TRTC events
 * go to TICEventListeners and IM messages to TICMemberListeners. release undoes init and clears
 * every listener list.
 */
package com.oblerio.yixin.videoconference.core;

import android.content.Context;
import android.os.Bundle;

import com.oblerio.yixin.common.utils.Logger;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.teduboard.TEduBoardController;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 视频会议管理：一个会议房间由 IM 群组（房间号即群组号）、音视频房间和白板组成。
 * 音视频房间的事件转给 TICEventListener，IM 消息转给 TICMemberListener。
 */
public class VideoConferenceManager {

    private static final String TAG = "VideoConferenceManager";
    /**
     * Created lazily by getInstance, which is synchronized so that two threads cannot each create
     * one.
     */
    private static VideoConferenceManager instance;

    /**
     * Holds the application context rather than the caller's, so the singleton does not keep an
     * activity alive.
     */
    private Context context;
    private int sdkAppId;
    private String userId;
    private String userSig;
    /**
     * Set when a group join succeeds; leaveClassroom quits the group with this id, so it always
     * names the last joined room.
     */
    private int roomId;
    private TRTCCloud trtcCloud;
    private TEduBoardController boardController;
    /**
     * Holds a pending join's callback between enterRoom and onEnterRoom. It is cleared on
     * delivery, on leave and on release, so a late result reaches no one.
     */
    private ClassroomOperationCallback joinCallback;
    private final List<TICEventListener> eventListeners = new ArrayList<>();
    private final List<TICMemberListener> memberListeners = new ArrayList<>();
    private final List<TICScreenListener> screenListeners = new ArrayList<>();

    public static synchronized VideoConferenceManager getInstance() {
        if (instance == null) {
            instance = new VideoConferenceManager();
        }
        return instance;
    }

    public void init(Context context, int sdkAppId) {
        this.context = context.getApplicationContext();
        this.sdkAppId = sdkAppId;
        trtcCloud = TRTCCloud.sharedInstance(this.context);
        trtcCloud.setListener(trtcListener);
        boardController = new TEduBoardController(this.context);
        TIMManager.getInstance().addMessageListener(messageListener);
    }

    public void release() {
        TIMManager.getInstance().removeMessageListener(messageListener);
        if (trtcCloud != null) {
            trtcCloud.setListener(null);
            // The listener is detached before the shared instance is destroyed, and the field is
            // nulled so leaveClassroom's check skips exitRoom afterwards.
            TRTCCloud.destroySharedInstance();
            trtcCloud = null;
        }
        boardController = null;
        joinCallback = null;
        eventListeners.clear();
        memberListeners.clear();
        screenListeners.clear();
    }

    public void login(final String userId, final String userSig, final ClassroomOperationCallback callback) {
        // The credentials are stored only after IM login succeeds. joinClassroom hands them to
        // TRTC, so login must succeed before a join.
        TIMManager.getInstance().login(userId, userSig, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                callback.onError("IM", code, desc);
            }

            @Override
            public void onSuccess() {
                VideoConferenceManager.this.userId = userId;
                VideoConferenceManager.this.userSig = userSig;
                callback.onSuccess(null);
            }
        });
    }

    public void logout(final ClassroomOperationCallback callback) {
        // The stored credentials are cleared only when IM logout succeeds; on error they are kept.
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                callback.onError("IM", code, desc);
            }

            @Override
            public void onSuccess() {
                userId = null;
                userSig = null;
                callback.onSuccess(null);
            }
        });
    }

    /**
     * 创建会议房间（IM 群组）。房间号已被使用时返回 10021，被自己使用时返回 10025。
     */
    public void createClassroom(int roomId, int scene, final ClassroomOperationCallback callback) {
        // The room number's decimal string is the group id, for example room 1234 becomes "1234".
        // The same string is passed as both string arguments of createGroup.
        String groupId = String.valueOf(roomId);
        TIMGroupManager.getInstance().createGroup(groupId, groupId, new TIMValueCallBack<String>() {
            @Override
            public void onError(int code, String desc) {
                callback.onError("IM", code, desc);
            }

            @Override
            public void onSuccess(String groupId) {
                callback.onSuccess(groupId);
            }
        });
    }

    public void destroyRoom(int roomId, final ClassroomOperationCallback callback) {
        // On success the callback receives this group id string, not the int room number.
        final String groupId = String.valueOf(roomId);
        TIMGroupManager.getInstance().deleteGroup(groupId, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                callback.onError("IM", code, desc);
            }

            @Override
            public void onSuccess() {
                callback.onSuccess(groupId);
            }
        });
    }

    /**
     * 加入 IM 群组后初始化白板并进入音视频房间，进房结果经 callback 返回。不存在的房间返回 10015。
     */
    public void joinClassroom(final ConferenceJoinParam param, final ClassroomOperationCallback callback) {
        // Each later step runs only after the group join succeeds. An IM failure is reported with
        // module "IM" and leaves roomId, the board and TRTC untouched.
        TIMGroupManager.getInstance().applyJoinGroup(String.valueOf(param.roomId), "", new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                callback.onError("IM", code, desc);
            }

            @Override
            public void onSuccess() {
                // Recorded before entering TRTC, so onEnterRoom reports this room and a later
                // leaveClassroom quits this group.
                roomId = param.roomId;
                // The board callback is optional: a null one is skipped, but the board is
                // initialised either way.
                if (param.boardCallback != null) {
                    boardController.addCallback(param.boardCallback);
                }
                boardController.init(roomId, param.boardInitParam);
                // Stored rather than called here, because the join completes only when TRTC
                // reports onEnterRoom.
                joinCallback = callback;
                // Combines the app id from init with the user id and signature from login and the
                // room number just joined.
                TRTCCloudDef.TRTCParams trtcParams = new TRTCCloudDef.TRTCParams(sdkAppId, userId, userSig, roomId, "", "");
                trtcCloud.enterRoom(trtcParams, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
            }
        });
    }

    /**
     * 退出音视频房间和 IM 群组。callback 可为空。
     */
    public void leaveClassroom(boolean clearBoard, final ClassroomOperationCallback callback) {
        // Steps run in order: clear the board, exit TRTC, drop any pending join callback, then
        // quit the IM group. The optional callback reports only the outcome of the group quit.
        if (clearBoard && boardController != null) {
            boardController.clear(true);
        }
        if (trtcCloud != null) {
            trtcCloud.exitRoom();
        }
        // A join still waiting for onEnterRoom will never report once this is cleared.
        joinCallback = null;
        TIMGroupManager.getInstance().quitGroup(String.valueOf(roomId), new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                if (callback != null) {
                    callback.onError("IM", code, desc);
                }
            }

            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }
        });
    }

    public TEduBoardController getBoardController() {
        return boardController;
    }

    public TRTCCloud getTrtcCloud() {
        return trtcCloud;
    }

    public void switchCamera() {
        trtcCloud.switchCamera();
    }

    /**
     * true 为扬声器（免提）播放，false 为听筒播放。
     */
    public void setAudioPlayEnabled(boolean handFree) {
        // Maps the flag to one of two TRTC audio routes: true selects the speaker and false the
        // earpiece.
        trtcCloud.setAudioRoute(handFree ? TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER : TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE);
    }

    /**
     * 20 上线（主播，发送音视频），21 下线（观众）。
     */
    public void setRoleType(int role) {
        trtcCloud.switchRole(role);
    }

    public void addEventListener(TICEventListener listener) {
        // Duplicates are allowed, and a listener added twice is called twice. remove drops one
        // occurrence per call.
        eventListeners.add(listener);
    }

    public void removeEventListener(TICEventListener listener) {
        eventListeners.remove(listener);
    }

    public void addMemberListener(TICMemberListener listener) {
        memberListeners.add(listener);
    }

    public void removeMemberListener(TICMemberListener listener) {
        memberListeners.remove(listener);
    }

    public void addScreenListener(TICScreenListener listener) {
        screenListeners.add(listener);
    }

    public void removeScreenListener(TICScreenListener listener) {
        screenListeners.remove(listener);
    }

    private final TIMMessageListener messageListener = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> msgs) {
            // Each message in a batch goes to each member listener in turn. Iterating over a copy
            // lets a listener add or remove listeners during dispatch without a
            // ConcurrentModificationException.
            for (TIMMessage msg : msgs) {
                for (TICMemberListener listener : new ArrayList<>(memberListeners)) {
                    listener.onTIMMessageReceived(msg);
                }
            }
            return false;
        }
    };

    private final TRTCCloudListener trtcListener = new TRTCCloudListener() {
        @Override
        public void onEnterRoom(long result) {
            Logger.logDebug(TAG, "onEnterRoom: " + result);
            // Reading and clearing the field first makes the result one-shot. Only the first
            // onEnterRoom after a join reaches the callback; any other enter finds null and is
            // only logged.
            ClassroomOperationCallback callback = joinCallback;
            joinCallback = null;
            if (callback == null) {
                return;
            }
            // A non-negative result counts as success and returns the room number. A negative one,
            // for example -1, is reported as onError("TRTC", -1, "enter room failed").
            if (result >= 0) {
                callback.onSuccess(roomId);
            } else {
                callback.onError("TRTC", (int) result, "enter room failed");
            }
        }

        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            // Like every forwarder below, this one iterates a snapshot of the list, so listeners
            // may unregister while being called.
            for (TICEventListener listener : new ArrayList<>(eventListeners)) {
                listener.onTICError(errCode, errMsg);
            }
        }

        @Override
        public void onRemoteUserEnterRoom(String userId) {
            for (TICEventListener listener : new ArrayList<>(eventListeners)) {
                // A single user id is wrapped in a one-element list, for example "u1" becomes
                // ["u1"].
                listener.onTICMemberJoin(Collections.singletonList(userId));
            }
        }

        @Override
        public void onRemoteUserLeaveRoom(String userId, int reason) {
            for (TICEventListener listener : new ArrayList<>(eventListeners)) {
                listener.onTICMemberQuit(Collections.singletonList(userId));
            }
        }

        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
            for (TICEventListener listener : new ArrayList<>(eventListeners)) {
                listener.onTICUserVideoAvailable(userId, available);
            }
        }

        @Override
        public void onUserSubStreamAvailable(String userId, boolean available) {
            for (TICEventListener listener : new ArrayList<>(eventListeners)) {
                listener.onTICUserSubStreamAvailable(userId, available);
            }
        }

        @Override
        public void onUserAudioAvailable(String userId, boolean available) {
            for (TICEventListener listener : new ArrayList<>(eventListeners)) {
                listener.onTICUserAudioAvailable(userId, available);
            }
        }

        @Override
        public void onScreenCaptureStarted() {
            for (TICEventListener listener : new ArrayList<>(eventListeners)) {
                listener.onScreenCaptureStarted();
            }
        }

        @Override
        public void onScreenCaptureStopped(int reason) {
            for (TICEventListener listener : new ArrayList<>(eventListeners)) {
                listener.onScreenCaptureStopped(reason);
            }
        }
    };

    /**
     * The onSuccess data depends on the call: null for login, logout and leave, the group id
     * string for create and destroy, and the Integer room number for a completed join.
     */
    public interface ClassroomOperationCallback {
        void onSuccess(Object data);

        void onError(String module, int errCode, String errMsg);
    }

    /**
     * 房间内成员及其音视频流的事件。
     */
    public interface TICEventListener {
        void onTICUserVideoAvailable(String userId, boolean available);

        void onTICUserSubStreamAvailable(String userId, boolean available);

        void onTICUserAudioAvailable(String userId, boolean available);

        void onTICMemberJoin(List<String> userIds);

        void onTICMemberQuit(List<String> userIds);

        void onConferenceEnded();

        void onTICError(int code, String desc);

        void onScreenCaptureStarted();

        void onScreenCaptureStopped(int reason);
    }

    /**
     * 房间内的 IM 消息。
     */
    public interface TICMemberListener {
        void onTICCustomTextMsg(String fromUserId, String text);

        void onTICCustomBytesMsg(String fromUserId, byte[] data);

        void onTICGroupTextMsg(String fromUserId, String text);

        void onTICGroupBytesMsg(String fromUserId, byte[] data);

        void onTIMMessageReceived(TIMMessage msg);
    }

    /**
     * 登录状态：被踢下线、签名过期。
     */
    public interface TICScreenListener {
        void onVideoConferenceStart();

        void onVideoConferenceStop();
    }
}
