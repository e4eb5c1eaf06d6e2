/*
 * Runs one live room screen in one of two modes, chosen by whether a push URL extra is present:
 * broadcasting from the camera through LivePushManager, or watching through LivePlayController,
 * both held in liveController. onCreate reads the intent extras, builds the views, starts a
 * 10-second polling timer, creates the controller, wires up the network and message listeners and
 * loads chat history; the preview surface callback then starts pushing or playing. Chat messages
 * come from the history fetch, a local broadcast and push actions routed through messageHandler,
 * and all of them reach the list through appendMessages, which drops request ids it already holds.
 * Each polling check guards its request with a semaphore, and several checks can end the session
 * through showNotice, whose button leaves the room and finishes.
 */
package com.oblerio.yixin.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alivc.live.pusher.AlivcLivePushStatsInfo;
import com.alivc.live.pusher.AlivcPreviewOrientationEnum;
import com.alivc.live.pusher.SurfaceStatus;
import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.NetworkUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.PushManager2;
import com.oblerio.yixin.core.chat.contact.ChatInputBar;
import com.oblerio.yixin.core.chat.message.ChatMessageManager;
import com.oblerio.yixin.core.chat.message.ChatMessageType;
import com.oblerio.yixin.core.chat.message.factory.ChatMessageCodec;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.date.SmileyHelper;
import com.oblerio.yixin.core.model.ChatMessage;
import com.oblerio.yixin.core.model.ChatRoom;
import com.oblerio.yixin.core.model.LiveQuality;
import com.oblerio.yixin.core.model.LiveRoomInfo;
import com.oblerio.yixin.core.model.UserInfo;
import com.oblerio.yixin.core.persistence.CoreDataPref;
import com.oblerio.yixin.core.push.PushMessageReceiver;
import com.oblerio.yixin.core.push.PushMessageType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

import org.json.JSONObject;

/**
 * Holds the state for one room; channelId, pushUrl, pullUrl, appName, streamName and liveNotice
 * come only from the launching intent and feed most of the request helpers below.
 */
public class LiveMainActivity extends SlideAnimActivity {
    private static final String LOG_TAG = "LiveMainActivity";
    private View rootView;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private boolean keyboardVisible;
    /**
     * Sentinel for the bottom edge of the visible window with no keyboard; the first global-layout
     * callback replaces it and later callbacks compare against it.
     */
    private int keyboardBaseline = Integer.MIN_VALUE;
    public PushMessageReceiver pushManager;

    /**
     * Ordinal of AlivcPreviewOrientationEnum, portrait unless the intent overrides it;
     * applyOrientation maps it to a screen orientation.
     */
    private int orientation = AlivcPreviewOrientationEnum.ORIENTATION_PORTRAIT.ordinal();
    /**
     * Consecutive timer ticks on which the push connection was down; any tick that finds it up
     * resets it to zero.
     */
    private int failedPushCount;
    /**
     * Tracks the preview surface lifecycle so the stream starts only on the first surfaceCreated;
     * later creations after a destroy are only marked RECREATED.
     */
    private SurfaceStatus surfaceStatus = SurfaceStatus.UNINITED;
    AlivcLivePushStatsInfo statsInfo = null;
    private TextView qualityText;

    private ListView chatListView;
    private ChatListAdapter chatAdapter;

    private UserInfo anchorInfo;
    private QualityPopupWindow qualityPopup;

    private int connectionType = 0;

    private BroadcastReceiver messageReceiver;

    private String channelId;
    private String pushUrl;
    private String pullUrl;
    private String appName;
    private String streamName;

    private Timer refreshTimer;
    /**
     * Replaced in initChat by the adapter's data list; appendMessages adds to it and hasMessage
     * scans it for duplicate request ids.
     */
    private List<ChatMessage> messageList = Collections.synchronizedList(new ArrayList<ChatMessage>());
    /**
     * Maps account id to display name. The history, room and received-message fetches fill it, and
     * the chat row binder reads it; an id already present is never fetched again by any of them.
     */
    private Map<String, String> userNameCache = Collections.synchronizedMap(new HashMap<String, String>());
    private NetworkMonitor liveMonitor;
    private boolean pendingRefresh = false;
    /**
     * Per-activity guard that allows only one loadMessages request chain at a time; every exit of
     * that chain, success or failure, releases it.
     */
    private Semaphore userFetchLock = new Semaphore(1, true);
    public SurfaceView previewView;
    private LivePushCallback liveController;
    private ChatInputBar chatInput;
    private LivingInfoLayerView layerInfoView;
    private CustomAlertDialog commonDialog;
    private TextView noticeView;
    private ImageView rightSlideTips;
    private ImageView leftSlideTips;
    private LiveType liveType;

    private ChatMessageManager chatMessageHelper;

    /**
     * Ids whose heads were last requested for the audience strip, at most maxAudienceHeadCount of
     * them; compared with the room member list to decide whether to reload.
     */
    List<String> audienceIds = Collections.synchronizedList(new ArrayList<String>());

    /**
     * These guards are static, so every instance of this activity shares them. Each allows one
     * request of its kind in flight: it is taken with tryAcquire and released on every callback
     * path, and a tick that finds it taken skips that check.
     */
    private static final Semaphore roomInfoLock = new Semaphore(1, true);
    private static final Semaphore liveStatusLock = new Semaphore(1, true);
    private static final Semaphore liveRoomLock = new Semaphore(1, true);
    private static final Semaphore audienceCountLock = new Semaphore(1, true);

