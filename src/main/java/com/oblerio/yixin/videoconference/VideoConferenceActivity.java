/*
 * Runs one participant's side of a video conference. It reads room and user ids from the launching
 * intent and joins the room half a second after creation. It then turns member, audio, video and
 * sub-stream callbacks from VideoConferenceManager into TRTCCloud renders, shown in small tiles in
 * a side strip or in one big layout that takes turns with the whiteboard container. A shared list
 * of per-member states is fed by those callbacks, by local toggles and by a 12-second
 * online-members poll, and it drives the member count label and the members popup. Local controls
 * switch between offline and online roles, mute, camera, hands-free and screen sharing. The home
 * key hands the conference to a float overlay service or to an alert screen plus a notification, a
 * second 12-second poll loads transcoded attachments into the board after it syncs, and leaving
 * runs through confirmation dialogs, leaveClassroom and the release steps in onStop and onDestroy.
 */
package com.oblerio.yixin.videoconference;

import android.annotation.SuppressLint;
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
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.teduboard.TEduBoardController;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.rtav.HomeWatcherReceiver;
import com.oblerio.yixin.chat.rtav.RTAVAlertActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.CustomScrollView;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.pref.AppPreferences;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.date.NotificationHelper;
import com.oblerio.yixin.core.model.ClassRoomInfo;
import com.oblerio.yixin.core.model.SingleUserInfo;
import com.oblerio.yixin.core.model.UserInfo;
import com.oblerio.yixin.core.model.VideoConferenceMembState;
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

import org.json.JSONObject;

/**
 * Serves as the click listener for every control and as the member, event and screen listener of
 * the manager; all three manager registrations are made in onCreate and removed in onDestroy.
 */
