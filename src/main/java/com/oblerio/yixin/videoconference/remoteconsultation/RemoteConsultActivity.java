/*
 * Runs a remote-consultation room that combines live video, a shared whiteboard and a member list.
 * Setup is a chain of asynchronous steps: the base class downloads a library, onLibraryLoaded
 * fetches a signature and logs in, initRoom binds the views, and a handler message about 500 ms
 * later joins the room. After the join, SDK callbacks and polling timers keep memberStates and the
 * video tiles up to date, while clicks move streams between the small tiles, the big video view
 * and the board. Screen sharing, the floating service and the home-key watcher keep the session
 * running in the background, and onStop and onDestroy tear down the room, the timers and the
 * listeners.
 */
package com.oblerio.yixin.videoconference.remoteconsultation;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.teduboard.TEduBoardController;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.rtav.HomeWatcherReceiver;
import com.oblerio.yixin.chat.rtav.RTAVAlertActivity;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.CustomScrollView;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.pref.AppPreferences;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.date.NotificationHelper;
import com.oblerio.yixin.core.model.ClassRoomInfo;
import com.oblerio.yixin.core.model.ClassRoomPatient;
import com.oblerio.yixin.core.model.SingleUserInfo;
import com.oblerio.yixin.core.model.UserInfo;
import com.oblerio.yixin.core.model.VideoConferenceMembState;
import com.oblerio.yixin.videoconference.BaseVideoConferenceActivity;
import com.oblerio.yixin.videoconference.MembersPopupWindow;
import com.oblerio.yixin.videoconference.VideoConferenceFloatService;
import com.oblerio.yixin.videoconference.core.ConferenceJoinParam;
import com.oblerio.yixin.videoconference.core.TICBigVideoLayout;
import com.oblerio.yixin.videoconference.core.TICVideoLayout;
import com.oblerio.yixin.videoconference.core.TICVideoRootView;
import com.oblerio.yixin.videoconference.core.VideoConferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as event, member and screen listener in initRoom and removes itself in
 * onDestroy, so these callbacks only arrive between those two points.
 */