    private TextView followButton;
    private TextView followedButton;
    /**
     * Wall-clock millis when pushing started, set one second after the first surface creation;
     * showEndDialog subtracts it to get the live duration.
     */
    private long startTime;
    private LiveEndPopup endDialog;
    private AudienceManagerPopup inviteDialog;
    private String liveNotice;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreen();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        this.chatMessageHelper = new ChatMessageManager(mActivity);
        this.pushManager = new PushMessageReceiver(this);
        orientation = getIntent().getIntExtra(
                "orientation_key",
                AlivcPreviewOrientationEnum.ORIENTATION_PORTRAIT
                        .ordinal());
        applyOrientation(orientation);
        setContentView(R.layout.activity_live_push);
        // Extras must be read before initViews and initController, because isPushLive tests
        // pushUrl and every mode branch in those methods depends on it.
        readIntentExtras();
        // initViews ends in showLiveLayout, which already starts the polling timer; the timer's
        // first tick runs at once on the timer thread.
        initViews();
        this.connectionType = NetworkUtils.getNetworkClass(this);
        initController();
        initLiveMonitor();
        loadFollowState();
        registerMessageReceiver();
        // The first history load scrolls to the last row; later reloads triggered by
        // checkPushStatus pass false.
        loadMessages(true);
        notifyStreamStart();
    }

    private void notifyStreamStart() {
        // The callback is null, so the result of this start notice is never observed.
        BusinessLogic.notifyLiveStart(streamName, null);
    }

    private void readIntentExtras() {
        if (getIntent() != null) {
            // A missing extra leaves its field null; a null pushUrl makes isPushLive false, so the
            // screen runs as a viewer.
            liveType = (LiveType) getIntent().getSerializableExtra("live_type");
            channelId = getIntent().getStringExtra("channel_Id");
            pushUrl = getIntent().getStringExtra("push_url");
            pullUrl = getIntent().getStringExtra("pull_url");
            appName = getIntent().getStringExtra("app_name");
            streamName = getIntent().getStringExtra("stream_name");
            liveNotice = getIntent().getStringExtra("live_notice");
        }
    }

    private void initLiveMonitor() {
        // LiveActionListener reacts to network type changes and LiveStateListener to reconnects;
        // the monitor itself is registered in onResume and unregistered in onStop.
        this.liveMonitor = new NetworkMonitor(mActivity);
        this.liveMonitor.setNetworkStateListener(new LiveActionListener());
        this.liveMonitor.setConnectionListener(new LiveStateListener());
    }

    /**
     * 初始化直播或回放控制器
     */
    private void initController() {
        Logger.logDebug(LOG_TAG, "initController");
        // Push mode gets LivePushManager and viewer mode LivePlayController; every cast of
        // liveController further down relies on the same isPushLive test.
        if (isPushLive()) {
            this.liveController = new LivePushManager(mActivity);
            liveController.onStartPreview();
        } else {
            this.liveController = new LivePlayController();
            liveController.onStartPreview();
        }
    }

    public void initViews() {
        // initInfoLayer must run before showLiveLayout, which enables gestures on layerInfoView
        // and sets the slide tips that initInfoLayer looks up.
        initPreview();
        initInfoLayer();
        initChat();
        initActionButtons();
        showLiveLayout();
    }

    /**
     * 发送消息
     */
    private void sendMessage(String message) {
        // The returned message is saved through BusinessLogic but not appended here; it reaches
        // the list only when an ACK or broadcast carrying it arrives.
        ChatMessage chatMsg = this.chatMessageHelper.sendTextMessage(
                channelId, message);
        BusinessLogic.saveChatMessage(chatMsg);
    }

    /**
     * Wraps a single message in a list for appendMessages and ignores null. Both methods
     * synchronize on the activity, so the nested call re-enters the same lock.
     */
    private synchronized void addMessage(ChatMessage chatMessage, boolean isScrollToEnd) {
        List<ChatMessage> messageList = new ArrayList<>();
        if (chatMessage != null) {
            messageList.add(chatMessage);
            appendMessages(messageList, isScrollToEnd);
        }
    }

    /**
     * Merges a batch into the chat list, skipping each message whose non-empty request id is
     * already listed. It then refreshes the adapter once and can jump to the last row.
     */
    private synchronized void appendMessages(List<ChatMessage> chatMessages, boolean scrollToEnd) {
        if (chatMessages != null && !chatMessages.isEmpty()) {
            // While the list is still empty, the first incoming message is flagged as first in the
            // database before filtering.
            if (messageList.isEmpty()) {
                chatMessages.get(0).setFirstMessageInDatabase(true);
            }
            // Duplicates are checked only against messages already in the list and not within the
            // batch itself, because messageList changes only at addAll.
            List<ChatMessage> newMessageList = new ArrayList<>();
            for (ChatMessage chatMessage : chatMessages) {
                if (!hasMessage(chatMessage.getRequestId())) {
                    newMessageList.add(chatMessage);
                }
            }
            if (!newMessageList.isEmpty()) {
                messageList.addAll(newMessageList);
                this.chatAdapter.notifyDataSetChanged();
                if (scrollToEnd) {
                    // Example: with 12 messages after the merge, the list selects position 11.
                    this.chatListView.setSelection(messageList.size() - 1);
                }
            }
        }
    }

    /**
     * Linear scan by request id; an empty or null id never counts as a duplicate, so such messages
     * are always added.
     */
    private boolean hasMessage(String requestId) {
        if (TextUtils.isEmpty(requestId)) {
            return false;
        }
        for (ChatMessage chatMessage : messageList) {
            if (chatMessage.getRequestId() != null && chatMessage.getRequestId().equals(requestId)) {
                return true;
            }
        }
        return false;
    }

    private void initChat() {
        this.chatInput = new ChatInputBar(mActivity);
        // The text is sent, and then the face panel and soft keyboard are closed.
        chatInput.setOnMessageSendListener(new ChatInputBar.MessageSendListener() {
            @Override
            public void onSend(String text) {
                sendMessage(text);
                chatInput.hideFacePanel();
                CommonUtils.hideKeyboard(chatInput.getMessageInput());
            }
        });
        this.chatListView = (ListView) findViewById(R.id.live_push_chat_listview);
        // Touching the chat list closes the keyboard and face panel and passes the event to the
        // info layer's gesture detector; returning false leaves the event unconsumed, so the list
        // still scrolls.
        this.chatListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CommonUtils.hideKeyboard(v);
                chatInput.hideFacePanel();
                layerInfoView.getDetector().onTouchEvent(event);
                return false;
            }
        });
        this.chatAdapter = new ChatListAdapter(this);
        chatListView.setAdapter(chatAdapter);
        // From here on, messageList is whatever getData returns, and getView reads that same
        // getData list by position.
        messageList = this.chatAdapter.getData();
        // The broadcaster never gets the chat input bar.
        if (isPushLive()) {
            this.chatInput.hideBar();
        }
    }

    private void initActionButtons() {
        // Push mode shows only the camera switch; the mirror button stays hidden.
        if (isPushLive()) {
            ImageView cameraSwitch = (ImageView) findViewById(R.id.live_push_camera_switch);
            ImageView cameraMirror = (ImageView) findViewById(R.id.live_push_camera_mirror);

            cameraSwitch.setVisibility(View.VISIBLE);
            cameraMirror.setVisibility(View.GONE);
            cameraSwitch
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((LivePushManager) liveController).switchCamera();
                        }
                    });
        } else {
            // Viewer mode starts with both follow buttons hidden until loadFollowState reports the
            // state, and shows the rotate and quality controls.
            followButton = (TextView) findViewById(R.id.live_push_top_follow_it);
            followedButton = (TextView) findViewById(R.id.live_push_top_has_followed);
            qualityText = (TextView) findViewById(R.id.live_push_live_quality);
            followButton.setVisibility(View.GONE);
            followedButton.setVisibility(View.GONE);
            ImageView cameraSwitch = (ImageView) findViewById(R.id.live_push_rotate_camera);
            cameraSwitch.setVisibility(View.VISIBLE);
            qualityText.setVisibility(View.VISIBLE);

            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    followAnchor();
                }
            });
            followedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    unfollowAnchor();
                }
            });
            cameraSwitch
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((LivePlayController) liveController).rotateVideo();
                        }
                    });
            qualityText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showQualityPopup(qualityText);
                }
            });
        }
        // The close button exists in both modes and always asks for confirmation through
        // confirmExit.
        ImageView camClose = (ImageView) findViewById(R.id.live_push_camera_close);
        camClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });

    }

    /**
     * Toggles the quality popup: a tap while it is showing only dismisses it. The popup is created
     * once and then reused.
     */
    private void showQualityPopup(View anchor) {
        if (this.qualityPopup != null) {
            if (this.qualityPopup.isShowing()) {
                qualityPopup.dismiss();
                return;
            }
        } else {
            qualityPopup = new QualityPopupWindow(mActivity);
            qualityPopup.setFocusable(true);
        }
        // Shown offset by -12dp horizontally and 3dp vertically from the anchor view.
        qualityPopup.showAsDropDown(anchor, DensityUtils.dp2px(mActivity, -12), DensityUtils.dp2px(mActivity, 3));
        // The quality list is read again from the live_quality extra each time the popup opens,
        // and the click listener is set again as well.
        qualityPopup.setQualities((List<LiveQuality>) getIntent().getSerializableExtra("live_quality"));
        qualityPopup.setOnQualityClickListener(new QualityPopupWindow.QualityClickListener() {
            @Override
            public void onQualityClick(LiveQuality quality) {
                qualityPopup.dismiss();
                // A null choice only closes the popup. Otherwise the player gets onBeginLive and
                // then the new video URL, and the label shows the chosen name.
                if (quality == null) {
                    return;
                }
                ((LivePlayController) liveController).onBeginLive();
                ((LivePlayController) liveController).onPlayUrlChanged(quality.getVideoUrl());
                qualityText.setText(quality.getName());
            }
        });
    }

    public void initPreview() {
        this.rootView = mActivity.getWindow().getDecorView();
        // Only viewers track the keyboard through global layouts; onDestroy removes the listener
        // under the same condition.
        if (!isPushLive()) {
            this.layoutListener = new KeyboardLayoutListener();
            this.rootView.getViewTreeObserver().addOnGlobalLayoutListener( this.layoutListener);
        }
        this.previewView = (SurfaceView) findViewById(R.id.live_push_preview_view);
        // Pushing or playing starts from surfaceCallback, so nothing streams until the surface
        // exists.
        this.previewView.getHolder().addCallback(this.surfaceCallback);
        this.scaleDetector = new ScaleGestureDetector(mActivity,this.scaleListener);
    }

    private void initInfoLayer() {
        this.noticeView = (TextView) findViewById(R.id.live_push_notice);
        this.rightSlideTips = (ImageView) findViewById(R.id.live_push_right_slide_tips);
        this.leftSlideTips = (ImageView) findViewById(R.id.live_push_left_slide_tips);
        this.layerInfoView = (LivingInfoLayerView) findViewById(R.id.live_push_layer_info_view);
        // The scrolling notice is shown only to viewers with a non-empty notice; setSelected lets
        // a marquee TextView scroll.
        if (!isPushLive() && !TextUtils.isEmpty(liveNotice)) {
            this.noticeView.setVisibility(View.VISIBLE);
            this.noticeView.setText(liveNotice);
            this.noticeView.setSelected(true);
        }
        // Gestures stay off until showLiveLayout enables them at the end of initViews.
        layerInfoView.setOnGestureEnable(false);
        layerInfoView.setOnLayerTouchEventListener(new LivingInfoLayerView.LayerTouchListener() {
            @Override
            public void onSlide(String direction) {
                // A left slide shows the right tip, closes the keyboard and hides the input bar.
                if (TextUtils.equals("left", direction)) {
                    leftSlideTips.setVisibility(View.GONE);
                    rightSlideTips.setVisibility(View.VISIBLE);
                    // 隐藏键盘
                    CommonUtils.hideKeyboard(chatInput.getMessageInput());
                    chatInput.hideBar();
                }
                // A right slide acts only when the left tip is gone, which happens only after a
                // left slide. It then hides both tips and restores the bar for viewers. Example:
                // right, left, right first does nothing, then hides the bar, then brings it back.
                if (TextUtils.equals("right", direction) && leftSlideTips.getVisibility() == View.GONE) {
                    leftSlideTips.setVisibility(View.GONE);
                    rightSlideTips.setVisibility(View.GONE);
                    if (!isPushLive()) {
                        chatInput.showBar();
                    }
                }
            }
        });
        // Decor-view touches with two or more pointers drive pinch zoom, and single-pointer
        // touches drive the slide detector; returning false lets the views underneath still
        // receive the event.
        mActivity.getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getPointerCount() >= 2) {
                    scaleDetector.onTouchEvent(event);
                } else if (event.getPointerCount() == 1) {
                    layerInfoView.getDetector().onTouchEvent(event);
                }
                return false;
            }
        });
    }

    /**
     * Cancels any earlier timer first, so repeated calls never leave two running. Every 10 s,
     * starting at once, the tick runs all five checks in order on the timer's background thread.
     */
    private void startTimers() {
        cancelTimer();
        this.refreshTimer = new Timer();
        refreshTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                checkConferenceEnded();
                checkRoomState();
                checkLiveStatus();
                checkPushStatus();
                refreshAudienceCount();
            }
        }, 0, 10000L);
    }

    /**
     * Example: ticks that find the push link down, down, down give counts 1, 2, 3. The third tick,
     * and each further down tick, reloads history while any network is connected; one tick that
     * finds it up resets the count.
     */
    private void checkPushStatus() {
        boolean pushAvailable = PushManager2.isConnected(mActivity);
        if (pushAvailable) {
            failedPushCount = 0;
        } else {
            failedPushCount++;
        }
        Logger.logDebug(LOG_TAG, "isPushAvailable = " + pushAvailable + ", mFailedPushStatusCount = " + failedPushCount);
        // 连续3次推送都不可用，则刷新
        if (failedPushCount >= 3 && NetworkUtils.isAnyNetworkConnected(mActivity)) {
            loadMessages(false);
        }
    }

    private void registerMessageReceiver() {
        // The receiver is built once and reused if registration happens again.
        if (this.messageReceiver == null) {
            this.messageReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Only broadcasts for this room's channel are used. The request ids they carry
                    // are resolved to stored messages, which are appended with scrolling.
                    String chatRoom = intent.getStringExtra("channelId");
                    if (chatRoom != null && chatRoom.equals(channelId)) {
                        List<ChatMessage> chatMessages = BusinessLogic.getMessagesByRequestIds(intent.getStringArrayListExtra("requestIds"));
                        appendMessages(chatMessages, true);
                    }
                }
            };
        }
        IntentFilter newMessageFilter = new IntentFilter("com.oblerio.yixin.new_live_message_asynced");
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(this.messageReceiver, newMessageFilter);
    }

    private void unregisterMessageReceiver() {
        // Any exception from unregistering is ignored, so onDestroy continues with its remaining
        // steps.
        try {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(this.messageReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Fetches room history, makes sure every sender's name is cached, then appends the text
     * messages. If an earlier load still holds userFetchLock, the call does nothing.
     */
    private void loadMessages(final boolean scrollToEnd) {
        if (userFetchLock.tryAcquire()) {
            BusinessLogic.fetchChatMessages(channelId, true, new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    handleMessages((List<ChatMessage>) result);
                }

                @Override
                public void onFail(int errorCode, String errorMsg) {
                    userFetchLock.release();
                }

                public void handleMessages(List<ChatMessage> chatMessages) {
                    // Empty history only frees the lock.
                    if (chatMessages == null || chatMessages.isEmpty()) {
                        userFetchLock.release();
                        return;
                    }

                    // Sender ids are gathered from all messages, but only text messages are kept
                    // for display; an id repeats in userIds when that sender has several uncached
                    // messages.
                    List<String> userIds = new ArrayList<>();
                    Iterator<ChatMessage> it = chatMessages.iterator();
                    List<ChatMessage> textMessages = new ArrayList<>();
                    while (it.hasNext()) {
                        ChatMessage chatMessage = it.next();
                        if (!userNameCache.containsKey(chatMessage.getMessageFrom())) {
                            userIds.add(chatMessage.getMessageFrom());
                        }
                        if (ChatMessageType.isTextChatMessage(chatMessage.getMessageType())) {
                            textMessages.add(chatMessage);
                        }
                    }
                    // Reverses the order the fetch returned before appending. Example: [c, b, a]
                    // is appended as [a, b, c].
                    Collections.reverse(textMessages);
                    // 如果 所有的群成员都已经刷新过，则不再刷新，直接返回
                    if (userIds.isEmpty()) {
                        // When every sender is already cached, the batch is appended without
                        // scrolling, even on the first load.
                        appendMessages(textMessages, false);
                        userFetchLock.release();
                        return;
                    }

                    BusinessLogic.fetchUserInfos(userIds.toArray(new String[0]), false, new ResultCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            handleUserInfos((List<UserInfo>) result);
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg) {
                            userFetchLock.release();
                        }

                        public void handleUserInfos(List<UserInfo> userInfos) {
                            // The lock is freed before processing; an empty user list leaves these
                            // text messages unappended until a later load.
                            userFetchLock.release();
                            if (userInfos != null && !userInfos.isEmpty()) {
                                Iterator<UserInfo> iterator = userInfos.iterator();
                                while (iterator.hasNext()) {
                                    UserInfo userInfo = iterator.next();
                                    userNameCache.put(userInfo.getAccountId(), userInfo.getAccountName());
                                }
                                appendMessages(textMessages, scrollToEnd);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Asks whether this user is still a group member. A false answer stops the preview and shows a
     * notice whose button leaves the room; a null or true answer is ignored.
     */
    private void checkLiveStatus() {
        // 合辑直播推流端不检查房间状态
        if (liveType == LiveType.CONFERENCE_LIVE && isPushLive())
            return;

        if (liveStatusLock.tryAcquire()) {
            BusinessLogic.checkGroupMember(channelId, new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    handleLiveStatus((Boolean) result);
                }

                @Override
                public void onFail(int errorCode, String errorMsg) {
                    liveStatusLock.release();
                }

                public void handleLiveStatus(Boolean result) {
                    liveStatusLock.release();
                    // Only an explicit false counts as removal, and nothing is shown once the
                    // activity is finishing.
                    if (result == null || result)
                        return;
                    if (isFinishing())
                        return;
                    showNotice("您已经被请出本直播间", true);
                }
            });

        }
    }

    /**
     * Cancels and purges the timer and drops the reference; exceptions are swallowed, and a null
     * timer makes this a no-op.
     */
    private void cancelTimer() {
        try {
            if (this.refreshTimer != null) {
                this.refreshTimer.cancel();
                refreshTimer.purge();
                refreshTimer = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Enables slide gestures, shows the left tip, starts polling and reveals the chat layout. The
     * broadcaster also gets the audience strip and a button that opens the audience manager.
     */
    private void showLiveLayout() {
        layerInfoView.setOnGestureEnable(true);
        leftSlideTips.setVisibility(View.VISIBLE);
        rightSlideTips.setVisibility(View.GONE);
        startTimers();
        if (isPushLive()) {
            findViewById(R.id.live_push_audience_container).setVisibility(View.VISIBLE);

            View moreView = findViewById(R.id.live_push_more_audience);
            moreView.setVisibility(View.VISIBLE);
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The manager opens only when both channelId and appName are non-empty.
                    if (!TextUtils.isEmpty(channelId) && !TextUtils.isEmpty(appName))
                        showAudienceManager(channelId, appName, streamName);
                }
            });
        }
        findViewById(R.id.live_push_chat_layout).setVisibility(View.VISIBLE);

    }

    /**
     * Fills the header with the anchor's head image and name, and the keyboard listener later
     * re-applies them from anchorInfo.
     */
    private void showAnchorInfo(UserInfo userInfo) {
        findViewById(R.id.live_push_top_doctor_info_layout).setVisibility(View.VISIBLE);
        SimpleDraweeView headImage = (SimpleDraweeView) findViewById(R.id.live_push_top_head_image);
        headImage.setImageURI(userInfo.getImageUrl());
        TextView accountName = (TextView) findViewById(R.id.live_push_top_doctor_name);
        accountName.setText(userInfo.getAccountName());
    }

    private void showAudienceCount(int audienceCount) {
        findViewById(R.id.live_push_top_doctor_info_layout).setVisibility(View.VISIBLE);
        TextView countView = (TextView) findViewById(R.id.live_push_top_audience_count);
        countView.setText(String.format("", audienceCount));
    }

    /**
     * Loads the chat room on each tick and derives three things from it: whether a normal live has
     * lost its creator, which audience heads to show, and which member names still need caching.
     */
    private void checkRoomState() {
        // 检查房间状态
        if (roomInfoLock.tryAcquire()) {
            BusinessLogic.fetchChatRoom(channelId, false, new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    handleRoomInfo((ChatRoom) result);
                }

                @Override
                public void onFail(int errorCode, String errorMsg) {
                    roomInfoLock.release();
                }

                public void handleRoomInfo(final ChatRoom chatRoom) {
                    // A finishing activity skips all work but still frees the lock.
                    if (isFinishing()) {
                        roomInfoLock.release();
                        return;
                    }
                    List<String> groupUserAccounts = chatRoom.getUserAccountList(mActivity);

                    if (groupUserAccounts == null) {
                        roomInfoLock.release();
                        return;
                    }
                    // Only NORMAL_LIVE treats a missing creator as the end of the broadcast; for
                    // conference viewers, checkConferenceEnded makes that call.
                    if ((!groupUserAccounts.contains(chatRoom.getCreator()) && liveType == LiveType.NORMAL_LIVE)) {
                        showNotice("主播已经停播", false);
                        roomInfoLock.release();
                        return;
                    }
                    String[] accountIds = groupUserAccounts.toArray(new String[0]);
                    // Heads are refreshed before the name lookup, and the creator is passed along
                    // so it can be left out of the strip.
                    updateAudienceHeads(accountIds, chatRoom.getCreator());
                    if (accountIds == null || accountIds.length <= 0) {
                        roomInfoLock.release();
                        return;
                    }
                    // Only members whose names are not cached are fetched; when none are missing,
                    // the lock is freed at once.
                    List<String> needLoadUserInfos = new ArrayList<>();
                    for (String userId : accountIds) {
                        if (!userNameCache.containsKey(userId)) {
                            needLoadUserInfos.add(userId);
                        }
                    }
                    if (needLoadUserInfos.isEmpty()) {
                        roomInfoLock.release();
                        return;
                    }

                    BusinessLogic.fetchUserInfos(needLoadUserInfos.toArray(new String[0]), false, new ResultCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            handleUserInfos((List<UserInfo>) result);
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg) {
                            roomInfoLock.release();
                        }

                        public void handleUserInfos(List<UserInfo> userInfos) {
                            roomInfoLock.release();
                            if (userInfos == null || userInfos.isEmpty())
                                return;
                            Iterator<UserInfo> iterator = userInfos.iterator();
                            while (iterator.hasNext()) {
                                final UserInfo userInfo = iterator.next();
                                // Names go into the shared cache. The anchor header is filled only
                                // the first time the creator's info returns from this fetch, after
                                // which anchorInfo blocks repeats.
                                userNameCache.put(userInfo.getAccountId(), userInfo.getAccountName());
                                // 显示主播信息
                                if (userInfo.getAccountId().equals(chatRoom.getCreator()) && anchorInfo == null) {
                                    showAnchorInfo(userInfo);
                                    anchorInfo = userInfo;
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Refreshes the audience head strip when the member set differs from audienceIds. A room with
     * no members, or with only the creator, clears the strip and the stored ids.
     */
    private void updateAudienceHeads(final String[] groupUserAccounts, final String creator) {
        final LinearLayout audienceContainer = (LinearLayout) findViewById(R.id.live_push_audience_container);
        if (groupUserAccounts == null || groupUserAccounts.length == 0 || groupUserAccounts.length == 1 && Arrays.asList(groupUserAccounts).contains(creator)) {
            audienceContainer.removeAllViews();
            audienceIds.clear();
            return;
        }
        // 如果 所有的头像都已经刷新过，则不再刷新，直接返回
        boolean allLoaded = audienceIds.containsAll(Arrays.asList(groupUserAccounts));
        // The second containsAll makes the test two-way, so the two sets must match regardless of
        // order. If the room has more members than the strip holds, audienceIds keeps only a
        // prefix and the test fails, so the heads are fetched again each tick.
        if (allLoaded) {
            allLoaded = Arrays.asList(groupUserAccounts).containsAll(audienceIds);
        }

        if (allLoaded) {
            return;
        }

        // Takes the first max member ids in room order. The creator, if among them, is fetched but
        // dropped before rendering, so the strip can show one head fewer than max.
        int max = Math.min(maxAudienceHeadCount(), groupUserAccounts.length);

        audienceIds.clear();
        for (int i = 0; i < max; i++) {
            audienceIds.add(groupUserAccounts[i]);
        }
        BusinessLogic.fetchUserInfos(audienceIds.toArray(new String[0]), false, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleAudienceInfos((List<UserInfo>) result);
            }

            // Failures are ignored, but audienceIds already holds the new ids, so while the member
            // set stays the same the fetch is not retried.
            @Override
            public void onFail(int errorCode, String errorMsg) {

            }

            public void handleAudienceInfos(List<UserInfo> userInfos) {
                if (userInfos == null || userInfos.isEmpty()) {
                    return;
                }
                List<String> headImages = new ArrayList<>();
                for (UserInfo userInfo : userInfos) {
                    if (!userInfo.getAccountId().equals(creator)) {
                        headImages.add(userInfo.getImageUrl());
                    }
                }
                renderAudienceHeads(headImages);
            }
        });
    }

    /**
     * Counts how many 30dp heads fit in the screen width after keeping 57dp on the right, using
     * integer division. Example: with a 1080px width, 57dp at 171px and 30dp at 90px give (1080 -
     * 171) / 90 = 10.
     */
    private int maxAudienceHeadCount() {
        LinearLayout audienceContainer = (LinearLayout) findViewById(R.id.live_push_audience_container);
        // 右边保留57dp
        return (DensityUtils.getScreenWidth(this) - DensityUtils.dp2px(this, 57)) / DensityUtils.dp2px(this, 30);
    }

    /**
     * Rebuilds the strip from scratch each time, inflating one head view per URL up to the same
     * cap; an empty URL leaves that head's default image.
     */
    private void renderAudienceHeads(List<String> headImages) {
        LinearLayout audienceContainer = (LinearLayout) findViewById(R.id.live_push_audience_container);
        int max = Math.min(maxAudienceHeadCount(), headImages.size());
        audienceContainer.removeAllViews();
        for (int i = 0; i < max; ++i) {
            View headImageContainer = LayoutInflater.from(this).inflate(R.layout.view_live_push_audience_head_image, null);
            SimpleDraweeView headImage = (SimpleDraweeView) headImageContainer.findViewById(R.id.audience_item_headimage);
            String imageUrl = headImages.get(i);
            if (!TextUtils.isEmpty(imageUrl)) {
                headImage.setImageURI(imageUrl);
            }
            audienceContainer.addView(headImageContainer);
        }
    }

    /**
     * 设置横竖屏
     */
    private void applyOrientation(int orientation) {
        // Maps the three Alivc orientations to screen orientations: portrait, home-right to
        // landscape and home-left to reverse landscape. Any other value leaves the requested
        // orientation unchanged.
        if (orientation == AlivcPreviewOrientationEnum.ORIENTATION_PORTRAIT
                .ordinal()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientation == AlivcPreviewOrientationEnum.ORIENTATION_LANDSCAPE_HOME_RIGHT
                .ordinal()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (orientation == AlivcPreviewOrientationEnum.ORIENTATION_LANDSCAPE_HOME_LEFT
                .ordinal()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
    }

    @Override
    protected void onResume() {
        // Calls onSwitchCamera on the controller, the same call confirmStart's OK path makes, and
        // marks this channel as the current chatting room. The network monitor is registered here
        // and unregistered in onStop.
        super.onResume();
        this.liveController.onSwitchCamera();
        CoreDataPref.getInstance(mActivity).setCurrentChattingRoom(this.channelId);
        if (this.liveMonitor != null)
            this.liveMonitor.register();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (this.liveMonitor != null)
            this.liveMonitor.unregister();
    }


    @Override
    protected void onPause() {
        // Pausing calls onBeginLive, the same call made when the network switches to 4G before
        // asking whether to continue.
        super.onPause();
        this.liveController.onBeginLive();
    }


    @Override
    protected void onDestroy() {
        // The keyboard listener is removed only for viewers, matching initPreview;
        // removeGlobalOnLayoutListener is the older API's name for the same removal.
        super.onDestroy();
        if (!isPushLive()) {
            if (Build.VERSION.SDK_INT <= 16) {
                this.rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this.layoutListener);
            } else {
                this.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this.layoutListener);
            }
        }

        // Stops the controller's preview, then clears the references and unregisters the push
        // receiver, the timer and the local broadcast receiver.
        if (this.liveController != null) {
            this.liveController.onStopPreview();
            Logger.logError(LOG_TAG, "mLiveController.destroy()");
        }

        this.previewView = null;
        this.statsInfo = null;
        startTime = 0;
        pushManager.unregister();
        cancelTimer();
        unregisterMessageReceiver();
    }

    /**
     * The popup is built once with the ids from the first call and reused afterwards; a popup that
     * is already showing is left alone.
     */
    private void showAudienceManager(String channelId, String appName, String streamName) {
        if (this.inviteDialog == null) {
            this.inviteDialog = new AudienceManagerPopup(mActivity, channelId, appName, streamName);
        }
        if (this.inviteDialog.isShowing()) {
            return;
        }
        this.inviteDialog.setFocusable(true);
        inviteDialog.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open face panel; a true result from hideFacePanel consumes the
        // press.
        if (chatInput != null && chatInput.hideFacePanel()) {
            return;
        }
        if (endDialog != null && endDialog.isShowing()) {
            // 弹出直播结束popup时按返回键不弹出退出直播确认弹窗
            return;
        }
        confirmExit();
    }

    /**
     * Shows the blocking notice that ends the session. If it is already showing, only its text
     * changes; otherwise needStopPreview stops the controller before it appears.
     */
    private void showNotice(String message, final boolean needStopPreview) {
        if (commonDialog != null && commonDialog.isShowing()) {
            commonDialog.setMessage(message);
            return;
        } else if (needStopPreview) {
            this.liveController.onStopPreview();
        }

        // The dialog is built once, so its button uses the needStopPreview of the first call; when
        // that is true, no leave message is sent. The button clears the current room, deletes the
        // local session messages, removes the room and finishes.
        if (commonDialog == null) {
            commonDialog = CustomAlertDialog.create(mActivity);
            commonDialog.setTitle("");
            commonDialog.setMessage(message);
            commonDialog.setCancelable(false);
            commonDialog.setPositiveButton("", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CoreDataPref.getInstance(mActivity).setCurrentChattingRoom("");
                    if (!TextUtils.isEmpty(channelId)) {
                        BusinessLogic.deleteSessionMessages(channelId);
                        if (!needStopPreview) {
                            chatMessageHelper
                                    .sendSimpleMessage(channelId);
                        }
                        BusinessLogic.removeChatRoom(channelId);
                    }
                    commonDialog.dismissDialog();
                    finish();
                }
            });
        }
        commonDialog.show();
    }

    /**
     * For the broadcaster, confirming stops pushing and keeps the activity open to show the end
     * summary; for a viewer, confirming leaves and finishes. Cancel does nothing in either mode.
     */
    private void confirmExit() {
        if (isPushLive()) {
            CustomAlertDialog.showConfirmDialog(
                    mActivity,
                    "",
                    "是否结束直播？",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // 结束推流，销毁资源
                            exitLive(false);
                            showEndDialog();
                        }

                    },
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        }
                    });
        } else {
            CustomAlertDialog.showConfirmDialog(
                    mActivity,
                    "",
                    "是否退出直播间？",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            exitLive(true);
                        }
                    },
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        }
                    });
        }
    }

    /**
     * A true flag means leave and finish; false means stop pushing but stay open for the end
     * dialog. Both paths stop the timer and clear the room state first.
     */
    private void exitLive(final boolean flag) {
        cancelTimer();
        CoreDataPref.getInstance(mActivity).setCurrentChattingRoom("");
        if (!TextUtils.isEmpty(channelId)) {
            BusinessLogic.deleteSessionMessages(channelId);

            // The leave message is skipped only for a conference broadcaster.
            if (liveType != LiveType.CONFERENCE_LIVE || !isPushLive())
                chatMessageHelper.sendSimpleMessage(channelId);
            BusinessLogic.removeChatRoom(channelId);
        }
        if (this.liveController != null) {
            // Only a broadcaster stopping without finishing calls stopPush, whose listener does
            // nothing; for a normal live, room info is loaded 1.5 s later.
            if (!flag && this.liveController instanceof LivePushManager) {
                // 停止推流
                ((LivePushManager) this.liveController).stopPush(new LivePushManager.PushStopListener() {
                    @Override
                    public void onPushStopped() {
                    }
                });
                // Runnables posted to messageHandler run directly and bypass the isFinishing check
                // in its handleMessage.
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (liveType == LiveType.NORMAL_LIVE) {
                            loadLiveRoomInfo();
                        }
                    }
                }, 1500);
            }
            // The preview is stopped in every case in which a controller exists.
            this.liveController.onStopPreview();
        }
        if (flag) {
            finish();
        }
    }

    /**
     * 确认再次开始推流
     */
    private void confirmStart() {
        // Asked after the network switches to 4G. OK resumes: onSwitchCamera for the broadcaster,
        // or a reload of pullUrl for a viewer. The other button ends the session the way
        // confirmExit's confirm does.
        CustomAlertDialog.showStringConfirmDialogCancelable(
                mActivity,
                "",
                "",
                "",
                new View.OnClickListener() { // 回调ok
                    @Override
                    public void onClick(View v) {
                        if (liveController != null) {
                            if (isPushLive()) {
                                liveController.onSwitchCamera();
                            } else {
                                liveController.onPlayUrlChanged(pullUrl);
                            }
                        }
                    }

                }, "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isPushLive()) {
                            exitLive(false);
                            showEndDialog();
                        } else {
                            exitLive(true);
                        }
                    }
                }, false);
    }

    /**
     * Push mode holds exactly when the push_url extra was non-empty; every mode branch in this
     * class uses this test.
     */
    private boolean isPushLive() {
        return !TextUtils.isEmpty(pushUrl);
    }

    /**
     * On reconnect, a broadcaster gets onEndLive and a viewer reloads pullUrl; onDisconnected does
     * nothing.
     */
    private class LiveStateListener implements NetworkMonitor.ConnectionListener {
        @Override
        public void onReconnected(boolean wifi) {
            if (liveController != null) {
                if (isPushLive()) {
                    liveController.onEndLive();
                } else {
                    liveController.onPlayUrlChanged(pullUrl);
                }
            }
        }

        @Override
        public void onDisconnected() {

        }
    }

    /**
     * Switching to 4G calls onBeginLive and then asks whether to continue; switching to Wi-Fi
     * reloads the stream only for viewers; losing all networks shows a toast.
     */
    private class LiveActionListener implements NetworkMonitor.NetworkStateListener {

        @Override
        public void onSwitchTo4G() {

            if (liveController != null)
                liveController.onBeginLive();

            confirmStart();

        }

        @Override
        public void onSwitchToWifi() {
            if (!isPushLive()) {
                liveController.onPlayUrlChanged(pullUrl);
            }
        }

        @Override
        public void onAllDisconnected() {
            ToastUtils.showBottom(mActivity, "");
        }
    }

    /**
     * Entry point for push actions. Only send ACKs, received messages and send-status flags for
     * this channel are handled, and handling moves onto messageHandler with the action as what and
     * the message as obj.
     */
    @Override
    public void onActionArrived(int action, String data) {
        if (action != PushMessageType.CHAT_MESSAGE_SEND_ACK.ordinal()
                && action != PushMessageType.CHAT_RECEIVE_MESSAGE.ordinal()
                && action != PushMessageType.CUSTOM_MESSAGE_SEND_FLAG.ordinal()) {
            return;
        }
        // Data that cannot be parsed yields null and is dropped.
        final ChatMessage chatMessage = ChatMessageCodec.parseMessage(data);

        if (chatMessage == null) {
            return;
        }

        if (chatMessage.getSessionId().equals(channelId)) {
            Message msg = messageHandler.obtainMessage();
            msg.what = action;
            msg.obj = chatMessage;
            msg.sendToTarget();
        }
    }

    private void handleMessageEvent(int action, ChatMessage chatMessage) {
        Logger.logDebug(LOG_TAG, "type = " + action + ", onActionArrived, ackChatMessageId = " + chatMessage.getMessageId() + ", intent = " + chatMessage.getIntent());
        if (PushMessageType.CHAT_MESSAGE_SEND_ACK.ordinal() == action) {
            // For an ACK, only intent 1 adds the acknowledged message; other intents are ignored.
            if (chatMessage.getIntent() == 1) {
                handleAckMessage(chatMessage);
            }
        } else if (PushMessageType.CHAT_RECEIVE_MESSAGE.ordinal() == action) {
            // A received message is looked up by request id among stored messages. If its sender's
            // name is not cached, the name is fetched first so the row shows it, and a failed
            // fetch drops the message.
            final ChatMessage originMessage = BusinessLogic.getMessageByRequestId(chatMessage.getRequestId());
            if (originMessage != null) {
                final String senderId = originMessage.getMessageFrom();
                if (!userNameCache.containsKey(senderId)) {
                    BusinessLogic.fetchUserInfos(new String[]{senderId}, false, new ResultCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            handleUserInfos((List<UserInfo>) result);
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg) {

                        }

                        public void handleUserInfos(List<UserInfo> userInfos) {
                            if (userInfos != null && !userInfos.isEmpty()) {
                                UserInfo userInfo = userInfos.get(0);
                                // Stored under senderId rather than the returned account id, so
                                // the key matches the message's sender.
                                userNameCache.put(senderId, userInfo.getAccountName());
                                addMessage(originMessage, false);
                            }
                        }
                    });
                } else {
                    addMessage(originMessage, false);
                }
            }
        } else if (PushMessageType.CUSTOM_MESSAGE_SEND_FLAG.ordinal() == action) {
            // Boolean.parseBoolean is true only for "true" in any letter case, so null or any
            // other value shows the network-error toast.
            boolean status = Boolean.parseBoolean(chatMessage.getExt01());
            if (!status) {
                ToastUtils.showBottom(mActivity, "网络出现异常");
            }
        }
    }

    /**
     * An ACK without a request id is dropped; one with an id is skipped later if the list already
     * holds it.
     */
    private void handleAckMessage(ChatMessage chatMessage) {
        if (TextUtils.isEmpty(chatMessage.getRequestId())) {
            return;
        }
        addMessage(chatMessage, false);
    }

    /**
     * A Handler built with no arguments binds to the Looper of the thread that creates the
     * activity, so handleMessageEvent runs there. Messages that arrive once the activity is
     * finishing are dropped.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                return;
            }
            int action = msg.what;
            ChatMessage chatMessage = (ChatMessage) msg.obj;
            handleMessageEvent(action, chatMessage);
        }
    };

    /**
     * Detects the soft keyboard from the bottom edge of the visible frame. Example: the first
     * layout records 1920 as the baseline, a later 1200 marks the keyboard shown, and a return to
     * 1920 or more marks it hidden.
     */
    private class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            if (keyboardBaseline == Integer.MIN_VALUE) {
                keyboardBaseline = r.bottom;
                return;
            }
            if (!keyboardVisible) {
                if (keyboardBaseline > r.bottom) {
                    keyboardVisible = true;
                }
            } else {
                // 收起键盘后
                if (r.bottom >= keyboardBaseline) {
                    keyboardVisible = false;
                    // After the keyboard closes, the anchor's head and name are set again 100 ms
                    // later, but only if checkRoomState has already found the anchor.
                    if (anchorInfo != null) {
                        previewView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ((SimpleDraweeView)findViewById(R.id.live_push_top_head_image)).setImageURI(anchorInfo.getImageUrl());
                                ((TextView)findViewById(R.id.live_push_top_doctor_name)).setText(anchorInfo.getAccountName());
                            }
                        }, 100L);
                    }
                }
            }
        }
    }

    public String getAppName() {
        return this.appName;
    }

    public String getStreamName() {
        return this.streamName;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showEndDialog() {
        // The duration is the current time minus startTime.
        final long liveDuration = System.currentTimeMillis() - this.startTime;
        endDialog = new LiveEndPopup(mActivity);
        endDialog.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        endDialog.showLiveEnd(liveDuration, liveType);
        endDialog.setOnClickListener(new LiveEndPopup.ReplayChoiceListener() {
            @Override
            public void onChoice(int type) {
                // Choice 1 reports with the extra flag and finishes only after the report
                // succeeds. Choice 2 reports without it and finishes at once, and choice 3
                // finishes without reporting. Any other value does nothing.
                if (type == 1) {
                    reportLiveEnd(true);
                } else if (type == 2) {
                    reportLiveEnd(false);
                    dismissEndDialog();
                    finish();
                } else if (type == 3) {
                    dismissEndDialog();
                    finish();
                }
            }
        });
    }

    /**
     * Clears the reference as well, so a later back press no longer treats the popup as showing.
     */
    private void dismissEndDialog() {
        if (endDialog != null) {
            endDialog.dismiss();
            endDialog = null;
        }
    }

    public class ChatListAdapter extends ListDataAdapter<ChatMessage> {

        public ChatListAdapter(Context context) {
            super(context);
        }

        /**
         * Reuses rows through a holder: a new row is inflated only when no recycled view is given,
         * and the holder travels in the view's tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChatItemHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_live_chat_window_list_item, null);
                holder = new ChatItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ChatItemHolder) convertView.getTag();
            }
            ChatMessage chatMessage = getData().get(position);
            if (ChatMessageType.isTextChatMessage(chatMessage.getMessageType())) {
                holder.bind(chatMessage.getMessageFrom(), chatMessage.getMessage());
            }
            convertView.setId(position);
            return convertView;
        }

        private class ChatItemHolder {
            TextView nameView;
            TextView contentView;

            public ChatItemHolder(View itemView) {
                nameView = (TextView) itemView.findViewById(R.id.live_chat_window_list_item_name);
                contentView = (TextView) itemView.findViewById(R.id.live_chat_window_list_item_content);
            }

            /**
             * The name comes from the shared cache; a row bound before its sender's name arrives
             * shows no name until the list is refreshed.
             */
            public void bind(String userAccount, String text) {
                String userName = userNameCache.get(userAccount);
                if (TextUtils.isEmpty(userName)) {
                    nameView.setText("");
                } else {
                    nameView.setText(userName + "");
                }
                // Smiley codes become image spans. A row with at least one gets a 3dp top margin
                // on the name, and other rows get 0; the params are set back either way because
                // rows are recycled.
                SpannableStringBuilder spn = SmileyHelper.replaceSmileysWithSpans(mContext, text);
                ImageSpan[] imageSpans = spn.getSpans(0, text.length(), ImageSpan.class);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) nameView.getLayoutParams();
                if (imageSpans != null && imageSpans.length > 0) {
                    if (lp != null) {
                        lp.topMargin = DensityUtils.dp2px(mActivity, 3);
                    }
                    nameView.setLayoutParams(lp);
                } else {
                    if (lp != null) {
                        lp.topMargin = DensityUtils.dp2px(mActivity, 0);
                    }
                    nameView.setLayoutParams(lp);
                }
                contentView.setText(spn);
            }
        }
    }

    /**
     * Drives a small surface state machine: UNINITED to CREATED on the first creation, CHANGED on
     * every resize, DESTROYED on teardown, and RECREATED on any creation after that.
     */
    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            Logger.logDebug(LOG_TAG, "surfaceCreated, surfaceHolder = " + surfaceHolder);
            // First creation only: the preview view goes to the controller. A broadcaster then
            // starts the preview and, one second later, the push URL, startTime and loadLiveInfo;
            // a viewer starts pullUrl at once.
            if (surfaceStatus == SurfaceStatus.UNINITED) {
                surfaceStatus = SurfaceStatus.CREATED;
                liveController.setPreviewView(previewView);
                if (isPushLive()) {

                    ((LivePushManager)liveController).startPreview();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            liveController.onPlayUrlChanged(pushUrl);
                            startTime = System.currentTimeMillis();
                            loadLiveInfo();
                        }
                    }, 1000);
                } else {
                    liveController.onPlayUrlChanged(pullUrl);
                }
            } else if (surfaceStatus == surfaceStatus.DESTROYED) {
                // A surface recreated after destruction is only marked; the stream is not
                // restarted here.
                surfaceStatus = surfaceStatus.RECREATED;
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            // Every size change hands the preview view to the controller again.
            surfaceStatus = surfaceStatus.CHANGED;
            Logger.logDebug(LOG_TAG, "surfaceChanged, surfaceHolder = " + surfaceHolder);
            if (liveController != null) {
                liveController.setPreviewView(previewView);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            surfaceStatus = surfaceStatus.DESTROYED;
            Logger.logDebug(LOG_TAG, "surfaceDestroyed, surfaceHolder = " + surfaceHolder);
        }
    };

    /**
     * Zoom value kept between pinch events and never allowed below 1.
     */
    private float zoomLevel = 1.0f;

    private ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            // Spreading adds 0.5 per event and pinching subtracts 2; the value is then clamped at
            // 1 and truncated to int for setZoom. Example: 1.0 becomes 1.5 (setZoom 1), then 2.0
            // (setZoom 2); one pinch gives 0, clamped back to 1.
            float factor = scaleGestureDetector.getScaleFactor();
            if (factor > 1.0f) {
                zoomLevel += 0.5; // 每次zoom步进0.5
            } else {
                zoomLevel -= 2;
            }
            if (zoomLevel <= 1) {
                zoomLevel = 1;
            }
            // Only a push controller zooms, and an IllegalStateException from setZoom is ignored.
            if (liveController instanceof LivePushManager) {
                try {
                    ((LivePushManager) liveController).setZoom((int) zoomLevel);
                } catch (IllegalStateException e) {
                }
            }
            // Returning false leaves the event unhandled, so the detector keeps accumulating
            // movement and the next scale factor is measured from the last handled point.
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
            // Returning true lets the detector go on recognizing this gesture and deliver onScale
            // events.
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {

        }
    };

    private ScaleGestureDetector scaleDetector;

    /**
     * Reports the start of the stream for streamName once the push URL has been applied; a failure
     * is ignored.
     */
    private void loadLiveInfo() {
        String streamName = getStreamName();
        BusinessLogic.startLiveStream(streamName, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleLiveInfo((JSONObject) result);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {

            }

            public void handleLiveInfo(JSONObject json) {
            }
        });
    }

    /**
     * Requested 1.5 s after a normal-live broadcaster stops pushing; a failure is ignored.
     */
    private void loadLiveRoomInfo() {
        BusinessLogic.fetchSecondaryJson(getStreamName(), new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleLiveRoomInfo((JSONObject) result);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {

            }

            public void handleLiveRoomInfo(JSONObject info) {
            }
        });
    }

    /**
     * Viewers only: chooses between the follow and followed buttons for the anchor id in the
     * accountId extra; a failed check shows the follow button.
     */
    private void loadFollowState() {
        // 检查关注状态
        if (!LiveMainActivity.this.isPushLive()) {
            BusinessLogic.checkMyFollow(getIntent().getStringExtra("accountId"), new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    handleFollowState((Boolean) result);
                }

                @Override
                public void onFail(int errorCode, String errorMsg) {
                    followButton.setVisibility(View.VISIBLE);
                    followedButton.setVisibility(View.GONE);
                }

                public void handleFollowState(Boolean result) {
                    // The result is unboxed, so the callback must deliver a non-null Boolean.
                    if (result) {
                        followButton.setVisibility(View.GONE);
                        followedButton.setVisibility(View.VISIBLE);
                    } else {
                        followButton.setVisibility(View.VISIBLE);
                        followedButton.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * On success, swaps to the followed button; on failure, shows the server's message in a toast.
     */
    private void followAnchor() {
        BusinessLogic.followLiveStream(getIntent().getStringExtra("accountId"), new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleFollowResult((JSONObject) result);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                ToastUtils.showBottom(mActivity, TextUtils.isEmpty(errorMsg) ? "" : errorMsg);
            }

            public void handleFollowResult(JSONObject json) {
                ToastUtils.showBottom(mActivity, "");
                followButton.setVisibility(View.GONE);
                followedButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Asks for confirmation first; only the confirm button sends the unfollow request, and the
     * other button dismisses all dialogs.
     */
    private void unfollowAnchor() {
        CustomAlertDialog.showStringConfirmDialog(mActivity, "", "是否取消关注？", "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusinessLogic.unfollowLiveStream(getIntent().getStringExtra("accountId"), new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        handleUnfollowResult((JSONObject) result);
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        ToastUtils.showBottom(mActivity, TextUtils.isEmpty(errorMsg) ? "" : errorMsg);
                    }

                    public void handleUnfollowResult(JSONObject json) {
                        ToastUtils.showBottom(mActivity, "");
                        followButton.setVisibility(View.VISIBLE);
                        followedButton.setVisibility(View.GONE);
                    }
                });
            }
        }, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomAlertDialog.dismissAll();
            }
        });
    }

    /**
     * Reports the end of the live with appName and streamName. With finishAfter, one more entry
     * set to 1 is added; success then closes the end dialog and finishes, and failure shows a
     * toast. Without it, both outcomes are silent.
     */
    private void reportLiveEnd(final boolean finishAfter) {
        // 上报直播结束
        Map<String, String> params = new HashMap<>();
        params.put("appName", getAppName());
        params.put("streamName", getStreamName());
        if (finishAfter) {
            params.put("", "1");
        }
        BusinessLogic.requestWithParams(params, new ResultCallback() {

            @Override
            public void onSuccess(Object result) {
                handleReportResult((JSONObject) result);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                if (finishAfter) {
                    ToastUtils.showBottom(mActivity, TextUtils.isEmpty(errorMsg) ? "" : errorMsg);
                }
            }

            public void handleReportResult(JSONObject result) {

                if (finishAfter) {
                    dismissEndDialog();
                    finish();
                }
            }
        });
    }

    /**
     * Conference viewers only: lists live rooms on each tick and ends the session if this channel
     * is among the rooms whose online flag is not 1. Rooms flagged 1, or a channel absent from the
     * list, leave the session running.
     */
    private void checkConferenceEnded() {
        if (liveType == LiveType.CONFERENCE_LIVE && !isPushLive()) {
            if (liveRoomLock.tryAcquire()) {
                BusinessLogic.loadLiveRooms(new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        handleLiveRooms((List<LiveRoomInfo>) result);
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        liveRoomLock.release();
                    }

                    public void handleLiveRooms(List<LiveRoomInfo> rooms) {
                        liveRoomLock.release();
                        if (rooms != null) {
                            for (LiveRoomInfo liveRoom : rooms) {
                                if (TextUtils.equals("1", liveRoom.getOnlineFlag()))
                                    continue;
                                if (TextUtils.equals(liveRoom.getSessionId(), channelId)) {
                                    showNotice("主播已经停播", false);
                                    return;
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Polls the viewer count for streamName; an empty or non-numeric answer is shown as 0.
     */
    private void refreshAudienceCount() {
        if (audienceCountLock.tryAcquire()) {
            BusinessLogic.fetchAudienceCount(streamName, new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    handleAudienceCount((String) result);
                }

                @Override
                public void onFail(int errorCode, String errorMsg) {
                    audienceCountLock.release();
                }

                public void handleAudienceCount(String count) {
                    audienceCountLock.release();
                    int number = 0;
                    if (!TextUtils.isEmpty(count)) {
                        try {
                            number = Integer.parseInt(count);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    showAudienceCount(number);
                }
            });
        }
    }
}
