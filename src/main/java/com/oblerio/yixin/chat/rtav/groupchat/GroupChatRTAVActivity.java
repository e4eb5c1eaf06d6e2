/*
 * Runs a multi-party audio and video call over TRTC. Once the native library has loaded, it
 * fetches a user signature and joins the room. A sender sends the invitation and enters at once, a
 * direct joiner also enters at once, and an invited callee sees a waiting view until it taps
 * accept. Room events from TRTCCallManager and RemoteUserController drive the video grid in
 * TRTCVideoLayoutManager, the callState flag (0 waiting, 1 in call) and the acceptedUsers and
 * pendingInvites maps. Background timers post to uiHandler so their UI work runs on the main
 * thread. onDestroy releases TRTC, stops the timers and unregisters the home-key receiver.
 */
package com.oblerio.yixin.chat.rtav.groupchat;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.AbsRTAVActivity;
import com.oblerio.yixin.chat.RTAVFloatService;
import com.oblerio.yixin.chat.rtav.HomeWatcherReceiver;
import com.oblerio.yixin.chat.rtav.RTAVAlertActivity;
import com.oblerio.yixin.chat.rtav.RTAVRingtoneManager;
import com.oblerio.yixin.chat.rtav.VibratorHelper;
import com.oblerio.yixin.chat.rtav.trtc.RtcEventListener;
import com.oblerio.yixin.chat.rtav.trtc.TRTCCallManager;
import com.oblerio.yixin.chat.rtav.trtc.remoteuser.RemoteUserController;
import com.oblerio.yixin.chat.rtav.trtc.videolayout.TRTCVideoLayoutManager;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.date.NotificationHelper;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.ChatRoomType;
import com.oblerio.yixin.core.model.RTAVInviteModel;
import com.oblerio.yixin.core.model.UserInfo;
import com.oblerio.yixin.core.permission.PermissionsUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 多人音视频聊天
 */
