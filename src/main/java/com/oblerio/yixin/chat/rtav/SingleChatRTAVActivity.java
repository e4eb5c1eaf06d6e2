/*
 * Runs a one-to-one audio or video call screen on a TRTC room, switching between an audio layout
 * and a video layout inside one activity. When the base class reports its library loaded, a user
 * signature is fetched, the room parameters are built, and the engine, views and local streams are
 * set up. The caller enters the room at once and starts a 60-second no-answer timer; the callee
 * enters only after tapping answer. The call counts as connected when the callee's room entry
 * succeeds, or, for the caller, when the remote user appears; both paths set callStatus to 1, show
 * the in-call controls and start a per-second duration timer whose ticks reach the views through
 * uiHandler and any bound float service. Signals to the peer go out through rtavController, peer
 * signals come back through the onCancel, onReject, onBusy and onVideoToAudio overrides, and
 * onDestroy releases the engine, timers, sounds, service binding and home-key receiver.
 */
package com.oblerio.yixin.chat.rtav;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.AbsRTAVActivity;
import com.oblerio.yixin.chat.RTAVFloatService;
import com.oblerio.yixin.chat.rtav.trtc.RtcEventListener;
import com.oblerio.yixin.chat.rtav.trtc.TRTCCallManager;
import com.oblerio.yixin.chat.rtav.trtc.remoteuser.RemoteUserController;
import com.oblerio.yixin.chat.rtav.trtc.videolayout.TRTCVideoLayoutManager;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.utils.BitmapUtils;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.date.NotificationHelper;
import com.oblerio.yixin.core.model.UserInfo;
import com.oblerio.yixin.core.permission.PermissionsUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 一对一音视频通话
 */