public class VideoConferenceActivity extends BaseVideoConferenceActivity
        implements View.OnClickListener, VideoConferenceManager.TICEventListener, VideoConferenceManager.TICMemberListener {
    /**
     * TRTCCloud handle taken from the manager in initAudienceView; every render start and stop in
     * this class goes through it, so callbacks that render assume it was set.
     */
    private TRTCCloud trtcCloud;
    /**
     * Local control flags; each tap flips one and redraws its button, and
     * setControlsEnabled(false) resets all four to true when the user goes online.
     */
    private boolean handFreeOn = true;
    private boolean localAudioEnabled = true;
    private boolean localVideoEnabled = true;
    private boolean frontCamera = true;

    private View topBar;
    private View bottomBar;
    private TextView statusBarText;
    private View backButton;
    private TextView gotoOnlineText;
    private TextView gotoOfflineText;
    private TextView joinClassroomText;
    private TextView uploadPicText;
    private CustomScrollView audienceScrollView;
    private ImageView foldListButton;
    private ImageView unfoldListButton;
    private View videoControlContainer;
    private TextView handFreeText;
    private TextView muteText;
    private TextView videoText;
    private TextView cameraSwitchText;
    private TextView memberText;
    private TextView shareScreenText;
    private TICVideoRootView audienceRootView;
    /**
     * Holds at most one enlarged stream; its user id is the layout id of that stream, or null
     * while the board is showing instead.
     */
    private TICBigVideoLayout bigVideoLayout;
    private View boardPageControl;
    private TextView boardPrevButton;
    private TextView boardNextButton;
    private View boardZoomControl;
    private ImageView zoomInButton;
    private ImageView zoomOutButton;
    private ImageView rotateCcwButton;
    private ImageView rotateCwButton;
    private ImageView fullScreenButton;
    /**
     * Finished attachments last pushed to the board; addAttachments clears and refills it, and
     * getAttachments hands it to the base class.
     */
    private List<ClassRoomInfo.Attachment> attachments = new ArrayList<>();
    /**
     * Replaced by a fresh Timer in startAttachmentTimer and set to null by cancelAttachmentTimer,
     * because a cancelled Timer accepts no new tasks.
     */
    private Timer attachmentTimer = new Timer();
    /**
     * Assigned in onBoardInitialized rather than initViews, so it stays null until the board is
     * ready.
     */
    private FrameLayout boardContainer;
    // 21: offline, 20: online
    private int audienceState = 21;
    private TICVideoLayout localVideoLayout;
    /**
     * Per-member flags for video, audio and sub-stream, written by SDK callbacks, local toggles
     * and the poll; a copy-on-write list lets loops remove entries while iterating, because each
     * iterator walks a snapshot.
     */
    private List<VideoConferenceMembState> membStates = new CopyOnWriteArrayList<>();
    /**
     * Created on the first members tap and reused afterwards.
     */
    private MembersPopupWindow membersPopup;
    private LeaveConferenceDialog exitDialog;
    private CountDownTimer hideControlsTimer;
    private HomeWatcherReceiver homeWatcher = null;
    private LoadingDialog loadingDialog;
    /**
     * True from onScreenCaptureStarted until stopScreenShare, quitClassroom or a finishing onStop;
     * while set, onStop skips teardown and the video and camera buttons refuse to act.
     */
    private boolean screenSharing = false;
    /**
     * Records that the share confirmation turned the camera off, so onScreenCaptureStopped can
     * turn it back on once and clear the mark.
     */
    private boolean videoOffForShare = false;
    private BaseVideoConferenceActivity.TEduBoardCallbackImpl boardHandler;
    private TEduBoardController boardController;
    /**
     * Set only when the bind from bindFloatService connects; onRestart unbinds and clears it, and
     * null checks skip overlay messages until then.
     */
    private VideoConferenceFloatService floatService;
    /**
     * Built during field initialisation on the main thread, so its messages are handled on the
     * main looper, where joinClassroom can touch views.
     */
    JoinHandler joinHandler = new JoinHandler();
    /**
     * Notification id derived from the room id; room 42, for example, hashes the string
     * "42_video_mt". The same room always gives the same id, so onDestroy can cancel what
     * showConferenceNotification posted.
     */
    private int alertNotifyId;
    /**
     * Online-members poll, created after a successful join and cancelled in onDestroy.
     */
    private Timer onlineQueryTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags and the no-title feature are set before super.onCreate and setContentView,
        // since requestWindowFeature must come before any content is added; the extra flags let
        // the screen wake and show over the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_conference);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Order matters here: extras are read before initViews and initAudienceView, which use
        // roomNum, and the board controller is fetched before the join so onBoardInitialized can
        // attach its view.
        registerHomeWatcher(mActivity);
        readIntentExtras();
        requestCameraAndAudioPermission();
        boardController = videoConferenceManager.getBoardController();
        initViews();
        initAudienceView();
        // The join is deferred by 500 ms through joinHandler; the message runs on the main looper
        // after onCreate returns, so the listeners registered just below are in place when the
        // join starts.
        joinHandler.sendEmptyMessageDelayed(1, 500);
        videoConferenceManager.addMemberListener(this);
        videoConferenceManager.addEventListener(this);
        videoConferenceManager.addScreenListener(this);
        // Starts the ten-second countdown that hides the top and bottom bars.
        initCountdownTimer();
        startCountdown();
    }

    /**
     * Copies launch extras into base-class fields. roomNum holds the local user id that layouts
     * are compared against, classRoomIdInt falls back to 0 when absent, and roomId is compared
     * with roomNum in onBackPressed.
     */
    private void readIntentExtras() {
        roomNum = getIntent().getStringExtra("extra_video_conference_user_id");
        classRoomIdInt = getIntent().getIntExtra("extra_video_conference_room_id", 0);
        roomId = getIntent().getStringExtra("extra_video_conference_create_id");
        courseId = getIntent().getStringExtra("extra_video_conference_room_pwd");
        alertNotifyId = (classRoomIdInt + "_video_mt").hashCode();
    }

    /**
     * Every message, whatever its what value, triggers joinClassroom.
     */
    private class JoinHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            joinClassroom();
        }
    }

    /**
     * Back in the foreground, the overlay service is unbound and forgotten; capture is stopped
     * only when no share is running.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (floatService != null) {
            unbindService(floatConnection);
            floatService = null;
        }
        if (!screenSharing) {
            trtcCloud.stopScreenCapture();
        }
    }

    @Override
    protected void onStop() {

        // While sharing, the activity stays in the background without leaving the room, so the
        // share keeps streaming.
        if (screenSharing) {
            super.onStop();
            return;
        }

        // Teardown happens only when finishing: it leaves the room without a callback, releases
        // the board and local media, and clears the running-conference preference that
        // joinClassroom set. A plain stop, such as after the home key, keeps the conference alive.
        if (isFinishing()) {
            screenSharing = false;
            videoConferenceManager.leaveClassroom(false, null);
            if (boardController != null) {
                boardController.uninit();
            }
            releaseLocalMedia();
            AppPreferences.getInstance(mActivity).setVideoConferenceRunning("");
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases the board view, both polls and the three listener registrations, then cancels
        // the conference notification.
        detachBoardView();
        cancelOnlineQueryTimer();
        cancelAttachmentTimer();

        if (videoConferenceManager != null) {
            videoConferenceManager.removeMemberListener(this);
            videoConferenceManager.removeEventListener(this);
            videoConferenceManager.removeScreenListener(this);
        }

        if (alertNotifyId != 0) {
            NotificationHelper.cancelNotification(mActivity, alertNotifyId);
        }

        unregisterHomeWatcher(mActivity);
        // unbindService throws IllegalArgumentException for a connection that is not bound, as
        // after onRestart has already unbound it or when no bind happened, so the exception is
        // swallowed.
        try {
            unbindService(floatConnection);
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    /**
     * Binds every view and routes all clicks to onClick; the closing setControlsEnabled(true)
     * leaves only the hands-free button, which is the control set for an offline participant.
     */
    private void initViews() {
        loadingDialog = LoadingDialog.create(mActivity);
        loadingDialog.setCancelable(true);
        topBar = findViewById(R.id.rl_top_bar);
        bottomBar = findViewById(R.id.rl_bottom_bar);
        backButton = findViewById(R.id.iv_back_btn);
        gotoOnlineText = (TextView) findViewById(R.id.tv_goto_online);
        gotoOfflineText = (TextView) findViewById(R.id.tv_goto_offline);
        joinClassroomText = (TextView) findViewById(R.id.tv_switch_to_board);
        uploadPicText = (TextView) findViewById(R.id.tv_upload_pic);
        audienceScrollView = (CustomScrollView) findViewById(R.id.scroll_view_audience);
        foldListButton = (ImageView) findViewById(R.id.iv_fold_right_video_list);
        unfoldListButton = (ImageView) findViewById(R.id.iv_unfold_right_video_list);
        videoControlContainer = findViewById(R.id.rl_video_control_container);
        handFreeText = (TextView) findViewById(R.id.tv_hand_free_state);
        statusBarText = (TextView) findViewById(R.id.tv_status_bar);
        muteText = (TextView) findViewById(R.id.tv_mute_state);
        videoText = (TextView) findViewById(R.id.tv_video_state);
        shareScreenText = (TextView) findViewById(R.id.tv_video_share_screen);
        cameraSwitchText = (TextView) findViewById(R.id.tv_camera_switch);
        memberText = (TextView) findViewById(R.id.tv_class_member);
        bigVideoLayout = (TICBigVideoLayout) findViewById(R.id.big_video_layout);

        boardPageControl = findViewById(R.id.board_page_control);
        boardPrevButton = (TextView) findViewById(R.id.board_page_control_previous);
        boardNextButton = (TextView) findViewById(R.id.board_page_control_next);
        boardZoomControl = findViewById(R.id.board_page_zoom_control);
        zoomInButton = (ImageView) findViewById(R.id.board_page_control_zoomIn);
        zoomOutButton = (ImageView) findViewById(R.id.board_page_control_zoomOut);
        rotateCcwButton = (ImageView) findViewById(R.id.board_page_control_ccw);
        rotateCwButton = (ImageView) findViewById(R.id.board_page_control_cw);
        fullScreenButton = (ImageView) findViewById(R.id.board_page_control_full_screen);
        fullScreenButton.setOnClickListener(this);

        topBar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);

        handFreeText.setOnClickListener(this);
        uploadPicText.setOnClickListener(this);
        muteText.setOnClickListener(this);
        videoText.setOnClickListener(this);
        shareScreenText.setOnClickListener(this);
        cameraSwitchText.setOnClickListener(this);
        memberText.setOnClickListener(this);
        foldListButton.setOnClickListener(this);
        unfoldListButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        joinClassroomText.setOnClickListener(this);
        bigVideoLayout.setOnClickListener(this);
        gotoOnlineText.setOnClickListener(this);
        gotoOfflineText.setOnClickListener(this);
        boardPrevButton.setOnClickListener(this);
        boardNextButton.setOnClickListener(this);
        zoomInButton.setOnClickListener(this);
        zoomOutButton.setOnClickListener(this);
        rotateCcwButton.setOnClickListener(this);
        rotateCwButton.setOnClickListener(this);

        // The conference title comes straight from the launching intent.
        String roomName = getIntent().getStringExtra("extra_video_conference_room_name");
        TextView conferenceName = (TextView) findViewById(R.id.tv_conference_name);
        conferenceName.setText(roomName);
        setControlsEnabled(true);
    }


    private void initAudienceView() {
        // Without a TRTCCloud from the manager, nothing in the video strip is wired up.
        trtcCloud =  videoConferenceManager.getTrtcCloud();
        if(trtcCloud==null){
            return;
        }
        audienceRootView = (TICVideoRootView) findViewById(R.id.tic_audience_root_view);
        audienceRootView.setUserId(roomNum);
        initSelfVideoLayout();
        // Tapping a small tile moves its stream into the big layout. Layout ids look like
        // "alice@0" for a camera, "alice_screen@2" for a screen stream, and plain roomNum for the
        // local user.
        audienceRootView.setChildVideoViewOnClickListener(new TICVideoRootView.ChildVideoViewClickListener() {

            @Override
            public void onVideoClick(Integer tag) {
                Logger.logDebug("", "ChildVideoViewOnClickListener, tag =" + tag);
                TICVideoLayout videoLayout = audienceRootView.getVideoLayout(tag.intValue());
                String userId = videoLayout.getUserId();
                // A screen tile can be enlarged only while its owner's sub-stream flag is on:
                // "alice_screen@2" is cut at "@" and then at "_" to give "alice". A camera tile
                // needs its owner's video flag, and a member with no state entry is ignored either
                // way.
                if (userId.contains("_screen")) {
                    if (!isSubStreamOn(userId.split("@")[0].split("_")[0])) {
                        return;
                    }
                } else {
                    if (!isMemberStateOn(userId.split("@")[0], "video")) {
                        return;
                    }
                }
                // Before a new stream takes the big layout, the previous occupant's tile is shown
                // again and that stream's render is moved back into the tile.
                String preUserId = bigVideoLayout.getUserId();
                if (!TextUtils.isEmpty(preUserId) && !preUserId.equals(userId)) {
                    TICVideoLayout preVideoLayout = audienceRootView.findLayoutByUserId(preUserId);
                    preVideoLayout.setVideoViewVisibility(View.VISIBLE);
                    if (TextUtils.equals(roomNum, preUserId)) {
                        trtcCloud.stopLocalPreview();
                        trtcCloud.startLocalPreview(true, audienceRootView.findLayoutByUserId(preUserId).getVideoView());
                    } else {
                        String streamId = preUserId.split("@")[0];
                        if (isDefaultBoard(preUserId)) {
                            trtcCloud.stopRemoteView(streamId);
                            trtcCloud.startRemoteView(streamId, audienceRootView.findLayoutByUserId(preUserId).getVideoView());
                        } else {
                            trtcCloud.stopRemoteView(streamId);
                            trtcCloud.startRemoteView(streamId, audienceRootView.findLayoutByUserId(preUserId).getVideoView());
                        }
                    }
                }
                // The local user can be enlarged only while online, in state 20; while offline the
                // tap does nothing.
                if (TextUtils.equals(userId, roomNum)) {
                    if (audienceState != 20) {
                        return;
                    }
                    // Tapping the stream that is already in the big layout only brings that layout
                    // back over the board.
                    if (TextUtils.equals(userId, bigVideoLayout.getUserId())) {
                        if (bigVideoLayout.getVisibility() != View.VISIBLE) {
                            boardContainer.setVisibility(View.GONE);
                            bigVideoLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        boardContainer.setVisibility(View.GONE);
                        bigVideoLayout.setVisibility(View.VISIBLE);
                        TICVideoLayout audienceVideoLayout = audienceRootView.getVideoLayout(tag.intValue());
                        audienceVideoLayout.setVideoViewVisibility(View.GONE);
                        trtcCloud.stopLocalPreview();
                        bigVideoLayout.setUserId(roomNum);
                        trtcCloud.startLocalPreview(true, bigVideoLayout.getVideoView());
                    }
                } else {
                    if (TextUtils.equals(userId, bigVideoLayout.getUserId())) {
                        if (bigVideoLayout.getVisibility() != View.VISIBLE) {
                            boardContainer.setVisibility(View.GONE);
                            bigVideoLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // The render key is the id before "@", so "alice@0" gives "alice"; the
                        // tile's own video view is hidden while the stream draws in the big
                        // layout.
                        String streamId = userId.split("@")[0];
                        boardContainer.setVisibility(View.GONE);
                        bigVideoLayout.setVisibility(View.VISIBLE);
                        TICVideoLayout audienceVideoLayout = audienceRootView.getVideoLayout(tag.intValue());
                        audienceVideoLayout.setVideoViewVisibility(View.GONE);
                        bigVideoLayout.setUserId(userId);
                        if (isDefaultBoard(userId)) {
                            trtcCloud.stopRemoteView(streamId);
                            trtcCloud.startRemoteView(streamId, bigVideoLayout.getVideoView());
                        } else {
                            trtcCloud.stopRemoteView(streamId);
                            trtcCloud.startRemoteView(streamId, bigVideoLayout.getVideoView());
                        }
                    }
                }
            }
        });

        audienceRootView.setOnlineStateOnClickListener(new TICVideoRootView.OnlineStateClickListener() {
            @Override
            public void onOnlineStateClick() {
            }
        });
        // Applies the initial hands-free setting to playback.
        setHandFreeEnabled(handFreeOn);
    }

    /**
     * Slot 0 is the local user's tile. It is keyed by plain roomNum with no suffix and stays
     * hidden until the user goes online; toggleMute marks this slot directly.
     */
    private void initSelfVideoLayout() {
        localVideoLayout = audienceRootView.getVideoLayout(0);
        localVideoLayout.setVisibility(View.GONE);
        localVideoLayout.setBackgroundWithHeadImg(roomNum);
        localVideoLayout.setUserId(roomNum);
        localVideoLayout.setAudioVolumeVisibility(View.GONE);
    }

    /**
     * True for an id with no "@" or with "0" after it, and false for an empty id or any other
     * suffix: "alice" and "alice@0" give true, "alice@2" gives false.
     */
    private boolean isDefaultBoard(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return false;
        } else {
            if (!userId.contains("@")) {
                return true;
            } else {
                if (userId.contains("@") && userId.split("@")[1].equals("0")) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Flips between 21 and 20 and pushes the new role to the manager before adjusting media and
     * controls.
     */
    private void toggleAudienceState() {
        audienceState = audienceState == 21 ? 20 : 21;
        videoConferenceManager.setRoleType(audienceState);

        // Going offline hides and stops the local preview and mutes, which also clears the audio
        // flag. It marks the tile silent and sends the big layout back to the board if it was
        // showing the local user.
        if (audienceState == 21) {
            localVideoLayout.setVideoViewVisibility(View.GONE);
            gotoOnlineText.setVisibility(View.VISIBLE);
            gotoOfflineText.setVisibility(View.GONE);
            localVideoLayout.setAudioVolumeVisibility(View.GONE);
            localVideoLayout.setVisibility(View.GONE);
            trtcCloud.stopLocalPreview();
            setLocalAudioMuted(true);
            localVideoLayout.setSpeakerState(true);

            if (TextUtils.equals(bigVideoLayout.getUserId(), roomNum)) {
                boardContainer.setVisibility(View.VISIBLE);
                bigVideoLayout.setVisibility(View.GONE);
                bigVideoLayout.setUserId(null);
            }
            // 更新成员listView的UI
            updateMemberState("video", roomNum, false);
            updateMemberState("audio", roomNum, false);
            setControlsEnabled(true);
            ToastUtils.showToast(mActivity, "下线成功，音画信息已停止传输给其他观众", Toast.LENGTH_LONG, Gravity.CENTER);
        } else {
            // Going online shows the tile, starts preview and audio capture, unmutes and reapplies
            // hands-free. It then reveals the full control set, which also resets the four local
            // flags to true.
            localVideoLayout.setVideoViewVisibility(View.VISIBLE);
            gotoOfflineText.setVisibility(View.VISIBLE);
            gotoOnlineText.setVisibility(View.GONE);
            localVideoLayout.setAudioVolumeVisibility(View.VISIBLE);
            localVideoLayout.setVisibility(View.VISIBLE);
            setLocalPreview(true);
            setLocalAudioCapture(true);
            setLocalAudioMuted(false);
            setHandFreeEnabled(handFreeOn);
            localVideoLayout.setSpeakerState(false);

            // 更新成员listView的UI
            updateMemberState("video", roomNum, true);
            updateMemberState("audio", roomNum, true);
            setControlsEnabled(false);
            ToastUtils.showToast(mActivity, "上线成功，音画信息已传输给其他观众", Toast.LENGTH_LONG, Gravity.CENTER);
        }
    }

    /**
     * Passing true shows only hands-free and keeps the other controls INVISIBLE, so the bar keeps
     * its spacing. Passing false shows every control and resets flags, icons and labels to
     * hands-free on, unmuted and video on; the share button's label is not touched here.
     */
    private void setControlsEnabled(boolean enabled) {
        if (enabled) {
            handFreeText.setVisibility(View.VISIBLE);
            muteText.setVisibility(View.INVISIBLE);
            videoText.setVisibility(View.INVISIBLE);
            cameraSwitchText.setVisibility(View.INVISIBLE);
            shareScreenText.setVisibility(View.INVISIBLE);
            uploadPicText.setVisibility(View.INVISIBLE);
        } else {
            handFreeText.setVisibility(View.VISIBLE);
            muteText.setVisibility(View.VISIBLE);
            videoText.setVisibility(View.VISIBLE);
            cameraSwitchText.setVisibility(View.VISIBLE);
            shareScreenText.setVisibility(View.VISIBLE);
            uploadPicText.setVisibility(View.VISIBLE);

            handFreeOn = true;
            localAudioEnabled = true;
            localVideoEnabled = true;
            frontCamera = true;

            Drawable drawable = mActivity.getResources().getDrawable(R.drawable.ic_video_conference_handfree_off);
            drawable.setBounds(new Rect(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()));
            handFreeText.setCompoundDrawables(drawable, null, null, null);
            handFreeText.setText("开启听筒");

            drawable = mActivity.getResources().getDrawable(R.drawable.ic_video_conference_mute_off);
            drawable.setBounds(new Rect(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()));
            muteText.setCompoundDrawables(drawable, null, null, null);
            muteText.setText("静音");

            drawable = mActivity.getResources().getDrawable(R.drawable.ic_video_conference_video_on);
            drawable.setBounds(new Rect(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()));
            videoText.setCompoundDrawables(drawable, null, null, null);
            videoText.setText("停止视频");

            cameraSwitchText.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Mute state and the member audio flag move together: muting records audio as off for roomNum.
     */
    private void setLocalAudioMuted(boolean mute) {
        trtcCloud.muteLocalAudio(mute);
        updateMemberState("audio", roomNum, !mute);
    }

    /**
     * Stops preview and audio capture when the activity finishes; nothing happens without a
     * TRTCCloud.
     */
    private void releaseLocalMedia() {
        if (trtcCloud != null) {
            trtcCloud.stopLocalPreview();
            setLocalAudioCapture(false);
        }
    }

    /**
     * Fill mode is set before the preview starts, and the target is always the small local tile,
     * never the big layout.
     */
    private void setLocalPreview(boolean enable) {
        if (trtcCloud != null) {
            if (enable) {
                trtcCloud.setLocalViewFillMode(TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL);
                trtcCloud.startLocalPreview(enable, localVideoLayout.getVideoView());
            } else {
                trtcCloud.stopLocalPreview();
            }
        }
    }

    /**
     * Starting or stopping capture also updates the local member's audio flag.
     */
    private void setLocalAudioCapture(boolean enable) {
        if (trtcCloud != null) {
            if (enable) {
                trtcCloud.startLocalAudio();
            } else {
                trtcCloud.stopLocalAudio();
            }
            updateMemberState("audio", roomNum, enable);
        }
    }

    private void setHandFreeEnabled(boolean isHandFree) {
        videoConferenceManager.setAudioPlayEnabled(isHandFree);
    }

    /**
     * Camera and screen streams both arrive here. A "_screen" id belongs to the user before the
     * first "_": "alice_screen" updates alice's sub-stream flag and uses tile "alice_screen@2",
     * while "alice" updates her video flag and uses "alice@0".
     */
    @Override
    public void onTICUserVideoAvailable(String userId, boolean available) {
        Logger.logDebug("VideoConferenceActivity", "onTICUserVideoAvailable:" + userId + "|" + available);
        boolean isScreen = userId.contains("_screen");
        String realId;
        // layouts are keyed by user id plus "@2" for screen shares and "@0" for cameras
        String layoutId;
        if (isScreen) {
            realId = userId.split("_")[0];
            updateMemberState("subStream", realId, available);
            layoutId = userId + "@2";
        } else {
            updateMemberState("video", userId, available);
            layoutId = userId + "@0";
            realId = userId;
        }
        if (available) {
            // memberEnter yields the tile for this id; rendering starts only when it returns one,
            // with the fill mode set first.
            TICVideoLayout videoLayout = audienceRootView.memberEnter(layoutId);
            if (videoLayout != null) {
                videoLayout.setVideoViewVisibility(View.VISIBLE);
                if (isScreen) {
                    Logger.logDebug("VideoConferenceActivity", "startRemoteView:" + userId);
                    trtcCloud.setRemoteViewFillMode(userId, TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL);
                    trtcCloud.startRemoteView(userId, videoLayout.getVideoView());
                } else {
                    trtcCloud.setRemoteViewFillMode(userId, TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL);
                    trtcCloud.startRemoteView(userId, videoLayout.getVideoView());
                }
            }

        } else {
            // On loss the render stops. A screen tile is removed, while a camera tile stays with
            // its video hidden if the member still has audio, so voice-only members remain in the
            // strip.
            trtcCloud.stopRemoteView(userId);
            if (isScreen) {
                audienceRootView.memberLeave(layoutId);
            } else {
                if (isMemberStateOn(realId, "audio")) {
                    TICVideoLayout videoLayout = audienceRootView.findLayoutByUserId(layoutId);
                    if (videoLayout != null) {
                        videoLayout.setVideoViewVisibility(View.GONE);
                    }
                } else {
                    audienceRootView.memberLeave(layoutId);
                }
            }

            // If the big layout was showing this stream, compared on the id before "@", the board
            // comes back and the big layout is emptied.
            if (!TextUtils.isEmpty(bigVideoLayout.getUserId())) {
                if (TextUtils.equals(bigVideoLayout.getUserId().split("@")[0], userId)) {
                    boardContainer.setVisibility(View.VISIBLE);
                    bigVideoLayout.setVisibility(View.GONE);
                    bigVideoLayout.setUserId(null);
                }
            }
        }
    }

    /**
     * The first entry with a matching account id decides; an unknown user, or a type other than
     * video or audio, gives false.
     */
    private boolean isMemberStateOn(String userId, String type) {
        if (membStates != null) {
            for (VideoConferenceMembState membState : membStates) {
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
     * Same lookup for the sub-stream flag; false when the member has no entry.
     */
    private boolean isSubStreamOn(String userId) {
        boolean ret = false;
        if (membStates != null) {
            for (VideoConferenceMembState membState : membStates) {
                if (membState.getAccountId().equals(userId)) {
                    ret = membState.isSubStreamState();
                    break;
                }
            }
        }
        return ret;
    }


    @Override
    public void onTICUserSubStreamAvailable(String userId, boolean available) {
        Logger.logDebug("VideoConferenceActivity", "onTICUserSubStreamAvailable:" + userId + "|" + available);
        updateMemberState("subStream", userId, available);
        String layoutId = userId + "@2";
        if (available) {
            TICVideoLayout videoLayout = audienceRootView.memberEnter(layoutId);
            if (videoLayout != null) {
                trtcCloud.setRemoteViewFillMode(userId, TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL);
                trtcCloud.startRemoteSubStreamView(userId, videoLayout.getVideoView());
            }
            showScreenShareToast(userId);
        } else {
            trtcCloud.stopRemoteSubStreamView(userId);
            audienceRootView.memberLeave(layoutId);
        }
    }

    @Override
    public void onTICUserAudioAvailable(String userId, boolean available) {
        Logger.logDebug("VideoConferenceActivity", "onTICUserAudioAvailable:" + userId + "|" + available);
        boolean isScreen = userId.contains("_screen");
        if (!isScreen) {
            updateMemberState("audio", userId, available);
        }
        String layoutId;
        if (isScreen) {
            layoutId = userId + "@2";
        } else {
            layoutId = userId + "@0";
        }
        if (available) {
            TICVideoLayout videoLayout = audienceRootView.memberEnter(layoutId);
            if (videoLayout != null) {
                videoLayout.setVisibility(View.VISIBLE);
                // setSpeakerState(true) marks a tile as silent, the same meaning toggleMute and
                // toggleAudienceState use, so available audio passes false.
                videoLayout.setSpeakerState(available ? false : true);
            }
        } else {
            // Losing audio removes the tile when video is also off; with video still on, the tile
            // stays and is only marked silent.
            if (!isMemberStateOn(userId, "video")) {
                audienceRootView.memberLeave(layoutId);
            } else {
                TICVideoLayout videoLayout = audienceRootView.findLayoutByUserId(layoutId);
                if (videoLayout != null) {
                    videoLayout.setSpeakerState(available ? false : true);
                }
            }
        }
    }

    /**
     * Screen-share pseudo-members are never counted; others get a placeholder state with all flags
     * off if they have no entry yet.
     */
    @Override
    public void onTICMemberJoin(List<String> userIdList) {
        for (String userId : userIdList) {
            Logger.logDebug("VideoConferenceActivity", "onTICMemberJoin:" + userId);
            if (!userId.contains("_screen"))
                updateMemberState("join", userId, true);
        }
    }

    @Override
    public void onTICMemberQuit(List<String> userIdList) {
        for (String userId : userIdList) {
            Logger.logDebug("VideoConferenceActivity", "onTICMemberQuit:" + userId);
            if (!userId.contains("_screen")) {
                updateMemberState("leave", userId, true);
                String layoutId = userId + "@0";
                if (userId.equals(roomNum)) {
                    layoutId = roomNum;
                }
                trtcCloud.stopRemoteView(userId);
                audienceRootView.memberLeave(layoutId);
            } else {
                updateMemberState("subStream", userId.split("_")[0], false);
                String layoutId = userId + "@2";
                if (userId.equals(roomNum)) {
                    layoutId = roomNum;
                }
                trtcCloud.stopRemoteView(userId);
                audienceRootView.memberLeave(layoutId);
            }
        }
    }


    /**
     * Synchronized because SDK callbacks, local toggles and the poll all call it. "join" adds an
     * all-off placeholder if absent. "video", "audio" and "subStream" set the flag on an existing
     * entry, or add a new entry only when the flag is true. Example: join alice gives size 1,
     * video true for alice sets her flag with size still 1, and audio false for an unknown bob
     * adds nothing.
     */
    @SuppressLint("SetTextI18n")
    private synchronized void updateMemberState(String type, String userId, boolean available) {
        if (membStates == null) return;
        if (!"join".equals(type)) {
            boolean isExist = false;
            for (VideoConferenceMembState membState : membStates) {
                if (TextUtils.equals(membState.getAccountId(), userId)) {
                    isExist = true;
                    if ("video".equals(type)) {
                        membState.setVideoState(available);
                    } else if ("audio".equals(type)) {
                        membState.setAudioState(available);
                    } else if ("subStream".equals(type)) {
                        membState.setSubStreamState(available);
                    } else if ("leave".equals(type)) {
                        membStates.remove(membState);
                    }
                    break;
                }
            }
            if (!isExist) {
                VideoConferenceMembState state = new VideoConferenceMembState(userId, null, false, false, false);
                if ("video".equals(type)) {
                    state.setVideoState(available);
                    if (available) membStates.add(state);
                } else if ("audio".equals(type)) {
                    state.setAudioState(available);
                    if (available) membStates.add(state);
                } else if ("subStream".equals(type)) {
                    state.setSubStreamState(available);
                    if (available) membStates.add(state);
                } else if ("leave".equals(type)) {
                    membStates.remove(state);
                }
            }
        } else {
            boolean isExisted = false;
            for (VideoConferenceMembState membState : membStates) {
                if (TextUtils.equals(membState.getAccountId(), userId)) {
                    isExisted = true;
                }
            }
            if (!isExisted) {
                VideoConferenceMembState state = new VideoConferenceMembState(userId, null, false, false, false);
                membStates.add(state);
            }
        }
        // The member count label is refreshed after every call, whatever the type.
        memberText.setText("成员(" + membStates.size() + ")");
    }


    /**
     * The render view is inserted at index 0 so any other children of the container draw above it;
     * drawing and data sync are switched on before the view is attached.
     */
    @Override
    protected void onBoardInitialized() {
        boardContainer = (FrameLayout) findViewById(R.id.board_view_container);
        View boardView = boardController.getBoardRenderView();
        boardController.setDrawEnable(true);
        boardController.setDataSyncEnable(true);
        boardController.setBrushColor(new TEduBoardController.TEduBoardColor(255, 255, 255, 0));
        boardController.setToolType(12);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        boardContainer.addView(boardView, 0, params);
    }


    /**
     * Detaches the board render view; it does nothing until both the controller and the container
     * exist.
     */
    private void detachBoardView() {
        if (boardController != null) {
            View boardView = boardController.getBoardRenderView();
            if (boardContainer != null && boardView != null) {
                boardContainer.removeView(boardView);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back_btn:
                onBackPressed();
                break;
            // The online and offline buttons both call toggleAudienceState; only one of them is
            // visible at a time.
            case R.id.tv_goto_offline:
                toggleAudienceState();
                break;
            case R.id.tv_goto_online:
                toggleAudienceState();
                break;
            case R.id.tv_video_state:
                toggleVideo();
                break;
            case R.id.tv_video_share_screen:
                // A running share is stopped. Otherwise, video that is on must first be turned off
                // through a confirmation.
                if (screenSharing) {
                    stopScreenShare();
                } else {
                    if (localVideoEnabled) {
                        CustomAlertDialog.showStringConfirmDialog(mActivity, "提示",
                                "视频已开启，共享屏幕将关闭视频，是否继续？", "继续",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // No share is running yet, so toggleVideo really turns the
                                        // camera off here, and videoOffForShare records it so the
                                        // camera returns when the share stops with reason 0.
                                        toggleVideo();
                                        videoOffForShare = !localVideoEnabled;
                                        handleScreenShare();
                                    }
                                }, "取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        CustomAlertDialog.dismissAll();
                                    }
                                });
                        break;
                    }
                    handleScreenShare();
                }
                break;
            case R.id.tv_class_member:
                showMembersPopup();
                break;
            case R.id.tv_hand_free_state:
                toggleHandFree();
                break;
            case R.id.tv_camera_switch:
                // Camera switching is refused during a share; frontCamera only mirrors the
                // manager's switch.
                if (screenSharing) {
                    ToastUtils.showBottom(mActivity, "屏幕共享中，请关闭共享后重试");
                    return;
                }
                frontCamera = !frontCamera;
                videoConferenceManager.switchCamera();
                break;
            case R.id.tv_mute_state:
                toggleMute();
                break;
            case R.id.iv_fold_right_video_list:
                // The fold button toggles the strip both ways, while the unfold button only opens
                // it.
                if (audienceScrollView.getVisibility() == View.VISIBLE) {
                    audienceScrollView.setVisibility(View.GONE);
                    foldListButton.setVisibility(View.GONE);
                    unfoldListButton.setVisibility(View.VISIBLE);
                } else {
                    audienceScrollView.setVisibility(View.VISIBLE);
                    foldListButton.setVisibility(View.VISIBLE);
                    unfoldListButton.setVisibility(View.GONE);
                }
                break;
            case R.id.iv_unfold_right_video_list:
                if (audienceScrollView.getVisibility() == View.GONE) {
                    audienceScrollView.setVisibility(View.VISIBLE);
                    foldListButton.setVisibility(View.VISIBLE);
                    unfoldListButton.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_upload_pic:
                showRemoteConsultationPopup(uploadPicText, boardController);
                break;
            // Returns to the board: the big layout's occupant is moved back into its tile, and the
            // cleared id makes later taps treat the big layout as empty.
            case R.id.tv_switch_to_board:
                bigVideoLayout.setVisibility(View.GONE);
                boardContainer.setVisibility(View.VISIBLE);
                String preUserId = bigVideoLayout.getUserId();
                if (!TextUtils.isEmpty(preUserId)) {
                    TICVideoLayout preVideoLayout = audienceRootView.findLayoutByUserId(preUserId);
                    preVideoLayout.setVideoViewVisibility(View.VISIBLE);
                    if (TextUtils.equals(roomNum, preUserId)) {
                        trtcCloud.stopLocalPreview();
                        trtcCloud.startLocalPreview(true, audienceRootView.findLayoutByUserId(preUserId).getVideoView());
                    } else {
                        String streamId = preUserId.split("@")[0];
                        if (isDefaultBoard(preUserId)) {
                            trtcCloud.stopRemoteView(streamId);
                            trtcCloud.startRemoteView(streamId, audienceRootView.findLayoutByUserId(preUserId).getVideoView());
                        } else {
                            trtcCloud.stopRemoteView(streamId);
                            trtcCloud.startRemoteView(streamId, audienceRootView.findLayoutByUserId(preUserId).getVideoView());
                        }
                    }
                }
                bigVideoLayout.setUserId(null);
                break;
            case R.id.board_page_control_previous:
                // Page and zoom buttons act on the board controller directly.
                boardController.prevBoard();
                break;
            case R.id.board_page_control_next:
                boardController.nextBoard();
                break;
            case R.id.board_page_control_zoomIn:
                zoomInBoard();
                break;
            case R.id.board_page_control_zoomOut:
                zoomOutBoard();
                break;
            case R.id.board_page_control_ccw:
                rotateBoardLeft();
                break;
            case R.id.board_page_control_cw:
                rotateBoardRight();
                break;
            case R.id.board_page_control_full_screen:
                switchFullScreen();
                break;
        }
    }


    /**
     * Flips playback routing through the manager. While hands-free is on the button shows the off
     * icon with "开启听筒", and otherwise the on icon with "开启免提".
     */
    private void toggleHandFree() {
        handFreeOn = !handFreeOn;
        videoConferenceManager.setAudioPlayEnabled(handFreeOn);
        Drawable onIcon;
        Drawable offIcon;
        onIcon = mActivity.getResources().getDrawable(R.drawable.ic_video_conference_handfree_on);
        offIcon = mActivity.getResources().getDrawable(R.drawable.ic_video_conference_handfree_off);
        if (handFreeOn) {
            offIcon.setBounds(new Rect(0, 0, offIcon.getMinimumWidth(), offIcon.getMinimumHeight()));
            handFreeText.setCompoundDrawables(offIcon, null, null, null);
            handFreeText.setText("开启听筒");
        } else {
            onIcon.setBounds(new Rect(0, 0, onIcon.getMinimumWidth(), onIcon.getMinimumHeight()));
            handFreeText.setCompoundDrawables(onIcon, null, null, null);
            handFreeText.setText("开启免提");
        }
    }

    /**
     * localAudioEnabled is flipped first, and muting is its inverse; slot 0 is marked silent while
     * muted.
     */
    private void toggleMute() {
        localAudioEnabled = !localAudioEnabled;
        setLocalAudioMuted(!localAudioEnabled);
        Drawable onIcon = mActivity.getResources().getDrawable(R.drawable.ic_video_conference_mute_on);
        Drawable offIcon = mActivity.getResources().getDrawable(R.drawable.ic_video_conference_mute_off);
        if (localAudioEnabled) {
            offIcon.setBounds(new Rect(0, 0, offIcon.getMinimumWidth(), offIcon.getMinimumHeight()));
            muteText.setCompoundDrawables(offIcon, null, null, null);
            muteText.setText("静音");
        } else {
            onIcon.setBounds(new Rect(0, 0, onIcon.getMinimumWidth(), onIcon.getMinimumHeight()));
            muteText.setCompoundDrawables(onIcon, null, null, null);
            muteText.setText("解除静音");
        }
        TICVideoLayout videoLayout = audienceRootView.getVideoLayout(0);
        videoLayout.setSpeakerState(!localAudioEnabled);
    }

    /**
     * Refused during a share. Enabling renders into the big layout when it already holds the local
     * user, and otherwise into the local tile. Disabling stops the preview, hides the tile and the
     * camera switch, and sends the big layout back to the board if it showed the local user.
     */
    private void toggleVideo() {
        if (screenSharing) {
            ToastUtils.showBottom(mActivity, "屏幕共享中，请关闭共享后重试");
            return;
        }
        localVideoEnabled = !localVideoEnabled;

        if (localVideoEnabled) {
            cameraSwitchText.setVisibility(View.VISIBLE);
            if (TextUtils.equals(roomNum, bigVideoLayout.getUserId())) {
                trtcCloud.startLocalPreview(true, bigVideoLayout.getVideoView());
            } else {
                if(localVideoLayout!=null){
                    localVideoLayout.setVideoViewVisibility(View.VISIBLE);
                    trtcCloud.startLocalPreview(true, localVideoLayout.getVideoView());
                }
            }
            updateMemberState("video", roomNum, true);
        } else {
            trtcCloud.stopLocalPreview();
            localVideoLayout.setVideoViewVisibility(View.GONE);
            cameraSwitchText.setVisibility(View.INVISIBLE);
            if (TextUtils.equals(roomNum, bigVideoLayout.getUserId())) {
                boardContainer.setVisibility(View.VISIBLE);
                bigVideoLayout.setVisibility(View.GONE);
                bigVideoLayout.setUserId(null);
            }
            updateMemberState("video", roomNum, false);
        }
        Drawable onIcon = mActivity.getResources().getDrawable(R.drawable.ic_video_conference_video_on);
        Drawable offIcon = mActivity.getResources().getDrawable(R.drawable.ic_video_conference_video_off);
        if (localVideoEnabled) {
            onIcon.setBounds(new Rect(0, 0, onIcon.getMinimumWidth(), onIcon.getMinimumHeight()));
            videoText.setCompoundDrawables(onIcon, null, null, null);
            videoText.setText("停止视频");
        } else {
            offIcon.setBounds(new Rect(0, 0, offIcon.getMinimumWidth(), offIcon.getMinimumHeight()));
            videoText.setCompoundDrawables(offIcon, null, null, null);
            videoText.setText("开启视频");
        }

    }

    /**
     * The creator, whose roomNum equals roomId, gets a two-action dialog. The first action leads
     * to a delete question, where "是" quits and then asks the server to destroy the room and "否"
     * only quits; the second action quits directly. Everyone else gets a single leave
     * confirmation.
     */
    @Override
    public void onBackPressed() {
        if (TextUtils.equals(roomNum, roomId)) {
            exitDialog = new LeaveConferenceDialog(mActivity, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exitDialog.dismiss();
                    CustomAlertDialog.showStringConfirmDialog(mActivity, "提示",
                            "是否删除会议房间？", "是",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    CustomAlertDialog.dismissAll();
                                    quitClassroom();
                                    destroyClassroom(String.valueOf(classRoomIdInt), new ResultCallback<JSONObject>() {
                                        @Override
                                        public void onSuccess(JSONObject jsonObject) {
                                        }

                                        @Override
                                        public void onFail(int errorCode, String errorMsg) {
                                            // A deletion failure shows the server message, or a
                                            // fallback text when the message is empty; success is
                                            // not acted on.
                                            ToastUtils.showBottom(mActivity, TextUtils.isEmpty(errorMsg) ? "删除失败，请稍后再试" : errorMsg);
                                        }
                                    });
                                }
                            }, "否", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    CustomAlertDialog.dismissAll();
                                    quitClassroom();
                                }
                            });
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exitDialog.dismiss();
                    quitClassroom();
                }
            });
            exitDialog.show();
        } else {
            CustomAlertDialog.showStringConfirmDialog(mActivity, "提示",
                    "离开会议即离开会议房间，可以重新进入", "离开会议",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            quitClassroom();
                        }
                    }, "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CustomAlertDialog.dismissAll();
                        }
                    });
        }
    }

    /**
     * Runs from joinHandler. It shows loading, builds the board init params and joins room
     * classRoomIdInt. On success it records the running room in preferences, which onStop clears
     * when finishing, and starts the online poll.
     */
    private void joinClassroom() {
        if (videoConferenceManager == null) {
            ToastUtils.showBottom(mActivity, "进入会议失败，请重新进入");
            finish();
            return;
        }
        loadingDialog.show();
        boardHandler = new TEduBoardCallbackImpl(this);
        TEduBoardController.TEduBoardInitParam initParam = new TEduBoardController.TEduBoardInitParam();
        initParam.brushColor = new TEduBoardController.TEduBoardColor(255, 0, 0, 255);
        initParam.smoothLevel = 0;
        ConferenceJoinParam joinParam = new ConferenceJoinParam();
        joinParam.roomId = classRoomIdInt;
        joinParam.boardCallback = boardHandler;
        joinParam.boardInitParam = initParam;
        videoConferenceManager.joinClassroom(joinParam, new VideoConferenceManager.ClassroomOperationCallback() {
            @Override
            public void onSuccess(Object data) {
                Logger.logDebug("VideoConferenceActivity", "joinClassroom success, roomId = " + classRoomIdInt);
                loadingDialog.dismiss();
                AppPreferences.getInstance(mActivity).setVideoConferenceRunning(String.valueOf(classRoomIdInt));
                startOnlineQueryTimer();
            }

            @Override
            public void onError(final String module, final int errCode, final String errMsg) {
                Logger.logDebug("VideoConferenceActivity", "joinClassroom error, roomId = " + classRoomIdInt + " err:" + errCode + " msg:" + errMsg);
                loadingDialog.dismiss();
                // One error code gets its own message, and every error finishes the activity.
                if (errCode == 10015) {
                    ToastUtils.showBottom(mActivity, "会议不存在");
                } else {
                    ToastUtils.showBottom(mActivity, "进入会议失败，请稍后再试");
                }
                finish();
            }
        });
    }

    /**
     * Stops any share first, then leaves; the activity finishes on success and on error alike, and
     * with no manager nothing finishes.
     */
    private void quitClassroom() {
        if (screenSharing) {
            if (trtcCloud != null) {
                trtcCloud.stopScreenCapture();
            }
            screenSharing = false;
        }
        if (videoConferenceManager != null) {
            videoConferenceManager.leaveClassroom(false, new VideoConferenceManager.ClassroomOperationCallback() {
                @Override
                public void onSuccess(Object data) {
                    Logger.logDebug("VideoConferenceActivity", "quitClassroom success, roomId = " + classRoomIdInt);
                    finish();
                }

                @Override
                public void onError(String module, int errCode, String errMsg) {
                    Logger.logDebug("VideoConferenceActivity", "quitClassroom onError, roomId = " + classRoomIdInt
                            + " errCode = " + errCode + "  description " + errMsg);
                    finish();
                }
            });
        }

    }

    @Override
    public void onTIMMessageReceived(TIMMessage msg) {
        dispatchTimMessage(msg);
    }

    private void dispatchTimMessage(TIMMessage msg) {
        for (int i = 0; i < msg.getElementCount(); ++i) {
            TIMElem ele = msg.getElement(i);
            switch (ele.getType()) {
                case Text:
                    break;
                case Custom:
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void onTICCustomTextMsg(String fromUserId, String text) {

    }

    @Override
    public void onTICCustomBytesMsg(String fromUserId, byte[] data) {

    }

    @Override
    public void onTICGroupTextMsg(String fromGroupId, String text) {

    }

    @Override
    public void onTICGroupBytesMsg(String fromGroupId, byte[] data) {

    }

    @Override
    public void onVideoConferenceStart() {
        // After the base handling, a message dialog leads to quitClassroom when its button is
        // tapped.
        super.onVideoConferenceStart();
        CustomAlertDialog.showMessageDialog(mActivity, "提示",
                "会议已经结束！", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CustomAlertDialog.dismissAll();
                        quitClassroom();
                    }
                });
    }

    @Override
    public void onConferenceEnded() {
        CustomAlertDialog.showMessageDialog(mActivity, "提示",
                "会议创建者已结束会议！", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CustomAlertDialog.dismissAll();
                        quitClassroom();
                    }
                });
    }

    @Override
    public void onTICError(int code, String desc) {

    }




    /**
     * Ten seconds with one-second ticks that do nothing; on finish both bars hide and the
     * full-screen icon switches to its other image.
     */
    private void initCountdownTimer() {
        hideControlsTimer = new CountDownTimer(1000 * 10, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                topBar.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);
                fullScreenButton.setImageResource(R.drawable.ic_remote_consult_no_full_screen);
            }
        };
    }

    private void startCountdown() {
        if (hideControlsTimer != null) {
            hideControlsTimer.start();
        }
    }

    private void stopCountdown() {
        if (hideControlsTimer != null) {
            hideControlsTimer.cancel();
        }
    }

    /**
     * Each bar flips on its own visibility, so the two stay in step only if they started in step.
     * When the top bar ends up visible, the countdown is cancelled and restarted, giving a fresh
     * ten seconds.
     */
    private void switchFullScreen() {
        if (topBar.getVisibility() == View.VISIBLE) {
            topBar.setVisibility(View.GONE);
            fullScreenButton.setImageResource(R.drawable.ic_remote_consult_no_full_screen);
        } else {
            topBar.setVisibility(View.VISIBLE);
            fullScreenButton.setImageResource(R.drawable.ic_remote_consult_full_screen);
        }
        if (bottomBar.getVisibility() == View.VISIBLE) {
            bottomBar.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
        }
        if (topBar.getVisibility() == View.VISIBLE) {
            stopCountdown();
            startCountdown();
        }
    }

    /**
     * A tap while the popup is showing closes it. Otherwise the existing popup is refreshed with
     * the current list, or one is created with a share action for this room, and it is shown at
     * the bottom right.
     */
    private void showMembersPopup() {
        Logger.logDebug("VideoConferenceActivity", "showMembsPopupWindow, memb size = " + membStates.size());
        if (membersPopup != null) {
            if (membersPopup.isShowing()) {
                membersPopup.dismiss();
                return;
            } else {
                membersPopup.updateMembers(membStates);
            }
        } else {
            membersPopup = new MembersPopupWindow(mActivity, true, membStates, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The share action passes the room id and courseId, which holds the room_pwd
                    // extra.
                    shareClassroomInfo(""+classRoomIdInt,"",courseId);
                }
            });
        }
        membersPopup.setFocusable(true);
        membersPopup.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.RIGHT, 0, 0);

    }


    /**
     * Listens for ACTION_CLOSE_SYSTEM_DIALOGS. On each home-key event from the receiver the task
     * moves to the back unless the event came from the float overlay, and then handleHomeKey runs.
     */
    private void registerHomeWatcher(Context context) {
        homeWatcher = new HomeWatcherReceiver();
        homeWatcher.setListener(new HomeWatcherReceiver.HomePressListener() {
            @Override
            public void onHomeKeyEvent(boolean fromFloat) {
                Logger.logDebug("VideoConferenceActivity", "onHomeKeyClick");
                if (!fromFloat) {
                    moveTaskToBack(true);
                }
                handleHomeKey();
            }
        });
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(homeWatcher, homeFilter);
    }

    /**
     * Called from onDestroy; it is skipped only if registration never happened.
     */
    private void unregisterHomeWatcher(Context context) {
        if (homeWatcher != null) {
            context.unregisterReceiver(homeWatcher);
        }
    }

    /**
     * With overlay permission the float service is bound; a bind failure or missing permission
     * falls back to the alert screen and the notification.
     */
    private void handleHomeKey() {
        if (AppHelper.canDrawOverlays(mActivity)) {
            try {
                bindFloatService();
            } catch (Exception e) {
                e.printStackTrace();
                fallbackToAlert();
            }
        } else {
            fallbackToAlert();
        }
    }

    private void fallbackToAlert() {
        launchAlertActivity();
        showConferenceNotification();
    }

    private void launchAlertActivity() {
        Intent alertIntent = new Intent(mActivity, RTAVAlertActivity.class);
        startActivity(alertIntent);
    }

    /**
     * The notification reopens this activity in a new task and uses alertNotifyId, which onDestroy
     * cancels.
     */
    private void showConferenceNotification() {
        Intent intent = new Intent(mActivity, VideoConferenceActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationHelper.showNotification(mActivity, intent, R.drawable.ic_launcher, "示例应用",
                "视频会议进行中，轻击以继续", alertNotifyId);
    }

    ServiceConnection floatConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        // floatService is taken from the binder on connect and is cleared only in onRestart.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            VideoConferenceFloatService.FloatServiceBinder binder = (VideoConferenceFloatService.FloatServiceBinder) service;
            floatService = binder.getService();
        }
    };

    /**
     * BIND_AUTO_CREATE starts the service if it is not running; the bind is released in onRestart
     * or onDestroy.
     */
    private void bindFloatService() {
        Intent floatServiceIntent = new Intent(this, VideoConferenceFloatService.class);
        bindService(floatServiceIntent, floatConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Any earlier poll is cancelled first so repeated calls never stack. The first query runs
     * after 200 ms, then one runs every 12,000 ms on the Timer's background thread.
     */
    private void startOnlineQueryTimer() {
        cancelOnlineQueryTimer();
        onlineQueryTimer = new Timer();
        final int freq = 1000 * 12;
        onlineQueryTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                queryOnlineMembers();
            }
        }, 200L, freq);
    }

    /**
     * purge drops cancelled tasks, and setting null lets the next start create a new Timer, since
     * a cancelled one rejects new tasks.
     */
    private void cancelOnlineQueryTimer() {
        try {
            if (onlineQueryTimer != null) {
                onlineQueryTimer.cancel();
                onlineQueryTimer.purge();
                onlineQueryTimer = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * An empty or null reply leaves the list as it is. Otherwise each reported account is joined
     * and any entry missing from the reply is dropped: states for a, b and c with a reply of a and
     * c remove b, and the label reads 成员(2).
     */
    private void queryOnlineMembers() {
        BusinessLogic.fetchOnlineMembers("" + classRoomIdInt, new ResultCallback<List<UserInfo>>() {
            @Override
            public void onSuccess(List<UserInfo> lst) {
                if (lst == null || lst.isEmpty()) {
                    return;
                }
                Logger.logDebug("VideoConferenceActivity", "videoMeetingQueryOnline size=" + lst.size());
                for (UserInfo userInfo : lst) {
                    updateMemberState("join", userInfo.getAccountId(), true);
                }

                // drop members that are no longer reported online
                for (VideoConferenceMembState membState : membStates) {
                    boolean isExisted = false;
                    for (UserInfo userInfo : lst) {
                        if (TextUtils.equals(membState.getAccountId(), userInfo.getAccountId())) {
                            isExisted = true;
                            break;
                        }
                    }
                    if (!isExisted) {
                        // Removal inside the loop is allowed because the copy-on-write iterator
                        // walks the snapshot taken when the loop began.
                        membStates.remove(membState);
                    }
                }
                memberText.setText("成员(" + membStates.size() + ")");
            }

            @Override
            public void onFail(int errCode, String errMsg) {

            }
        });
    }

    private void cancelAttachmentTimer() {
        try {
            if (attachmentTimer != null) {
                attachmentTimer.cancel();
                attachmentTimer.purge();
                attachmentTimer = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Cancels the current attachment poll, then queries at once and every freq milliseconds after
     * that.
     */
    private void startAttachmentTimer(long freq) {
        cancelAttachmentTimer();
        attachmentTimer = new Timer();
        attachmentTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                queryAttachments();
            }
        }, 0L, freq);
    }

    @Override
    public void onScreenCaptureStarted() {
        Logger.logDebug("VideoConferenceActivity", "onScreenCaptureStarted");
        // Marks the share as running and switches the button to its stop state. The overlay is
        // told one second later, and the message is skipped if the service has not connected by
        // then.
        screenSharing = true;

        shareScreenText.setText("停止共享");
        Drawable drawable = mActivity.getResources().getDrawable(R.drawable.ic_video_conference_stop_share_screen);
        drawable.setBounds(new Rect(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()));
        shareScreenText.setCompoundDrawables(drawable, null, null, null);
        shareScreenText.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (floatService != null) {
                    floatService.sendStateMessage(VideoConferenceFloatService.MSG_SHARE_SCREEN);
                }
            }
        }, 1000);
        ToastUtils.showToast(mActivity, "分享桌面成功，点击右上角共享屏幕中回到会议房间", Toast.LENGTH_LONG, Gravity.CENTER);
    }

    @Override
    public void onScreenCaptureStopped(int reason) {
        Logger.logDebug("VideoConferenceActivity", "onScreenCaptureStopped i=" + reason);
        // Only reason 0 switches the camera back on, and only if sharing turned it off.
        if (reason == 0 && videoOffForShare) {
            videoOffForShare = false;
            toggleVideo();
        }
    }

    /**
     * The float service is bound before capture starts. Without overlay permission, or if either
     * call throws, capture never starts and the alert fallback runs instead.
     */
    private void handleScreenShare() {
        if (AppHelper.canDrawOverlays(mActivity)) {
            try {
                bindFloatService();
                startScreenCapture();
            } catch (Exception e) {
                e.printStackTrace();
                fallbackToAlert();
            }

        } else {
            fallbackToAlert();
        }
    }

    /**
     * Fixed encoder settings for the share with adaptive resolution off; the share params object
     * is passed with its defaults.
     */
    private void startScreenCapture() {
        TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
        encParam.videoResolution = 112;
        encParam.videoBitrate = 1200;
        encParam.videoFps = 10;
        encParam.enableAdjustRes = false;
        encParam.videoResolutionMode = 1;

        TRTCCloudDef.TRTCScreenShareParams screenShareParams = new TRTCCloudDef.TRTCScreenShareParams();
        trtcCloud.startScreenCapture(encParam, screenShareParams);
    }

    /**
     * Stops capture, resets the button and the flag, and tells the overlay to show the conference
     * state; the camera is restored later in onScreenCaptureStopped.
     */
    private void stopScreenShare() {
        trtcCloud.stopScreenCapture();
        screenSharing = false;
        shareScreenText.setText("共享桌面");
        Drawable drawable = mActivity.getResources().getDrawable(R.drawable.ic_video_conference_share_screen);
        drawable.setBounds(new Rect(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()));
        shareScreenText.setCompoundDrawables(drawable, null, null, null);
        if (floatService != null) {
            floatService.sendStateMessage(VideoConferenceFloatService.MSG_CONFERENCE);
        }
    }

    /**
     * Fetches the sharer's profile through BusinessLogic.requestVerificationCode, parses the reply
     * into SingleUserInfo with fastjson and toasts the user name; a null reply or a failure shows
     * nothing.
     */
    private void showScreenShareToast(String userId) {
        BusinessLogic.requestVerificationCode(userId, null, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                if (json != null) {
                    SingleUserInfo userInfo = JSON.parseObject(json.toString(), SingleUserInfo.class);
                    if (userInfo != null) {
                        ToastUtils.showToast(mActivity, userInfo.getBasicInfo().getUserName() + "新建了一个分享桌面窗口", Toast.LENGTH_LONG, Gravity.CENTER);
                    }
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {

            }
        });
    }

    /**
     * The argument is the current board file id. A null page list leaves both controls as they
     * are; otherwise zoom is shown. Paging is hidden for a single page other than "#DEFAULT", left
     * unchanged for a single "#DEFAULT" page, and shown for any other count: three pages show it,
     * while one page "p1" hides it.
     */
    private void updateBoardPageControls(String userId) {
        List<String> pages = boardController.getFileBoardList(userId);
        if (pages == null) {
            return;
        }
        boardZoomControl.setVisibility(View.VISIBLE);
        if (pages != null && pages.size() == 1) {
            if (!pages.get(0).equals("#DEFAULT")) {
                boardPageControl.setVisibility(View.GONE);
            }
        } else {
            boardPageControl.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected TextView getTipTextView() {
        return statusBarText;
    }

    @Override
    public List<ClassRoomInfo.Attachment> getAttachments() {
        return attachments;
    }

    @Override
    protected void onBoardFileSwitched() {
        // After a file switch, the paging and zoom controls follow the new file.
        String userId = boardController.getCurrentFile();
        updateBoardPageControls(userId);
    }

    /**
     * Nothing happens until a current file exists. After that, each sync restarts the 12-second
     * attachment poll with an immediate first query, then updates the controls.
     */
    @Override
    protected void onBoardDataSynced() {
        String userId = boardController.getCurrentFile();
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        startAttachmentTimer(1000 * 12L);
        updateBoardPageControls(userId);
    }

    /**
     * Replaces the cached list and pushes files to the board. When the board has no file list,
     * each attachment is added with the second argument true; otherwise only attachments whose
     * transcode URL is not already a board download URL are added, with false. An open
     * consultation popup is then refreshed.
     */
    private void addAttachments(List<ClassRoomInfo.Attachment> attachmentList) {
        attachments.clear();
        for (ClassRoomInfo.Attachment att : attachmentList) {
            attachments.add(att);
            if (boardController.getFileInfoList() == null) {
                TEduBoardController.TEduBoardTranscodeFileResult file = buildTranscodeResult(att);
                boardController.addTranscodeFile(file, true);
                continue;
            }
            if (!isFileInBoard(att.getTranscodeUrl())) {
                TEduBoardController.TEduBoardTranscodeFileResult file = buildTranscodeResult(att);
                boardController.addTranscodeFile(file, false);
            }
        }
        if (remoteConsultationPopup != null && remoteConsultationPopup.isShowing()) {
            remoteConsultationPopup.refreshAttachments();
        }
    }

    /**
     * Copies title, transcode URL, pages, resolution and task id; a null attachment gives null.
     */
    private TEduBoardController.TEduBoardTranscodeFileResult buildTranscodeResult(ClassRoomInfo.Attachment att) {
        if (att == null) {
            return null;
        }
        TEduBoardController.TEduBoardTranscodeFileResult file = new TEduBoardController.TEduBoardTranscodeFileResult(att.getTitle(),
                att.getTranscodeUrl(), att.getTranscodePages(), att.getTranscodeResolution());
        file.taskid = att.getTaskId();
        return file;
    }

    /**
     * Only fully transcoded attachments pass the filter; an empty cache, as on the first poll,
     * always sends them on to addAttachments.
     */
    private void refreshAttachments(List<ClassRoomInfo.Attachment> attachmentList) {
        List<ClassRoomInfo.Attachment> attachments = new ArrayList<>();
        for (ClassRoomInfo.Attachment att : attachmentList) {
            // 只取转码完成的附件
            if (isTranscodeFinished(att)) {
                attachments.add(att);
            }
        }
        if (this.attachments.isEmpty() || attachments.isEmpty() || !this.attachments.contains(attachments) || !attachments.contains(this.attachments)) {
            addAttachments(attachments);
        }
    }

    /**
     * Matches on download URL; its only caller checks first that the board's file list is not
     * null.
     */
    private boolean isFileInBoard(String url) {
        List<TEduBoardController.TEduBoardFileInfo> fileList = boardController.getFileInfoList();
        for (TEduBoardController.TEduBoardFileInfo fileInfo : fileList) {
            if (TextUtils.equals(fileInfo.downloadUrl, url)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both conditions must hold: progress exactly 100 and status "FINISHED".
     */
    private boolean isTranscodeFinished(ClassRoomInfo.Attachment att) {
        return att.getTranscodeProgress() == 100 && TextUtils.equals(att.getTranscodeStatus(), "FINISHED");
    }

    /**
     * Called from the attachment Timer's thread. A null room or an empty attachment list leaves
     * the board untouched, and a failure toasts the server message.
     */
    private void queryAttachments() {
        BusinessLogic.fetchClassRoomInfo(String.valueOf(classRoomIdInt), new ResultCallback<ClassRoomInfo>() {
            @Override
            public void onSuccess(ClassRoomInfo classroomInfo) {
                if (classroomInfo == null) {
                    return;
                }
                List<ClassRoomInfo.Attachment> attachmentList = classroomInfo.getAttachmentList();
                if (attachmentList == null || attachmentList.isEmpty()) {
                    return;
                }
                refreshAttachments(attachmentList);
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                ToastUtils.showBottom(mActivity, errMsg);
            }
        });
    }

    @Override
    protected TEduBoardController getBoardController() {
        return boardController;
    }

    /**
     * Both board accessors feed the base class; the container stays null until onBoardInitialized.
     */
    @Override
    protected ViewGroup getBoardContainer() {
        return boardContainer;
    }

}