public class RemoteConsultActivity extends BaseVideoConferenceActivity
        implements View.OnClickListener,
        VideoConferenceManager.TICEventListener,
        VideoConferenceManager.TICMemberListener {
    private View topBar;
    private View bottomBar;
    private TextView statusBarText;
    private View backButton;
    private TextView finishConsultText;
    private TextView consultTimeText;
    private TextView switchToBoardText;
    private CustomScrollView audienceScrollView;
    private ImageView foldVideoListButton;
    private ImageView unfoldVideoListButton;
    private View videoControlContainer;
    private TextView avControlText;
    private TextView uploadPicText;
    private TextView boardToolText;
    private TextView patientInfoText;
    private TextView shareScreenText;
    private TextView memberCountText;
    /**
     * Left null until showBoardToolPopup first runs; dismissPopups and the hide timer check it for
     * null before use.
     */
    protected BoardToolPopup boardToolPopup;
    private MembersPopupWindow membersPopup;
    private AvControlPopup avControlPopup;
    private PatientInfoPopup patientInfoPopup;
    private TICVideoRootView videoRootView;
    private TICVideoLayout localVideoLayout;
    private LoadingDialog loadingDialog;
    private FrameLayout boardContainer;
    private TICBigVideoLayout bigVideoLayout;
    private TEduBoardController boardController;
    private BaseVideoConferenceActivity.TEduBoardCallbackImpl boardCallback;
    /**
     * Set in readIntentExtras from the hash of the room id plus a suffix. While it is still 0,
     * onDestroy skips cancelling the notification.
     */
    private int notificationId;
    /**
     * Built once in initRoom; a null value makes startHideTimer and cancelHideTimer do nothing.
     */
    private CountDownTimer hideControlsTimer;
    /**
     * This flag and the three after it track the local audio and video toggles.
     * setBoardControlsVisible(false) resets all four to true, which matches what startLocalStreams
     * has just turned on.
     */
    private boolean handsFreeEnabled = true;
    private boolean localAudioEnabled = true;
    private boolean localVideoEnabled = true;
    private boolean frontCamera = true;
    private TRTCCloud trtcCloud;
    /**
     * Only read in the tile click handler, where any value other than 20 stops the local tile from
     * moving into the big view; nothing in this class assigns it again.
     */
    private int localViewMode = 20;
    /**
     * Created during field initialisation on the thread that builds the activity. It carries both
     * the delayed join message and the screen-share check runnable.
     */
    private RemoteConsultActivity.ClassroomJoinHandler joinHandler = new RemoteConsultActivity.ClassroomJoinHandler();
    /**
     * Built eagerly. cancelOnlinePolling sets it to null, after which startOnlinePolling does
     * nothing.
     */
    private Timer onlinePollTimer = new Timer();
    /**
     * Like onlinePollTimer, it is nulled by its cancel method, after which startElapsedTimer does
     * nothing.
     */
    private Timer elapsedTimer = new Timer();
    /**
     * Replaced with a new Timer on every startPatientPolling call, because a cancelled
     * java.util.Timer cannot schedule again.
     */
    private Timer patientPollTimer = new Timer();
    /**
     * Set when the join succeeds. Both elapsed-time displays compute currentTimeMillis minus this
     * value.
     */
    private long consultStartTime;
    /**
     * Written from SDK callbacks, from the online poll and from the UI. Copy-on-write iteration
     * walks a snapshot, so loops here may remove entries while they iterate.
     */
    private List<VideoConferenceMembState> memberStates = new CopyOnWriteArrayList<>();
    private VideoConferenceFloatService floatService;
    private View boardPageControl;
    private TextView prevPageButton;
    private TextView nextPageButton;
    private View boardZoomControl;
    private ImageView zoomInButton;
    private ImageView zoomOutButton;
    private ImageView rotateCcwButton;
    private ImageView rotateCwButton;
    private ImageView fullScreenButton;
    /**
     * Stays null until the first pollPatientInfo succeeds, so the patient popup may be shown with
     * null before then.
     */
    private ClassRoomPatient patient = null;
    /**
     * The last set of finished attachments pushed to the board. syncAttachments compares against
     * it, and getAttachments hands it to the base class.
     */
    private List<ClassRoomInfo.Attachment> attachments = new ArrayList<>();
    private HomeWatcherReceiver homeWatcherReceiver = null;
    /**
     * Bound from handleHomeKey and onScreenCaptureStarted, and unbound in onRestart and onDestroy.
     * On connect it switches the floating service into consult mode.
     */
    ServiceConnection floatServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            VideoConferenceFloatService.FloatServiceBinder binder = (VideoConferenceFloatService.FloatServiceBinder) service;
            RemoteConsultActivity.this.floatService = binder.getService();
            RemoteConsultActivity.this.floatService.enterConsultMode();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
    /**
     * Becomes true only in onScreenCaptureStarted. While it is true, toggleVideo and camera
     * switching are refused and onStop skips the room teardown.
     */
    private boolean screenSharing = false;
    /**
     * True when the camera was switched off so that sharing could start; onScreenCaptureStopped
     * uses it to turn the camera back on.
     */
    private boolean videoOffForShare = false;
    // Runs some time after a screen capture request; if capture never started, the permission was most likely denied.
    private Runnable screenShareCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (!RemoteConsultActivity.this.isFinishing()) {
                if (!RemoteConsultActivity.this.screenSharing) {
                    // Brings the existing instance back to the front before the explanatory dialog
                    // is shown over it.
                    RemoteConsultActivity.this.restartActivity();
                    CustomAlertDialog.showStringMessageDialog(RemoteConsultActivity.this.mActivity, "提示", "该功能需要允许权限，若已经允许权限，依然无法分享桌面，可能是手机系统禁止了该功能", "我知道了", (View.OnClickListener) null);
                }

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These window flags are set before super.onCreate and setContentView.
        // requestWindowFeature in particular must be called before any content is added, or the
        // framework throws.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Lets the screen show over the lock screen, wake the display and dismiss the keyguard
        // when the consultation opens.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_remote_consult);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The receiver registered here stays active until onDestroy unregisters it.
        this.registerHomeWatcher(this.mActivity);
        // Starts the download in the base class. Control returns through onLibraryLoaded,
        // onDownloadCanceled or onLibraryLoadFailed.
        this.downloadLibrary();
    }

    /**
     * Runs only after login succeeds. readIntentExtras must come before bindViews and
     * initVideoViews, because updateFinishButton needs roomId and the video setup needs roomNum.
     */
    private void initRoom() {
        this.readIntentExtras();
        this.requestCameraAndAudioPermission();
        this.boardController = this.videoConferenceManager.getBoardController();
        // Has to precede initVideoViews: startLocalStreams uses avControlPopup and
        // shareScreenText, and updateMemberState writes memberCountText, all of which bindViews
        // sets up.
        this.bindViews();
        this.initVideoViews();
        // ClassroomJoinHandler ignores the message code and calls joinClassroom when the 500 ms
        // delay ends.
        this.joinHandler.sendEmptyMessageDelayed(1, 500L);
        this.videoConferenceManager.addMemberListener(this);
        this.videoConferenceManager.addEventListener(this);
        this.videoConferenceManager.addScreenListener(this);
        this.createHideControlsTimer();
        this.startHideTimer();
    }

    @Override
    protected void onLibraryLoaded() {
        super.onLibraryLoaded();
        this.initVideoConference();
        this.loadingDialog = LoadingDialog.create(this.mActivity);
        this.loadingDialog.setCancelable(true);
        this.loadingDialog.show();
        this.getClassRoomInfo(new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                if (data != null) {
                    // The value of "userSign" is stored in the base field boardFileName and then
                    // passed to loginTic as the user signature.
                    RemoteConsultActivity.this.boardFileName = data.optString("userSign");
                    RemoteConsultActivity.this.loginTic(SessionStore.getAccountId(RemoteConsultActivity.this.mActivity), RemoteConsultActivity.this.boardFileName);
                } else {
                    // A null payload counts as a failure: the dialog closes and the screen
                    // finishes with a toast.
                    RemoteConsultActivity.this.loadingDialog.dismiss();
                    RemoteConsultActivity.this.finishWithMessage("参数异常，请稍后再试");
                }

            }

            @Override
            public void onFail(int errorCode, String desccription) {
                RemoteConsultActivity.this.loadingDialog.dismiss();
                RemoteConsultActivity.this.finishWithMessage(TextUtils.isEmpty(desccription) ? "参数异常，请稍后再试" : desccription);
            }
        });
    }

    /**
     * Success continues the setup chain in initRoom. A login error closes the dialog and finishes
     * the screen without a toast, because finishWithMessage receives null.
     */
    private void loginTic(String userId, String userSig) {
        if (this.videoConferenceManager == null) {
            this.loadingDialog.dismiss();
        } else {
            this.videoConferenceManager.login(userId, userSig, new VideoConferenceManager.ClassroomOperationCallback() {
                @Override
                public void onSuccess(Object callbackData) {
                    Logger.logDebug("VideoConferenceMainActivity", "登录Tic成功 ");
                    RemoteConsultActivity.this.initRoom();
                }

                @Override
                public void onError(String module, int errCode, String errMsg) {
                    Logger.logDebug("VideoConferenceMainActivity", "登录Tic失败, err:" + errCode + "  msg: " + errMsg);
                    RemoteConsultActivity.this.loadingDialog.dismiss();
                    RemoteConsultActivity.this.finishWithMessage(null);
                }
            });
        }
    }

    /**
     * Logs out only when CommonUtils.hasSavedToken reports no saved token. Both results are only
     * logged and do not affect teardown.
     */
    private void logoutTic() {
        if (!CommonUtils.hasSavedToken(this.mActivity)) {
            if (this.videoConferenceManager == null) {
                return;
            }

            this.videoConferenceManager.logout(new VideoConferenceManager.ClassroomOperationCallback() {
                @Override
                public void onSuccess(Object callbackData) {
                    Logger.logDebug("VideoConferenceMainActivity", "成功登出Tic");
                }

                @Override
                public void onError(String module, int errCode, String errMsg) {
                    Logger.logDebug("VideoConferenceMainActivity", "登出Tic失败, err:" + errCode + "  msg: " + errMsg);
                }
            });
        }
    }

    @Override
    protected void onDownloadCanceled() {
        super.onDownloadCanceled();
        // A cancelled download finishes the screen silently; a failed load, below, shows a toast
        // first.
        this.finishWithMessage(null);
    }

    @Override
    protected void onLibraryLoadFailed() {
        super.onLibraryLoadFailed();
        this.finishWithMessage("请下载相关文件");
    }

    /**
     * A null or empty message finishes the screen without a toast.
     */
    private void finishWithMessage(String errMessage) {
        if (!TextUtils.isEmpty(errMessage)) {
            ToastUtils.showBottom(this.mActivity, errMessage);
        }

        this.finish();
    }

    /**
     * The room-id extra must be a decimal integer string, because Integer.valueOf throws for a
     * missing or non-numeric value. roomNum, from the user-id extra, becomes the local stream id
     * used throughout.
     */
    private void readIntentExtras() {
        this.roomNum = this.getIntent().getStringExtra("extra_video_conference_user_id");
        this.classRoomIdInt = Integer.valueOf(this.getIntent().getStringExtra("extra_video_conference_room_id"));
        this.roomId = this.getIntent().getStringExtra("extra_video_conference_create_id");
        this.courseId = this.getIntent().getStringExtra("extra_video_conference_room_pwd");
        // For example, room id 1024 gives the string "1024_video_mt", and its hashCode becomes the
        // notification id that showCallNotification posts and onDestroy cancels.
        this.notificationId = (this.classRoomIdInt + "_video_mt").hashCode();
    }

    /**
     * On return from the background, the floating window service is unbound so it no longer shows.
     * Screen capture is stopped unless a share is marked as active.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.floatService != null) {
            this.unbindService(this.floatServiceConnection);
            this.floatService = null;
        }

        if (!this.screenSharing && this.trtcCloud != null) {
            this.trtcCloud.stopScreenCapture();
        }

    }

    @Override
    protected void onStop() {
        // While sharing, the room is kept alive so capture continues after the activity leaves the
        // screen.
        if (this.screenSharing) {
            super.onStop();
        } else {
            // The teardown runs only when the activity is finishing, so an ordinary trip to the
            // background keeps the room joined.
            if (this.isFinishing()) {
                this.screenSharing = false;
                if (this.videoConferenceManager != null) {
                    this.videoConferenceManager.leaveClassroom(false, (VideoConferenceManager.ClassroomOperationCallback) null);
                }

                if (this.boardController != null) {
                    this.boardController.uninit();
                }

                this.releaseLocalPreview();
                // Clears the running-room marker that joinClassroom's success callback set to the
                // room id.
                AppPreferences.getInstance(this.mActivity).setVideoConferenceRunning("");
            }

            super.onStop();
        }
    }

    /**
     * The order matters here. Listeners are removed before the manager is released, and logoutTic
     * runs while videoConferenceManager is still set, because it returns early on null.
     */
    @Override
    protected void onDestroy() {
        // Detaches the board render view from the container before the controller goes away.
        this.removeBoardView();
        this.cancelOnlinePolling();
        this.cancelElapsedTimer();
        this.cancelPatientTimer();
        if (this.videoConferenceManager != null) {
            this.videoConferenceManager.removeMemberListener(this);
            this.videoConferenceManager.removeEventListener(this);
            this.videoConferenceManager.removeScreenListener(this);
        }

        if (this.notificationId != 0) {
            NotificationHelper.cancelNotification(this.mActivity, this.notificationId);
        }

        this.unregisterHomeWatcher(this.mActivity);

        // unbindService throws IllegalArgumentException for a connection that is not bound, which
        // happens when the floating service was never bound or onRestart already unbound it.
        try {
            this.unbindService(this.floatServiceConnection);
        } catch (Exception ignored) {
        }

        this.logoutTic();
        if (this.videoConferenceManager != null) {
            this.videoConferenceManager.release();
            this.videoConferenceManager = null;
        }

        // Closes any open popup before the window goes away.
        this.dismissPopups();
        super.onDestroy();
    }

    /**
     * Returns true if at least one popup was open. onBackPressed uses this so that the first back
     * press only closes popups.
     */
    private boolean dismissPopups() {
        boolean dismissed = false;
        // remoteConsultationPopup belongs to the base class; any entry may still be null.
        PopupWindow[] popups = new PopupWindow[]{this.avControlPopup, this.patientInfoPopup, this.boardToolPopup, this.membersPopup, this.remoteConsultationPopup};

        for (int index = 0; index < popups.length; ++index) {
            PopupWindow pop = popups[index];
            if (pop != null && pop.isShowing()) {
                pop.dismiss();
                dismissed = true;
            }
        }

        return dismissed;
    }

    /**
     * Looks up every control and routes all clicks through this activity's onClick. It also builds
     * the A/V and patient popups.
     */
    private void bindViews() {
        this.topBar = this.findViewById(R.id.rl_top_bar);
        this.bottomBar = this.findViewById(R.id.rl_bottom_bar);
        this.statusBarText = (TextView) this.findViewById(R.id.tv_status_bar);
        this.backButton = this.findViewById(R.id.iv_back_btn);
        this.finishConsultText = (TextView) this.findViewById(R.id.tv_finish_remote_consult);
        this.consultTimeText = (TextView) this.findViewById(R.id.tv_remote_consult_time);
        this.switchToBoardText = (TextView) this.findViewById(R.id.tv_switch_to_board);
        this.audienceScrollView = (CustomScrollView) this.findViewById(R.id.scroll_view_audience);
        this.foldVideoListButton = (ImageView) this.findViewById(R.id.iv_fold_right_video_list);
        this.unfoldVideoListButton = (ImageView) this.findViewById(R.id.iv_unfold_right_video_list);
        this.videoControlContainer = this.findViewById(R.id.rl_video_control_container);
        this.avControlText = (TextView) this.findViewById(R.id.tv_av_control);
        this.uploadPicText = (TextView) this.findViewById(R.id.tv_upload_pic);
        this.boardToolText = (TextView) this.findViewById(R.id.tv_board_tool);
        this.patientInfoText = (TextView) this.findViewById(R.id.tv_patient_info);
        this.shareScreenText = (TextView) this.findViewById(R.id.tv_video_share_screen);
        this.memberCountText = (TextView) this.findViewById(R.id.tv_class_member);
        this.bigVideoLayout = (TICBigVideoLayout) this.findViewById(R.id.big_video_layout);
        this.boardPageControl = this.findViewById(R.id.board_page_control);
        this.prevPageButton = (TextView) this.findViewById(R.id.board_page_control_previous);
        this.nextPageButton = (TextView) this.findViewById(R.id.board_page_control_next);
        this.boardZoomControl = this.findViewById(R.id.board_page_zoom_control);
        this.zoomInButton = (ImageView) this.findViewById(R.id.board_page_control_zoomIn);
        this.zoomOutButton = (ImageView) this.findViewById(R.id.board_page_control_zoomOut);
        this.rotateCcwButton = (ImageView) this.findViewById(R.id.board_page_control_ccw);
        this.rotateCwButton = (ImageView) this.findViewById(R.id.board_page_control_cw);
        this.fullScreenButton = (ImageView) this.findViewById(R.id.board_page_control_full_screen);
        this.fullScreenButton.setOnClickListener(this);
        this.topBar.setVisibility(View.VISIBLE);
        this.bottomBar.setVisibility(View.VISIBLE);
        this.avControlText.setOnClickListener(this);
        this.uploadPicText.setOnClickListener(this);
        this.boardToolText.setOnClickListener(this);
        this.patientInfoText.setOnClickListener(this);
        this.shareScreenText.setOnClickListener(this);
        this.memberCountText.setOnClickListener(this);
        this.foldVideoListButton.setOnClickListener(this);
        this.unfoldVideoListButton.setOnClickListener(this);
        this.backButton.setOnClickListener(this);
        this.switchToBoardText.setOnClickListener(this);
        this.bigVideoLayout.setOnClickListener(this);
        this.finishConsultText.setOnClickListener(this);
        this.prevPageButton.setOnClickListener(this);
        this.nextPageButton.setOnClickListener(this);
        this.zoomInButton.setOnClickListener(this);
        this.zoomOutButton.setOnClickListener(this);
        this.rotateCcwButton.setOnClickListener(this);
        this.rotateCwButton.setOnClickListener(this);
        // The room title comes straight from the room-name extra.
        String className = this.getIntent().getStringExtra("extra_video_conference_room_name");
        ((TextView) this.findViewById(R.id.tv_conference_name)).setText(className);
        // Indexes 0 to 3 map to hands-free, microphone, camera and camera switch.
        this.avControlPopup = new AvControlPopup(this.mActivity, new AvControlPopup.AvControlListener() {
            @Override
            public void onControlSelected(int index) {
                if (index == 0) {
                    RemoteConsultActivity.this.toggleHandFree();
                } else if (index == 1) {
                    RemoteConsultActivity.this.toggleAudio();
                } else if (index == 2) {
                    RemoteConsultActivity.this.toggleVideo();
                } else if (index == 3) {
                    // The camera switch is refused during a screen share, the same as toggleVideo.
                    if (RemoteConsultActivity.this.screenSharing) {
                        ToastUtils.showBottom(RemoteConsultActivity.this.mActivity, "屏幕共享中，请关闭共享后重试");
                        return;
                    }

                    RemoteConsultActivity.this.frontCamera = !RemoteConsultActivity.this.frontCamera;
                    RemoteConsultActivity.this.videoConferenceManager.switchCamera();
                }

            }
        });
        this.patientInfoPopup = new PatientInfoPopup(this.mActivity);
        // Relies on roomId, which readIntentExtras has already filled in.
        this.updateFinishButton();
    }

    /**
     * Everything depends on the TRTC instance from the manager. When it is null, no tiles, click
     * handler or local streams are set up.
     */
    private void initVideoViews() {
        this.trtcCloud = this.videoConferenceManager.getTrtcCloud();
        if (this.trtcCloud != null) {
            this.videoRootView = (TICVideoRootView) this.findViewById(R.id.tic_audience_root_view);
            // Gives the tile container the local id, the same one setupLocalVideo puts on tile 0.
            this.videoRootView.setUserId(this.roomNum);
            this.setupLocalVideo();
            // A click on a small tile moves its stream into the big view, sends the previous
            // occupant back to its own tile and hides the board.
            this.videoRootView.setChildVideoViewOnClickListener(new TICVideoRootView.ChildVideoViewClickListener() {
                @Override
                public void onVideoClick(Integer index) {
                    Logger.logDebug("", "ChildVideoViewOnClickListener, tag =" + index);
                    TICVideoLayout layout = RemoteConsultActivity.this.videoRootView.getVideoLayout(index);
                    String userId = layout.getUserId();
                    // A screen tile opens only if its owner's sub stream is marked on. For
                    // example, the tag "alice_screen@2" splits on "@" to "alice_screen", then on
                    // "_" to "alice".
                    if (!userId.contains("_screen") || RemoteConsultActivity.this.isSubStreamOn(userId.split("@")[0].split("_")[0])) {
                        // A regular tile opens only if that member's video is marked on. The local
                        // tile's tag is the bare roomNum, which startLocalStreams marks as video
                        // on.
                        if (userId.contains("_screen") || RemoteConsultActivity.this.isMemberStreamOn(userId.split("@")[0], "video")) {
                            // Move the stream currently shown in the big view back to its small view.
                            String oldUserId = RemoteConsultActivity.this.bigVideoLayout.getUserId();
                            // The current occupant of the big view is returned to its small tile:
                            // its video view is shown again and its stream is re-rendered there.
                            if (!TextUtils.isEmpty(oldUserId) && !oldUserId.equals(userId)) {
                                RemoteConsultActivity.this.videoRootView.findLayoutByUserId(oldUserId).setVideoViewVisibility(View.VISIBLE);
                                // The local preview is restarted into the small tile; remote
                                // streams are handled in the branch below.
                                if (TextUtils.equals(RemoteConsultActivity.this.roomNum, oldUserId)) {
                                    RemoteConsultActivity.this.trtcCloud.stopLocalPreview();
                                    RemoteConsultActivity.this.trtcCloud.startLocalPreview(true, RemoteConsultActivity.this.videoRootView.findLayoutByUserId(oldUserId).getVideoView());
                                } else {
                                    // Strips the "@0" or "@2" suffix to get the stream id TRTC
                                    // knows.
                                    String streamId = oldUserId.split("@")[0];
                                    if (RemoteConsultActivity.this.isMainStreamUser(oldUserId)) {
                                        RemoteConsultActivity.this.trtcCloud.stopRemoteView(streamId);
                                        RemoteConsultActivity.this.trtcCloud.startRemoteView(streamId, RemoteConsultActivity.this.videoRootView.findLayoutByUserId(oldUserId).getVideoView());
                                    } else {
                                        RemoteConsultActivity.this.trtcCloud.stopRemoteView(streamId);
                                        RemoteConsultActivity.this.trtcCloud.startRemoteView(streamId, RemoteConsultActivity.this.videoRootView.findLayoutByUserId(oldUserId).getVideoView());
                                    }
                                }
                            }

                            // Clicking the local tile moves it to the big view only while
                            // localViewMode is 20.
                            if (TextUtils.equals(userId, RemoteConsultActivity.this.roomNum)) {
                                if (RemoteConsultActivity.this.localViewMode != 20) {
                                    return;
                                }

                                // If the big view is not already showing the local user, the
                                // preview is moved there and the small tile's video is hidden.
                                if (!TextUtils.equals(userId, RemoteConsultActivity.this.bigVideoLayout.getUserId())) {
                                    RemoteConsultActivity.this.boardContainer.setVisibility(View.GONE);
                                    RemoteConsultActivity.this.bigVideoLayout.setVisibility(View.VISIBLE);
                                    RemoteConsultActivity.this.videoRootView.getVideoLayout(index).setVideoViewVisibility(View.GONE);
                                    RemoteConsultActivity.this.trtcCloud.stopLocalPreview();
                                    RemoteConsultActivity.this.bigVideoLayout.setUserId(RemoteConsultActivity.this.roomNum);
                                    RemoteConsultActivity.this.trtcCloud.startLocalPreview(true, RemoteConsultActivity.this.bigVideoLayout.getVideoView());
                                } else if (RemoteConsultActivity.this.bigVideoLayout.getVisibility() != View.VISIBLE) {
                                    RemoteConsultActivity.this.boardContainer.setVisibility(View.GONE);
                                    RemoteConsultActivity.this.bigVideoLayout.setVisibility(View.VISIBLE);
                                }
                            } else if (!TextUtils.equals(userId, RemoteConsultActivity.this.bigVideoLayout.getUserId())) {
                                String streamId = userId.split("@")[0];
                                RemoteConsultActivity.this.boardContainer.setVisibility(View.GONE);
                                RemoteConsultActivity.this.bigVideoLayout.setVisibility(View.VISIBLE);
                                RemoteConsultActivity.this.videoRootView.getVideoLayout(index).setVideoViewVisibility(View.GONE);
                                RemoteConsultActivity.this.bigVideoLayout.setUserId(userId);
                                if (RemoteConsultActivity.this.isMainStreamUser(userId)) {
                                    RemoteConsultActivity.this.trtcCloud.stopRemoteView(streamId);
                                    RemoteConsultActivity.this.trtcCloud.startRemoteView(streamId, RemoteConsultActivity.this.bigVideoLayout.getVideoView());
                                } else {
                                    RemoteConsultActivity.this.trtcCloud.stopRemoteView(streamId);
                                    RemoteConsultActivity.this.trtcCloud.startRemoteView(streamId, RemoteConsultActivity.this.bigVideoLayout.getVideoView());
                                }
                            } else if (RemoteConsultActivity.this.bigVideoLayout.getVisibility() != View.VISIBLE) {
                                RemoteConsultActivity.this.boardContainer.setVisibility(View.GONE);
                                RemoteConsultActivity.this.bigVideoLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            });
            this.startLocalStreams();
        }
    }

    /**
     * Slot 0 of the root view is always the local tile. It stays hidden until startLocalStreams
     * shows it.
     */
    private void setupLocalVideo() {
        this.localVideoLayout = this.videoRootView.getVideoLayout(0);
        this.localVideoLayout.setVisibility(View.GONE);
        this.localVideoLayout.setBackgroundWithHeadImg(this.roomNum);
        this.localVideoLayout.setUserId(this.roomNum);
        this.localVideoLayout.setAudioVolumeVisibility(View.GONE);
    }

    // Layout tags are "<userId>@0" for the main stream and "<userId>@2" for the sub stream.
    private boolean isMainStreamUser(String streamId) {
        // Examples: "bob" has no "@" and returns true, "bob@0" returns true, "bob@2" returns
        // false, and null or empty returns false.
        if (TextUtils.isEmpty(streamId)) {
            return false;
        } else if (!streamId.contains("@")) {
            return true;
        } else {
            return streamId.contains("@") && streamId.split("@")[1].equals("0");
        }
    }

    /**
     * Shows the local tile, starts the camera preview and microphone, unmutes, applies hands-free
     * and marks the local user's video and audio as on. It then resets the toggle flags so that
     * they match what was started.
     */
    private void startLocalStreams() {
        this.localVideoLayout.setVideoViewVisibility(View.VISIBLE);
        this.localVideoLayout.setAudioVolumeVisibility(View.VISIBLE);
        this.localVideoLayout.setVisibility(View.VISIBLE);
        this.setLocalPreview(true);
        this.setLocalAudio(true);
        this.muteLocalAudio(false);
        this.setHandFreeEnabled(this.handsFreeEnabled);
        this.localVideoLayout.setSpeakerState(false);
        this.updateMemberState("video", this.roomNum, true);
        this.updateMemberState("audio", this.roomNum, true);
        this.setBoardControlsVisible(false);
    }

    /**
     * true hides the share button; false shows it and resets the local toggle flags to on. The
     * popup is told the same value either way.
     */
    private void setBoardControlsVisible(boolean unMutable) {
        if (unMutable) {
            this.avControlPopup.updateControls(unMutable);
            this.shareScreenText.setVisibility(View.GONE);
        } else {
            this.avControlPopup.updateControls(unMutable);
            this.shareScreenText.setVisibility(View.VISIBLE);
            this.handsFreeEnabled = true;
            this.localAudioEnabled = true;
            this.localVideoEnabled = true;
            this.frontCamera = true;
        }
    }

    /**
     * A muted microphone is recorded as audio off in the member list, so the members popup shows
     * it.
     */
    private void muteLocalAudio(boolean mute) {
        this.trtcCloud.muteLocalAudio(mute);
        this.updateMemberState("audio", this.roomNum, !mute);
    }

    /**
     * Stops the camera preview and the microphone; the latter also marks the local audio as off.
     * Called from onStop while finishing.
     */
    private void releaseLocalPreview() {
        if (this.trtcCloud != null) {
            this.trtcCloud.stopLocalPreview();
            this.setLocalAudio(false);
        }

    }

    /**
     * Starting always renders into the small local tile, with fill mode 0 applied first.
     */
    private void setLocalPreview(boolean enable) {
        if (this.trtcCloud != null) {
            if (enable) {
                this.trtcCloud.setLocalViewFillMode(0);
                this.trtcCloud.startLocalPreview(enable, this.localVideoLayout.getVideoView());
            } else {
                this.trtcCloud.stopLocalPreview();
            }
        }

    }

    /**
     * Updates the member list only when a TRTC instance exists, so the list stays in step with the
     * actual audio state.
     */
    private void setLocalAudio(boolean enable) {
        if (this.trtcCloud != null) {
            if (enable) {
                this.trtcCloud.startLocalAudio();
            } else {
                this.trtcCloud.stopLocalAudio();
            }

            this.updateMemberState("audio", this.roomNum, enable);
        }

    }

    private void setHandFreeEnabled(boolean enable) {
        // The hands-free flag is passed directly to the manager's audio-play switch.
        this.videoConferenceManager.setAudioPlayEnabled(enable);
    }

    /**
     * A user id containing "_screen" is treated as a screen stream. For example, "alice_screen"
     * updates alice's subStream state under tag "alice_screen@2", while "bob" updates bob's video
     * state under tag "bob@0".
     */
    @Override
    public void onTICUserVideoAvailable(String userID, boolean isVideoAvailable) {
        Logger.logDebug("RemoteConsultActivity", "onTICUserVideoAvailable:" + userID + "|" + isVideoAvailable);
        boolean foreground = userID.contains("_screen");
        String uid = foreground ? userID.split("_")[0] : userID;
        String userTag;
        if (foreground) {
            this.updateMemberState("subStream", uid, isVideoAvailable);
            userTag = userID + "@2";
        } else {
            this.updateMemberState("video", userID, isVideoAvailable);
            userTag = userID + "@0";
        }

        if (isVideoAvailable) {
            // memberEnter may return null, in which case no view is started.
            TICVideoLayout layout = this.videoRootView.memberEnter(userTag);
            if (layout != null) {
                layout.setVideoViewVisibility(View.VISIBLE);
                if (foreground) {
                    Logger.logDebug("RemoteConsultActivity", "startRemoteView:" + userID);
                    this.trtcCloud.setRemoteViewFillMode(userID, 0);
                    this.trtcCloud.startRemoteView(userID, layout.getVideoView());
                } else {
                    this.trtcCloud.setRemoteViewFillMode(userID, 0);
                    this.trtcCloud.startRemoteView(userID, layout.getVideoView());
                }
            }
        } else {
            this.trtcCloud.stopRemoteView(userID);
            if (foreground) {
                this.videoRootView.memberLeave(userTag);
            } else if (this.isMemberStreamOn(uid, "audio")) {
                TICVideoLayout layout = this.videoRootView.findLayoutByUserId(userTag);
                if (layout != null) {
                    layout.setVideoViewVisibility(View.GONE);
                }
            } else {
                this.videoRootView.memberLeave(userTag);
            }

            // If the big view was showing this stream, the board comes back and the big view is
            // cleared. For example, the big tag "bob@0" matches userID "bob".
            if (!TextUtils.isEmpty(this.bigVideoLayout.getUserId()) && TextUtils.equals(this.bigVideoLayout.getUserId().split("@")[0], userID)) {
                this.boardContainer.setVisibility(View.VISIBLE);
                this.bigVideoLayout.setVisibility(View.GONE);
                this.bigVideoLayout.setUserId(null);
            }
        }

    }

    /**
     * Looks for the member whose account matches and returns its video or audio flag. An unknown
     * member or any other type returns false.
     */
    private boolean isMemberStreamOn(String userId, String type) {
        if (this.memberStates != null) {
            for (VideoConferenceMembState membState : this.memberStates) {
                if (membState.getAccountId().equals(userId)) {
                    if ("video".equals(type)) {
                        return membState.isVideoState();
                    }

                    if ("audio".equals(type)) {
                        return membState.isAudioState();
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns the sub-stream flag of the first member whose account matches, or false if there is
     * none.
     */
    private boolean isSubStreamOn(String userId) {
        if (this.memberStates != null) {
            for (VideoConferenceMembState membState : this.memberStates) {
                if (membState.getAccountId().equals(userId)) {
                    return membState.isSubStreamState();
                }
            }
        }

        return false;
    }

    @Override
    public void onTICUserSubStreamAvailable(String userId, boolean isVideoAvailable) {
        Logger.logDebug("RemoteConsultActivity", "onTICUserSubStreamAvailable:" + userId + "|" + isVideoAvailable);
        this.updateMemberState("subStream", userId, isVideoAvailable);
        String userTag = userId + "@2";
        if (isVideoAvailable) {
            TICVideoLayout layout = this.videoRootView.memberEnter(userTag);
            if (layout != null) {
                this.trtcCloud.setRemoteViewFillMode(userId, 0);
                this.trtcCloud.startRemoteSubStreamView(userId, layout.getVideoView());
            }

            this.showScreenShareNotice(userId);
        } else {
            this.trtcCloud.stopRemoteSubStreamView(userId);
            this.videoRootView.memberLeave(userTag);
        }

    }

    @Override
    public void onTICUserAudioAvailable(String userId, boolean isVideoAvailable) {
        Logger.logDebug("RemoteConsultActivity", "onTICUserAudioAvailable:" + userId + "|" + isVideoAvailable);
        boolean foreground = userId.contains("_screen");
        if (!foreground) {
            this.updateMemberState("audio", userId, isVideoAvailable);
        }

        String userTag;
        if (foreground) {
            userTag = userId + "@2";
        } else {
            userTag = userId + "@0";
        }

        if (isVideoAvailable) {
            TICVideoLayout layout = this.videoRootView.memberEnter(userTag);
            if (null != layout) {
                layout.setVisibility(View.VISIBLE);
                // The speaker state is passed true when audio is off, the same convention
                // toggleAudio uses for the local tile.
                layout.setSpeakerState(!isVideoAvailable);
            }
        } else if (!this.isMemberStreamOn(userId, "video")) {
            this.videoRootView.memberLeave(userTag);
        } else {
            TICVideoLayout layout = this.videoRootView.findLayoutByUserId(userTag);
            if (null != layout) {
                layout.setSpeakerState(!isVideoAvailable);
            }
        }

    }

    /**
     * Adds an empty entry for each new member. Screen-stream ids are skipped so they do not count
     * as members.
     */
    @Override
    public void onTICMemberJoin(List<String> userList) {
        for (String userId : userList) {
            Logger.logDebug("RemoteConsultActivity", "onTICMemberJoin:" + userId);
            if (!userId.contains("_screen")) {
                this.updateMemberState("join", userId, true);
            }
        }

    }

    @Override
    public void onTICMemberQuit(List<String> userList) {
        for (String userId : userList) {
            Logger.logDebug("RemoteConsultActivity", "onTICMemberQuit:" + userId);
            if (!userId.contains("_screen")) {
                this.updateMemberState("leave", userId, true);
                String userTag = userId + "@0";
                if (userId.equals(this.roomNum)) {
                    userTag = this.roomNum;
                }

                this.trtcCloud.stopRemoteView(userId);
                this.videoRootView.memberLeave(userTag);
            } else {
                this.updateMemberState("subStream", userId.split("_")[0], false);
                String userTag = userId + "@2";
                if (userId.equals(this.roomNum)) {
                    userTag = this.roomNum;
                }

                this.trtcCloud.stopRemoteView(userId);
                this.videoRootView.memberLeave(userTag);
            }
        }

    }

    // stateType is one of "join", "leave", "video", "audio" or "subStream".
    private synchronized void updateMemberState(String stateType, String userId, boolean state) {
        if (this.memberStates != null) {
            boolean isJoinAction = "join".equals(stateType);
            boolean userFound = false;
            VideoConferenceMembState membState;
            // Every type except "join" updates the first entry with a matching account, and
            // "leave" removes that entry.
            if (!isJoinAction) {
                for (VideoConferenceMembState existing : this.memberStates) {
                    if (TextUtils.equals(existing.getAccountId(), userId)) {
                        if ("video".equals(stateType)) {
                            existing.setVideoState(state);
                        } else if ("audio".equals(stateType)) {
                            existing.setAudioState(state);
                        } else if ("subStream".equals(stateType)) {
                            existing.setSubStreamState(state);
                        } else if ("leave".equals(stateType)) {
                            this.memberStates.remove(existing);
                        }

                        userFound = true;
                        break;
                    }
                }

                // Unknown member: add an entry once one of its streams turns on.
                if (!userFound) {
                    membState = new VideoConferenceMembState(userId, null, false, false, false);
                    if ("video".equals(stateType)) {
                        membState.setVideoState(state);
                        if (state) {
                            this.memberStates.add(membState);
                        }
                    } else if ("audio".equals(stateType)) {
                        membState.setAudioState(state);
                        if (state) {
                            this.memberStates.add(membState);
                        }
                    } else if ("subStream".equals(stateType)) {
                        membState.setSubStreamState(state);
                        if (state) {
                            this.memberStates.add(membState);
                        }
                    } else if ("leave".equals(stateType)) {
                        this.memberStates.remove(membState);
                    }
                }
            } else {
                // A join only adds an entry when the account is absent, so repeated joins and poll
                // results never create duplicates.
                for (VideoConferenceMembState existing : this.memberStates) {
                    if (TextUtils.equals(existing.getAccountId(), userId)) {
                        userFound = true;
                    }
                }

                if (!userFound) {
                    membState = new VideoConferenceMembState(userId, null, false, false, false);
                    this.memberStates.add(membState);
                }
            }

            this.memberCountText.setText("成员(" + this.memberStates.size() + ")");
        }
    }

    /**
     * boardContainer is looked up here, so the board-related click paths assume board
     * initialisation has already run.
     */
    @Override
    protected void onBoardInitialized() {
        this.boardContainer = (FrameLayout) this.findViewById(R.id.board_view_container);
        View view = this.boardController.getBoardRenderView();
        this.boardController.setDrawEnable(true);
        this.boardController.setDataSyncEnable(true);
        // The brush colour and tool type set here replace the red brush from the init parameters
        // built in joinClassroom.
        this.boardController.setBrushColor(new TEduBoardController.TEduBoardColor(255, 255, 255, 0));
        this.boardController.setToolType(12);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Inserting at index 0 keeps the container's other children, such as the page and zoom
        // controls, drawn above the board.
        this.boardContainer.addView(view, 0, params);

        for (int i = 0; i < this.boardContainer.getChildCount(); ++i) {
            Logger.logDebug("RemoteConsultActivity", "i = " + i + ", view = " + this.boardContainer.getChildAt(i));
        }

    }

    private void removeBoardView() {
        if (this.boardController != null) {
            View boardRenderView = this.boardController.getBoardRenderView();
            if (this.boardContainer != null && boardRenderView != null) {
                this.boardContainer.removeView(boardRenderView);
            }
        }

    }

    /**
     * Patient polling starts once the board data is synced: the first fetch runs at once and later
     * ones every 12 s. Because startPatientPolling cancels first, repeated syncs do not stack
     * timers.
     */
    @Override
    protected void onBoardDataSynced() {
        this.startPatientPolling(12000L);
        this.updateBoardPageControls();
    }

    @Override
    protected void onBoardFileSwitched() {
        this.updateBoardPageControls();
    }

    /**
     * The zoom control appears once the current file has a board list. The page control is hidden
     * for a single page, so 1 page hides it while 0 or 3 pages show it.
     */
    private void updateBoardPageControls() {
        String fileId = this.boardController.getCurrentFile();
        if (!TextUtils.isEmpty(fileId)) {
            List<String> boardList = this.boardController.getFileBoardList(fileId);
            if (boardList != null) {
                this.boardZoomControl.setVisibility(View.VISIBLE);
                if (boardList != null && boardList.size() == 1) {
                    this.boardPageControl.setVisibility(View.GONE);
                } else {
                    this.boardPageControl.setVisibility(View.VISIBLE);
                }

            }
        }
    }

    /**
     * Copies an attachment's title, URL, page count and resolution into a board transcode result
     * along with its task id. A null attachment gives null.
     */
    private TEduBoardController.TEduBoardTranscodeFileResult toTranscodeResult(ClassRoomInfo.Attachment attachment) {
        if (attachment == null) {
            return null;
        } else {
            TEduBoardController.TEduBoardTranscodeFileResult result = new TEduBoardController.TEduBoardTranscodeFileResult(attachment.getTitle(), attachment.getTranscodeUrl(), attachment.getTranscodePages(), attachment.getTranscodeResolution());
            result.taskid = attachment.getTaskId();
            return result;
        }
    }

    /**
     * Board controls are matched in the outer switch, and every other id falls through to the
     * inner switch.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.board_page_control_ccw:
                this.rotateBoardLeft();
                break;
            case R.id.board_page_control_cw:
                this.rotateBoardRight();
                break;
            case R.id.board_page_control_full_screen:
                this.toggleFullScreen();
                break;
            case R.id.board_page_control_next:
                this.boardController.nextBoard();
                break;
            case R.id.board_page_control_previous:
                this.boardController.prevBoard();
                break;
            case R.id.board_page_control_zoomIn:
                this.zoomInBoard();
                break;
            case R.id.board_page_control_zoomOut:
                this.zoomOutBoard();
                break;
            default:
                switch (id) {
                    case R.id.iv_back_btn:
                        this.onBackPressed();
                        break;
                    case R.id.iv_fold_right_video_list:
                        // The fold button toggles the side video list, swapping which of the two
                        // arrow buttons is visible.
                        if (this.audienceScrollView.getVisibility() == View.VISIBLE) {
                            this.audienceScrollView.setVisibility(View.GONE);
                            this.foldVideoListButton.setVisibility(View.GONE);
                            this.unfoldVideoListButton.setVisibility(View.VISIBLE);
                        } else {
                            this.audienceScrollView.setVisibility(View.VISIBLE);
                            this.foldVideoListButton.setVisibility(View.VISIBLE);
                            this.unfoldVideoListButton.setVisibility(View.GONE);
                        }
                        break;
                    // The unfold button only acts when the list is hidden.
                    case R.id.iv_unfold_right_video_list:
                        if (this.audienceScrollView.getVisibility() == View.GONE) {
                            this.audienceScrollView.setVisibility(View.VISIBLE);
                            this.foldVideoListButton.setVisibility(View.VISIBLE);
                            this.unfoldVideoListButton.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.tv_av_control:
                        if (this.avControlPopup != null) {
                            int[] location = new int[2];
                            this.avControlText.getLocationOnScreen(location);
                            // The negative y offset of the popup height plus 10 dp places the
                            // popup above its anchor instead of below it.
                            this.avControlPopup.showAsDropDown(this.avControlText, 0, -(this.avControlPopup.getHeight() + DensityUtils.dp2px(this.mActivity, 10.0F)));
                        }
                        break;
                    case R.id.tv_board_tool:
                        this.showBoardToolPopup(this.boardToolText, this.boardController);
                        break;
                    case R.id.tv_class_member:
                        this.showMembersPopup();
                        break;
                    case R.id.tv_finish_remote_consult:
                        // After confirmation, the room is destroyed on the server; success
                        // notifies listeners and leaves the room, while failure keeps the user in
                        // the room with a toast.
                        CustomAlertDialog.showStringConfirmDialog(this.mActivity, "提示", "是否结束会诊？", "结束", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CustomAlertDialog.dismissAll();
                                RemoteConsultActivity.this.loadingDialog.show();
                                BusinessLogic.destroyRoom(RemoteConsultActivity.this.classRoomIdInt + "", new ResultCallback<JSONObject>() {
                                    @Override
                                    public void onSuccess(JSONObject data) {
                                        RemoteConsultActivity.this.loadingDialog.dismiss();
                                        RemoteConsultActivity.this.notifyRoomEnded();
                                        RemoteConsultActivity.this.quitClassroom();
                                    }

                                    @Override
                                    public void onFail(int errorCode, String desccription) {
                                        RemoteConsultActivity.this.loadingDialog.dismiss();
                                        ToastUtils.showBottom(RemoteConsultActivity.this.mActivity, TextUtils.isEmpty(desccription) ? "结束会诊失败，请稍后再试" : desccription);
                                    }
                                });
                            }
                        }, "取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v1) {
                                CustomAlertDialog.dismissAll();
                            }
                        });
                        break;
                    case R.id.tv_patient_info:
                        if (this.patientInfoPopup != null) {
                            // The popup is shown first and then filled with the latest polled
                            // patient, which may still be null.
                            this.patientInfoPopup.showAsDropDown(this.patientInfoText, 0, -(this.patientInfoPopup.getHeight() + DensityUtils.dp2px(this.mActivity, 22.0F)));
                            this.patientInfoPopup.showPatient(this.patient);
                        }
                        break;
                    // Switches back to the board, returning the big-view stream to its small tile
                    // the same way the tile click handler does, then clears the big view's user
                    // id.
                    case R.id.tv_switch_to_board:
                        this.bigVideoLayout.setVisibility(View.GONE);
                        this.boardContainer.setVisibility(View.VISIBLE);
                        String oldUserId = this.bigVideoLayout.getUserId();
                        if (!TextUtils.isEmpty(oldUserId)) {
                            this.videoRootView.findLayoutByUserId(oldUserId).setVideoViewVisibility(View.VISIBLE);
                            if (TextUtils.equals(this.roomNum, oldUserId)) {
                                this.trtcCloud.stopLocalPreview();
                                this.trtcCloud.startLocalPreview(true, this.videoRootView.findLayoutByUserId(oldUserId).getVideoView());
                            } else {
                                String streamId = oldUserId.split("@")[0];
                                if (this.isMainStreamUser(oldUserId)) {
                                    this.trtcCloud.stopRemoteView(streamId);
                                    this.trtcCloud.startRemoteView(streamId, this.videoRootView.findLayoutByUserId(oldUserId).getVideoView());
                                } else {
                                    this.trtcCloud.stopRemoteView(streamId);
                                    this.trtcCloud.startRemoteView(streamId, this.videoRootView.findLayoutByUserId(oldUserId).getVideoView());
                                }
                            }
                        }

                        this.bigVideoLayout.setUserId(null);
                        break;
                    case R.id.tv_upload_pic:
                        this.showRemoteConsultationPopup(this.uploadPicText, this.boardController);
                        break;
                    case R.id.tv_video_share_screen:
                        // A second press while sharing stops the share.
                        if (this.screenSharing) {
                            this.stopScreenShare();
                        } else if (this.localVideoEnabled) {
                            // Sharing requires the camera to be off, so the user is asked to
                            // confirm that it will be turned off first.
                            CustomAlertDialog.showStringConfirmDialog(this.mActivity, "提示", "视频已开启，共享屏幕将关闭视频，是否继续？", "继续", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    RemoteConsultActivity.this.toggleVideo();
                                    // After the toggle turns the camera off, localVideoEnabled is
                                    // false and this becomes true, so onScreenCaptureStopped will
                                    // restore the camera.
                                    RemoteConsultActivity.this.videoOffForShare = !RemoteConsultActivity.this.localVideoEnabled;
                                    RemoteConsultActivity.this.startScreenShare();
                                }
                            }, "取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CustomAlertDialog.dismissAll();
                                }
                            });
                        } else {
                            this.startScreenShare();
                        }
                }
        }

    }

    /**
     * Flips hands-free, applies it to the manager and updates the popup's indicator.
     */
    private void toggleHandFree() {
        this.handsFreeEnabled = !this.handsFreeEnabled;
        this.videoConferenceManager.setAudioPlayEnabled(this.handsFreeEnabled);
        this.avControlPopup.updateHandFreeState(this.handsFreeEnabled);
    }

    /**
     * For example, from enabled true the flag becomes false, so audio is muted, the popup shows it
     * as muted and tile 0 shows speaker state true.
     */
    private void toggleAudio() {
        this.localAudioEnabled = !this.localAudioEnabled;
        this.muteLocalAudio(!this.localAudioEnabled);
        this.avControlPopup.updateMuteState(this.localAudioEnabled);
        this.videoRootView.getVideoLayout(0).setSpeakerState(!this.localAudioEnabled);
    }

    /**
     * Refused while sharing. Turning the camera on renders wherever the local stream currently
     * lives: the big view if it holds roomNum, otherwise the small tile.
     */
    private void toggleVideo() {
        if (!this.screenSharing) {
            this.localVideoEnabled = !this.localVideoEnabled;
            if (this.localVideoEnabled) {
                if (TextUtils.equals(this.roomNum, this.bigVideoLayout.getUserId())) {
                    this.trtcCloud.startLocalPreview(true, this.bigVideoLayout.getVideoView());
                } else if (this.localVideoLayout != null) {
                    this.localVideoLayout.setVideoViewVisibility(View.VISIBLE);
                    this.trtcCloud.startLocalPreview(true, this.localVideoLayout.getVideoView());
                }

                this.updateMemberState("video", this.roomNum, true);
            } else {
                // Turning the camera off also sends the big view back to the board if it was
                // showing the local stream.
                this.trtcCloud.stopLocalPreview();
                this.localVideoLayout.setVideoViewVisibility(View.GONE);
                if (TextUtils.equals(this.roomNum, this.bigVideoLayout.getUserId())) {
                    this.boardContainer.setVisibility(View.VISIBLE);
                    this.bigVideoLayout.setVisibility(View.GONE);
                    this.bigVideoLayout.setUserId(null);
                }

                this.updateMemberState("video", this.roomNum, false);
            }

            this.avControlPopup.updateVideoState(this.localVideoEnabled);
        } else {
            ToastUtils.showBottom(this.mActivity, "屏幕共享中，请关闭共享后重试");
        }

    }

    /**
     * super.onBackPressed is never called, so back never finishes the activity directly: it closes
     * popups or asks before quitting.
     */
    @Override
    public void onBackPressed() {
        if (!this.dismissPopups()) {
            CustomAlertDialog.showConfirmDialogCancelable(this.mActivity, "温馨提示", "你确定要退出本次会诊吗？", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RemoteConsultActivity.this.quitClassroom();
                }
            }, null, true);
        }
    }

    /**
     * Called from the join handler. The board callback and init parameters are passed along with
     * the room id.
     */
    private void joinClassroom() {
        if (this.videoConferenceManager == null) {
            this.loadingDialog.dismiss();
            ToastUtils.showBottom(this.mActivity, "进入会诊失败，请重新进入");
            this.finish();
        } else {
            this.boardCallback = new BaseVideoConferenceActivity.TEduBoardCallbackImpl(this);
            TEduBoardController.TEduBoardInitParam initParam = new TEduBoardController.TEduBoardInitParam();
            initParam.brushColor = new TEduBoardController.TEduBoardColor(255, 0, 0, 255);
            initParam.smoothLevel = 0.0F;
            ConferenceJoinParam joinParam = new ConferenceJoinParam();
            joinParam.roomId = this.classRoomIdInt;
            joinParam.boardCallback = this.boardCallback;
            joinParam.boardInitParam = initParam;
            this.videoConferenceManager.joinClassroom(joinParam, new VideoConferenceManager.ClassroomOperationCallback() {
                @Override
                public void onSuccess(Object data) {
                    Logger.logDebug("RemoteConsultActivity", "joinClassroom success, roomId = " + RemoteConsultActivity.this.classRoomIdInt);
                    RemoteConsultActivity.this.loadingDialog.dismiss();
                    // The running room id is recorded here and cleared in onStop when the activity
                    // finishes.
                    AppPreferences.getInstance(RemoteConsultActivity.this.mActivity).setVideoConferenceRunning(String.valueOf(RemoteConsultActivity.this.classRoomIdInt));
                    // Online polling, the start time and the elapsed timer all begin only after a
                    // successful join.
                    RemoteConsultActivity.this.startOnlinePolling();
                    RemoteConsultActivity.this.consultStartTime = System.currentTimeMillis();
                    RemoteConsultActivity.this.startElapsedTimer();
                    RemoteConsultActivity.this.showTipText("正在初始化白板...", -1L);
                }

                @Override
                public void onError(String roomId, int errCode, String errorInfo) {
                    Logger.logDebug("RemoteConsultActivity", "joinClassroom error, roomId = " + RemoteConsultActivity.this.classRoomIdInt + " err:" + errCode + " msg:" + errorInfo);
                    RemoteConsultActivity.this.loadingDialog.dismiss();
                    // Error code 10015 gets its own toast; every error finishes the screen.
                    if (errCode == 10015) {
                        ToastUtils.showBottom(RemoteConsultActivity.this.mActivity, "会诊不存在");
                    } else {
                        ToastUtils.showBottom(RemoteConsultActivity.this.mActivity, "进入会诊失败，请稍后再试");
                    }

                    RemoteConsultActivity.this.finish();
                }
            });
        }
    }

    // Only the creator of the consultation may end it.
    private void updateFinishButton() {
        // Compares the logged-in account with the creator id that readIntentExtras stored in
        // roomId.
        if (TextUtils.equals(SessionStore.getAccountId(this.mActivity), this.roomId)) {
            this.finishConsultText.setVisibility(View.VISIBLE);
        } else {
            this.finishConsultText.setVisibility(View.GONE);
        }

    }

    /**
     * Screen capture is stopped and the flag cleared first, because onStop skips the room teardown
     * while screenSharing is true. Both leave results finish the screen.
     */
    private void quitClassroom() {
        if (this.screenSharing) {
            if (this.trtcCloud != null) {
                this.trtcCloud.stopScreenCapture();
            }
            this.screenSharing = false;
        }

        if (this.videoConferenceManager != null) {
            this.videoConferenceManager.leaveClassroom(false, new VideoConferenceManager.ClassroomOperationCallback() {
                @Override
                public void onSuccess(Object data) {
                    Logger.logDebug("RemoteConsultActivity", "quitClassroom success, roomId = " + RemoteConsultActivity.this.classRoomIdInt);
                    RemoteConsultActivity.this.finish();
                }

                @Override
                public void onError(String roomId, int errCode, String errorInfo) {
                    Logger.logDebug("RemoteConsultActivity", "quitClassroom onError, roomId = " + RemoteConsultActivity.this.classRoomIdInt + " errCode = " + errCode + "  description " + errorInfo);
                    RemoteConsultActivity.this.finish();
                }
            });
        }

    }

    @Override
    public void onTICCustomTextMsg(String text, String fromUserID) {
    }

    @Override
    public void onTICCustomBytesMsg(String fromUserId, byte[] data) {
    }

    @Override
    public void onTICGroupTextMsg(String fromUserId, String data) {
    }

    @Override
    public void onTICGroupBytesMsg(String fromUserId, byte[] data) {
    }

    @Override
    public void onTIMMessageReceived(TIMMessage msg) {
        this.processMessageElements(msg);
    }

    private void processMessageElements(TIMMessage msg) {
        for (int i = 0; i < msg.getElementCount(); ++i) {
            TIMElem elem = msg.getElement(i);
            switch (elem.getType()) {
                case Text:
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Shows a dialog saying the login was taken over elsewhere, then leaves the room when it is
     * acknowledged.
     */
    @Override
    public void onVideoConferenceStart() {
        super.onVideoConferenceStart();
        CustomAlertDialog.showMessageDialog(this.mActivity, "提示", "当前登录已被踢掉！", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomAlertDialog.dismissAll();
                RemoteConsultActivity.this.quitClassroom();
            }
        });
    }

    @Override
    public void onTICError(int error, String errorInfo) {
    }

    /**
     * Shows a dialog saying the consultation has ended; acknowledging it leaves the room.
     */
    @Override
    public void onConferenceEnded() {
        CustomAlertDialog.showMessageDialog(this.mActivity, "提示", "会诊已经结束！", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomAlertDialog.dismissAll();
                RemoteConsultActivity.this.quitClassroom();
            }
        });
    }

    // Hides the top and bottom bars after a period without interaction, unless a popup is open.
    private void createHideControlsTimer() {
        // Counts down 10 s and ignores the ticks. Started in initRoom and restarted by
        // toggleFullScreen whenever the bars reappear.
        this.hideControlsTimer = new CountDownTimer(10000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // The bars are hidden only if none of the five popups is showing. When they hide,
                // the full-screen icon changes and the page control moves down.
                if ((RemoteConsultActivity.this.boardToolPopup == null || !RemoteConsultActivity.this.boardToolPopup.isShowing()) && (RemoteConsultActivity.this.remoteConsultationPopup == null || !RemoteConsultActivity.this.remoteConsultationPopup.isShowing()) && (RemoteConsultActivity.this.patientInfoPopup == null || !RemoteConsultActivity.this.patientInfoPopup.isShowing()) && (RemoteConsultActivity.this.membersPopup == null || !RemoteConsultActivity.this.membersPopup.isShowing()) && (RemoteConsultActivity.this.avControlPopup == null || !RemoteConsultActivity.this.avControlPopup.isShowing())) {
                    RemoteConsultActivity.this.topBar.setVisibility(View.GONE);
                    RemoteConsultActivity.this.bottomBar.setVisibility(View.GONE);
                    RemoteConsultActivity.this.fullScreenButton.setImageResource(R.drawable.ic_remote_consult_no_full_screen);
                    RemoteConsultActivity.this.adjustBoardPageMargin();
                }

            }
        };
    }

    private void startHideTimer() {
        if (this.hideControlsTimer != null) {
            this.hideControlsTimer.start();
        }

    }

    private void cancelHideTimer() {
        if (this.hideControlsTimer != null) {
            this.hideControlsTimer.cancel();
        }

    }

    /**
     * Each bar is flipped on its own, so both stay in step only if they started in the same state.
     * The hide countdown restarts whenever the top bar becomes visible.
     */
    private void toggleFullScreen() {
        if (this.topBar.getVisibility() == View.VISIBLE) {
            this.topBar.setVisibility(View.GONE);
            this.fullScreenButton.setImageResource(R.drawable.ic_remote_consult_no_full_screen);
        } else {
            this.topBar.setVisibility(View.VISIBLE);
            this.fullScreenButton.setImageResource(R.drawable.ic_remote_consult_full_screen);
        }

        if (this.bottomBar.getVisibility() == View.VISIBLE) {
            this.bottomBar.setVisibility(View.GONE);
        } else {
            this.bottomBar.setVisibility(View.VISIBLE);
        }

        if (this.topBar.getVisibility() == View.VISIBLE) {
            this.cancelHideTimer();
            this.startHideTimer();
        }

        this.adjustBoardPageMargin();
    }

    /**
     * The page control sits 10 dimen units from the bottom when the bars are hidden and 55 when
     * they are shown, clearing the bottom bar.
     */
    private void adjustBoardPageMargin() {
        if (this.topBar.getVisibility() == View.GONE) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.boardPageControl.getLayoutParams();
            params.bottomMargin = this.mActivity.getResources().getDimensionPixelSize(R.dimen.common_size_10);
            this.boardPageControl.setLayoutParams(params);
        } else {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.boardPageControl.getLayoutParams();
            params.bottomMargin = this.mActivity.getResources().getDimensionPixelSize(R.dimen.common_size_55);
            this.boardPageControl.setLayoutParams(params);
        }

    }

    /**
     * A second tap closes the popup. The first tap creates it over the live member list, and later
     * taps refresh it before showing.
     */
    private void showMembersPopup() {
        Logger.logDebug("RemoteConsultActivity", "showMembsPopupWindow, memb size = " + this.memberStates.size());
        if (this.membersPopup != null) {
            if (this.membersPopup.isShowing()) {
                this.membersPopup.dismiss();
                return;
            }

            this.membersPopup.updateMembers(this.memberStates);
        } else {
            this.membersPopup = new MembersPopupWindow(this.mActivity, false, this.memberStates, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup's invite action shares the room id together with courseId, which
                    // was read from the room-password extra.
                    RemoteConsultActivity.this.shareClassroomInfo(RemoteConsultActivity.this.classRoomIdInt + "", "", RemoteConsultActivity.this.courseId);
                }
            });
        }

        this.membersPopup.setFocusable(true);
        this.membersPopup.showAtLocation(this.mActivity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
    }

    /**
     * Listens for the CLOSE_SYSTEM_DIALOGS broadcast. When isCallOn is false the task is sent to
     * the background first; either way the app then tries to keep the session visible.
     */
    private void registerHomeWatcher(Context context) {
        this.homeWatcherReceiver = new HomeWatcherReceiver();
        this.homeWatcherReceiver.setListener(new HomeWatcherReceiver.HomePressListener() {
            @Override
            public void onHomeKeyEvent(boolean isCallOn) {
                Logger.logDebug("RemoteConsultActivity", "onHomeKeyClick");
                if (!isCallOn) {
                    RemoteConsultActivity.this.moveTaskToBack(true);
                }

                RemoteConsultActivity.this.handleHomeKey();
            }
        });
        IntentFilter homeFilter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        context.registerReceiver(this.homeWatcherReceiver, homeFilter);
    }

    private void unregisterHomeWatcher(Context context) {
        if (this.homeWatcherReceiver != null) {
            context.unregisterReceiver(this.homeWatcherReceiver);
        }

    }

    /**
     * With overlay permission the floating window service is bound; without it, or if binding
     * throws, an alert activity and an ongoing notification are shown instead.
     */
    private void handleHomeKey() {
        if (AppHelper.canDrawOverlays(this.mActivity)) {
            try {
                this.bindFloatService();
            } catch (Exception e) {
                e.printStackTrace();
                this.showBackgroundAlert();
            }
        } else {
            this.showBackgroundAlert();
        }

    }

    private void showBackgroundAlert() {
        this.startAlertActivity();
        this.showCallNotification();
    }

    private void startAlertActivity() {
        Intent intent = new Intent(this.mActivity, RTAVAlertActivity.class);
        this.startActivity(intent);
    }

    /**
     * The notification reopens this activity in a new task and uses notificationId, so onDestroy
     * can cancel the same notification.
     */
    private void showCallNotification() {
        Intent intent = new Intent(this.mActivity, RemoteConsultActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationHelper.showNotification(this.mActivity, intent, R.drawable.ic_launcher, "示例健康", "远程会诊进行中，轻击以继续", this.notificationId);
    }

    /**
     * The floating service's own state changes happen in floatServiceConnection once the
     * connection completes.
     */
    private void bindFloatService() {
        this.bindService(new Intent(this, VideoConferenceFloatService.class), this.floatServiceConnection, 1);
    }

    /**
     * The first query runs after 200 ms and later ones every 12 s on the timer's own thread.
     */
    private void startOnlinePolling() {
        if (this.onlinePollTimer != null) {
            this.onlinePollTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    RemoteConsultActivity.this.queryOnlineMembers();
                }
            }, 200L, 12000L);
        }

    }

    /**
     * The timer is cancelled, purged and set to null; startPatientPolling then always builds a new
     * one.
     */
    private void cancelPatientTimer() {
        try {
            if (this.patientPollTimer != null) {
                this.patientPollTimer.cancel();
                this.patientPollTimer.purge();
                this.patientPollTimer = null;
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * Always cancels and replaces the previous timer, so at most one patient poll schedule is
     * active.
     */
    private void startPatientPolling(long interval) {
        this.cancelPatientTimer();
        this.patientPollTimer = new Timer();
        this.patientPollTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                RemoteConsultActivity.this.pollPatientInfo();
            }
        }, 0L, interval);
    }

    /**
     * Once set to null, startOnlinePolling does nothing, so polling cannot restart after teardown.
     */
    private void cancelOnlinePolling() {
        try {
            if (this.onlinePollTimer != null) {
                this.onlinePollTimer.cancel();
                this.onlinePollTimer.purge();
                this.onlinePollTimer = null;
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * Ticks every second on the timer thread and posts to the UI thread, because the labels and
     * the floating window can only be updated there.
     */
    private void startElapsedTimer() {
        if (this.elapsedTimer != null) {
            this.elapsedTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    RemoteConsultActivity.this.mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RemoteConsultActivity.this.updateTimeText();
                            RemoteConsultActivity.this.updateFloatTime();
                        }
                    });
                }
            }, 1000L, 1000L);
        }

    }

    /**
     * Pushes the same elapsed duration to the floating window, but only while the service is
     * bound.
     */
    private void updateFloatTime() {
        if (this.floatService != null) {
            long duration = System.currentTimeMillis() - this.consultStartTime;
            String extraText = String.format("%s", DateUtils.formatDuration(duration));
            this.floatService.showExtraText(extraText);
        }

    }

    private void cancelElapsedTimer() {
        try {
            if (this.elapsedTimer != null) {
                this.elapsedTimer.cancel();
                this.elapsedTimer.purge();
                this.elapsedTimer = null;
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * For example, a start 75 s ago gives a duration of 75000 ms, which DateUtils.formatDuration
     * formats after the label prefix.
     */
    private void updateTimeText() {
        long duration = System.currentTimeMillis() - this.consultStartTime;
        String timeText = String.format("会议计时：%s", DateUtils.formatDuration(duration));
        this.consultTimeText.setText(timeText);
    }

    /**
     * Merges the server's online list into memberStates. For example, a list of [a, b, c] and a
     * response of [a, c, d] adds d and removes b, leaving 3. A null or empty response changes
     * nothing.
     */
    private void queryOnlineMembers() {
        BusinessLogic.fetchOnlineMembers(this.classRoomIdInt + "", new ResultCallback<List<UserInfo>>() {
            @Override
            public void onSuccess(List<UserInfo> data) {
                if (data != null && !data.isEmpty()) {
                    Logger.logDebug("RemoteConsultActivity", "videoMeetingQueryOnline size=" + data.size());

                    for (UserInfo info : data) {
                        RemoteConsultActivity.this.updateMemberState("join", info.getAccountId(), true);
                    }

                    // Drop members that are no longer reported online.
                    for (VideoConferenceMembState member : RemoteConsultActivity.this.memberStates) {
                        boolean found = false;

                        for (UserInfo info : data) {
                            if (TextUtils.equals(member.getAccountId(), info.getAccountId())) {
                                found = true;
                                break;
                            }
                        }

                        if (!found) {
                            RemoteConsultActivity.this.memberStates.remove(member);
                        }
                    }

                    RemoteConsultActivity.this.memberCountText.setText("成员(" + RemoteConsultActivity.this.memberStates.size() + ")");
                }

            }

            @Override
            public void onFail(int errorCode, String desccription) {
            }
        });
    }

    /**
     * Marks the share as active, binds the floating service and swaps the button to its stop label
     * and icon. The share state is sent to the service 1 s later, once the asynchronous bind has
     * had time to connect.
     */
    @Override
    public void onScreenCaptureStarted() {
        Logger.logDebug("RemoteConsultActivity", "onScreenCaptureStarted");
        this.screenSharing = true;
        this.bindFloatService();
        this.shareScreenText.setText("停止共享");
        Drawable drawable = this.mActivity.getResources().getDrawable(R.drawable.ic_video_conference_stop_share_screen);
        drawable.setBounds(new Rect(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()));
        this.shareScreenText.setCompoundDrawables(drawable, (Drawable) null, (Drawable) null, (Drawable) null);
        this.shareScreenText.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (RemoteConsultActivity.this.floatService != null) {
                    RemoteConsultActivity.this.floatService.sendStateMessage(VideoConferenceFloatService.MSG_SHARE_SCREEN);
                }

            }
        }, 1000L);
        ToastUtils.showToast(this.mActivity, "分享桌面成功，点击右上角共享屏幕中回到会诊房间", Toast.LENGTH_LONG, Gravity.CENTER);
    }

    @Override
    public void onScreenCaptureStopped(int i) {
        Logger.logDebug("RemoteConsultActivity", "onScreenCaptureStopped i=" + i);
        // Cancels the pending permission check, since capture has reported back.
        this.joinHandler.removeCallbacks(this.screenShareCheckRunnable);
        // A stop code of 0 turns the local camera back on, if it was switched off before sharing
        // began.
        if (i == 0 && this.videoOffForShare) {
            this.videoOffForShare = false;
            this.toggleVideo();
        }

    }

    /**
     * REORDER_TO_FRONT brings an existing instance to the front instead of stacking a new copy.
     */
    private void restartActivity() {
        Intent intent = new Intent(this.mActivity.getApplicationContext(), RemoteConsultActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        this.startActivity(intent);
    }

    /**
     * Requires overlay permission. After capture is requested, a 10 s check is queued on the join
     * handler; if onScreenCaptureStarted has not set screenSharing by then, the check brings the
     * activity back and explains the problem.
     */
    private void startScreenShare() {
        if (AppHelper.canDrawOverlays(this.mActivity)) {
            try {
                this.startScreenCapture();
                this.joinHandler.postDelayed(this.screenShareCheckRunnable, 10000L);
            } catch (Exception e) {
                e.printStackTrace();
                this.showBackgroundAlert();
            }
        } else {
            this.showBackgroundAlert();
        }

    }

    /**
     * The encoder is fixed at 1200 bitrate and 10 fps with automatic resolution adjustment turned
     * off.
     */
    private void startScreenCapture() {
        TRTCCloudDef.TRTCVideoEncParam encParams = new TRTCCloudDef.TRTCVideoEncParam();
        encParams.videoResolution = 112;
        encParams.videoBitrate = 1200;
        encParams.videoFps = 10;
        encParams.enableAdjustRes = false;
        encParams.videoResolutionMode = 1;
        TRTCCloudDef.TRTCScreenShareParams screenShareParams = new TRTCCloudDef.TRTCScreenShareParams();
        this.trtcCloud.startScreenCapture(encParams, screenShareParams);
    }

    /**
     * Resets the button label and icon and tells the floating service to switch back to the
     * conference state. Camera restore is left to onScreenCaptureStopped.
     */
    private void stopScreenShare() {
        this.trtcCloud.stopScreenCapture();
        this.screenSharing = false;
        this.shareScreenText.setText("共享桌面");
        Drawable drawable = this.mActivity.getResources().getDrawable(R.drawable.ic_video_conference_share_screen);
        drawable.setBounds(new Rect(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()));
        this.shareScreenText.setCompoundDrawables(drawable, (Drawable) null, (Drawable) null, (Drawable) null);
        if (this.floatService != null) {
            this.floatService.sendStateMessage(VideoConferenceFloatService.MSG_CONFERENCE);
        }

    }

    /**
     * The response is parsed into SingleUserInfo, and the user's name appears in a toast saying
     * they started a screen share. Failures are ignored.
     */
    private void showScreenShareNotice(String userId) {
        BusinessLogic.requestVerificationCode(userId, null, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                if (data != null) {
                    SingleUserInfo info = JSON.parseObject(data.toString(), SingleUserInfo.class);
                    if (info != null) {
                        ToastUtils.showToast(RemoteConsultActivity.this.mActivity, info.getBasicInfo().getUserName() + "新建了一个分享桌面窗口", Toast.LENGTH_LONG, Gravity.CENTER);
                    }

                }
            }

            @Override
            public void onFail(int errorCode, String desccription) {
            }
        });
    }

    /**
     * The popup is created once around the given controller and reused; the offset places it above
     * the anchor.
     */
    protected void showBoardToolPopup(View anchor, TEduBoardController mTEduBoardController) {
        if (this.boardToolPopup == null) {
            this.boardToolPopup = new BoardToolPopup(this.mActivity, mTEduBoardController);
        }

        this.boardToolPopup.showAsDropDown(anchor, 0, -(this.boardToolPopup.getHeight() + DensityUtils.dp2px(this.mActivity, 34.0F)));
    }

    /**
     * Runs on the patient timer thread. It stores the latest patient and syncs the board only when
     * the attachment list is non-empty.
     */
    private void pollPatientInfo() {
        BusinessLogic.fetchClassRoomInfo(String.valueOf(this.classRoomIdInt), new ResultCallback<ClassRoomInfo>() {
            @Override
            public void onSuccess(ClassRoomInfo data) {
                if (data != null) {
                    RemoteConsultActivity.this.patient = data.getPatient();
                    List<ClassRoomInfo.Attachment> attaches = data.getAttachmentList();
                    if (attaches != null && !attaches.isEmpty()) {
                        RemoteConsultActivity.this.syncAttachments(attaches);
                    }

                }
            }

            @Override
            public void onFail(int errorCode, String desccription) {
                ToastUtils.showBottom(RemoteConsultActivity.this.mActivity, desccription);
            }
        });
    }

    /**
     * An attachment counts as already on the board when some board file's download URL equals its
     * transcode URL.
     */
    private boolean hasBoardFile(String transcodeUrl) {
        for (TEduBoardController.TEduBoardFileInfo info : this.boardController.getFileInfoList()) {
            if (TextUtils.equals(info.downloadUrl, transcodeUrl)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Both conditions must hold: progress of exactly 100 and a status of "FINISHED".
     */
    private boolean isTranscodeFinished(ClassRoomInfo.Attachment att) {
        return att.getTranscodeProgress() == 100 && TextUtils.equals(att.getTranscodeStatus(), "FINISHED");
    }

    /**
     * Only finished attachments are kept. The board is reloaded unless both the stored and the new
     * lists are non-empty and contain each other, which relies on the attachment type's equals.
     */
    private void syncAttachments(List<ClassRoomInfo.Attachment> attachmentList) {
        List<ClassRoomInfo.Attachment> newAtts = new ArrayList<>();

        for (ClassRoomInfo.Attachment att : attachmentList) {
            if (this.isTranscodeFinished(att)) {
                newAtts.add(att);
            }
        }

        // For example, stored [A, B] against new [B, A] counts as equal and is skipped. An empty
        // stored list always triggers a reload.
        boolean isAttachmentsEqual = !this.attachments.isEmpty() && !newAtts.isEmpty() && this.attachments.containsAll(newAtts) && newAtts.containsAll(this.attachments);
        if (!isAttachmentsEqual) {
            this.loadAttachmentsToBoard(newAtts);
        }

    }

    /**
     * Replaces the stored list with the new one, then adds to the board each file it does not
     * already have. When the board has no file list yet, each file is added with the flag true;
     * otherwise the flag is false.
     */
    private void loadAttachmentsToBoard(List<ClassRoomInfo.Attachment> newAtts) {
        this.attachments.clear();

        for (ClassRoomInfo.Attachment att : newAtts) {
            this.attachments.add(att);
            TEduBoardController.TEduBoardTranscodeFileResult result;
            if (this.boardController.getFileInfoList() == null) {
                result = this.toTranscodeResult(att);
                this.boardController.addTranscodeFile(result, true);
            } else if (!this.hasBoardFile(att.getTranscodeUrl())) {
                result = this.toTranscodeResult(att);
                this.boardController.addTranscodeFile(result, false);
            }
        }

        // An open consultation popup is refreshed so it shows the updated attachments.
        if (this.remoteConsultationPopup != null && this.remoteConsultationPopup.isShowing()) {
            this.remoteConsultationPopup.refreshAttachments();
        }

    }

    // Tells the web page that started the consultation that the room has ended.
    private void notifyRoomEnded() {
        JSONObject roomEndData = new JSONObject();

        try {
            roomEndData.put("roomId", this.classRoomIdInt + "");
            roomEndData.put("endFlag", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Broadcasts on the "data_from_h5" action with a JSON body of roomId and endFlag "1".
        // LocalBroadcastManager only delivers to receivers in this process.
        Intent intent = new Intent("data_from_h5");
        intent.putExtra("data", roomEndData.toString());
        LocalBroadcastManager.getInstance(this.mActivity).sendBroadcast(intent);
    }

    /**
     * Returns the live list, not a copy, so the base class sees each reload.
     */
    @Override
    public List<ClassRoomInfo.Attachment> getAttachments() {
        return this.attachments;
    }

    @Override
    protected TextView getTipTextView() {
        // Tip messages from the base class appear in the status bar text.
        return this.statusBarText;
    }

    @Override
    protected TEduBoardController getBoardController() {
        return this.boardController;
    }

    @Override
    protected ViewGroup getBoardContainer() {
        // Stays null until onBoardInitialized has run.
        return this.boardContainer;
    }

    /**
     * Any message it receives starts joinClassroom; it is only sent once, from initRoom.
     */
    private class ClassroomJoinHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RemoteConsultActivity.this.joinClassroom();
        }
    }
}