public class SingleChatRTAVActivity extends AbsRTAVActivity implements View.OnClickListener,
        ITXLivePlayListener, TRTCCallManager.TrtcEventListener, RtcEventListener,
        RemoteUserController.RemoteUserListener {
    // 腾讯云 TRTC 应用的 SDKAppID
    private static final int TRTC_SDK_APP_ID = 0;

    /**
     * Roots of the two alternative layouts; wherever the code sets them, it makes one visible and
     * the other gone, so the rest of the UI code only touches controls inside the visible root.
     */
    private View videoRootView;
    private View audioRootView;

    //音频通话布局控件
    private SimpleDraweeView audioUserHeadImg;
    private TextView audioUserNameText;
    private TextView audioTipsText;
    private View audioReceiveSideBtn;
    private View audioChattingBottomView;
    private View audioSendCancelBtn;
    private View audioReceiveRejectBtn;
    private View audioReceiveAnswerBtn;
    private View audioHangUpBtn;
    private TextView audioDurationText;
    private View audioMuteBtn;
    private ImageView audioMicIcon;
    private View audioHandFreeBtn;
    private ImageView audioHandFreeIcon;

    //视频通话布局组件
    private View videoNameHeadLayout;
    private SimpleDraweeView videoUserHeadImg;
    private TextView videoUserNameText;
    private TextView videoTipsText;
    private View videoSendSideBtn;
    private View videoReceiveSideBtn;
    private View videoChattingBottomView;
    private View videoSendCancelBtn;
    private View videoSendChangeToAudioBtn;
    private View videoReceiveChangeToAudioBtn;
    private View videoReceiveRejectBtn;
    private View videoReceiveAnswerBtn;
    private View videoHangUpBtn;
    private TextView videoDurationText;
    private View videoChangeToAudioBtn;
    private View videoChangeCameraBtn;
    private ImageView videoChangeCameraIcon;

    //业务逻辑
    private TRTCCloud trtcCloud;                               // TRTC SDK 实例对象
    /**
     * Built in initTrtcRoom before anything else needs it; its userId also serves as the own id
     * for the layout manager, the remote-user controller and the local preview cloud view.
     */
    private TRTCCloudDef.TRTCParams trtcParams;                // 进房所需参数
    /**
     * Always set to the video-call scene, for audio calls as well, and handed to TRTCCallManager
     * when the engine is created.
     */
    private int trtcMode;
    private TRTCCallManager trtcController;
    private RemoteUserController remoteUserController;
    private TRTCVideoLayoutManager layoutManager;
    /**
     * Created and started only on the caller side; cancelCallTimeoutTimer nulls it, so later start
     * or cancel calls become no-ops.
     */
    private CountDownTimer callTimeoutTimer;
    private CountDownTimer controlsHideTimer;
    private RTAVRingtoneManager ringtoneManager;
    private RTAVFloatService floatService;

    /**
     * Becomes 1 only in notifyEnterRoom (callee) and notifyRemoteUserEnter (caller);
     * toggleControlsVisibility, onVideoToAudio and the float service read it.
     */
    private int callStatus;                                    // 0 等待接通, 1 通话中
    /**
     * Set to 1 only when the caller taps the send-side switch-to-audio button, so
     * notifyRemoteUserEnter can tell a switch made here from one made by the peer.
     */
    private int switchedToAudio;
    /**
     * Latest local quality from notifyNetworkQuality, polled every 4 s by showNetworkQuality;
     * stays null until the first report arrives.
     */
    private TRTCCloudDef.TRTCQuality localQuality;
    private ImageView sendZoomIcon;
    /**
     * Id of the most recent remote user whose video became available.
     */
    private String lastUserId = "";
    /**
     * Stream type passed to setStreamType at engine setup and on every local stream start; it
     * stays 0 throughout this class.
     */
    private int localViewType = 0;
    /**
     * UI-side copies of the speaker and microphone state; setAudioMode and setVideoMode reset
     * both, and the mute and hands-free buttons flip them and push the new value to
     * trtcController.
     */
    private boolean handFreeOn = false;
    private boolean micOn = true;
    /**
     * First entry of the latest remote quality list whose userId is not the signed-in account.
     */
    private TRTCCloudDef.TRTCQuality remoteQuality;
    /**
     * Built by startVideoDotsAnimation and startAudioDotsAnimation, started by startTipsAnimation
     * and cancelled by stopTipsAnimation.
     */
    ValueAnimator videoDotsAnimator;
    ValueAnimator audioDotsAnimator;
    /**
     * Message tags that uiHandler uses to tell duration ticks from network-quality polls, both of
     * which are posted from Timer threads.
     */
    private int durationMsgWhat = 100;
    private int networkMsgWhat = 101;
    /**
     * Created eagerly; stopDurationTimer cancels it but keeps the reference.
     */
    private Timer durationTimer = new Timer();
    /**
     * Incremented on the duration Timer thread; sent to the peer with the duration signal when the
     * call ends.
     */
    private int durationSeconds = 0;
    private VibratorHelper vibratorHelper = null;
    /**
     * As soon as the service binds, pushes the current status, elapsed seconds, call type and
     * channel, so the floating window starts in step with this screen.
     */
    ServiceConnection floatServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            RTAVFloatService.LocalBinder binder = (RTAVFloatService.LocalBinder) service;
            floatService = binder.getService();
            // 通话类型: 0 音频, 1 视频
            floatService.updateState(callStatus, durationSeconds, isAudio() ? 0 : 1, channelId);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so the Timer threads post here instead of touching views directly.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == durationMsgWhat) {
                // obj holds the boxed value durationSeconds had when the tick ran; it is written
                // into whichever duration text matches the current isAudio() mode.
                int seconds = (int) msg.obj;
                String durationText = DateUtils.formatDurationSeconds(seconds);
                if (isAudio()) {
                    audioDurationText.setText(durationText);
                } else {
                    videoDurationText.setText(durationText);
                }

            } else if (msg.what == networkMsgWhat) {
                showNetworkQuality();
            }
        }
    };

    /**
     * Four frames of equal character count, so the tip text keeps its length; the animated value
     * modulo 4 picks the frame.
     */
    private String[] dotFrames = {"   ", ".  ", ".. ", "..."};
    private HomeWatcherReceiver homeWatcher = null;
    /**
     * Request codes: 2000 for the audio-only request, 2001 for the camera/audio request;
     * onRequestPermissionsResult branches on them.
     */
    private int audioPermissionRequestCode = 2000;
    private int cameraAudioPermissionRequestCode = audioPermissionRequestCode + 1;
    /**
     * Missing permissions computed by checkPermissions and read later by the dialog click handlers
     * that actually request them.
     */
    private String[] pendingPermissions = null;

    /**
     * Stays null until the call connects; cancelNetworkQualityTimer resets it to null.
     */
    private Timer networkQualityTimer = null;

    /**
     * Loads the hang-up clip into ringtoneManager under the HANGUP key on a worker thread, keeping
     * the file load off the main thread during onCreate.
     */
    private void playHangupSound() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                ringtoneManager.loadSound(RTAVRingtoneManager.RTAVSOUND.HANGUP.name(), R.raw.rtav_hangup);
                uiHandler.sendEmptyMessage(0);
            }
        };
        thread.start();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_single_chat_rtav;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features and flags are applied before super.onCreate, because
        // requestWindowFeature must come before any content view is set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // These flags let an incoming call wake the screen and show above the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        super.onCreate(savedInstanceState);
        vibratorHelper = VibratorHelper.getInstance(mActivity);
        ringtoneManager = RTAVRingtoneManager.getInstance();
        // init runs before playHangupSound, which loads into the same shared manager.
        ringtoneManager.init();
        playHangupSound();
        // Registered here and unregistered in onDestroy; the receiver minimizes the call when the
        // home key is pressed.
        registerHomeWatcher(mActivity);
        broadcastChatRoomCheck();
    }

    /**
     * Back is swallowed, so the call screen is left only through its buttons, the home key or peer
     * and engine events that finish it.
     */
    @Override
    public void onBackPressed() {
        return;
    }

    /**
     * Sends the channel id in an in-process broadcast, so receivers elsewhere in the app can check
     * for this chat room.
     */
    private void broadcastChatRoomCheck() {
        Intent intent = new Intent("com.oblerio.yixin.add_new_chat_room_check_exist");
        intent.putExtra("channelId", channelId);
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
    }

    /**
     * Order matters: trtcParams must exist before initTrtcEngine (passed to TRTCCallManager) and
     * before bindViews (the layout manager reads its userId); the content view must be set before
     * bindViews; and startLocalVideo allocates its view from the layout manager, so it runs after
     * bindViews.
     */
    private void initTrtcRoom(String userSign) {
        trtcMode = TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL;
        // getRoomId() must be a decimal string within int range; anything else makes
        // Integer.valueOf throw.
        int roomId = Integer.valueOf(getRoomId());
        String userId = SessionStore.getAccountId(mActivity);
        trtcParams = new TRTCCloudDef.TRTCParams(TRTC_SDK_APP_ID, userId, userSign, roomId, "", "");
        // The anchor role lets this user publish audio and video in the room.
        trtcParams.role = TRTCCloudDef.TRTCRoleAnchor;
        setContentView(R.layout.activity_single_chat_rtav);
        initTrtcEngine();
        bindViews();
        // Audio capture starts for both call types; local video is added only for video calls.
        startAudioStream();
        if (!isAudio()) {
            startLocalVideo();
        }
        // The caller enters the room and starts the 60 s no-answer countdown right away; the
        // callee enters only from an answer button.
        if (isSender()) {
            answerCall();
            createCallTimeoutTimer();
            startCallTimeoutTimer();
        }
        // Created on both sides but started only when the video in-call controls are shown.
        createControlsHideTimer();
        checkPermissions();
    }

    @Override
    protected void onLibLoaded() {
        super.onLibLoaded();
        // The JSON result supplies the user signature needed to enter the room.
        BusinessLogic.fetchIcConfig(new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                parseSignResponse((JSONObject) data);
            }

            private void parseSignResponse(JSONObject object) {
                if (object != null) {
                    String userSign = object.optString("userSign");
                    initTrtcRoom(userSign);
                    // The ringtone starts on both sides after the room is set up; the caller sends
                    // its invite only now, after the engine exists and the timeout is running.
                    ringtoneManager.startRingtone();
                    if (isSender()) {
                        rtavController.sendInviteMessage(invite);
                    }
                } else {
                    // A null result, like a failed request, closes the screen; a failure shows the
                    // server message when it is non-empty, otherwise the default text.
                    finishWithToast("参数异常，请稍后再试");
                }
            }

            @Override
            public void onFail(int code, String errorMsg) {
                finishWithToast(TextUtils.isEmpty(errorMsg) ? "参数异常，请稍后再试" : errorMsg);
            }
        });
    }

    @Override
    protected void onLibLoadFailed() {
        super.onLibLoadFailed();
        // Passing null means finishWithToast shows nothing and only finishes.
        finishWithToast(null);
    }

    /**
     * Allocates a cloud view for the own big stream, starts the preview in it and unmutes local
     * video.
     */
    private void startLocalVideo() {
        trtcController.setStreamType(localViewType);
        startLocalRender();
        trtcController.muteLocalVideo(false);
    }

    /**
     * Also called after permissions are granted, to restart audio capture that may have failed
     * without permission.
     */
    private void startAudioStream() {
        trtcController.setStreamType(localViewType);
        trtcController.startLocalAudio();
        trtcController.muteLocalVideo(false);
    }

    /**
     * Entering the room is what answers; the result arrives later in notifyEnterRoom.
     */
    private void answerCall() {
        trtcController.enterRoom();
    }

    /**
     * Stops the preview and returns the own big-stream view to the layout before leaving the room;
     * used by hang-up, failed room entry and releaseTrtc.
     */
    private void stopTrtcStream() {
        stopLocalRender();
        trtcController.exitRoom();
    }

    /**
     * Needs the content view already set and trtcParams already built, since the layout manager
     * gets trtcParams.userId at the end.
     */
    private void bindViews() {
        videoRootView = findViewById(R.id.view_rtav_video_chat_root_view);
        audioRootView = findViewById(R.id.view_rtav_audio_chat_root_view);

        //语音通话布局view
        audioUserHeadImg = findViewById(R.id.iv_rtav_audio_chat_user_head_img);
        audioUserNameText = findViewById(R.id.tv_rtav_audio_chat_user_name);
        audioTipsText = findViewById(R.id.tv_rtav_audio_chat_tips);
        audioReceiveSideBtn = findViewById(R.id.rl_rtav_audio_chat_receive_side_btn);
        audioChattingBottomView = findViewById(R.id.rtav_audio_chatting_bottom_view_root_view);
        audioSendCancelBtn = findViewById(R.id.ll_rtav_audio_chat_send_side_cancel_btn);
        audioReceiveRejectBtn = findViewById(R.id.ll_rtav_audio_chat_receive_side_reject);
        audioReceiveAnswerBtn = findViewById(R.id.ll_rtav_audio_chat_receive_side_answer);
        audioHangUpBtn = findViewById(R.id.ll_rtav_audio_chatting_hang_up);
        audioDurationText = findViewById(R.id.tv_rtav_audio_chatting_duration);
        audioMuteBtn = findViewById(R.id.ll_rtav_audio_chatting_mute);
        audioMicIcon = findViewById(R.id.iv_rtav_audio_chatting_mic);
        audioHandFreeBtn = findViewById(R.id.ll_rtav_audio_chatting_hand_free);
        audioHandFreeIcon = findViewById(R.id.iv_rtav_audio_chatting_hand_free);

        //视频通话布局view
        videoNameHeadLayout = findViewById(R.id.ll_rtav_video_chat_name_head);
        videoUserHeadImg = findViewById(R.id.iv_rtav_video_chat_user_head_img);
        videoUserNameText = findViewById(R.id.tv_rtav_video_chat_user_name);
        videoTipsText = findViewById(R.id.tv_rtav_video_chat_tips);
        videoSendSideBtn = findViewById(R.id.ll_rtav_video_chat_send_side_btn);
        videoReceiveSideBtn = findViewById(R.id.rl_rtav_video_chat_receive_side_btn);
        videoChattingBottomView = findViewById(R.id.rtav_video_chatting_bottom_view_root_view);
        videoSendCancelBtn = findViewById(R.id.ll_rtav_video_chat_send_side_cancel);
        videoSendChangeToAudioBtn = findViewById(R.id.tv_rtav_video_chat_send_side_change_to_audio);
        videoReceiveChangeToAudioBtn = findViewById(R.id.tv_rtav_video_chat_receive_side_change_to_audio);
        videoReceiveRejectBtn = findViewById(R.id.tv_rtav_video_chat_receive_side_reject);
        videoReceiveAnswerBtn = findViewById(R.id.ll_rtav_video_chat_receive_side_answer);
        videoHangUpBtn = findViewById(R.id.ll_rtav_video_chatting_hang_up);
        videoDurationText = findViewById(R.id.tv_rtav_video_chatting_duration);
        videoChangeToAudioBtn = findViewById(R.id.ll_rtav_video_chatting_change_to_audio);
        videoChangeCameraBtn = findViewById(R.id.ll_rtav_video_chatting_change_camera);
        videoChangeCameraIcon = findViewById(R.id.iv_rtav_video_chatting_change_camera);
        sendZoomIcon = findViewById(R.id.iv_rtav_send_zoom);

        audioSendCancelBtn.setOnClickListener(this);
        audioReceiveRejectBtn.setOnClickListener(this);
        audioReceiveAnswerBtn.setOnClickListener(this);
        audioHangUpBtn.setOnClickListener(this);
        audioMuteBtn.setOnClickListener(this);
        audioHandFreeBtn.setOnClickListener(this);
        sendZoomIcon.setOnClickListener(this);
        videoSendCancelBtn.setOnClickListener(this);
        videoSendChangeToAudioBtn.setOnClickListener(this);
        videoReceiveChangeToAudioBtn.setOnClickListener(this);
        videoReceiveRejectBtn.setOnClickListener(this);
        videoReceiveAnswerBtn.setOnClickListener(this);
        videoHangUpBtn.setOnClickListener(this);
        videoChangeToAudioBtn.setOnClickListener(this);
        videoChangeCameraBtn.setOnClickListener(this);

        // Each branch shows the layout and builds only the dots animator for that mode;
        // startTipsAnimation below is what starts it.
        if (isAudio()) {
            showAudioCallUi();
            startAudioDotsAnimation();
        } else {
            showVideoCallUi();
            startVideoDotsAnimation();
        }
        startTipsAnimation();
        layoutManager = findViewById(R.id.trtc_video_view_layout);
        layoutManager.setMySelfUserId(trtcParams.userId);
        // Tapping the first floating video view shows or hides the in-call video controls.
        layoutManager.setFloatViewOfIndex0OnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleControlsVisibility();
            }
        });

    }

    /**
     * Shows the audio layout in its pre-connect state: the caller sees only cancel, the callee
     * sees answer and reject, and the in-call bar stays hidden; loadBlurBackground handles a null
     * peer itself, so it is called before the null check.
     */
    private void showAudioCallUi() {
        UserInfo peerUserInfo = getPeerUserInfo();
        audioRootView.setVisibility(View.VISIBLE);
        videoRootView.setVisibility(View.GONE);
        loadBlurBackground(peerUserInfo);
        if (peerUserInfo != null) {
            audioUserNameText.setText(peerUserInfo.getUserName());
            audioUserHeadImg.setImageURI(ChatMessageUtils
                    .getMediumImageUrl(peerUserInfo.getAccountImage()));
        }
        if (isSender()) {
            audioSendCancelBtn.setVisibility(View.VISIBLE);
            audioReceiveSideBtn.setVisibility(View.GONE);
            audioChattingBottomView.setVisibility(View.GONE);
            audioTipsText.setText("正在等待对方接受邀请");
        } else {
            audioSendCancelBtn.setVisibility(View.GONE);
            audioReceiveSideBtn.setVisibility(View.VISIBLE);
            audioChattingBottomView.setVisibility(View.GONE);
            audioTipsText.setText("邀请你语音通话");
        }
        adjustTextViewWidth(audioTipsText);
    }

    /**
     * Video counterpart of showAudioCallUi, showing the caller's send-side buttons or the callee's
     * answer, reject and switch-to-audio buttons.
     */
    private void showVideoCallUi() {
        UserInfo peerUserInfo = getPeerUserInfo();
        audioRootView.setVisibility(View.GONE);
        videoRootView.setVisibility(View.VISIBLE);
        if (peerUserInfo != null) {
            videoUserNameText.setText(peerUserInfo.getUserName());
            videoUserHeadImg.setImageURI(ChatMessageUtils
                    .getMediumImageUrl(peerUserInfo.getAccountImage()));
        }
        if (isSender()) {
            videoSendSideBtn.setVisibility(View.VISIBLE);
            videoReceiveSideBtn.setVisibility(View.GONE);
            audioChattingBottomView.setVisibility(View.GONE);
            videoTipsText.setText("正在等待对方接受邀请");
        } else {
            videoSendSideBtn.setVisibility(View.GONE);
            videoReceiveSideBtn.setVisibility(View.VISIBLE);
            audioChattingBottomView.setVisibility(View.GONE);
            videoTipsText.setText("邀请你视频通话");
        }
        adjustTextViewWidth(videoTipsText);
    }

    /**
     * Fixes the width to the current text plus "...", so the view keeps one width while the dot
     * frames change; it must run on the plain text, before the dots animation appends frames.
     */
    private void adjustTextViewWidth(TextView textView) {
        String text = textView.getText().toString();
        float width = textView.getPaint().measureText(text + "...");
        ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
        layoutParams.width = (int) width;
        textView.setLayoutParams(layoutParams);
    }

    /**
     * Cancels the other mode's animator if it is running, builds the current mode's animator if it
     * is missing, then starts it; after a switch, the audio animator is built here from the tip
     * text just set by showAudioCallUi.
     */
    private void startTipsAnimation() {
        if (isAudio()) {
            if (videoDotsAnimator != null && videoDotsAnimator.isStarted()) {
                videoDotsAnimator.cancel();
            }
            if (audioDotsAnimator == null) {
                startAudioDotsAnimation();
            }
            audioDotsAnimator.start();
        } else {
            if (audioDotsAnimator != null && audioDotsAnimator.isStarted()) {
                audioDotsAnimator.cancel();
            }
            if (videoDotsAnimator == null) {
                startVideoDotsAnimation();
            }
            videoDotsAnimator.start();
        }
    }

    /**
     * In audio mode, both animators are cancelled, because a video animator may still be running
     * from before a switch.
     */
    private void stopTipsAnimation() {
        if (isAudio()) {
            if (audioDotsAnimator != null && audioDotsAnimator.isStarted()) {
                audioDotsAnimator.cancel();
            }
            if (videoDotsAnimator != null && videoDotsAnimator.isStarted()) {
                videoDotsAnimator.cancel();
            }
        } else {
            if (videoDotsAnimator != null && videoDotsAnimator.isStarted()) {
                videoDotsAnimator.cancel();
            }
        }
    }

    /**
     * Gets the shared TRTCCloud instance, wraps it in TRTCCallManager with the room params and
     * scene, registers this activity for both event interfaces, then applies the mode-specific
     * speaker and mic defaults before creating the remote-user controller with the own user id.
     */
    private void initTrtcEngine() {
        trtcCloud = TRTCCloud.sharedInstance(this);
        trtcController = new TRTCCallManager(this, trtcCloud, trtcParams, trtcMode);
        trtcController.setTrtcEventListener(this);
        trtcController.setRtcEventListener(this);
        trtcController.initConfig(false, true, true);
        trtcController.setStreamType(localViewType);

        //视频通话差异化 语音通话与视频通话的差异化
        if (isAudio()) {
            setAudioMode();
        } else {
            setVideoMode();
        }
        remoteUserController = new RemoteUserController(trtcCloud, this, false);
        remoteUserController.setMySelfUserId(trtcParams.userId);
    }

    /**
     * Audio calls start with hands-free off and the mic unmuted; any earlier mute is reset.
     */
    private void setAudioMode() {
        handFreeOn = false;
        micOn = true;
        trtcController.enableHandFree(handFreeOn);
        trtcController.muteLocalAudio(!micOn);
    }

    /**
     * Video calls start with hands-free on and the mic unmuted.
     */
    private void setVideoMode() {
        handFreeOn = true;
        micOn = true;
        trtcController.enableHandFree(handFreeOn);
        trtcController.muteLocalAudio(!micOn);
    }

    /**
     * Dispatches on the clicked view's id; each id belongs to exactly one button in one of the two
     * layouts.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Caller cancels before an answer: signal the peer, stop the no-answer countdown so it
        // cannot fire later, then close.
        if (id == R.id.ll_rtav_audio_chat_send_side_cancel_btn) {
            rtavController.sendCancel(invite);
            cancelCallTimeoutTimer();
            finishWithToast("聊天已取消");
        } else if (id == R.id.ll_rtav_audio_chat_receive_side_reject) {
            rtavController.sendReject(invite);
            finishWithToast("已拒绝，聊天结束");
        } else if (id == R.id.ll_rtav_audio_chat_receive_side_answer) {
            answerCall();
        } else if (id == R.id.ll_rtav_audio_chatting_hang_up) {
            rtavController.sendDuration(invite, durationSeconds, false);
            stopDurationTimer();
            stopTrtcStream();
            finishWithToast("聊天结束");
            ringtoneManager.playHangup();
        } else if (id == R.id.ll_rtav_audio_chatting_mute) {
            // micOn flips and the inverse goes to muteLocalAudio; the icon mirrors the new state.
            micOn = !micOn;
            trtcController.muteLocalAudio(!micOn);
            audioMicIcon.setImageResource(micOn ? R.drawable.audio_video_call_mic_on : R.drawable.audio_video_call_mic_off);
        } else if (id == R.id.ll_rtav_audio_chatting_hand_free) {
            // Flips the speaker routing and swaps the icon to match.
            handFreeOn = !handFreeOn;
            trtcController.enableHandFree(handFreeOn);
            audioHandFreeIcon.setImageResource(handFreeOn ? R.drawable.audio_video_call_free_hand : R.drawable.audio_video_call_no_free_hand);
        } else if (id == R.id.tv_rtav_video_chat_send_side_change_to_audio) {
            //视频通话差异化 语音通话与视频通话的差异化
            switchToAudio();
            // Marks the switch as made here, so when the callee joins, notifyRemoteUserEnter takes
            // the plain connected path instead of the peer-switched path.
            switchedToAudio = 1;
            rtavController.sendVideoToAudio(invite);
            setAudioMode();
            // The caller is not connected yet, so the preview stops and the pre-connect audio
            // layout and its dots replace the video ones.
            stopLocalRender();
            showAudioCallUi();
            startTipsAnimation();
        } else if (id == R.id.ll_rtav_video_chat_send_side_cancel) {
            rtavController.sendCancel(invite);
            cancelCallTimeoutTimer();
            finishWithToast("聊天已取消");
        } else if (id == R.id.tv_rtav_video_chat_receive_side_change_to_audio) {
            /* 接听控制按钮 */
            //视频通话差异化 切听筒模式
            switchToAudio();
            // The callee answers as an audio call: signal the switch, drop the preview, show the
            // audio layout, route to the earpiece, stop camera capture, restart audio, and enter
            // the room last, once the streams are audio-only.
            rtavController.sendVideoToAudio(invite);
            stopLocalRender();
            showAudioCallUi();
            setAudioMode();
            trtcController.stopLocalVideo();
            trtcController.startLocalAudio();
            answerCall();
        } else if (id == R.id.tv_rtav_video_chat_receive_side_reject) {
            rtavController.sendReject(invite);
            finishWithToast("已拒绝，聊天结束");
        } else if (id == R.id.ll_rtav_video_chatting_hang_up) {
            /* 聊天相关控制按钮 */
            rtavController.sendDuration(invite, durationSeconds, false);
            stopDurationTimer();
            stopTrtcStream();
            finishWithToast("聊天结束");
            ringtoneManager.playHangup();
        } else if (id == R.id.ll_rtav_video_chat_receive_side_answer) {
            answerCall();
        } else if (id == R.id.ll_rtav_video_chatting_change_to_audio) {
            // Switch during a connected video call; the in-call audio layout is built directly
            // here, because showAudioCallUi would bring back the waiting or invite controls.
            ToastUtils.showBottom(mActivity, "已接通");
            //视频通话差异化 语音通话与视频通话的差异化
            switchToAudio();
            rtavController.sendVideoToAudio(invite);
            stopLocalRender();
            //视频通话差异化 语音通话与视频通话的差异化
            setAudioMode();
            videoRootView.setVisibility(View.GONE);
            audioRootView.setVisibility(View.VISIBLE);
            audioTipsText.setVisibility(View.GONE);
            audioChattingBottomView.setVisibility(View.VISIBLE);
            audioSendCancelBtn.setVisibility(View.GONE);
            audioReceiveSideBtn.setVisibility(View.GONE);
            UserInfo peerUserInfo = getPeerUserInfo();
            if (peerUserInfo != null) {
                audioUserNameText.setText(peerUserInfo.getUserName());
                audioUserHeadImg.setImageURI(ChatMessageUtils.getMediumImageUrl(peerUserInfo.getAccountImage()));
            }
            loadBlurBackground(peerUserInfo);
        } else if (id == R.id.ll_rtav_video_chatting_change_camera) {
            // Only the camera switches; the icon is left unchanged.
            trtcController.switchCamera();
        } else if (id == R.id.iv_rtav_send_zoom) {
            // Sends the task to the background, then shows the call as a floating window or a
            // notification.
            moveTaskToBack(true);
            minimize();
        }
    }

    /**
     * Hides the controls if they are visible; otherwise shows them only once connected (callStatus
     * 1). Whenever they end up visible, the hide countdown restarts, so they vanish 10 s after the
     * last tap.
     */
    private void toggleControlsVisibility() {
        if (videoChattingBottomView.getVisibility() == View.VISIBLE) {
            videoChattingBottomView.setVisibility(View.GONE);
        } else {
            if (callStatus == 1) {
                videoChattingBottomView.setVisibility(View.VISIBLE);
            }
        }
        if (videoChattingBottomView.getVisibility() == View.VISIBLE) {
            cancelControlsHideTimer();
            startControlsHideTimer();
        }
    }

    /**
     * With overlay permission, binds the float service and falls back to a notification if binding
     * throws; without it, shows the notification and sends the hide broadcast.
     */
    public void minimize() {
        if (AppHelper.canDrawOverlays(mActivity)) {
            //具有悬浮窗权限时绑定悬浮窗服务
            try {
                bindFloatService();
            } catch (Exception e) {
                e.printStackTrace();
                //绑定失败时以通知栏形式显示
                showCallNotification();
            }
        } else {
            showCallNotification();
            //没有悬浮窗权限时以通知栏形式显示
            sendHideBroadcast();
        }
    }

    /**
     * Opens RTAVAlertActivity and posts a notification whose tap intent reopens this activity in a
     * new task. The title is "音" or "视" plus a fixed suffix; if there is no peer info, the
     * description takes that title and the title becomes a fixed app label.
     */
    public void showCallNotification() {
        startActivity(new Intent(mActivity, RTAVAlertActivity.class));
        Intent intent = new Intent(mActivity, SingleChatRTAVActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        UserInfo info = getPeerUserInfo();
        String title = isAudio() ? "音" : "视";
        title += "频通话中，轻击以继续";
        String description;
        if (info != null) {
            description = info.getAccountName();
        } else {
            description = title;
            title = "示例应用";
        }
        NotificationHelper.showNotification(mActivity, intent, R.drawable.ic_launcher, title, description, notificationId);
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed; floatServiceConnection then stores it and
     * pushes the current state.
     */
    public void bindFloatService() {
        Intent intent = new Intent(this, RTAVFloatService.class);
        bindService(intent, floatServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Runs after super.onDestroy; every release below checks for null first, so it copes with a
     * screen that never reached initTrtcRoom.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseTrtc();
        cancelVibrate();
        if (ringtoneManager != null) {
            ringtoneManager.release();
        }
        // unbindService throws IllegalArgumentException when nothing is bound, which is the usual
        // case when the call was never minimized, so the exception is ignored.
        try {
            unbindService(floatServiceConnection);
        } catch (Exception e) {
        }
        stopTipsAnimation();
        stopDurationTimer();
        cancelCallTimeoutTimer();
        cancelNetworkQualityTimer();
        unregisterHomeWatcher(mActivity);
    }

    /**
     * Synchronized and null-guarded, so only the first call stops streams and destroys the
     * controllers; later calls do nothing.
     */
    private synchronized void releaseTrtc() {
        if (trtcController != null) {
            stopTrtcStream();
            trtcController.destroy();
            trtcController = null;
        }
        if (remoteUserController != null) {
            remoteUserController.destroy();
            remoteUserController = null;
        }
    }

    /**
     * The own video always uses the big-stream slot keyed by the own user id; stopLocalRender
     * recycles the same key.
     */
    private void startLocalRender() {
        TXCloudVideoView txCloudVideoView = layoutManager.allocCloudView(trtcParams.userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
        trtcController.setLocalPreviewView(txCloudVideoView);
        trtcController.startLocalPreview();
    }

    private void stopLocalRender() {
        trtcController.stopLocalPreview();
        layoutManager.recycleCloudView(trtcParams.userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
    }

    /**
     * When a stream becomes available, the existing cloud view is reused or a new one allocated,
     * and remote rendering starts in it. When it goes away, rendering stops, but only sub-stream
     * views are recycled; the big-stream view stays so updateVideoStatus can mark it as off. Both
     * paths then refresh the views, call updateUserStream with true, and force the floating
     * layout.
     */
    private void updateRemoteVideo(String userId, int streamType, boolean available) {
        if (available) {
            TXCloudVideoView txCloudVideoView = layoutManager.findCloudView(userId, streamType);
            if (txCloudVideoView == null) {
                txCloudVideoView = layoutManager.allocCloudView(userId, streamType);
            }
            if (txCloudVideoView != null) {
                remoteUserController.startRemoteView(userId, streamType, txCloudVideoView, true);
            }
            if (!userId.equals(lastUserId)) {
                lastUserId = userId;
            }
        } else {
            remoteUserController.stopRemoteView(userId, streamType);
            if (streamType == TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB) {
                layoutManager.recycleCloudView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB);
            }
        }
        if (streamType == TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG) {
            layoutManager.updateVideoStatus(userId, available);
        }
        remoteUserController.refreshRemoteViews();
        remoteUserController.updateUserStream(userId, streamType, true);
        layoutManager.setLayoutMode(TRTCVideoLayoutManager.MODE_FLOAT);
    }

    /**
     * A non-negative result means the room was entered. Only the callee treats this as connected,
     * since the caller entered while still ringing and connects in notifyRemoteUserEnter; a
     * negative result leaves the room and closes the screen.
     */
    @Override
    public void notifyEnterRoom(long result) {
        if (result >= 0) {
            if (!isSender()) {
                /* 接听方 */
                ToastUtils.showBottom(mActivity, "已接通");
                ringtoneManager.pauseRingtone();
                vibrate();
                stopTipsAnimation();
                callStatus = 1;
                startNetworkQualityTimer();
                if (isAudio()) {
                    audioTipsText.setVisibility(View.GONE);
                    audioChattingBottomView.setVisibility(View.VISIBLE);
                    audioSendCancelBtn.setVisibility(View.GONE);
                    audioReceiveSideBtn.setVisibility(View.GONE);
                } else {
                    videoTipsText.setVisibility(View.GONE);
                    videoNameHeadLayout.setVisibility(View.GONE);
                    videoChattingBottomView.setVisibility(View.VISIBLE);
                    videoReceiveSideBtn.setVisibility(View.GONE);
                    // The controls auto-hide only in video mode; the audio layout keeps its bar
                    // visible.
                    startControlsHideTimer();
                }
                startDurationTimer();
            }
            // Runs on both sides after a successful entry, so remote views already known are laid
            // out.
            remoteUserController.refreshRemoteViews();
        } else {
            stopTrtcStream();
            finishWithToast("发生异常，请稍后再试");
        }
    }

    @Override
    public void notifyExitRoom(int reason) {
    }

    @Override
    public void notifyError(int errCode, String errMsg, Bundle extraInfo) {
        // -1302 gets a fixed message asking the user to check the recording permission; every
        // other code shows errMsg, or the text "发生异常errCode=" plus the code when errMsg is empty.
        // Only a long toast follows; the call is not ended here.
        String msg = "";
        if (errCode == -1302) {
            msg = "打开麦克风失败，请确认录音权限是否打开";
        } else if (errCode == -1301) {
            if (TextUtils.isEmpty(errMsg)) {
                errMsg = "发生异常errCode=" + errCode;
            }
            msg = errMsg;
        } else {
            if (TextUtils.isEmpty(errMsg)) {
                errMsg = "发生异常errCode=" + errCode;
            }
            msg = errMsg;
        }
        ToastUtils.showBottomWithDuration(mActivity, msg, Toast.LENGTH_LONG);
    }

    @Override
    public void notifyUserExit(String userId, int reason) {
        // Drops the user from the controller and recycles both of its stream views before
        // refreshing.
        remoteUserController.removeUser(userId);
        layoutManager.recycleCloudView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
        layoutManager.recycleCloudView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB);
        remoteUserController.refreshRemoteViews();
    }

    @Override
    public void notifyUserVideoAvailable(String userId, boolean available) {
        // Both availability callbacks go through updateRemoteVideo, differing only in the stream
        // type.
        updateRemoteVideo(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, available);
    }

    @Override
    public void notifySubStreamAvailable(String userId, boolean available) {
        updateRemoteVideo(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB, available);
    }

    @Override
    public void notifyFirstVideoFrame(String userId, int streamType, int width, int height) {
        Logger.logDebug("SingleChatRTAVActivity", "onFirstVideoFrame: userId = " + userId + " streamType = " + streamType + " width = " + width + " height = " + height);
    }

    /**
     * Logs only when both arguments are present, stores localQuality even when it is null, and
     * keeps the first remote entry that is not the signed-in account; an empty or null list leaves
     * the previous remoteQuality in place.
     */
    @Override
    public void notifyNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> arrayList) {
        if (localQuality != null && arrayList != null && arrayList.size() > 0) {
            Logger.logDebug("SingleChatRTAVActivity", arrayList.size() + "");
            Logger.logDebug("SingleChatRTAVActivity", "onNetworkQuality, localQuality = " + localQuality.userId + " & " + localQuality.quality + ",remoteQuality = " + arrayList.get(0).userId + " & " + arrayList.get(0).quality);
        }
        this.localQuality = localQuality;
        if (arrayList != null && arrayList.size() > 0) {
            for (TRTCCloudDef.TRTCQuality quality : arrayList) {
                if (TextUtils.equals(SessionStore.getAccountId(mActivity), quality.userId)) {
                    continue;
                } else {
                    remoteQuality = quality;
                    break;
                }
            }
        }
    }

    @Override
    public void notifyConnectOtherRoom(String userId, int errCode, String errMsg) {
    }

    @Override
    public void notifyDisconnectOtherRoom(int errCode, String errMsg) {
    }

    @Override
    public void notifyCustomCmdMessage(String userId, int cmdId, int seq, byte[] message) {
        // Empty or null payloads are ignored; otherwise the bytes are decoded as UTF-8, an
        // encoding error leaves the text empty, and the sender id and text are shown in a toast.
        if (message != null && message.length > 0) {
            String msg = "";
            try {
                msg = new String(message, 0, message.length, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            ToastUtils.showBottom(mActivity, "收到" + userId + "的消息：" + msg);
        }
    }

    @Override
    public void notifySeiMessage(String userId, byte[] message) {
        // Same decoding and toast as notifyCustomCmdMessage, for SEI payloads.
        if (message != null && message.length > 0) {
            String msg = "";
            try {
                msg = new String(message, 0, message.length, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            ToastUtils.showBottom(mActivity, "收到" + userId + "的消息：" + msg);
        }
    }

    @Override
    public void notifyAudioEffectFinished(int effectId, int code) {
    }

    @Override
    public void notifyVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> volumeInfos, int totalVolume) {
    }

    @Override
    public void notifyAudioAvailable(String userId, boolean available) {
    }

    @Override
    public void setLocalVideoVisible(boolean visible) {
        // Shows or hides the own video tile through the layout manager.
        if (visible) {
            layoutManager.showLocalVideo();
        } else {
            layoutManager.hideLocalVideo();
        }
    }

    @Override
    public void onSnapshotTaken(Bitmap bitmap) {
        // The snapshot bitmap, which may be null, goes to showSnapshotDialog, which handles both
        // cases.
        showSnapshotDialog(bitmap);
    }

    @Override
    public void onPlayEvent(int event, Bundle param) {
        // Event 2004 gives a success toast with the code. Event 2012 decodes the "EVT_GET_MSG"
        // bytes as UTF-8 and shows that text, which is empty when the bytes are missing. Any
        // negative event gives a failure toast with the code.
        if (event == 2004) {
            ToastUtils.showBottom(mActivity, "播放成功：" + event);
        } else if (event == 2012) {
            if (param != null) {
                String msg = "";
                byte[] msgs = param.getByteArray("EVT_GET_MSG");
                if (msgs != null && msgs.length > 0) {
                    try {
                        msg = new String(msgs, 0, msgs.length, "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ToastUtils.showBottom(mActivity, msg);
            }
        } else if (event < 0) {
            ToastUtils.showBottom(mActivity, "播放失败：" + event);
        }
    }

    @Override
    public void onNetStatus(Bundle status) {
    }

    /**
     * Only the caller acts here. If a video invite is now an audio call and the switch was not
     * made here, the peer switched while answering, so this side moves to earpiece audio. Then, on
     * either path: stop ringing, vibrate, stop the dots, mark connected, poll network quality and
     * cancel the no-answer countdown.
     */
    @Override
    public void notifyRemoteUserEnter(String userId) {
        if (isSender()) {
            //发起方当从视频切换到音频，接听方必须从听筒接听
            if (TextUtils.equals("video", inviteType) && isAudio() && switchedToAudio != 1) {
                ToastUtils.showBottom(mActivity, "对方已切到语音通话，请使用听筒接听");
                //视频通话差异化 语音通话与视频通话的差异化
                setAudioMode();
                trtcController.stopLocalVideo();
                trtcController.startLocalAudio();
            } else {
                ToastUtils.showBottom(mActivity, "已接通");
            }
            ringtoneManager.pauseRingtone();
            vibrate();
            stopTipsAnimation();
            callStatus = 1;
            startNetworkQualityTimer();
            cancelCallTimeoutTimer();
            if (isAudio()) {
                audioTipsText.setVisibility(View.GONE);
                audioChattingBottomView.setVisibility(View.VISIBLE);
                audioSendCancelBtn.setVisibility(View.GONE);
                audioReceiveSideBtn.setVisibility(View.GONE);
            } else {
                videoChattingBottomView.setVisibility(View.VISIBLE);
                videoNameHeadLayout.setVisibility(View.GONE);
                videoSendSideBtn.setVisibility(View.GONE);
                videoReceiveSideBtn.setVisibility(View.GONE);
                startControlsHideTimer();
            }
            startDurationTimer();
        }
    }

    /**
     * The peer left: play the hang-up sound, freeze the duration, send it with true as third
     * argument, and close.
     */
    @Override
    public void notifyRemoteUserLeave(String userId, int reason) {
        ringtoneManager.playHangup();
        stopDurationTimer();
        rtavController.sendDuration(invite, durationSeconds, true);
        finishWithToast("对方已挂断，聊天结束");
    }

    /**
     * Posts to the UI thread, so the toast or dialog is built there whatever thread delivered the
     * bitmap.
     */
    private void showSnapshotDialog(final Bitmap bitmap) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bitmap == null) {
                    ToastUtils.showBottom(mActivity, "截图失败");
                    return;
                }
                ImageView imageView = new ImageView(SingleChatRTAVActivity.this);
                imageView.setImageBitmap(bitmap);
                AlertDialog.Builder builder = new AlertDialog.Builder(SingleChatRTAVActivity.this)
                        .setView(imageView)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                // AlertDialog.getButton returns null until the dialog is shown, so centering the
                // button must come after show().
                Button btnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btnPositive.getLayoutParams();
                layoutParams.gravity = Gravity.CENTER;
                btnPositive.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Returning to this screen unbinds the float service and clears the reference, which also
     * stops the duration timer from pushing updates to it.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (floatService != null) {
            unbindService(floatServiceConnection);
            floatService = null;
        }
    }

    @Override
    protected void onCancel(String type) {
        super.onCancel(type);
        // Peer cancelled the invite: play the hang-up sound and close.
        ringtoneManager.playHangup();
        finishWithToast("对方已挂断，聊天结束");
    }

    @Override
    protected void onReject(String type) {
        super.onReject(type);
        cancelCallTimeoutTimer();
        // The rejection text depends on whether the rejected invite type is "audio".
        finishWithToast(TextUtils.equals("audio", type) ? "对方拒绝了你的语音通话请求" : "对方拒绝了你的视频通话请求");
    }

    @Override
    protected void onBusy(String type) {
        super.onBusy(type);
        // Busy and reject both stop the no-answer countdown first, so it cannot send a no-answer
        // signal after the screen closes.
        cancelCallTimeoutTimer();
        finishWithToast("对方忙线中");
    }

    @Override
    protected void onVideoToAudio() {
        super.onVideoToAudio();
        // While still waiting (callStatus 0), this shows the pre-connect audio layout; once
        // connected (callStatus 1), it builds the in-call audio layout directly. Either way, the
        // float service is then updated with the new type.
        if (callStatus == 0) {
            stopLocalRender();
            showAudioCallUi();
            startTipsAnimation();
        }
        if (callStatus == 1) {
            ToastUtils.showBottom(mActivity, "对方已切到语音通话");
            //视频通话差异化 语音通话与视频通话的差异化
            stopLocalRender();
            setAudioMode();
            videoRootView.setVisibility(View.GONE);
            audioRootView.setVisibility(View.VISIBLE);
            audioTipsText.setVisibility(View.GONE);
            audioChattingBottomView.setVisibility(View.VISIBLE);
            audioSendCancelBtn.setVisibility(View.GONE);
            audioReceiveSideBtn.setVisibility(View.GONE);
            UserInfo peerUserInfo = getPeerUserInfo();
            if (peerUserInfo != null) {
                audioUserNameText.setText(peerUserInfo.getUserName());
                audioUserHeadImg.setImageURI(ChatMessageUtils.getMediumImageUrl(peerUserInfo.getAccountImage()));
            }
            loadBlurBackground(peerUserInfo);
        }
        if (floatService != null) {
            floatService.updateState(callStatus, durationSeconds, isAudio() ? 0 : 1, channelId);
        }
    }

    private void createCallTimeoutTimer() {
        // 60 s countdown with 1 s ticks. Integer division makes the hint fire on the tick whose
        // remaining time is in 40000–40999 ms, about 20 s in; at the end, no-answer is signalled
        // and the screen closes.
        callTimeoutTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (millisUntilFinished / 1000 == 40) {
                    ToastUtils.showBottomWithDuration(mActivity, "对方手机可能不在身边，建议稍后再次尝试", Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onFinish() {
                rtavController.sendNoAnswer(invite);
                finishWithToast("对方无响应");
            }
        };
    }

    private void startCallTimeoutTimer() {
        if (callTimeoutTimer != null) {
            callTimeoutTimer.start();
        }
    }

    private void cancelCallTimeoutTimer() {
        if (callTimeoutTimer != null) {
            callTimeoutTimer.cancel();
            callTimeoutTimer = null;
        }
    }

    /**
     * An empty or null text skips the toast; the activity always finishes.
     */
    private void finishWithToast(String toast) {
        if (!TextUtils.isEmpty(toast)) {
            ToastUtils.showBottom(mActivity, toast);
        }
        finish();
    }

    private void startDurationTimer() {
        // Re-creates the Timer only if the field is null, but stopDurationTimer never nulls it.
        if (durationTimer == null) {
            durationTimer = new Timer();
        }
        // Zero delay with a 1000 ms period means the first run sets 1 at once. For example, runs
        // at 0, 1 and 2 s give 3 for a call ended 2.5 s after connecting.
        durationTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                durationSeconds = durationSeconds + 1;
                if (floatService != null) {
                    // The float service gets RTAVFloatService.WHAT_ONGOING here, where the binding
                    // callback passes callStatus.
                    floatService.updateState(RTAVFloatService.WHAT_ONGOING, durationSeconds, isAudio() ? 0 : 1, channelId);
                }
                Message msg = uiHandler.obtainMessage();
                msg.what = durationMsgWhat;
                msg.obj = durationSeconds;
                uiHandler.sendMessage(msg);
            }
        }, 0, 1000);
    }

    /**
     * A cancelled java.util.Timer accepts no new tasks, and the reference is kept, so after this
     * the duration stays frozen for the rest of the activity's life.
     */
    private void stopDurationTimer() {
        if (durationTimer != null) {
            durationTimer.cancel();
            durationTimer.purge();
        }
    }

    private void vibrate() {
        vibratorHelper.vibrate();
    }

    private void cancelVibrate() {
        vibratorHelper.cancelVibrate();
    }

    private void createControlsHideTimer() {
        // Ten-second countdown with no per-tick work; on finish, it hides the in-call video
        // controls.
        controlsHideTimer = new CountDownTimer(10 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                videoChattingBottomView.setVisibility(View.GONE);
            }
        };
    }

    private void startControlsHideTimer() {
        if (controlsHideTimer != null) {
            controlsHideTimer.start();
        }
    }

    private void cancelControlsHideTimer() {
        if (controlsHideTimer != null) {
            controlsHideTimer.cancel();
        }
    }

    private void startVideoDotsAnimation() {
        // ofInt(0, 4) runs through 0 to 4 every 2 s and repeats; the modulo maps 4 back to frame
        // 0. The base text is captured now, so the tip text must already be set when this runs.
        videoDotsAnimator = ValueAnimator.ofInt(0, 4).setDuration(2000);
        videoDotsAnimator.setRepeatCount(Animation.INFINITE);
        final String baseText = videoTipsText.getText().toString();
        videoDotsAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int frame = (int) animation.getAnimatedValue();
                videoTipsText.setText(baseText + dotFrames[frame % (dotFrames.length)]);
            }
        });
    }

    private void startAudioDotsAnimation() {
        audioDotsAnimator = ValueAnimator.ofInt(0, 4).setDuration(2000);
        audioDotsAnimator.setRepeatCount(Animation.INFINITE);
        final String baseText = audioTipsText.getText().toString();
        audioDotsAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int frame = (int) animation.getAnimatedValue();
                audioTipsText.setText(baseText + dotFrames[frame % (dotFrames.length)]);
            }
        });
    }

    /**
     * Listens for ACTION_CLOSE_SYSTEM_DIALOGS. When holdHomeKey is false, the task goes to the
     * background first; minimize runs in both cases.
     */
    private void registerHomeWatcher(Context context) {
        homeWatcher = new HomeWatcherReceiver();
        homeWatcher.setListener(new HomeWatcherReceiver.HomePressListener() {
            @Override
            public void onHomeKeyEvent(boolean holdHomeKey) {
                if (!holdHomeKey) {
                    moveTaskToBack(true);
                }
                minimize();
            }
        });
        final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(homeWatcher, homeFilter);
    }

    private void unregisterHomeWatcher(Context context) {
        if (homeWatcher != null) {
            context.unregisterReceiver(homeWatcher);
        }
    }

    /**
     * Audio calls need only RECORD_AUDIO: a rationale dialog comes first when the system asks for
     * one, otherwise the request goes out directly. Video calls collect what is missing: camera
     * alone, audio alone, or both; if nothing is missing, the method returns without a dialog.
     * Otherwise a message dialog asks first, then requests with the camera/audio code.
     */
    private void checkPermissions() {
        boolean hasCameraPermission = CommonUtils.hasPermission(mActivity, Manifest.permission.CAMERA);
        boolean hasAudioPermission = CommonUtils.hasPermission(mActivity, Manifest.permission.RECORD_AUDIO);
        if (isAudio()) {
            if (!hasAudioPermission) {
                pendingPermissions = new String[]{Manifest.permission.RECORD_AUDIO};
                if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.RECORD_AUDIO)) {
                    CustomAlertDialog.showConfirmDialog(mActivity, "权限申请", "为了该功能正常使用，请允许录音权限", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(mActivity, pendingPermissions, audioPermissionRequestCode);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CustomAlertDialog.dismissAll();
                        }
                    });
                } else {
                    ActivityCompat.requestPermissions(mActivity, pendingPermissions, audioPermissionRequestCode);
                }
            }
        } else {
            if (hasCameraPermission) {
                if (!hasAudioPermission) {
                    pendingPermissions = new String[]{Manifest.permission.RECORD_AUDIO};
                } else {
                    return;
                }
            } else {
                if (hasAudioPermission) {
                    pendingPermissions = new String[]{Manifest.permission.CAMERA};
                } else {
                    pendingPermissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
                }
            }
            CustomAlertDialog.showMessageDialog(mActivity, "权限申请", "为了该功能正常使用，请允许摄像头和录音权限", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityCompat.requestPermissions(mActivity, pendingPermissions, cameraAudioPermissionRequestCode);
                }
            });
        }
    }

    /**
     * For the audio code, only the first result counts, and an empty result is treated as denied.
     * For the camera/audio code, any denied entry shows the denied dialog; otherwise audio
     * restarts and the preview is stopped and started again so it picks up the camera.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == audioPermissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //已打开相应权限
                startAudioStream();
            } else {
                showPermissionDeniedDialog();
            }
        } else if (requestCode == cameraAudioPermissionRequestCode) {

            ArrayList<String> deniedPermissions = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];

                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permission);
                }

            }
            if (deniedPermissions.size() != 0) {
                showPermissionDeniedDialog();
            } else {
                startAudioStream();
                //重新开启本地预览
                trtcController.stopLocalPreview();
                trtcController.startLocalPreview();
            }
        }
    }

    /**
     * Opens the app's permission settings, then ends the call: the caller sends cancel, the callee
     * sends reject, all custom dialogs close and the activity finishes.
     */
    private void showPermissionDeniedDialog() {
        CustomAlertDialog.showMessageDialog(mActivity, "提示", "请前往设置->应用->权限中打开相关权限，否则功能无法正常运行！", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PermissionsUtil.gotoPermissionSettings(mActivity);
                //结束当前界面
                if (isSender()) {
                    rtavController.sendCancel(invite);
                } else {
                    rtavController.sendReject(invite);
                }
                CustomAlertDialog.dismissAll();
                finish();
            }
        });
    }

    private void startNetworkQualityTimer() {
        if (networkQualityTimer == null) {
            networkQualityTimer = new Timer();
        }
        // Polls every 4 s starting at once; polls before the first quality report find
        // localQuality null and show nothing.
        networkQualityTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = uiHandler.obtainMessage();
                message.what = networkMsgWhat;
                uiHandler.sendMessage(message);
            }
        }, 0, 4000);
    }

    private void cancelNetworkQualityTimer() {
        if (networkQualityTimer != null) {
            networkQualityTimer.cancel();
            networkQualityTimer.purge();
            networkQualityTimer = null;
        }
    }

    /**
     * Clamps the quality into 1..6: 6 gives the network-error toast, 4 and 5 give the poor-network
     * toast, and 1 to 3 are silent. For example, 0 becomes 1 (silent) and 9 becomes 6 (error).
     */
    private void showNetworkQuality() {
        if (localQuality != null) {
            int quality = localQuality.quality;
            if (quality < 1) {
                quality = 1;
            }
            if (quality > 6) {
                quality = 6;
            }
            if (quality == 6) {
                ToastUtils.showBottom(mActivity, "网络异常，请检查网络");
            } else if (quality > 3) {
                ToastUtils.showBottom(mActivity, "当前网络状况较差");
            }
        }
    }

    /**
     * Does nothing for a null peer or an empty image path. A cached medium image is blurred at
     * once; otherwise it is prefetched and blurred when the download succeeds, and a failed
     * download leaves the background unchanged.
     */
    private void loadBlurBackground(UserInfo peerUserInfo) {
        if (peerUserInfo != null && !TextUtils.isEmpty(peerUserInfo.getAccountImage())) {
            final ImageView blurView = audioRootView.findViewById(R.id.iv_rtav_audio_chat_blur_bg);
            if (!FrescoImageLoader.isCached(ChatMessageUtils.getMediumImageUrl(peerUserInfo.getAccountImage()))) {
                FrescoImageLoader.prefetch(mActivity, ChatMessageUtils.getMediumImageUrl(peerUserInfo.getAccountImage()), new FrescoImageLoader.DownloadCallback() {
                    @Override
                    public void onSuccess(File bitmap, String fromCache) {
                        if (bitmap != null) {
                            setBlurBackground(blurView, bitmap);
                        }
                    }

                    @Override
                    public void onFail() {

                    }

                    @Override
                    public void onProgress(float v) {

                    }
                });
            } else {
                setBlurBackground(blurView, FrescoImageLoader.getCachedFile(ChatMessageUtils.getMediumImageUrl(peerUserInfo.getAccountImage())));
            }
        }
    }

    /**
     * Each step returns early on null, so the blur view keeps its old image if the file, the
     * decode or the blur fails. The original bitmap is recycled only after the blurred copy is
     * set; the blurred one stays in use by the view.
     */
    private void setBlurBackground(ImageView blurView, File bitmap) {
        if (bitmap == null) {
            return;
        }
        Bitmap oriBitmap = BitmapUtils.decodePathToBitmap(bitmap.getAbsolutePath(), false);
        if (oriBitmap == null) {
            return;
        }
        Bitmap blurredBitmap = BitmapUtils.blurBitmap(mActivity, oriBitmap, 2.0f);
        if (blurredBitmap == null) {
            return;
        }
        blurView.setImageDrawable(new BitmapDrawable(blurredBitmap));
        BitmapUtils.recycleBitmap(oriBitmap);
    }

    @Override
    protected void onDownloadCanceled() {
        // The callee rejects the call before leaving; the caller just finishes.
        if (!isSender()) {
            rtavController.sendReject(invite);
        }
        finish();
    }
}