public class GroupChatRTAVActivity extends AbsRTAVActivity implements View.OnClickListener,
        ITXLivePlayListener, TRTCCallManager.TrtcEventListener ,RtcEventListener, RemoteUserController.RemoteUserListener {

    private static final String TAG = "GroupChatRTAVActivity";
    // TRTC SDKAppID
    private static final int SDK_APP_ID = 0;

    private static int MAX_WAIT_TIME = 10 * 1000;
    /**
     * What codes dispatched by uiHandler.handleMessage: the duration text refresh, the periodic
     * network check, and the removal of invitees whose pending time ran out. They must stay
     * distinct because the handler picks its branch by comparing against them.
     */
    private int MSG_DURATION = 100;
    private int MSG_NETWORK_CHECK = 101;
    private int MSG_REFRESH_ACTORS = 103;// 静默

    /**
     * Built in initWaitingAnimation and started only on the sender path of joinRoom. It is
     * cancelled as soon as anyone connects, and again in onDestroy.
     */
    ValueAnimator waitingAnimator;// 等待动画
    private TRTCVideoLayoutManager videoLayoutManager;// 视频播放视图
    private View videoRootView;// 播放视图根布局
    private View bottomRootView;// 底部
    private View muteButton;
    private View handFreeButton;
    private View openCameraButton;
    private View hangUpButton;
    private ImageView switchCameraButton;
    private ImageView openCameraIcon;
    private ImageView handFreeIcon;
    private ImageView micIcon;
    private ImageView zoomButton;// 缩小
    private ImageView addMemberButton;// 添加成员
    private TextView durationView;
    private TextView waitingTipsView;// 等待状态
    private GroupChatWaitingView waitingView;// 等待视图
    /**
     * Created by startInviteTimeout and set back to null by cancelInviteTimeout, so a repeated
     * cancel is a no-op.
     */
    private CountDownTimer inviteTimeoutTimer;// 邀请超时
    /**
     * Created only on the direct-join path in notifyEnterRoom. It is cancelled whenever a remote
     * user enters.
     */
    private CountDownTimer emptyRoomTimer;// 直接加入后无人接通时超时退出

    private String currentUserId = "";// 最近更新视图的用户
    /**
     * Reapplied to trtcManager by restoreStreams and startTrtcPreview, so both the audio-restore
     * path and the camera path publish the same stream type.
     */
    private int streamType = TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG;// 推流类型
    private boolean handFreeOn = false;// 启用扬声器播放
    private boolean micOn = true;// 麦克风开启
    private boolean cameraOn = false;// 打开摄像头
    /**
     * Replaced with a new Timer by startDurationTimer, because a cancelled java.util.Timer cannot
     * accept new tasks.
     */
    private Timer durationTimer = new Timer();
    /**
     * Incremented on the durationTimer thread and read by the handler, the float service and
     * updateEndTimeInChatRoom. It is never reset, so the duration keeps counting when the timer is
     * restarted.
     */
    private int elapsedSeconds = 0;// 已经通话的秒数
    private VibratorHelper vibratorHelper = null;// 震动
    private RTAVRingtoneManager ringtoneManager;// 提示音
    private RTAVFloatService floatService;
    /**
     * Becomes 1 in notifyEnterRoom for callees and in notifyRemoteUserEnter for the sender. It
     * decides whether hang-up, timeouts and removals cancel the whole invitation or only remove
     * members.
     */
    private int callState = 0;// 0 等待接通；1 通话中

    private TRTCCloud trtcCloud;
    private TRTCCallManager trtcManager;
    private RemoteUserController remoteUserManager;
    private TRTCCloudDef.TRTCParams trtcParams;
    /**
     * Set in joinRoom just before initTrtc hands it to TRTCCallManager.
     */
    private int chatMode;

    // 静默
    private Timer pendingCheckTimer = new Timer();
    /**
     * Accounts seen entering the room, mapped to their entry time, and removed again on leave. An
     * empty map makes the empty-room timer leave, and makes onDestroy send a cancel while
     * callState is 1.
     */
    private Map<String, Long> acceptedUsers = new HashMap<String, Long>();
    private Map<String, Long> joinTimes = new HashMap<>();
    /**
     * Invitee account mapped to the time it was first marked pending. A ConcurrentHashMap is used
     * because the pendingCheckTimer thread iterates and removes entries while the main thread adds
     * and removes them.
     */
    private Map<String, Long> pendingInvites = new ConcurrentHashMap<>();


    /**
     * On bind, pushes the current callState and elapsed seconds to the float service at once, so
     * the floating window starts with the right values; durationTimer then updates it every
     * second. onServiceDisconnected does nothing, so floatService keeps its reference until
     * onRestart clears it.
     */
    ServiceConnection floatServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, final IBinder iBinder) {
            RTAVFloatService.LocalBinder binder = (RTAVFloatService.LocalBinder) iBinder;
            floatService = binder.getService();
            floatService.updateState(callState, elapsedSeconds, 0, channelId);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

    };

    /**
     * Main-thread sink for messages posted from the Timer threads. A message whose what matches
     * none of the three codes, such as the 0 sent after the hang-up sound loads, passes through
     * without effect.
     */
    private Handler uiHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_DURATION) {
                // msg.obj carries the boxed elapsedSeconds set in the duration TimerTask.
                String duration = DateUtils.formatDurationSeconds((int) msg.obj);
                durationView.setVisibility(View.VISIBLE);
                durationView.setText(duration);
            } else if (msg.what == MSG_NETWORK_CHECK) {
                checkNetworkQuality();
            } else if (msg.what == MSG_REFRESH_ACTORS) {
                // The list comes from the pending sweep. Those accounts are dropped from the grid,
                // and the invite's actor list is rewritten to the tiles that remain before the
                // removal is announced.
                List<String> removeActors = (List<String>) msg.obj;
                removePendingInvites(removeActors.toArray(new String[0]));
                for (String accountId : removeActors) {
                    removeRemoteUser(accountId);
                }
                invite.setActorList(videoLayoutManager.getAllEntityListNotEmpty().toArray(new String[0]));
                if (callState == 1) {
                    // In a call, fewer than two remaining tiles ends the call locally instead of
                    // announcing the removal. While still waiting, the removal is always
                    // announced.
                    if (videoLayoutManager.getAllEntityListNotEmpty().size() < 2) {
                        finish();
                    } else {
                        rtavController.sendRemoveActors(invite, removeActors.toArray(new String[0]));
                    }
                } else {
                    rtavController.sendRemoveActors(invite, removeActors.toArray(new String[0]));
                }
            }
        }
    };

    /**
     * Four suffixes of equal width, picked by the waiting animator's value modulo 4.
     */
    private String[] waitingDots = new String[]{"   ", ".  ", ".. ", "..."};

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_chat_rtav;
    }

    /**
     * The window flags and requestWindowFeature come before super.onCreate, because a window
     * feature has to be requested before any content view is set. The call itself does not start
     * here; it starts from onLibLoaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); // 隐藏状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED); // 设置窗口锁屏亮屏
        super.onCreate(savedInstanceState);

        vibratorHelper = VibratorHelper.getInstance(mActivity);// 震动
        ringtoneManager = RTAVRingtoneManager.getInstance();
        ringtoneManager.init();
        // Loads the hang-up tone on a worker thread so onCreate is not blocked on sound loading.
        playHangupSound();

        registerHomeWatcher(mActivity);
        // Announces this channel over a local broadcast while the activity is being created.
        sendChatRoomCheck();
    }

    private void sendChatRoomCheck() {
        Intent intent = new Intent("com.oblerio.yixin.add_new_chat_room_check_exist");
        intent.putExtra("channelId", channelId);
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
    }

    // 播放提示音
    private void playHangupSound() {
        // The empty message with what 0 only follows the load; handleMessage has no branch for it.
        new Thread() {
            @Override
            public void run() {
                super.run();

                ringtoneManager.loadSound(RTAVRingtoneManager.RTAVSOUND.HANGUP.name(), R.raw.rtav_hangup);
                uiHandler.sendEmptyMessage(0);
            }
        }.start();
    }

    // 加入房间
    private void joinRoom(String userSign) {
        chatMode = TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL;
        int roomId = Integer.valueOf(getRoomId());
        String userId = SessionStore.getAccountId(mActivity);
        trtcParams = new TRTCCloudDef.TRTCParams(SDK_APP_ID, userId,
                userSign, roomId, "", "");
        trtcParams.role = TRTCCloudDef.TRTCRoleAnchor;
        // 视频通话
        initTrtc();// 设置监听，设置基本参数
        initViews();// 初始化布局

        // The sender enters the room immediately and shows every invitee as a waiting tile. A
        // direct joiner enters immediately but adds invitee tiles only in notifyEnterRoom. An
        // invited callee stays outside the room behind the waiting view until accept is tapped.
        if (isSender()) {
            addMemberButton.setVisibility(View.VISIBLE);

            waitingView.setVisibility(View.GONE);
            videoRootView.setVisibility(View.VISIBLE);

            startAudioSession();
            addInvitedActors(invite.getActorList());
            startWaitingAnimation();
        } else {
            if (isDirectJoin()) {
                addMemberButton.setVisibility(View.VISIBLE);

                waitingView.setVisibility(View.GONE);
                videoRootView.setVisibility(View.VISIBLE);
                startAudioSession();
            } else {
                addMemberButton.setVisibility(View.GONE);

                waitingView.setVisibility(View.VISIBLE);
                videoRootView.setVisibility(View.GONE);
                waitingView.showUser(invite.getMessageFrom());
                waitingView.setActors(invite.getActorList());
            }
        }
        // These start for every role. The invite timeout only acts if callState is still 0 when
        // its 60 s run out.
        startPendingCheck();// 静默
        startInviteTimeout();//无应答
        requestCallPermissions();// 开启权限声明
    }

    /**
     * Reads the isDirectJoin launch extra, defaulting to false when the extra is absent.
     */
    private boolean isDirectJoin(){
        return getIntent().getBooleanExtra("isDirectJoin", false);
    }

    // 添加受邀成员视图
    private void addInvitedActors(String[] actors) {
        if (actors == null || actors.length <= 0) {
            return;
        }

        for (int i = 0; i < actors.length; i++) {
            Logger.logDebug(TAG, "setInvitedActors acc = " + actors[i]);
            if (TextUtils.equals(SessionStore.getAccountId(mActivity), actors[i])) {
                updateUserView(actors[i], TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, true, false, false, false);
            } else {
                addPendingInvites(new String[]{actors[i]});
                updateUserView(actors[i], TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, true, true, false, false);
            }
        }
    }

    // 底层库加载完成
    @Override
    protected void onLibLoaded() {
        super.onLibLoaded();

        BusinessLogic.fetchIcConfig(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                onResult((JSONObject) result);
            }

            // Not an override; it is a helper that onSuccess calls after casting the result to
            // JSONObject. The result must therefore be a JSONObject.
            public void onResult(JSONObject responseObject) {
                if (responseObject != null) {
                    String userSign = responseObject.optString("userSign");
                    joinRoom(userSign);

                    ringtoneManager.startRingtone();
                    if (isSender()) {
                        rtavController.sendInviteMessage(invite);
                    }
                } else {
                    finishWithMessage("参数异常，请稍后再试");
                }
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                // Uses the generic message when the failure carries no text.
                finishWithMessage(TextUtils.isEmpty(errorMessage)?"参数异常，请稍后再试":errorMessage);
            }
        });
    }

    // 底层库加载失败
    @Override
    protected void onLibLoadFailed() {
        super.onLibLoadFailed();

        finish();
    }

    // 开启trtc预览
    private void startTrtcPreview() {
        trtcManager.setStreamType(streamType);
        trtcManager.startLocalPreview();
        trtcManager.muteLocalVideo(false);
    }

    // 显示本地视频
    private void showLocalVideo() {
        TXCloudVideoView videoView = videoLayoutManager.findCloudView(trtcParams.userId,
                TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
        if (videoView == null) {
            videoView = videoLayoutManager.allocCloudView(trtcParams.userId,
                    TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
        }

        trtcManager.setLocalPreviewView(videoView);
        videoLayoutManager.setBackgroundWithHeadImg(trtcParams.userId);
        startTrtcPreview();
    }

    // 恢复推流，拉流
    private void restoreStreams() {
        trtcManager.setStreamType(streamType);
        trtcManager.startLocalAudio();
        trtcManager.muteLocalVideo(false);
    }

    // 启用音频并且开始通话
    private void startAudioSession() {
        trtcManager.enterRoom();
    }

    // 停止推流、拉流，停止视频和音频路由
    private void shutdownTrtcSession() {
        stopLocalVideo();
        trtcManager.stopLocalAudio();
    }

    // 初始化布局
    private void initViews() {
        videoRootView = (View) findViewById(R.id.view_rtav_group_video_chat_root_view);
        bottomRootView = (View) findViewById(R.id.rtav_group_chat_chatting_bottom_view_root_view);
        durationView = (TextView) findViewById(R.id.tv_rtav_group_chat_chatting_duration);
        waitingTipsView = (TextView) findViewById(R.id.tv_rtav_group_chat_chatting_waiting_tips);

        muteButton = findViewById(R.id.ll_rtav_group_chat_chatting_mute);
        handFreeButton = findViewById(R.id.ll_rtav_group_chat_chatting_hand_free);
        openCameraButton = findViewById(R.id.ll_rtav_group_chat_chatting_open_camera);
        hangUpButton = findViewById(R.id.ll_rtav_group_chat_chatting_hang_up);
        switchCameraButton = (ImageView) findViewById(R.id.iv_rtav_group_chat_chatting_switch_camera);
        openCameraIcon = (ImageView) findViewById(R.id.iv_rtav_group_chat_chatting_open_camera);
        handFreeIcon = (ImageView) findViewById(R.id.iv_rtav_group_chat_chatting_hand_free);
        micIcon = (ImageView) findViewById(R.id.iv_rtav_group_chat_chatting_mic);
        zoomButton = (ImageView) findViewById(R.id.iv_rtav_group_chat_send_zoom);
        addMemberButton = (ImageView) findViewById(R.id.iv_rtav_group_chat_add_memb);

        zoomButton.setOnClickListener(this);
        addMemberButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        handFreeButton.setOnClickListener(this);
        openCameraButton.setOnClickListener(this);
        hangUpButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);

        waitingView = new GroupChatWaitingView(mActivity);
        initWaitingAnimation();
        // Runs after the tip text is read from the layout, so the measured width includes the base
        // text.
        fixTextWidth(waitingTipsView);// 修正宽度，防止居中显示时跳动

        videoLayoutManager = (TRTCVideoLayoutManager) findViewById(R.id.trtc_rtav_group_chat_view_layout);
        videoLayoutManager.setMySelfUserId(trtcParams.userId);

        // Posted to the view's queue with a 40 ms delay instead of being run inline.
        videoLayoutManager.postDelayed(new Runnable() {
            @Override
            public void run() {
                videoLayoutManager.refreshLayout();
            }
        }, 40);

        // 发起连接
        waitingView.setClickListeners(new View.OnClickListener() {
            public void onClick(View v) {
                startAudioSession();
                cancelInviteTimeout();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 取消邀请
                invite.setActorList(waitingView.getActors().toArray(new String[0]));
                String[] actors = new String[]{SessionStore.getAccountId(mActivity)};
                rtavController.sendRemoveActors(invite, actors);
                finish();
            }
        });
    }

    // 修正宽度
    private void fixTextWidth(TextView textView) {
        String text = textView.getText().toString();
        float textWidth = textView.getPaint().measureText(text + "...");
        ViewGroup.LayoutParams params = textView.getLayoutParams();
        params.width = (int) textWidth;
        textView.setLayoutParams(params);
    }

    private void startWaitingAnimation() {
        waitingAnimator.start();
    }

    /**
     * Null-checked because onDestroy calls this even when initViews never ran, for example after
     * the config fetch failed.
     */
    private void stopWaitingAnimation() {
        if (waitingTipsView != null) {
            waitingTipsView.setVisibility(View.GONE);
        }

        if (waitingAnimator != null && waitingAnimator.isStarted()) {
            waitingAnimator.cancel();
        }
    }

    /**
     * Both listener roles of TRTCCallManager point back to this activity. callState is still 0 on
     * the first join, so setupCaller applies the earpiece setup. The speaker is switched on later
     * by setupCallee when the call connects.
     */
    private void initTrtc() {
        trtcCloud = TRTCCloud.sharedInstance(this);
        trtcManager = new TRTCCallManager(this, trtcCloud, trtcParams, chatMode);
        trtcManager.setTrtcEventListener(this);
        trtcManager.setRtcEventListener(this);

        trtcManager.initConfig(false, true, true);
        trtcManager.setStreamType(streamType);
        if (callState == 0) {
            setupCaller();
        } else {
            setupCallee();
        }
        remoteUserManager = new RemoteUserController(trtcCloud, this, false);
        remoteUserManager.setMySelfUserId(trtcParams.userId);
    }

    // 关闭扬声器
    private void setupCaller() {
        handFreeOn = false;
        micOn = true;
        trtcManager.enableHandFree(handFreeOn);
        trtcManager.muteLocalAudio(!micOn);
    }

    // 开启扬声器
    private void setupCallee() {
        handFreeOn = true;
        micOn = true;
        trtcManager.enableHandFree(handFreeOn);
        trtcManager.muteLocalAudio(!micOn);
    }

    /**
     * Each toggle flips its flag, applies it through trtcManager and then swaps the icon, so the
     * flag, the SDK state and the icon stay in step.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_rtav_group_chat_chatting_mute) {
            micOn = !micOn;
            trtcManager.muteLocalAudio(!micOn);
            micIcon.setImageResource(micOn ? R.drawable.audio_video_call_mic_on : R.drawable.audio_video_call_mic_off);
        } else if (id == R.id.ll_rtav_group_chat_chatting_hand_free) {
            handFreeOn = !handFreeOn;
            trtcManager.enableHandFree(handFreeOn);
            handFreeIcon.setImageResource(handFreeOn ? R.drawable.audio_video_call_free_hand : R.drawable.audio_video_call_no_free_hand);
        } else if (id ==R.id.ll_rtav_group_chat_chatting_open_camera ) {
            // Turning the camera off stops the preview and marks the own tile as having no video.
            // The switch-camera button is shown only while the camera is on.
            cameraOn = !cameraOn;
            if (cameraOn) {
                showLocalVideo();
                switchCameraButton.setVisibility(View.VISIBLE);
            } else {
                stopLocalVideo();
                switchCameraButton.setVisibility(View.GONE);
            }
            openCameraIcon.setImageResource(cameraOn ? R.drawable.ic_audio_video_call_open_camera : R.drawable.ic_audio_video_call_close_camera);
        } else if (id == R.id.ll_rtav_group_chat_chatting_hang_up) {
            // While waiting, hang-up cancels the whole invitation for every tile. In a call it
            // removes only the own account, so the other members can continue.
            if (callState == 0) {// 未接通时取消
                invite.setActorList(videoLayoutManager.getAllEntityListNotEmpty().toArray(new String[0]));
                rtavController.sendCancel(invite);
                finish();
            } else {
                ringtoneManager.playHangup();
                invite.setActorList(videoLayoutManager.getAllEntityListNotEmpty().toArray(new String[0]));
                rtavController.sendRemoveActors(invite, new String[]{SessionStore.getAccountId(mActivity)});
                finishWithMessage("通话已结束");
            }
        } else if (id == R.id.iv_rtav_group_chat_chatting_switch_camera) {// 切换前后摄像头
            trtcManager.switchCamera();
        } else if (id == R.id.iv_rtav_group_chat_send_zoom) {
            // Sends the task to the background first, then shows the floating window or
            // notification.
            moveTaskToBack(true);
            // 最小化
            minimize();
        } else if (id == R.id.iv_rtav_group_chat_add_memb) {
            // Passes the current tile ids as already selected. onNewIntent handles an
            // invitedActors extra by inviting those accounts.
            Intent intent = new Intent(mActivity, AddGroupMembToRTAVActivity.class);
            intent.putExtra("channelId", channelId);
            intent.putStringArrayListExtra("selectedAccountIds", videoLayoutManager.getAllEntityListNotEmpty());
            intent.putExtra("sendOrInvite",1);
            mActivity.startActivity(intent);
        }
    }

    // 最小化：悬浮窗或通知
    public void minimize() {
        if (AppHelper.canDrawOverlays(mActivity)) {
            try {
                bindFloatService();
            } catch (Exception e) {
                e.printStackTrace();
                showCallNotification();
            }
        } else {
            showCallNotification();
            sendHideBroadcast();
        }
    }

    // 通知栏提示通话中
    public void showCallNotification() {
        Intent intentAlert = new Intent(mActivity, RTAVAlertActivity.class);
        startActivity(intentAlert);

        Intent intent = new Intent(mActivity, GroupChatRTAVActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        UserInfo peerUserInfo = getPeerUserInfo();
        String title;
        String content;
        if (peerUserInfo != null) {
            content = peerUserInfo.getAccountName();
            title = "音视频通话中，轻击以继续";
        } else {
            title = "星辰健康";
            content = "音视频通话中，轻击以继续";
        }
        NotificationHelper.showNotification(mActivity, intent, R.drawable.ic_launcher, title, content, notificationId);
    }

    // 添加悬浮框
    public void bindFloatService() {
        Intent intent = new Intent(this, RTAVFloatService.class);
        bindService(intent, floatServiceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        releaseTrtc();
        cancelVibrate();
        if (ringtoneManager != null) {
            ringtoneManager.release();
        }

        // unbindService throws IllegalArgumentException when the connection is not bound, which
        // happens whenever minimize never bound the service or onRestart already unbound it; the
        // exception is swallowed.
        try {
            unbindService(floatServiceConnection);
        } catch (Exception e){

        }

        stopDurationTimer();
        stopPendingCheck();// 静默
        stopWaitingAnimation();
        cancelInviteTimeout();
        stopNetworkTimer();
        cancelEmptyRoomTimer();

        if (callState == 1 && acceptedUsers.isEmpty()) {
                rtavController.sendCancel(invite);
        }

        removeHomeWatcher(mActivity);
        updateEndTimeInChatRoom();
    }

    // 释放trtc
    private synchronized void releaseTrtc() {
        if (trtcManager != null) {
            shutdownTrtcSession();// 停止推流、拉流，停止视频和音频路由
            trtcManager.exitRoom();// 离开trtc
            trtcManager = null;
        }

        if (remoteUserManager != null) {
            remoteUserManager.destroy();
            remoteUserManager = null;
        }
    }

    // 停止推流
    private void stopLocalVideo() {
        trtcManager.stopLocalPreview();
        videoLayoutManager.updateVideoStatus(SessionStore.getAccountId(mActivity), false);
    }

    // 更新用户视图
    private synchronized void updateUserView(String userId, int streamType,
                                             boolean available, boolean showWaiting, boolean postDelay, boolean showMeida) {
        if (available) {
            TXCloudVideoView videoView = videoLayoutManager.findCloudView(userId, streamType);
            if (videoView == null) {
                videoView = videoLayoutManager.allocCloudView(userId, streamType);
            }

            videoLayoutManager.setWaitingVisible(userId, showWaiting);
            videoLayoutManager.setGreyMaskVisible(userId, showMeida);
            videoLayoutManager.setBackgroundWithHeadImg(userId);
            UserInfo userInfo = BusinessLogic.getUserInfo(userId);
            if (userInfo != null) {
                String userName = userInfo.getUserName();
                videoLayoutManager.setUserName(userId, userName);
            }

            if (videoView != null) {
                remoteUserManager.startRemoteView(userId, streamType, videoView, postDelay);
            }

            // Records the user whose view was updated most recently.
            if (!userId.equals(currentUserId)) {
                currentUserId = userId;
            }
        } else {
            remoteUserManager.stopRemoteView(userId, streamType);
            if (streamType == TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB) {
                videoLayoutManager.recycleCloudView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB);
            }
        }

        // Only the big stream drives the tile's video-status flag.
        if (streamType == TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG) {
            videoLayoutManager.updateVideoStatus(userId, available);
        }

        remoteUserManager.refreshRemoteViews();
        remoteUserManager.updateUserStream(userId, streamType, true);
    }

    // 进房成功事件的回调
    @Override
    public void notifyEnterRoom(long result) {
        if (result >= 0) {
            restoreStreams();
            if (!isSender()) {
                ringtoneManager.stopRingtone();

                stopWaitingAnimation();
                callState = 1;
                startNetworkTimer();
                waitingView.setVisibility(View.GONE);
                videoRootView.setVisibility(View.VISIBLE);
                startDurationTimer();
                if (isDirectJoin()) {
                    addInvitedActors(invite.getActorList());
                    startEmptyRoomTimer();
                    inviteActors(new String[]{SessionStore.getAccountId(mActivity)});
                } else {
                    addInvitedActors(waitingView.getActors().toArray(new String[0]));
                }
                setupCallee();
                handFreeIcon.setImageResource(R.drawable.audio_video_call_free_hand);
            }

            addMemberButton.setVisibility(View.VISIBLE);
            remoteUserManager.refreshRemoteViews();
        } else {
            finishWithMessage("发生异常，请稍后再试");
        }
    }

    // 错误事件的回调
    @Override
    public void notifyError(int errCode, String errMsg, Bundle extraInfo) {
        if (errCode == -1302) {
            errMsg = "打开麦克风失败，请确认录音权限是否打开";
        } else if (errCode == -1301) {
            if (TextUtils.isEmpty(errMsg)) {
                errMsg = "发生异常errCode=" + errCode;
            }
        } else {
            if (TextUtils.isEmpty(errMsg)) {
                errMsg = "发生异常errCode=" + errCode;
            }
        }

        ToastUtils.showBottomWithDuration(mActivity, errMsg, Toast.LENGTH_LONG);
    }

    /**
     * Ignored; remote departures are handled in notifyRemoteUserLeave.
     */
    @Override
    public void notifyExitRoom(int reason) {

    }

    @Override
    public void notifyUserExit(String userId, int reason) {

    }

    // 用户视频可用状态的通知
    @Override
    public void notifyUserVideoAvailable(String userId, boolean available) {
        updateUserView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, available, false, true, false);
    }

    // 辅路画面的状态通知
    @Override
    public void notifySubStreamAvailable(String userId, boolean available) {
        updateUserView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB, available, false, true, false);
    }

    // 用户首帧画面更新
    @Override
    public void notifyFirstVideoFrame(String userid, int streamType, int width, int height) {
        Logger.logDebug(TAG, "onFirstVideoFrame: userId = " + userid + " streamType = " + streamType + " width = " + width + " height = " + height);
    }

    // 用户声音可用状态的通知
    @Override
    public void notifyAudioAvailable(String userId, boolean available) {

    }

    // 用户通话时音量大小的回调
    @Override
    public void notifyVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
        if (callState == 1) {
            for (int i = 0; i < userVolumes.size(); i++) {
                videoLayoutManager.updateAudioVolume(userVolumes.get(i).userId, userVolumes.get(i).volume);
                Logger.logDebug(TAG, "onUserVoiceVolume: userId = " + userVolumes.get(i).userId + " ,volume= " + userVolumes.get(i).volume);
            }
        }
    }

    // 网络质量评估
    @Override
    public void notifyNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) {
        if (localQuality != null && remoteQuality != null && remoteQuality.size() > 0) {
            Logger.logDebug(TAG, "" + remoteQuality.size());
            Logger.logDebug(TAG, "onNetworkQuality, localQuality = " + localQuality.userId + " & "
                    + localQuality.quality + ",remoteQuality = " + remoteQuality.get(0).userId
                    + " & " + remoteQuality.get(0).quality);
        }
        this.localQuality = localQuality;
        if (remoteQuality != null && remoteQuality.size() > 0) {
            for (TRTCCloudDef.TRTCQuality quality : remoteQuality) {
                if (!TextUtils.equals(SessionStore.getAccountId(mActivity),quality.userId)){
                    this.remoteQuality = quality;
                    return;
                }
            }
        }
    }

    /**
     * Written by notifyNetworkQuality and read by checkNetworkQuality on the main thread.
     */
    private TRTCCloudDef.TRTCQuality localQuality;
    private TRTCCloudDef.TRTCQuality remoteQuality;

    @Override
    public void onNetStatus(Bundle status) {
    }

    @Override
    public void setLocalVideoVisible(boolean enable) {
        if (enable) {
            videoLayoutManager.showLocalVideo();
        } else {
            videoLayoutManager.hideLocalVideo();
        }
    }

    // 截图
    @Override
    public void onSnapshotTaken(Bitmap bitmap) {
        showScreenshotDialog(bitmap);
    }

    @Override
    public void onPlayEvent(int event, Bundle param) {
        if (event == 2004) {
            ToastUtils.showBottom(mActivity, "播放成功：" + event);
        } else if (event == 2012) {
            if (param != null) {
                byte[] data = param.getByteArray("EVT_GET_MSG");
                String msg = "";
                if (data != null && data.length > 0) {
                    try {
                        msg = new String(data, "UTF-8");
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
    public void notifyAudioEffectFinished(int effectId, int code) {

    }

    // 监听用户加入
    @Override
    public void notifyRemoteUserEnter(final String userId) {
        restoreStreams();
        if (isSender()) {
            ToastUtils.showBottom(mActivity, "已接通");

            ringtoneManager.stopRingtone();

            stopWaitingAnimation();

            if (callState == 0) {
                setupCallee();
                handFreeIcon.setImageResource(R.drawable.audio_video_call_free_hand);
            }

            callState = 1;
            startNetworkTimer();
            cancelInviteTimeout();
            bottomRootView.setVisibility(View.VISIBLE);
            // This replaces the timer but keeps elapsedSeconds, so the shown duration carries on
            // across later entries.
            startDurationTimer();
        }

        removePendingInvites(new String[]{userId});
        cancelEmptyRoomTimer();
        updateUserView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, true, false, false, false);
        markJoined(userId);
    }

    // 监听用户退出
    @Override
    public void notifyRemoteUserLeave(String userId, int reason) {
        removeRemoteUser(userId);

        markLeft(userId);
        if (videoLayoutManager.getAllEntityListNotEmpty().size() < 2) {
            finish();
        }
    }

    @Override
    public void notifyDisconnectOtherRoom(int errCode, String errMsg) {

    }

    @Override
    public void notifyCustomCmdMessage(String userId, int cmdID, int seq, byte[] message) {

    }

    @Override
    public void notifyConnectOtherRoom(String userId, int errCode, String errMsg) {

    }

    @Override
    public void notifySeiMessage(String userId, byte[] message) {

    }

    // 展示截屏图片
    private void showScreenshotDialog(final Bitmap bitmap) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bitmap == null) {
                    ToastUtils.showBottom(mActivity, "截图失败");
                } else {
                    ImageView imageView = new ImageView(mActivity);
                    imageView.setImageBitmap(bitmap);
                    AlertDialog dialog = new AlertDialog.Builder(mActivity)
                            .setView(imageView)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
                    dialog.show();
                    Button positiveBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    LinearLayout.LayoutParams positiveButtonLL = (LinearLayout.LayoutParams) positiveBtn.getLayoutParams();
                    positiveButtonLL.gravity = Gravity.CENTER;
                    positiveBtn.setLayoutParams(positiveButtonLL);
                }
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (floatService != null) {
            unbindService(floatServiceConnection);
            floatService = null;
        }
    }

    // 添加成员
    @Override
    public void onAddActor(String[] newActors, String newInvitedActors[]) {
        super.onAddActor(newActors, newInvitedActors);
        if (waitingView.getVisibility() == View.VISIBLE) {
            waitingView.setActors(newInvitedActors);
        } else {
            addPendingInvites(newActors);
            if (newActors != null) {
                for (int i = 0; i < newActors.length; i++) {
                    List<String> local = videoLayoutManager.getAllEntityListNotEmpty();
                    if (!local.contains(newActors[i])) {
                        updateUserView(newActors[i], TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, true, true, false, false);
                    }
                }
            }
        }
    }

    // 移除成员
    @Override
    public void onRemoveActor(final String[] removeActors, final String[] localActors, boolean needGreyMaskView) {
        super.onRemoveActor(removeActors, localActors, needGreyMaskView);
        removePendingInvites(removeActors);
        if (waitingView.getVisibility() == View.VISIBLE) {
            if (Arrays.asList(removeActors).contains(SessionStore.getAccountId(mActivity))) {
                finishWithMessage(null);
            } else {
                waitingView.setActors(localActors);
            }
        }

        if (needGreyMaskView) {
            for (int i = 0; i < removeActors.length; i++) {
                updateUserView(removeActors[i], TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, true, true, false, needGreyMaskView);
            }

            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < removeActors.length; i++) {
                        videoLayoutManager.recycleCloudView(removeActors[i], TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
                    }

                    if (callState == 0) {
                        if (localActors == null || localActors.length < 2) {
                            rtavController.sendCancel(invite);
                            finish();
                        }
                    } else if (callState == 1) {

                    }
                }
            }, 2500);
        } else {
            for (int i = 0; i < removeActors.length; i++) {
                videoLayoutManager.recycleCloudView(removeActors[i], TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
            }

            if (callState == 0) {
                if (localActors == null || localActors.length < 2) {
                    rtavController.sendCancel(invite);
                    finish();
                }
            }
        }
    }

    // 开启倒计时
    private void startInviteTimeout() {
        inviteTimeoutTimer = new CountDownTimer(60000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (callState == 0) {
                    if (isSender()) {
                        invite.setActorList(videoLayoutManager.getAllEntityListNotEmpty().toArray(new String[0]));
                        rtavController.sendCancel(invite);
                    }
                    finish();
                }
            }
        };
        if (inviteTimeoutTimer != null) {
            inviteTimeoutTimer.start();
        }
    }

    // 取消倒计时
    private void cancelInviteTimeout() {
        if (inviteTimeoutTimer != null) {
            inviteTimeoutTimer.cancel();
            inviteTimeoutTimer = null;
        }
    }

    // 开启判断
    private void startEmptyRoomTimer() {
        emptyRoomTimer = new CountDownTimer(3000L, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (acceptedUsers.size() <= 0) {
                    rtavController.sendRemoveActors(invite, invite.getActorList());
                    finish();
                }
            }
        };

        if (emptyRoomTimer != null) {
            emptyRoomTimer.start();
        }
    }

    // 取消判断
    private void cancelEmptyRoomTimer() {
        if (emptyRoomTimer != null) {
            emptyRoomTimer.cancel();
            emptyRoomTimer = null;
        }
    }

    // 用信息完成
    private void finishWithMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showBottom(mActivity, message);
        }

        finish();
    }

    // 开启持续时间
    private void startDurationTimer() {
        if (durationTimer == null) {
            durationTimer = new Timer();
        } else {
            durationTimer.cancel();
            durationTimer.purge();
            durationTimer = null;
            durationTimer = new Timer();
        }

        durationTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                elapsedSeconds += 1;
                if (floatService != null) {
                    floatService.updateState(RTAVFloatService.WHAT_ONGOING, elapsedSeconds, 0, channelId);
                }
                Message message = uiHandler.obtainMessage();
                message.what = MSG_DURATION;
                message.obj = elapsedSeconds;
                uiHandler.sendMessage(message);
            }
        }, 0, 1000);
    }

    // 停止持续时间
    private void stopDurationTimer() {
        if (durationTimer != null) {
            durationTimer.cancel();
            durationTimer.purge();
        }
    }

    // 释放
    private void cancelVibrate() {
        vibratorHelper.cancelVibrate();
    }

    // 初始化等待动画
    private void initWaitingAnimation() {
        waitingAnimator = ValueAnimator.ofInt(0, 4).setDuration(2000);
        waitingAnimator.setRepeatCount(ValueAnimator.INFINITE);

        final String text = waitingTipsView.getText().toString();
        waitingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                waitingTipsView.setText(text + waitingDots[value % waitingDots.length]);
            }
        });
    }

    private HomeWatcherReceiver homeWatcher = null;

    // 注册home键监听
    private void registerHomeWatcher(Context context) {
        homeWatcher = new HomeWatcherReceiver();
        homeWatcher.setListener(new HomeWatcherReceiver.HomePressListener() {
            @Override
            public void onHomeKeyEvent(boolean mHomeKey) {
                if (!mHomeKey) {
                    moveTaskToBack(true);
                }
                minimize();// 监听后立刻最小化
            }
        });

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(homeWatcher, intentFilter);
    }

    // 移除home键监听
    private void removeHomeWatcher(Context context) {
        if (homeWatcher != null) {
            context.unregisterReceiver(homeWatcher);
        }
    }

    /**
     * Matched in onRequestPermissionsResult to recognise this activity's own request.
     */
    private int PERMISSION_REQUEST_CODE = 2001;
    /**
     * Set before the explanation dialog appears and read when its button is tapped.
     */
    private String[] pendingPermissions = null;

    // 开启权限
    private void requestCallPermissions() {
        boolean camera = CommonUtils.hasPermission(mActivity, Manifest.permission.CAMERA);
        boolean record = CommonUtils.hasPermission(mActivity, Manifest.permission.RECORD_AUDIO);

        if (!record && !camera) {
            pendingPermissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        } else if (!camera) {
            pendingPermissions = new String[]{Manifest.permission.CAMERA};
        } else if (!record) {
            pendingPermissions = new String[]{Manifest.permission.RECORD_AUDIO};
        } else {
            return;
        }

        CustomAlertDialog.showMessageDialog(mActivity, "权限申请", "为了该功能正常使用，请允许摄像头和录音权限", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCompat.requestPermissions(mActivity, pendingPermissions, PERMISSION_REQUEST_CODE);
            }
        });
    }

    // 回调获取权限是否成功
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            ArrayList<String> failedPermission = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    failedPermission.add(permissions[i]);
                }
            }

            if (failedPermission.size() != 0) {
                showPermissionSettingsDialog();
            } else {
                restoreStreams();
                trtcManager.stopLocalPreview();
                trtcManager.startLocalPreview();
            }
        }
    }

    /**
     * Confirming opens the system settings and leaves the call. A sender announces removal of
     * every tile, while a callee removes only its own account.
     */
    private void showPermissionSettingsDialog() {
        CustomAlertDialog.showMessageDialog(mActivity, "提示", "请前往设置->应用->权限中打开相关权限，否则功能无法正常运行！", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionsUtil.gotoPermissionSettings(mActivity);
                if (isSender()) {
                    invite.setActorList(videoLayoutManager.getAllEntityListNotEmpty().toArray(new String[0]));
                    rtavController.sendRemoveActors(invite, videoLayoutManager.getAllEntityListNotEmpty().toArray(new String[0]));
                } else {
                    String[] actors = new String[]{SessionStore.getAccountId(mActivity)};
                    rtavController.sendRemoveActors(invite, actors);
                }
                CustomAlertDialog.dismissAll();
                finish();
            }
        });
    }

    /**
     * Created lazily and nulled on stop, so a later start builds a fresh timer.
     */
    private Timer networkTimer = null;

    // 开启网络检测
    private void startNetworkTimer() {
        if (networkTimer == null) {
            networkTimer = new Timer();
        }

        networkTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = uiHandler.obtainMessage();
                msg.what = MSG_NETWORK_CHECK;
                uiHandler.sendMessage(msg);
            }
        }, 0, 4 * 1000);
    }

    // 停止网络检测
    private void stopNetworkTimer() {
        if (networkTimer != null) {
            networkTimer.cancel();
            networkTimer.purge();
            networkTimer = null;
        }
    }

    // 检测网络质量
    private void checkNetworkQuality() {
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

    // 邀请成员
    private void inviteActors(String[] actors) {
        invite.setSideType(RTAVInviteModel.SideType.SENDER);
        List<String> allActors = new ArrayList<>();
        if (waitingView.getVisibility() == View.VISIBLE) {
            allActors.addAll(waitingView.getActors());
        } else {
            allActors.addAll(videoLayoutManager.getAllEntityListNotEmpty());
        }
        invite.setActorList(allActors.toArray(new String[0]));
        rtavController.sendAddActors(invite, actors);
    }

    // 渲染视图移除
    private void removeRemoteUser(String accountId) {
        if (remoteUserManager != null) {
            remoteUserManager.removeUser(accountId);
            videoLayoutManager.recycleCloudView(accountId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
            videoLayoutManager.recycleCloudView(accountId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB);
            remoteUserManager.refreshRemoteViews();
        }
    }

    // 记录已接通用户
    private void markJoined(String accountId) {
        acceptedUsers.put(accountId, System.currentTimeMillis());
    }

    // 移除已接通用户
    private void markLeft(String accountId) {
        acceptedUsers.remove(accountId);
    }

    // 添加静默视图
    private void addPendingInvites(String[] actors) {
        if (actors == null || actors.length == 0) {
            return;
        }

        for (int i = 0; i < actors.length; i++) {
            List<String> currentActors = videoLayoutManager.getAllEntityListNotEmpty();
            if (currentActors.contains(actors[i])) {
                continue;
            }

            if (pendingInvites.containsKey(actors[i])) {
                continue;
            }
            pendingInvites.put(actors[i], System.currentTimeMillis());
        }
    }

    // 移除静默视图
    private void removePendingInvites(String[] actors) {
        if (actors == null || actors.length == 0) {
            return;
        }

        for (int i = 0; i < actors.length; i++) {
            pendingInvites.remove(actors[i]);
        }
    }

    // 开启静默视图判断
    private void startPendingCheck() {
        if (pendingCheckTimer == null) {
            pendingCheckTimer = new Timer();
        }

        pendingCheckTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (pendingInvites == null || pendingInvites.isEmpty()) {
                    return;
                }

                long currentTime = System.currentTimeMillis();
                List<String> timeOutAccounts = new ArrayList<>();
                for (Iterator<Map.Entry<String, Long>> iterator = pendingInvites.entrySet().iterator(); iterator.hasNext(); ) {
                    Map.Entry<String, Long> entry = iterator.next();
                    if (currentTime - entry.getValue() > 60000L) {
                        timeOutAccounts.add(entry.getKey());
                        iterator.remove();
                    }
                }

                if (timeOutAccounts.size() > 0) {
                    Message msg = uiHandler.obtainMessage();
                    msg.what = MSG_REFRESH_ACTORS;
                    msg.obj = timeOutAccounts;
                    uiHandler.sendMessage(msg);
                }
            }
        }, 50, 2000);
    }

    // 停止静默视图定时器
    private void stopPendingCheck() {
        if (pendingCheckTimer != null) {
            pendingCheckTimer.cancel();
            pendingCheckTimer.purge();
        }
    }

    // 接收新成员
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent == null) {
            return;
        }

        String[] invited = intent.getStringArrayExtra("invitedActors");
        if (invited == null || invited.length == 0) {
            return;
        }

        addPendingInvites(invited);
        for (int i = 0; i < invited.length; i++) {
            Logger.logDebug(TAG, "add memb accountId = " + invited[i]);
            updateUserView(invited[i], TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, true, true, false, false);
        }
        inviteActors(invited);
    }

    // 下载取消
    @Override
    protected void onDownloadCanceled() {
        if (!isSender()) {
            rtavController.sendRemoveActors(invite, new String[]{SessionStore.getAccountId(mActivity)});
        }
        finish();
    }

    // 连接取消
    @Override
    protected void onCancel(String accountId) {

    }

    // 连接拒绝
    @Override
    protected void onReject(String accountId) {

    }

    // 连接繁忙
    @Override
    protected void onBusy(String accountId) {

    }

    /**
     * Runs only from onDestroy. It applies only to live consultation channels with a nonzero
     * duration and a doctor account, and a failure is ignored.
     */
    private void updateEndTimeInChatRoom() {
        Logger.logDebug(TAG, "checkIfUpdateEndTimeInLiveConsChatRoomType,sec = " + elapsedSeconds);
        if (ChatRoomType.isLiveConsChatRoom(channelId) && elapsedSeconds > 0) {
            if (AccountType.isDoctor()) {
                BusinessLogic.updateLiveConsEndTime(channelId, new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        onResult((JSONObject) result);
                    }

                    // On success it broadcasts the channel id locally; the response content is not
                    // read.
                    public void onResult(JSONObject responseObject) {
                        Intent intent = new Intent();
                        intent.setAction("com.oblerio.yixin.online_clinic_update_endtime_success");
                        intent.putExtra("sessionId", channelId);
                        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
                    }

                    @Override
                    public void onFail(int errorCode, String errorMessage) {

                    }
                });
            }
        }
    }

    /**
     * Back does nothing, so the call can be left only through hang-up, decline or a timeout, or
     * hidden through minimize.
     */
    @Override
    public void onBackPressed() {

    }
}
