package com.oblerio.yixin.chat;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.JsonIntentDispatcher;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.hybrid.HybridActionHandler;
import com.oblerio.yixin.chat.rtav.SingleChatRTAVActivity;
import com.oblerio.yixin.chat.rtav.ScreenHelper;
import com.oblerio.yixin.chat.rtav.groupchat.AddGroupMembToRTAVActivity;
import com.oblerio.yixin.chat.rtav.groupchat.GroupChatRTAVActivity;
import com.oblerio.yixin.common.CustomWebViewActivity;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.CustomTabHost;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.ResizedLinearLayout;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.constants.StoragePaths;
import com.oblerio.yixin.common.utils.BitmapUtils;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.PushManager2;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.FunctionItemListener;
import com.oblerio.yixin.core.chat.contact.AtPopupWindow;
import com.oblerio.yixin.core.chat.contact.ChatBottomBar;
import com.oblerio.yixin.core.chat.contact.JoinPopup;
import com.oblerio.yixin.core.chat.contact.SelectHealthLogDialog;
import com.oblerio.yixin.core.chat.contact.TipWindow;
import com.oblerio.yixin.core.chat.media.AudioPlayer;
import com.oblerio.yixin.core.chat.message.ChatMessageManager;
import com.oblerio.yixin.core.chat.message.ChatMessageType;
import com.oblerio.yixin.core.chat.message.factory.ChatMessageCodec;
import com.oblerio.yixin.core.chat.message.model.RedPacketChatMessage;
import com.oblerio.yixin.core.chat.room.model.PublicNumberChatRoom;
import com.oblerio.yixin.core.component.DownTraceRatingPopup;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.component.ShareAlertDialog;
import com.oblerio.yixin.core.crop.CropHelper;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.date.SoundPlayer;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.ChatMessage;
import com.oblerio.yixin.core.model.ChatRoom;
import com.oblerio.yixin.core.model.ChatRoomType;
import com.oblerio.yixin.core.model.DocDetailInfo;
import com.oblerio.yixin.core.model.FunctionItemInfo;
import com.oblerio.yixin.core.model.HealthLogType;
import com.oblerio.yixin.core.model.Height;
import com.oblerio.yixin.core.model.HybridBusMenu;
import com.oblerio.yixin.core.model.JsonStringBean;
import com.oblerio.yixin.core.model.PublicNumber;
import com.oblerio.yixin.core.model.RTAVBaseModel;
import com.oblerio.yixin.core.model.RTAVError;
import com.oblerio.yixin.core.model.RTAVEventModel;
import com.oblerio.yixin.core.model.RTAVInviteModel;
import com.oblerio.yixin.core.model.UserInfo;
import com.oblerio.yixin.core.permission.PermissionCallback;
import com.oblerio.yixin.core.permission.PermissionsUtil;
import com.oblerio.yixin.core.persistence.CoreDataPref;
import com.oblerio.yixin.core.persistence.NoEncryptCorePref;
import com.oblerio.yixin.core.pn.menu.MenuActionCallback;
import com.oblerio.yixin.core.pn.menu.model.PublicNumberMenu;
import com.oblerio.yixin.core.pn.model.PublicNumberConcreteType;
import com.oblerio.yixin.core.push.PushMessageReceiver;
import com.oblerio.yixin.core.push.PushMessageType;
import com.oblerio.yixin.core.push.thirdparty.ThirdPartyPushManager;
import com.oblerio.yixin.core.speechrecognizer.SpeechRecognizerManager;
import com.oblerio.yixin.discover.feed.recordvideo.CaptureAndRecordVideoActivity;
import com.oblerio.yixin.pn.PublicNumberDetailActivity;
import com.oblerio.yixin.qrcode.Route;
import com.oblerio.yixin.qrcode.RouteFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Implements CustomTabHost.IntentSelectListener so a host can pass an intent to onIntentSelected,
 * which replays it through the request-99 branch of onActivityResult.
 */
public class ChatWindowActivity extends SlideAnimActivity implements CustomTabHost.IntentSelectListener {

    private static final String TAG = "ChatWindowActivity";

    /**
     * Created in initTitleBar; the delayed check in scheduleNetworkCheck reads its push icon
     * state, so it is null-checked there.
     */
    private TitleBar titleBar;

    /**
     * Built in initInputBar; its listeners are the entry points for every message the user
     * composes (text, emotion, voice, function items and menu actions).
     */
    private ChatBottomBar inputBar;

    /**
     * Pull-to-refresh header above the list; its top margin is moved between -48dp (hidden) and 0
     * (shown) by setHeaderTopMargin.
     */
    private View listHeaderView;

    /**
     * Shown instead of the list by updateEmptyState when there are no messages; addMessage hides
     * it again as soon as one message is added.
     */
    private View emptyTipsView;

    private ListView chatListView;
    
    /**
     * Created in initInputBar; its data list becomes messages, so adapter and activity share one
     * list.
     */
    private ChatMessageAdapter chatAdapter;

    /**
     * Factory for outgoing ChatMessage objects; callers still have to save each result and pass it
     * to addMessage for it to appear.
     */
    private ChatMessageManager messageBuilder;

    /**
     * Session id taken from the launching intent; ChatRoomType checks on it choose most branches,
     * and broadcasts and pushes for other sessions are dropped by comparing with it.
     */
    private String channelId;

    /**
     * Root layout whose size callbacks record listSize and redraw the background when the keyboard
     * changes the height.
     */
    private ResizedLinearLayout chatLayout;

    private BroadcastReceiver broadcastReceiver;

    /**
     * Holds at most one entry, because cacheBackgroundBitmap clears the map before each put: the
     * background path mapped to a copy scaled to the first measured layout size; recycleBitmaps
     * frees it in onDestroy.
     */
    private Map<String, Bitmap> backgroundBitmapCache = new HashMap<String, Bitmap>();

    /**
     * Width and height of chatLayout from its first onSizeChanged call; -1 means not yet measured.
     * Used to scale the background and as the height/width crop ratio.
     */
    private int[] listSize = new int[]{-1, -1};

    /**
     * Created in onCreate and unregistered in onDestroy.
     */
    private PushMessageReceiver pushHelper;

    private ChatRoom chatRoom;

    /**
     * Starts as a synchronized list but is replaced by the adapter's data list in initInputBar;
     * worker threads read its size as the paging offset in loadMessages.
     */
    private List<ChatMessage> messages = Collections.synchronizedList(new ArrayList<ChatMessage>());

    /**
     * Session directory from initMediaPath; sendImageMessage writes the compressed copy of an
     * image to mediaDir + requestId + "." + messageType.
     */
    private String mediaDir;

    /**
     * Set to true only by prependMessages; while true, reaching the top of the list no longer
     * starts the pull-to-refresh load in the scroll listener.
     */
    private boolean hasMoreHistory = false;

    /**
     * Set only by setBackgroundIfNeeded once the file exists; while null, the size listener leaves
     * the background untouched.
     */
    private String backgroundImagePath;

    /**
     * Floating call tip; while it is showing, getFloatButtonOffset raises the @ button to sit
     * above it.
     */
    private TipWindow floatAudioWindow;

    /**
     * True from the moment the header load starts until onHistoryLoaded handles its result or the
     * user scrolls again; stops a second header load from starting meanwhile.
     */
    boolean loadingMore;

    /**
     * Floating button that points to an unread @ message outside the visible range; created by
     * showAtUnreadButton and dismissed on click or when that message becomes the first visible
     * row.
     */
    private AtPopupWindow atUnreadButton;

    private JoinPopup confirmPopup;

    private ImageView refreshImage;

    //1.push相关的消息处理
    private Handler messageHandler = new Handler() {

        // Receives what onActionArrived posts: what is a PushMessageType ordinal and obj the
        // parsed ChatMessage. The no-argument Handler binds to the looper of the thread that
        // builds the activity, so onPushAction runs on the main thread; scheduleNetworkCheck and
        // onInitialMessages also post delayed runnables here.
        @Override
        public void handleMessage(Message msg) {
            // A message delivered after finish() is dropped so no view of a closing activity is
            // touched.
            if(isFinishing()){
                return;
            }
            int what = msg.what;
            ChatMessage push = (ChatMessage) msg.obj;
            onPushAction(what, push);
        }

    };


    //2.发送图片及已生成消息的处理
    private Handler uiHandler = new Handler() {
        // What 300 carries an image path from sendFile, with arg1 1 meaning the original image;
        // what 304 carries a finished video message from the worker thread in
        // sendVideoWithThumbnail.
        @Override
        public void handleMessage(Message msg) {
            if(isFinishing()){
                return;
            }
            int what = msg.what;
            if(what == 300) {
                String messageInfo = (String) msg.obj;
                boolean isOriginal = msg.arg1 == 1;
                sendImageMessage(messageInfo, isOriginal);
            } else if(what == 304) {
                ChatMessage rawMessage = (ChatMessage) msg.obj;
                sendRawMessage(rawMessage);
            }
        }
    };

    //3.用于加载消息列表的处理
    private Handler listHandler = new Handler() {
        // Dispatches loadMessages results by request kind: 301 is the first page, 302 the
        // pull-to-refresh page, 303 the larger batch used to jump to an unread @ message. obj may
        // be null when local storage returns nothing.
        @Override
        public void handleMessage(Message msg) {
            if(isFinishing()){
                return;
            }
            int what = msg.what;
            List<ChatMessage> chatMessages = (List<ChatMessage>) msg.obj;
            if(what == 301){
                onInitialMessages(chatMessages);
            } else if(what == 302){
                onHistoryLoaded(chatMessages);
            } else if(what == 303){
                prependMessages(chatMessages);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The receiver is registered before channelId is read; the actions that compare a session
        // id with channelId drop anything that arrives while channelId is still null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_window);
        pushHelper = new PushMessageReceiver(this);
        messageBuilder = new ChatMessageManager(mActivity);
        registerReceivers();
        Intent intent = getIntent();
        if (intent != null) {
            channelId = intent.getStringExtra("channelId");
            // An invalid channel closes the screen before any view is built; onDestroy still runs
            // and unregisters pushHelper and the receiver created just above.
            if (ChatMessageUtils.isInvalidChatType(channelId)) {
                finish();
                return;
            }
        }
        // With no cached room, views are built only after the fetch returns; onActionArrived
        // ignores pushes while chatRoom is null.
        chatRoom = BusinessLogic.getChatRoom(channelId);
        if (chatRoom == null) {
            Logger.logDebug(TAG, "channelId = " + channelId);
            BusinessLogic.fetchChatRoom(channelId, new ResultCallback<ChatRoom>() {
                @Override
                public void onSuccess(ChatRoom chatRoom) {
                    // A null room from the server is treated like a failure and closes the screen;
                    // otherwise the members' missing profiles are requested before the views are
                    // built.
                    if (chatRoom != null) {
                        ChatWindowActivity.this.chatRoom = chatRoom;
                        loadUserInfo(ChatWindowActivity.this.chatRoom.getUserAccountList(mActivity));
                        initViews();
                    } else {
                        finish();
                    }
                }

                @Override
                public void onFail(int errorCode, String error) {
                    ToastUtils.showBottom(mActivity, error + "");
                    // Error code 0 on a public-number session saves a locally created placeholder
                    // room and opens the chat anyway; any other failure closes it after the error
                    // toast.
                    if (errorCode == 0 && ChatRoomType.isPublicNumber(channelId)) {
                        BusinessLogic.saveChatRoom(ChatMessageUtils.createChatRoom(mActivity, channelId, PublicNumberChatRoom.class));
                        initViews();
                    } else {
                        finish();
                    }
                }
            });
        } else {
            // A cached room lets the views appear at once; the room is then refreshed from the
            // server in the background, and only its member list is copied into the cached object
            // before the title (which shows the member count) is rebuilt.
            initViews();
            BusinessLogic.fetchChatRoom(channelId, false, new ResultCallback<ChatRoom>() {
                @Override
                public void onSuccess(ChatRoom newChatRoom) {
                    if (newChatRoom != null) {
                        chatRoom.setUserAccountList(mActivity, newChatRoom.getUserAccountList(mActivity));
                        updateTitle();
                        // Account ids are read from the session's stored messages on a worker
                        // thread, so that profiles and doctor details of every sender, not only
                        // current members, can be fetched.
                        new Thread() {
                            public void run() {
                                List<String> sessionList = new ArrayList<>();
                                sessionList.add(newChatRoom.getSessionId());
                                List<String> accountIdList = BusinessLogic.getAccountIdsFromMessages(sessionList);
                                loadUserInfo(accountIdList);
                                loadDoctorInfo(accountIdList);
                            }
                        }.start();
                    }
                }

                @Override
                public void onFail(int errorCode, String error) {
                    
                }
            });
        }
        
    }

    /**
     * Keeps only the ids whose cached UserInfo is a doctor and asks for their details in one
     * batch; the result map is not read here, the list is just redrawn on success. Null or empty
     * input, or no doctors, makes no request; failures are ignored.
     */
    private void loadDoctorInfo(List<String> accountIdList){
        if(accountIdList == null || accountIdList.isEmpty()){
            return;
        }
        List<String> doctorAccountIdList = new ArrayList<>();
        for(String accountId: accountIdList){
            UserInfo userInfo = BusinessLogic.getUserInfo(accountId);
            if(userInfo != null && AccountType.isDoctor(userInfo)){
                doctorAccountIdList.add(accountId);
            }
        }
        if(!doctorAccountIdList.isEmpty()){
            BusinessLogic.fetchDocDetailInfos(doctorAccountIdList.toArray(new String[0]), new ResultCallback<Map<String, DocDetailInfo>>() {
                @Override
                public void onSuccess(Map<String, DocDetailInfo> accountId2UserInfo) {
                    chatAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFail(int errorCode, String error) {

                }
            });
        }
    }
    
    /**
     * Requests only the ids with no cached UserInfo, in a single batch, and redraws the list on
     * success. Example: ids [a, b, c] with only b cached leads to fetchUserInfos([a, c]); all
     * cached, null or empty input makes no request.
     */
    protected void loadUserInfo(List<String> accountIds) {
        if (accountIds == null || accountIds.isEmpty()) {
            return;
        }
        List<String> unknownAccountIds = new ArrayList<>();
        for (String accountId : accountIds) {
            UserInfo userInfo = BusinessLogic.getUserInfo(accountId);
            if (userInfo == null) {
                unknownAccountIds.add(accountId);
            }
        }
        if (!unknownAccountIds.isEmpty()) {
            BusinessLogic.fetchUserInfos(unknownAccountIds.toArray(new String[0]), new ResultCallback<List<UserInfo>>() {
                @Override
                public void onSuccess(List<UserInfo> data) {
                    chatAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFail(int errorCode, String errorMsg) {

                }
            });
        }

    }


    /**
     * Runs once the room is resolved. The title bar is built first because the delayed check from
     * scheduleNetworkCheck reads it, and initInputBar creates the adapter and starts the first
     * message load, so later steps can use chatAdapter.
     */
    private void initViews() {
        initTitleBar();
        initInputBar();
        initMediaPath();
        checkDownTraceNotice();
        scheduleNetworkCheck();
        requestPermissions();
    }

    private void requestPermissions() {
        // Only when the basic permissions are missing; the success callback runs whatever was
        // granted, reconnects push and registers third-party push, and asks the user to restart
        // the app only if all basic permissions are now held.
        if (!AppHelper.hasBasicPermissions()) {
            AppHelper.requestPermissions(mActivity, new String[]{"android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, false, true, true, new ResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    if (AppHelper.hasBasicPermissions()) {
                        ToastUtils.showBottomWithDuration(mActivity, "权限已全部申请完成，请重启APP", 1);
                    }
                    PushManager2.disconnect(mActivity);
                    PushManager2.init(mActivity);
                    //注册第三方推送服务
                    ThirdPartyPushManager.getInstance().register(mActivity);
                }

                @Override
                public void onFail(int errorCode, String error) {

                }
            });
        }
    }

    private void scheduleNetworkCheck() {
        // 1000 * 8 is 8000 ms. If after that the title bar still shows the push icon and this chat
        // is the top activity, a network error toast is shown; a finishing activity skips it.
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isFinishing()){
                    return;
                }
                if (titleBar != null && titleBar.isPushIconVisible() && AppHelper.isChatActivityOnTop(mActivity)) {
                    showNetworkError();
                }
            }

        }, 1000 * 8);
    }

    /**
     * 检测是否需要展示弹框要求评价陪护
     */
    protected void checkDownTraceNotice() {
        // The never-show flag is written before the query, so the rating popup can appear at most
        // once per channel even if the query fails or returns nothing.
        if (isDownTraceChat()) {
            //无论是否是第一次进入该会话，之后都不需要再提醒弹框了
            NoEncryptCorePref.getInstance(mActivity).addNeverShowDownTraceRating(channelId);

            //弹框提醒陪护还需要评价，进入去评价
            BusinessLogic.queryRecordByIds(chatRoom.getCreator(), chatRoom.getUser(), chatRoom.getManager(), new ResultCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject data) {
                    if (isFinishing()){
                        return;
                    }
                    // The popup needs both flag 1 and a non-empty url in the response; its confirm
                    // button opens that url in the custom web view and closes the popup.
                    if (data.optInt("flag") == 1) {
                        final String url = data.optString("url");
                        if (!TextUtils.isEmpty(url)) {
                            final DownTraceRatingPopup ratingPopup = new DownTraceRatingPopup(mActivity);
                            ratingPopup.showPopup();
                            ratingPopup.setOnConfirmBtnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ActivityUtils.startCustomWebView(mActivity, "", url, false, false);
                                    ratingPopup.dismissPopup();
                                }
                            });
                        }
                    }
                }

                @Override
                public void onFail(int errorCode, String error) {

                }
            });
        }
    }

    protected void showAtUnreadButton() {
        // The whole routine runs in a try block whose exceptions are only logged, so a failure
        // here never breaks the chat screen.
        try {
            if (chatRoom == null) {
                return;
            }
            // The value is the request id of an unread @ message; empty, "0" and "1" all mean
            // there is nothing to point to.
            final String atUnread = chatRoom.getAtUnreadMessage();
            if (TextUtils.isEmpty(atUnread) || atUnread.equals("0") || atUnread.equals("1")) {
                return;
            }

            boolean visibilityResult = isAtMessageVisible(atUnread);
            if (visibilityResult) {
                // 该消息已显示在屏幕上
                return;
            } else {
                // 显示浮窗
                atUnreadButton = new AtPopupWindow(mActivity);
                // On click the button dismisses itself; if the @ message is already loaded the
                // list scrolls to it, otherwise up to 200 older messages are loaded and
                // prependMessages inserts them starting at the @ message.
                atUnreadButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        atUnreadButton.dismiss();
                        final int index = indexOfRequest(messages, atUnread);
                        if (index != -1) {
                            chatListView.post(new Runnable() {
                                @Override
                                public void run() {
                                    chatListView.smoothScrollToPosition(index);
                                }
                            });
                        } else {
                            loadMessages(303, 200);
                        }
                    }
                });
                // The button is only shown when the @ message is found in local storage; its label
                // is the sender's name, from the cache or fetched once, and its height offset is
                // computed at show time.
                ChatMessage atMessage = BusinessLogic.getMessageByRequestId(atUnread);
                if (atMessage != null) {
                    final String atMessageFrom = atMessage.getMessageFrom();
                    UserInfo userInfo = BusinessLogic.getUserInfo(atMessageFrom);
                    if (userInfo != null) {
                        String userName = userInfo.getAccountName();
                        atUnreadButton.setTipText(userName);
                        atUnreadButton.setYOffset(getFloatButtonOffset());
                        atUnreadButton.show();
                    } else {
                        BusinessLogic.fetchUserInfos(new String[]{atMessageFrom}, new ResultCallback<List<UserInfo>>() {
                            @Override
                            public void onSuccess(List<UserInfo> data) {
                                if (isFinishing()){
                                    return;
                                }
                                if (data != null && !data.isEmpty()) {
                                    atUnreadButton.setTipText(data.get(0).getAccountName());
                                    atUnreadButton.setYOffset(getFloatButtonOffset());
                                    atUnreadButton.show();
                                }
                            }

                            @Override
                            public void onFail(int errorCode, String errorMsg) {

                            }
                        });
                    }
                }
            }

        } catch (Exception e) {
            Logger.logError(TAG, e.getMessage() + "");
        }
    }

    /**
     * @浮框距下边框的偏移，通话浮框显示时加大
     */
    private int getFloatButtonOffset() {
        // 60dp normally, 97dp (60 + 37) while the call tip is showing, so the @ button stays above
        // it; on a screen with density 2 that is 120 px versus 194 px.
        int lowerOffset = DensityUtils.dp2px(mActivity, 60f);
        if (floatAudioWindow != null && floatAudioWindow.isShowing()) {
            lowerOffset = DensityUtils.dp2px(mActivity, 60f + 37f);
        }
        return lowerOffset;
    }


    /**
     * 未读@消息是否在可见范围内
     */
    private boolean isAtMessageVisible(String atUnread) {
        boolean visibilityResult = false;
        // The message's index in messages is compared directly with the list's first and last
        // visible positions; a message that is not loaded counts as not visible.
        int index = indexOfRequest(messages, atUnread);
        if (index != -1) {
            int firstVisiblePosition = chatListView.getFirstVisiblePosition();
            int lastVisiblePosition = chatListView.getLastVisiblePosition();
            Logger.logDebug(TAG, "first = " + firstVisiblePosition + ", last = " + lastVisiblePosition + ", position = " + index);
            if (index >= firstVisiblePosition && index <= lastVisiblePosition) {
                visibilityResult = true;
            }
        }
        return visibilityResult;
    }

    /**
     * Only group-call-capable sessions and single chats can show the call tip. Three cases: if the
     * floating call service is running, the local tip is dismissed; a single chat where
     * isCurrentAccount holds shows the single-chat tip; otherwise a worker thread looks for an
     * ongoing call in storage.
     */
    protected void tryJoinRTAV() {
        if(chatRoom == null){
            return;
        }
        if (!ChatRoomType.isSupportGroupRTAV(channelId) && !ChatRoomType.isSingleChat(channelId)) {
            return;
        }
        if (CommonUtils.isServiceRunning(mActivity, "com.oblerio.yixin.chat.RTAVFloatService")) {
            if (floatAudioWindow != null && floatAudioWindow.isShowing()) {
                floatAudioWindow.dismiss();
            }
        } else if (ChatRoomType.isSingleChat(channelId) && ChatMessageUtils.isCurrentAccount(channelId)) {
            showRtavFloat(null, null, 0);
        } else {
            new Thread() {
                public void run() {
                    ChatMessage rtavInviteMessage = BusinessLogic.getLatestRtavInviteMessage(channelId);
                    if (rtavInviteMessage != null) {
                        RTAVInviteModel invite = RTAVInviteModel.parseFromChatMessage(rtavInviteMessage);
                        RTAVBaseModel model = invite;
                        // An invite whose call has already ended produces no tip, so the user is
                        // not offered a call that no longer exists.
                        boolean isQuit = BusinessLogic.isRtavEnded(channelId, invite.getRoomId(), invite.getCreateTime());
                        if (isQuit) {
                            //该群视频已结束，不显示浮框，避免再次进入
                            return;
                        }
                        //去查询最新的成员变动
                        List<ChatMessage> rtavLatestMessages = BusinessLogic.getRtavEventMessages(channelId, invite.getRoomId(), invite.getCreateTime());
                        if (rtavLatestMessages != null && !rtavLatestMessages.isEmpty()) {
                            // The first add-or-remove event in the returned list replaces the
                            // invite as the source of the actor list; if none is found, the
                            // invite's own actors are used.
                            for (ChatMessage msg : rtavLatestMessages) {
                                RTAVEventModel eventModel = RTAVEventModel.parseFromChatMessage(msg);
                                if (eventModel.isAddOrRemoveEvent()) {
                                    //最新的actorList
                                    model = eventModel;
                                    break;
                                }
                            }
                        }
                        // Posted to rtavHandler so the popup window is created on the main thread.
                        rtavHandler.obtainMessage(0, model).sendToTarget();
                    }
                }
            }.start();
        }
    }

    private Handler rtavHandler = new Handler() {
        // Shows the group tip only when the model carries an actor list; the room id string is
        // converted with Integer.valueOf before it is passed on.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(isFinishing()){
                return;
            }
            RTAVBaseModel invite = (RTAVBaseModel) msg.obj;
            if (invite != null && invite.getActorList() != null) {
                showRtavFloat(Arrays.asList(invite.getActorList()), invite.getType(), Integer.valueOf(invite.getRoomId()));
            }
        }
    };

    /**
     * 展现通话的浮框
     */
    private void showRtavFloat(final List<String> attendMembers, final String type, final int roomId) {
        // Single chat: a new tip is built only if none is showing, and a click opens the
        // single-chat call screen only while isCurrentAccount holds. Group: a non-empty member
        // list is needed; a showing tip is dismissed and reused, otherwise a new one is made, and
        // its text gives the member count, for example three members give "3人正在语音通话".
        if (ChatRoomType.isSingleChat(channelId)) {
            if (floatAudioWindow == null || !floatAudioWindow.isShowing()) {
                floatAudioWindow = new TipWindow(mActivity);
                floatAudioWindow.setMessage("正在语音通话");
                floatAudioWindow.startAnimation(R.drawable.anim_rtav_float_audio);
                floatAudioWindow.show();
                floatAudioWindow.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ChatMessageUtils.isCurrentAccount(channelId)) {
                            Intent intent = new Intent(mActivity, SingleChatRTAVActivity.class);
                            startActivity(intent);
                        }
                    }
                });
            }
        } else {
            if (attendMembers != null && !attendMembers.isEmpty()) {
                if (floatAudioWindow != null && floatAudioWindow.isShowing()) {
                    floatAudioWindow.dismiss();
                } else {
                    floatAudioWindow = new TipWindow(mActivity);
                }
                floatAudioWindow.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ChatMessageUtils.isCurrentAccount(channelId)) {
                            Intent intent = new Intent(mActivity, GroupChatRTAVActivity.class);
                            startActivity(intent);
                        } else {
                            floatAudioWindow.dismiss();
                            confirmPopup = new JoinPopup(mActivity);
                            confirmPopup.show(attendMembers);
                            confirmPopup.setDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    if(isFinishing()){
                                        return;
                                    }
                                    if (floatAudioWindow != null && floatAudioWindow.isShowing()) {
                                        return;
                                    }
                                    floatAudioWindow.show();
                                }
                            });
                            confirmPopup.setConfirmListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The tip is hidden 500 ms after confirming rather than at
                                    // once, while the call screen is started as a receiver joining
                                    // the existing room.
                                    confirmPopup.dismiss();
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            floatAudioWindow.dismiss();
                                        }
                                    }, 500);
                                    //进入已有的通话
                                    ArrayList<String> members = new ArrayList<>(attendMembers);
                                    members.add(SessionStore.getAccountId(mActivity));
                                    startRTAV(type, members.toArray(new String[]{}), true, roomId);
                                }
                            });
                        }
                    }
                });
                floatAudioWindow.setMessage(attendMembers.size() + "人正在语音通话");
                floatAudioWindow.startAnimation(R.drawable.anim_rtav_float_audio);
                floatAudioWindow.show();
            }
        }
    }

    /**
     * Linear scan for the first message whose request id equals requestId; null entries are
     * skipped, and a null or empty list or no match returns -1.
     */
    private int indexOfRequest(List<ChatMessage> messages, String requestId) {
        if (messages == null || messages.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < messages.size(); i++) {
            ChatMessage message = messages.get(i);
            if (message != null) {
                if (message.getRequestId().equals(requestId)) {
                    return i;
                }
            }
        }
        return -1;
    }

    private boolean isDownTraceChat() {
        // True only when the room exists, the session is a down-trace chat with both user and
        // manager set, the rating popup was not turned off for this channel, and the current
        // account created the room.
        return chatRoom != null && ChatRoomType.isDownTrace(channelId) && !TextUtils.isEmpty(chatRoom.getUser()) && !TextUtils.isEmpty(chatRoom.getManager()) &&
                !NoEncryptCorePref.getInstance(mActivity).isNeverShowDownTraceRating(channelId) &&
                chatRoom.getCreator().equals(SessionStore.getAccountId(mActivity));
    }

    private void registerReceivers() {
        // The receiver is created once and registered through LocalBroadcastManager, so only
        // broadcasts sent inside this process reach it.
        if (broadcastReceiver == null) {
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Deletion is matched by request id against the loaded messages only; the
                    // first match is removed and the list redrawn, and an unknown id changes
                    // nothing.
                    if (intent.getAction().equals("com.oblerio.yixin.chat_message_image_delete")) { // 删除图片消息
                        String requestId = intent.getStringExtra("requestId");
                        if (TextUtils.isEmpty(requestId)) {
                            return;
                        }
                        ChatMessage item = null;
                        for (ChatMessage message : messages) {
                            if (message.getRequestId().equals(requestId)) {
                                item = message;
                                break;
                            }
                        }
                        if (item != null) {
                            messages.remove(item);
                            chatAdapter.notifyDataSetChanged();
                        }
                    } else if (intent.getAction().equals("com.oblerio.yixin.chat_message_transmit_new_message")) {
                        // 发送消息
                        String reuqestId = intent.getStringExtra("requestId");
                        if (TextUtils.isEmpty(reuqestId)) {
                            return;
                        }
                        ChatMessage message = BusinessLogic.getMessageByRequestId(reuqestId);
                        if (message != null) {
                            addMessage(message, true);
                        }
                    } else if (intent.getAction().equals("com.oblerio.yixin.chat_window_download_video_progress")) {
                        String sessionId = intent.getStringExtra("com.oblerio.yixin.video_sessionId");
                        // Progress and finish updates for videos carry their own session id and
                        // are ignored unless it equals this chat's channelId; a missing progress
                        // value arrives as -1.
                        if (TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(channelId) || !sessionId.equals(channelId)) {
                            return;
                        }
                        String requestId = intent.getStringExtra("com.oblerio.yixin.download_video_requestId");
                        int progress = intent.getIntExtra("com.oblerio.yixin.download_video_progress", -1);
                        if (chatAdapter != null) {
                            chatAdapter.updateVideoProgress(requestId, progress);
                        }
                    } else if (intent.getAction().equals("com.oblerio.yixin.chat_window_download_video_finished")) {
                        String sessionId = intent.getStringExtra("com.oblerio.yixin.video_sessionId");
                        if (TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(channelId) || !sessionId.equals(channelId)) {
                            return;
                        }
                        String requestId = intent.getStringExtra("com.oblerio.yixin.download_video_requestId");
                        String localPath = intent.getStringExtra("com.oblerio.yixin.download_video_local_path");
                        String fileSize = intent.getStringExtra("com.oblerio.yixin.download_video_file_size");
                        if (chatAdapter != null) {
                            chatAdapter.onVideoStopped(requestId, localPath, fileSize);
                        }
                    } else if (intent.getAction().equals("com.oblerio.yixin.chat_message_add_local_new_message")) {
                        // A locally created message is loaded by request id and appended only when
                        // its session is this chat.
                        String sessionId = intent.getStringExtra("channelId");
                        if (TextUtils.isEmpty(sessionId) || !sessionId.equals(channelId)) {
                            return;
                        }
                        String requestId = intent.getStringExtra("requestId");
                        if (TextUtils.isEmpty(requestId)) {
                            return;
                        }
                        ChatMessage message = BusinessLogic.getMessageByRequestId(requestId);
                        if (message != null) {
                            addMessage(message, true);
                        }
                    } else if (intent.getAction().equals("com.oblerio.yixin.rtav_activity_finished")) {
                        String sessionId = intent.getStringExtra("channelId");
                        if (TextUtils.isEmpty(sessionId) || !sessionId.equals(channelId)) {
                            return;
                        }
                        // A live consultation opened just to start a call closes with the call; a
                        // single chat dismisses its tip; other sessions re-check for an ongoing
                        // call after 500 ms.
                        if (ChatRoomType.isLiveConsChatRoom(channelId) && getIntent().getBooleanExtra("isLaunchRTAV", false)) {
                            finish();
                        } else if (ChatRoomType.isSingleChat(channelId)) {
                            //关闭单聊的浮框
                            if (floatAudioWindow != null && floatAudioWindow.isShowing()) {
                                floatAudioWindow.dismiss();
                            }
                        } else {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    tryJoinRTAV();
                                }
                            }, 500);
                        }
                    } else if (intent.getAction().equals("com.oblerio.yixin.rtav_activity_hide")) {
                        // show float window
                        String sessionId = intent.getStringExtra("channelId");
                        if (TextUtils.isEmpty(sessionId) || !sessionId.equals(channelId)) {
                            return;
                        }
                        tryJoinRTAV();
                    } else if (intent.getAction().equals("com.oblerio.yixin.rtav_invite_msg_sended")) {
                        // The sent invite comes as a serialized ChatMessage and is saved and
                        // appended only when it belongs to this session.
                        ChatMessage chatMessage = (ChatMessage) intent.getSerializableExtra("chatMessage");
                        if (chatMessage != null && chatMessage.getSessionId().equals(channelId)) {
                            saveAndAppend(chatMessage);
                        }
                    } else if (intent.getAction().equals("com.oblerio.yixin.voice_message_play_status_changed")) {
                        String sessionId = intent.getStringExtra("channelId");
                        // Playback state changes are forwarded to the adapter only for this
                        // session's voice messages.
                        if (TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(channelId) || !(sessionId.equals(channelId))) {
                            return;
                        }
                        String requestId = intent.getStringExtra("requestId");
                        boolean isFinished = intent.getBooleanExtra("isFinished", false);
                        boolean isStopped = intent.getBooleanExtra("isStopped", false);
                        boolean isMyMessage = intent.getBooleanExtra("isMyMessage", false);
                        if (chatAdapter != null) {
                            chatAdapter.updateVoicePlayback(requestId, isFinished, isStopped, isMyMessage);
                        }
                    }
                }
            };
        }
        // The filter lists the same nine actions the receiver handles; an action handled above but
        // left out here would never be delivered.
        IntentFilter filter = new IntentFilter("com.oblerio.yixin.chat_message_image_delete");
        filter.addAction("com.oblerio.yixin.chat_message_transmit_new_message");
        filter.addAction("com.oblerio.yixin.chat_window_download_video_progress");
        filter.addAction("com.oblerio.yixin.chat_window_download_video_finished");
        filter.addAction("com.oblerio.yixin.chat_message_add_local_new_message");
        filter.addAction("com.oblerio.yixin.voice_message_play_status_changed");
        filter.addAction("com.oblerio.yixin.rtav_activity_finished");
        filter.addAction("com.oblerio.yixin.rtav_activity_hide");
        filter.addAction("com.oblerio.yixin.rtav_invite_msg_sended");
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(broadcastReceiver, filter);
    }

    /**
     * Null or empty input shows the tips layout with both its time and text views hidden and hides
     * the list; anything else shows the list. Called after the first load and after the chat
     * record is cleared.
     */
    private void updateEmptyState(List<ChatMessage> initialMessages) {
        if (initialMessages == null || initialMessages.isEmpty()) {
            emptyTipsView.setVisibility(View.VISIBLE);
            TextView emptyTipsTimeView = (TextView) emptyTipsView.findViewById(R.id.chat_window_empty_tips_time);
            TextView emptyTipsTextView = (TextView) emptyTipsView.findViewById(R.id.chat_window_empty_tips_text);
            emptyTipsTimeView.setVisibility(View.GONE);
            emptyTipsTextView.setVisibility(View.GONE);
            chatListView.setVisibility(View.GONE);
        } else {
            emptyTipsView.setVisibility(View.GONE);
            chatListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Besides the input bar this binds the list, header, background, adapter and scroll handling,
     * and starts the first load, so it has to run before any code that uses chatAdapter or
     * chatListView.
     */
    private void initInputBar() {
        emptyTipsView = findViewById(R.id.chat_window_empty_tips_layout);
        inputBar = new ChatBottomBar(mActivity);
        inputBar.setOnMessageSendListener(new ChatBottomBar.MessageSendListener() {
            @Override
            public void onSend(String messageInfo) {
                sendText(messageInfo);
            }
        });
        inputBar.setOnMenuItemSelectedListener(new MenuActionCallback() {
            @Override
            public void onAction(Intent data) {
                data.setClass(mActivity, CustomWebViewActivity.class);
                String accountId = ChatMessageUtils.getSessionSuffix(mActivity, channelId);
                data.putExtra("serviceAccountId", accountId);
                Serializable menuExtra = data.getSerializableExtra("menu");
                if (menuExtra instanceof PublicNumberMenu) {
                    PublicNumberMenu menu = (PublicNumberMenu) data.getSerializableExtra("menu");
                    menu.excuteMenuAction(mActivity, data);
                } else if (menuExtra instanceof HybridBusMenu) {
                    HybridBusMenu menu = (HybridBusMenu) data.getSerializableExtra("menu");
                    final String clickHandlerArgs = menu.getClickHandlerArgs();
                    if (!TextUtils.isEmpty(clickHandlerArgs)) {
                        if (ChatMessageUtils.isHttpUrl(clickHandlerArgs)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("sessionId", channelId);
                            ActivityUtils.startCustomWebViewWithBundle(mActivity, clickHandlerArgs, bundle);
                        } else {
                            if (menu.isInvokeConfirm()) {
                                HybridActionHandler hybridActionHandler = new HybridActionHandler();
                                hybridActionHandler.showActionDialog(mActivity, menu.getClickHandlerArgs(), channelId, menu.getMenuId());
                            } else if (menu.isInvokeHttp()) {
                                HybridActionHandler hybridActionHandler = new HybridActionHandler();
                                hybridActionHandler.executeAction(mActivity, clickHandlerArgs, channelId, menu.getMenuId());
                            } else {
                                try {
                                    JSONObject actionJson = new JSONObject(clickHandlerArgs);
                                    String action = actionJson.getString("android");
                                    if (!TextUtils.isEmpty(action)) {
                                        JsonIntentDispatcher dispatcher = new JsonIntentDispatcher();
                                        dispatcher.dispatch(mActivity, action);
                                    }
                                } catch (Exception e) {
                                    //pass
                                }
                            }
                        }
                    }
                }
            }
        });
        inputBar.setOnGifEmotionSelectListener(new ChatBottomBar.GifEmotionSelectListener() {
            @Override
            public void onEmotionSelected(String emotionId) {
                ChatMessage chatMessage;
                if (emotionId.endsWith(".gif")) {
                    //动态表情
                    chatMessage = messageBuilder.sendGifEmotionMessage(channelId, "attachment://" + emotionId);
                } else {
                    chatMessage = messageBuilder.sendImageWithBody(channelId, "attachment://" + emotionId, null);
                }

                if (chatMessage != null) {
                    BusinessLogic.saveChatMessage(chatMessage);
                    addMessage(chatMessage, true);
                }
            }
        });
        inputBar.setOnInputMethodStatusListener(new ChatBottomBar.InputMethodStatusListener() {
            @Override
            public void onInputMethodChanged() {
                // Keeps the newest message in view whenever the keyboard or panels change the
                // layout; with no messages this selects position -1.
                chatListView.setSelection(messages.size() - 1);
            }
        });
        inputBar.setFunctionItemSelectedListener(new FunctionItemListener() {
            @Override
            public void onFunctionItemSelected(FunctionItemInfo funcitonItemInfo) {
                if (funcitonItemInfo == FunctionItemInfo.HEALTH_LOG) {
                    showHealthLogPicker();
                } else if (funcitonItemInfo == FunctionItemInfo.SPEECH_TO_TEXT) {
                    // When CommonUtils.isFirstLaunch returns true, the toast saying a call is in
                    // progress is shown instead of starting recognition; otherwise the
                    // record-audio permission is requested first.
                    if (CommonUtils.isFirstLaunch(mActivity)) {
                        ToastUtils.showBottom(mActivity, "正在进行音视频通话");
                    } else {
                        //语音转文字
                        PermissionsUtil.requestPermission(mActivity, "录音权限使用说明",
                                "示例应用想使用您的录音权限，用于语音转文字功能", new PermissionCallback() {
                                    @Override
                                    public void permissionGranted(String[] permissions) {
                                        startSpeechRecognition();
                                    }

                                    @Override
                                    public void permissionDenied(String[] permissions) {
                                        ToastUtils.showBottom(mActivity, "");
                                    }
                                }, new String[]{"android.permission.RECORD_AUDIO"});

                    }
                } else if (funcitonItemInfo == FunctionItemInfo.YUGE_RTAV) {
                    onRTAVClick();
                } else if (funcitonItemInfo == FunctionItemInfo.CAMERA) {
                    // Request code 405 is handled in onActivityResult, which sends the captured
                    // file as a video or image.
                    Intent cameraIntent = new Intent(mActivity, CaptureAndRecordVideoActivity.class);
                    startActivityForResult(cameraIntent, 405);
                } else {
                    // Function items without special handling run their own excute action.
                    funcitonItemInfo.excute(mActivity, null);
                }
            }
        });
        inputBar.setOnVoiceSendStatusListener(new ChatBottomBar.VoiceSendListener() {
            @Override
            public void onVoiceSend(ChatMessage chatMessage) {
                sendVoiceMessage(chatMessage);
            }
        });

        listHeaderView = findViewById(R.id.chat_window_list_header);
        refreshImage = ((ImageView) listHeaderView.findViewById(R.id.pull_to_refresh_image));

        chatListView = (ListView) findViewById(R.id.chat_window_list_view);
        // Touching the list hides the keyboard and panels; returning false leaves the touch to the
        // list so it still scrolls.
        chatListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CommonUtils.hideKeyboard(v);
                inputBar.hideFunctionPanels();
                return false;
            }
        });
        chatLayout = (ResizedLinearLayout) findViewById(R.id.chat_window_layout);
        // The first call records the size and caches a scaled background. Later calls tell the
        // input bar to defer its animation whenever the height differs from that first one, which
        // is how a shown keyboard is detected.
        chatLayout.setOnSizeChangedListener(new ResizedLinearLayout.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                Logger.logDebug(TAG, "onSizeChanged, w = " + w + "" + h + "" + oldw + "" + oldh);
                if (listSize[0] == -1) {
                    listSize[0] = w;
                    listSize[1] = h;
                    cacheBackgroundBitmap();
                }

                inputBar.setDeferAnimation(h != listSize[1]);

                // A cached background is redrawn at full size when the height matches the first
                // one, otherwise cut to its top rows, screen width by the new height; a 1080x1800
                // cache with the layout shrunk to 1000 px tall uses the top 1080x1000 region.
                if (chatLayout.getBackground() != null) {
                    if (backgroundImagePath == null) {
                        return;
                    }
                    Bitmap bitmap = backgroundBitmapCache.get(backgroundImagePath);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        if (h == listSize[1]) {
                            chatLayout.setBackgroundDrawable(BitmapUtils.bitmapToDrawable(bitmap));
                        } else {
                            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, DensityUtils.getScreenWidth(mActivity), h);
                            chatLayout.setBackgroundDrawable(BitmapUtils.bitmapToDrawable(newBitmap));
                        }
                    }
                }
            }
        });

        // 设置背景
        String backgroundImagePath = CoreDataPref.getInstance(mActivity).getChatRoomBackground(channelId);
        // The local variable shadows the field; the field is set inside setBackgroundIfNeeded only
        // when the file exists.
        setBackgroundIfNeeded(backgroundImagePath);

        // Also shares chatListView with the adapter, which the video and voice update calls from
        // the receiver go through.
        chatAdapter = new ChatMessageAdapter(this, channelId, chatListView);
        chatListView.setAdapter(chatAdapter);
        chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops, image loading resumes; a list resting exactly at its top
                // (first row 0, offset 0) starts the pull-to-refresh header unless a load is
                // running or hasMoreHistory is set.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    FrescoImageLoader.resume2();
                    View c = chatListView.getChildAt(0);
                    int scrollY = c == null ? 0 : c.getTop();
                    Logger.logDebug(TAG, "top " + scrollY);
                    if (view.getFirstVisiblePosition() == 0 && scrollY == 0 ) {
                        if (!loadingMore && !hasMoreHistory) {
                            loadingMore = true;
                            setHeaderTopMargin(-DensityUtils.dp2px(chatListView.getContext(), 48f));
                            listHeaderView.setVisibility(View.VISIBLE);
                            animateHeaderRefresh();
                        }
                    }
                } else {
                    FrescoImageLoader.pause2();
                    if (loadingMore) {
                        resetHeader();
                        loadingMore = false;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Checks the room's unread @ id on every scroll event so the floating button can
                // be hidden as soon as that message reaches the top.
                String atUnread = chatRoom.getAtUnreadMessage();
                if (!TextUtils.isEmpty(atUnread)) {
                    refreshAtUnreadButton(firstVisibleItem);
                }
            }
        });

        // From here messages is the adapter's list, so what is added to it is exactly what the
        // list shows; the initial synchronized list is dropped.
        messages = chatAdapter.getData();
        // The first page asks for 20 messages at offset 0 and is handled by onInitialMessages.
        loadMessages(301, 20);
    }


    /**
     * 第一条可见消息即为未读@消息时，隐藏@浮框
     */
    private synchronized void refreshAtUnreadButton(final int firstVisibleItem) {
        // Synchronized because it is called from every scroll event; hides the @ button only when
        // the first visible row is exactly the @ message.
        if (atUnreadButton != null && atUnreadButton.isShowing()) {
            final String atUnread = chatRoom.getAtUnreadMessage();
            int atIndex = indexOfRequest(messages, atUnread);
            if (firstVisibleItem == atIndex) {
                atUnreadButton.dismiss();
            }
        }
    }


    /**
     * The recognizer is bound to this activity and its dialog shown; a non-null result is appended
     * to the input box text, not sent.
     */
    private void startSpeechRecognition() {
        SpeechRecognizerManager.getInstance().setContext(mActivity);
        SpeechRecognizerManager.getInstance().showDialog();
        SpeechRecognizerManager.getInstance().startRecognition(mActivity);
        SpeechRecognizerManager.getInstance().setResultListener(new SpeechRecognizerManager.ResultListener() {
            @Override
            public void onGetResult(String resultString) {
                if (resultString != null) {
                    insertText(resultString);
                }
            }
        });
    }

    private void showHealthLogPicker() {
        // The picker offers 14 health log types in this fixed order, and the chosen name is mapped
        // back with getHealthLogTypeByName.
        final String[] names = new String[]{
                HealthLogType.TEMPERATURE.getName(),
                HealthLogType.WEIGHT.getName(),
                HealthLogType.BLOODPRESSURE.getName(),
                HealthLogType.GLYCEMIA.getName(),
                HealthLogType.SPO2.getName(),
                HealthLogType.PRBMP.getName(),
                HealthLogType.PI.getName(),
                HealthLogType.UCR.getName(),
                HealthLogType.SCR.getName(),
                HealthLogType.BUN.getName(),
                HealthLogType.BUA.getName(),
                HealthLogType.HBALC.getName(),
                HealthLogType.HCY.getName(),
                HealthLogType.VD.getName()
        };
        // Builds 24 "year.month" labels without zero padding, oldest at index 0 and the current
        // month at index 23: if the current month is March of year Y, index 23 is "Y.3", 22 "Y.2",
        // 21 "Y.1" and 20 "(Y-1).12".
        final String[] startTimes = new String[24];
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        for (int i = 23; i >= 0; i--) {
            startTimes[i] = String.valueOf(year) + "." + month;
            month--;
            if (month == 0) {
                month = 12;
                year--;
            }
        }
        // Start and end choices share the same array of labels.
        final String[] endTimes = startTimes;
        final SelectHealthLogDialog dialog = new VersionPickerDialog(mActivity, names, startTimes, endTimes, new SelectHealthLogDialog.OnHealthLogSelectedListener() {
            @Override
            public void onSelected(String name, String startTime, String endTime, String tips) {
                final HealthLogType healthLogType = HealthLogType.getHealthLogTypeByName(name);
                sendHealthLog(healthLogType, startTime, endTime);
            }

            @Override
            public void onSelected(SelectHealthLogDialog dlg, String name, String startTime, String endTime) {
                dlg.setTitle(ChatMessageUtils.formatChatText(name, startTime, endTime));
            }
        });
        dialog.show();

        // 初始化显示情况
        dialog.setSelection(0, 23, 23);
        // The initial selection is the first type with start and end both at index 23, the current
        // month, and the title is built from that selection before any user change.
        dialog.setTitle(ChatMessageUtils.formatChatText(dialog.getSelectedType(), dialog.getSelectedStart(), dialog.getSelectedEnd()));
    }


    /**
     * Shows the first page, scrolls to its last message and, 800 ms later, runs the call checks
     * and the @ button check, so those see a laid-out list; a finishing activity skips them.
     */
    private void onInitialMessages(List<ChatMessage> initialMessages) {
        updateEmptyState(initialMessages);

        if (initialMessages != null) {
            messages.addAll(initialMessages);
        }
        chatAdapter.notifyDataSetChanged();
        chatListView.setSelection(messages.size() - 1);

        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isFinishing()){
                    return;
                }
                checkLaunchRTAV();
                tryJoinRTAV();
                showAtUnreadButton();
            }

        }, 800);
    }

    private void checkLaunchRTAV() {
        // A launch intent with isLaunchRTAV starts a video call as sender with the room's members
        // and room id -1, which startRTAV replaces with a generated id.
        boolean sendInvite = getIntent().getBooleanExtra("isLaunchRTAV", false);
        List<String> attendMembers = new ArrayList<>();
        if (chatRoom != null) {
            attendMembers = chatRoom.getUserAccountList(mActivity);
        }
        if (sendInvite) {
            startRTAV("video", attendMembers.toArray(new String[]{}), false, -1);
        }
    }

    /**
     * Chooses the type passed to getChatMessages as its type argument and, for public numbers, the
     * type addMessage refuses to show: the first PN_HTML type for content-first public numbers,
     * the first group-call event type for group-call sessions, otherwise "".
     */
    protected String getMessageType() {
        PublicNumber publicNumber = BusinessLogic.getPublicNumberFromLocal(ChatMessageUtils.getSessionSuffix(mActivity, channelId));
        if (publicNumber != null) {
            PublicNumberConcreteType type = publicNumber.getPublicNumberConcreteType();
            if (type == PublicNumberConcreteType.CONTENT_FIRST) {
                return ChatMessageType.PN_HTML.getMessageType()[0];
            }
        }
        if (ChatRoomType.isSupportGroupRTAV(channelId)) {
            return ChatMessageType.YUGE_RTAV_EVENT.getMessageType()[0];
        }
        return "";
    }


    /**
     * Handles the 200-message batch from the @ button: only when the @ message is in the batch,
     * the part from it to the end of the batch is inserted at the top and the list scrolls there.
     * A batch of 200 with the @ message at index 150 adds 50 messages.
     */
    private void prependMessages(List<ChatMessage> historyMessages) {
        if (historyMessages == null || historyMessages.isEmpty()) {
            return;
        }
        int index = indexOfRequest(historyMessages, chatRoom.getAtUnreadMessage());
        if (index != -1) {
            // Setting this stops the header from starting further history loads.
            hasMoreHistory = true;
            messages.addAll(0, historyMessages.subList(index, historyMessages.size()));
            chatAdapter.notifyDataSetChanged();
            chatListView.smoothScrollToPosition(0);
        }
    }

    /**
     * The header collapses first; the list change is posted to the list's queue so it runs after
     * the collapse's scroll.
     */
    private void onHistoryLoaded(final List<ChatMessage> history) {
        resetHeader();
        chatListView.post(new Runnable() {
            @Override
            public void run() {
                if (history == null || history.isEmpty()) {
                    ToastUtils.showTop(mActivity, "没有更多消息了！");
                    chatListView.scrollTo(0, 0);
                    loadingMore = false;
                } else {
                    messages.addAll(0, history);
                    chatAdapter.notifyDataSetChanged();
                    chatListView.scrollTo(0, 0);
                    // Keeps the view on the message that was on top before the load: with 20 new
                    // rows, row 20 is placed 48.5dp below the list's top, just under the header
                    // area.
                    chatListView.setSelectionFromTop(history.size(), DensityUtils.dp2px(chatListView.getContext(), 0.5f + 48f));
                    loadingMore = false;
                }
            }
        });
    }

    private void setHeaderTopMargin(int topMargin) {
        // The cast requires the header's parent to be a LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) listHeaderView.getLayoutParams();
        lp.topMargin = topMargin;
        listHeaderView.requestLayout();
    }

    /**
     * Slides the header margin from -48dp to 0 in 300 ms; only when the slide ends does the
     * spinner start and the 20-message history page load.
     */
    private void animateHeaderRefresh() {
        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setDuration(300);
        valueAnimator.setIntValues(DensityUtils.dp2px(getApplicationContext(), -48f), 0);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderTopMargin((Integer) animation.getAnimatedValue());
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                Animation animationRotate = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_loading);
                refreshImage.startAnimation(animationRotate);
                loadMessages(302, 20);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.start();
    }


    /**
     * Stops the spinner, hides the header with a -48dp margin and scrolls the list up by the same
     * amount.
     */
    private void resetHeader() {
        refreshImage.clearAnimation();
        setHeaderTopMargin(-DensityUtils.dp2px(chatListView.getContext(), 48f));
        chatListView.scrollTo(0, -DensityUtils.dp2px(chatListView.getContext(), 48f));
    }

    /**
     * Runs on a new thread and reads local storage using the current message count as offset, so
     * each page continues where the loaded list ends.
     */
    protected void loadMessages(final int msgType, final int limit) {
        new Thread() {
            public void run() {
                if(isFinishing()){
                    return;
                }
                List<ChatMessage> historyMessages = BusinessLogic.getChatMessages(channelId, messages.size(), limit, null, getMessageType());
                // Only for pull-to-refresh: when local storage has nothing older and the list is
                // not empty, the server is asked for messages before the first loaded one; an
                // empty list with no local result falls through and posts the empty page.
                if (msgType == 302) {
                    if (historyMessages == null || historyMessages.isEmpty()) {
                        if (!messages.isEmpty()) {
                            loadMessagesBefore(msgType);
                            return;
                        }
                    }
                }
                // Results go to listHandler so the list is changed on the main thread; a null
                // result is posted as-is.
                Message msg = listHandler.obtainMessage();
                msg.what = msgType;
                msg.obj = historyMessages;
                msg.sendToTarget();
            }
        }.start();
    }

    /**
     * Pages by the server message id of the first loaded message, so it needs a non-empty list;
     * loadMessages only calls it in that case.
     */
    private void loadMessagesBefore(final int what) {
        ChatMessage firstMessage = messages.get(0);
        String messageId = firstMessage.getMessageId();
        Logger.logDebug(TAG, "messageId = " + messageId);
        BusinessLogic.fetchHistoryMessages(new String[]{channelId}, messageId, "", new ResultCallback<Map<String, List<ChatMessage>>>() {
            @Override
            public void onSuccess(Map<String, List<ChatMessage>> result) {
                if (result != null) {
                    // This local list shadows the field; the server's list for this channel is
                    // reversed before posting, and a missing entry becomes an empty list so
                    // onHistoryLoaded shows "no more messages".
                    List<ChatMessage> messages = result.get(channelId);
                    if (messages != null) {
                        Collections.reverse(messages);
                    } else {
                        messages = new ArrayList<ChatMessage>();
                    }
                    Message msg = listHandler.obtainMessage();
                    msg.what = what;
                    msg.obj = messages;
                    msg.sendToTarget();
                }
            }

            @Override
            public void onFail(int status, String error) {

            }
        });
    }


    private void initMediaPath() {
        mediaDir = ChatMessageUtils.getSessionDirectory(channelId);
    }

    public void insertText(String value) {
        inputBar.appendText(value);
    }

    private void sendText(String content) {
        ChatMessage chatMessage = messageBuilder.sendTextMessage(channelId, content);
        BusinessLogic.saveChatMessage(chatMessage);
        addMessage(chatMessage, true);
    }

    /**
     * Synchronized, and reached through uiHandler. A compressed copy of the image is written to
     * the session's media directory under the request id; if that fails the error is only printed
     * and the message is still shown and saved.
     */
    private synchronized void sendImageMessage(String imagePath, boolean isOriginal) {
        ChatMessage chatMessage = messageBuilder.sendImageMessage(channelId, imagePath, isOriginal);
        try {
            String presentImagePath = mediaDir + chatMessage.getRequestId() + "." + chatMessage.getMessageType();
            BitmapUtils.compressImageToFile(mActivity, new File(imagePath), new File(presentImagePath));
        } catch (Exception e) {
            e.printStackTrace();
        }
        addMessage(chatMessage, true);
        BusinessLogic.saveChatMessage(chatMessage);
    }

    /**
     * The card payload is the JSON of the chosen user from shareContactCard.
     */
    private void sendCardMessage(String cardInfo) {
        ChatMessage chatMessage = messageBuilder.sendBusinessCardMessage(channelId, cardInfo);
        BusinessLogic.saveChatMessage(chatMessage);
        addMessage(chatMessage, true);
    }

    private void saveAndAppend(ChatMessage message) {
        BusinessLogic.saveChatMessage(message);
        addMessage(message, true);
    }


    /**
     * Fails fast on malformed dates, then shows a cancellable loading dialog while records are
     * fetched; the 1000000 page size asks for every record in the range in a single page.
     */
    private void sendHealthLog(final HealthLogType type, final String startTime, final String endTime) {

        if (!isValidDateRange(startTime, endTime)) {
            return;
        }
        final LoadingDialog dialog = LoadingDialog.create(mActivity, "");
        dialog.setCancelable(true);
        dialog.show();
        final String startTimeStr = getMonthStart(startTime);
        final String endTimeStr = getMonthEnd(endTime);
        // Weight logs first fetch the user's height so the message can carry it; both success and
        // failure of that fetch go on to the same record fetch, and on failure heightValue keeps
        // its previous value.
        if (type == HealthLogType.WEIGHT) {
            fetchHeightInfo(new ResultCallback<Map<HealthLogType, Object>>() {
                @Override
                public void onSuccess(Map<HealthLogType, Object> data) {
                    if (data != null && !data.isEmpty()) {
                        Set<HealthLogType> keys = data.keySet();
                        for (HealthLogType key : keys) {
                            if (key == HealthLogType.HEIGHT) {
                                Height height = (Height) data.get(key);
                                heightValue = height.getMetricsAttributeMap().getHeight();
                            }
                        }
                    }
                    fetchHealthLogs(type.getmMetricsId(), startTimeStr, endTimeStr, 1000000, new ResultCallback<List<?>>() {
                        @Override
                        public void onSuccess(List<?> data) {
                            dialog.dismiss();
                            sendHealthLogData(type, startTime, endTime, data);
                        }

                        @Override
                        public void onFail(int errorCode, String errorMessage) {
                            dialog.dismiss();
                            ToastUtils.showBottom(mActivity, TextUtils.isEmpty(errorMessage) ? "" : errorMessage);
                        }
                    });
                }

                @Override
                public void onFail(int errorCode, String errorMessage) {
                    fetchHealthLogs(type.getmMetricsId(), startTimeStr, endTimeStr, 1000000, new ResultCallback<List<?>>() {
                        @Override
                        public void onSuccess(List<?> data) {
                            dialog.dismiss();
                            sendHealthLogData(type, startTime, endTime, data);
                        }

                        @Override
                        public void onFail(int errorCode, String errorMessage) {
                            dialog.dismiss();
                            ToastUtils.showBottom(mActivity, TextUtils.isEmpty(errorMessage) ? "" : errorMessage);
                        }
                    });
                }
            });
        } else {
            fetchHealthLogs(type.getmMetricsId(), startTimeStr, endTimeStr, 1000000, new ResultCallback<List<?>>() {
                @Override
                public void onSuccess(List<?> data) {
                    dialog.dismiss();
                    sendHealthLogData(type, startTime, endTime, data);
                }

                @Override
                public void onFail(int errorCode, String errorMessage) {
                    dialog.dismiss();
                    ToastUtils.showBottom(mActivity, TextUtils.isEmpty(errorMessage) ? "" : errorMessage);
                }
            });
        }
    }


    /**
     * Both values must be non-empty "year.month" strings with at least two dot-separated parts; a
     * value without a dot shows the date error toast and stops the send.
     */
    private boolean isValidDateRange(String startTime, String endTime) {
        if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
            ToastUtils.showBottom(mActivity, "日期选择异常");
            return false;
        }
        if (startTime.split("\\.").length < 2 || endTime.split("\\.").length < 2) {
            ToastUtils.showBottom(mActivity, "日期选择异常");
            return false;
        }
        return true;
    }


    /**
     * 将"年.月"转为该月1号的日期，月末统一按31号处理
     */
    private String getMonthStart(String startTime) {
        // Pads a one-digit month: "Y.3" becomes "Y-03-01".
        String month = startTime.split("\\.")[1];
        if (month.length() != 2) {
            month = "0" + month;
        }
        return startTime.split("\\.")[0] + "-" + month + "-" + "01";
    }

    /**
     * Same padding with day 31 for every month: "Y.2" becomes "Y-02-31" and "Y.11" becomes
     * "Y-11-31".
     */
    private String getMonthEnd(String endTime) {
        String month = endTime.split("\\.")[1];
        if (month.length() != 2) {
            month = "0" + month;
        }
        return endTime.split("\\.")[0] + "-" + month + "-" + "31";
    }


    /**
     * Last height fetched for a weight log; it is only added to the payload of weight messages and
     * keeps its value across sends.
     */
    private String heightValue = "";

    private void sendHealthLogData(HealthLogType type, String startTime, String endTime, List<?> data) {

        // An empty record list sends nothing and shows "no health record data".
        if (data == null || data.isEmpty()) {
            ToastUtils.showBottom(mActivity, "暂无健康记录数据");
            return;
        }
        ChatMessage message;

        Map<String, Object> result = null;
        // The payload keeps the original "year.month" strings, not the padded dates used for the
        // query. An exception while building is only printed; the entries put before it are still
        // serialized and sent.
        try {
            result = new HashMap<>();
            result.put("metricsId", type.getmMetricsId());
            UserInfo userInfo = BusinessLogic.getUserInfo(SessionStore.getAccountId(mActivity));
            result.put("name", userInfo.getAccountName());
            result.put("startTime", startTime);
            result.put("endTime", endTime);
            if (type == HealthLogType.WEIGHT) {
                result.put("height", heightValue);
            }
            result.put("healthlogdata", data);

            Logger.logDebug(TAG, "message.toString() = " + JSON.toJSONString(result));
        } catch (Exception e) {
            e.printStackTrace();
        }
        message = messageBuilder.sendHealthLogMessage(channelId, JSON.toJSONString(result));
        BusinessLogic.saveChatMessage(message);
        addMessage(message, true);
    }


    /**
     * Sends the plan text from request 109 as a recovery plan message; empty text only shows a
     * toast.
     */
    private void sendHealthPlan(String message) {
        if (TextUtils.isEmpty(message)) {
            ToastUtils.showBottom(mActivity, "暂无康复计划数据");
            return;
        }
        ChatMessage chatMessage = messageBuilder.sendRecoveryPlanMessage(channelId, message);
        BusinessLogic.saveChatMessage(chatMessage);
        addMessage(chatMessage, true);
    }


    private void fetchHealthLogs(String metricsId, String startTime, String endTime, int pageSize, final ResultCallback<List<?>> listener) {
        // Records are always fetched for the current account.
        String me = SessionStore.getAccountId(mActivity);
        BusinessLogic.fetchHealthLogHistory(me, metricsId, startTime, endTime, pageSize, listener);
    }

    private void fetchHeightInfo(final ResultCallback<Map<HealthLogType, Object>> responseListener) {
        // Asks only for the HEIGHT metric; sendHealthLog reads the Height value from the returned
        // map.
        ArrayList<String> metricsIds = new ArrayList<>();
        metricsIds.add(HealthLogType.HEIGHT.getmMetricsId());
        BusinessLogic.fetchHealthLogs(metricsIds, SessionStore.getAccountId(mActivity), null, responseListener);
    }

    /**
     * The input bar has already built the voice message; this only saves and appends it.
     */
    private void sendVoiceMessage(ChatMessage chatMessage) {
        BusinessLogic.saveChatMessage(chatMessage);
        addMessage(chatMessage, true);
    }

    private void sendFileMessage(String messageInfo) {

        com.oblerio.yixin.core.model.File file = JSON.parseObject(messageInfo, com.oblerio.yixin.core.model.File.class);

        ChatMessage chatMessage = null;
        if (ChatMessageUtils.isImageFile(file.getUrl())) {
            chatMessage = messageBuilder.sendAttachmentMessage(channelId, file.getUrl());
        } else if (file.getUrl().endsWith(".gif")) {
            //动态表情
            chatMessage = messageBuilder.sendGifEmotionMessage(channelId, "attachment://" + ChatMessageUtils.toFullImageUrl(file.getUrl()));
        } else {
            chatMessage = messageBuilder.sendFileMessage(channelId, messageInfo);
        }
        BusinessLogic.saveChatMessage(chatMessage);
        addMessage(chatMessage, true);
    }


    /**
     * Takes a local path: images become image messages with the flag passed as the original-image
     * option, gifs are sent through a callback, and other files are sent as local files.
     */
    private void sendMediaMessage(String fileInfo, boolean isSoundPlayEffectEnabled) {
        ChatMessage chatMessage = null;
        if (ChatMessageUtils.isImageFile(fileInfo)) {
            chatMessage = messageBuilder.sendImageMessage(channelId, fileInfo, isSoundPlayEffectEnabled);
        } else if (fileInfo.endsWith(".gif")) {
            chatMessage = messageBuilder.sendImageWithCallback(channelId, fileInfo, new ResultCallback<String>() {
                @Override
                public void onSuccess(String path) {
                    //动态表情
                    String url = ChatMessageUtils.toOriginalImageUrl(path);
                    FrescoImageLoader.prefetch(mActivity, url, new FrescoImageLoader.DownloadCallback() {
                        @Override
                        public void onSuccess(File file, String url) {
                            chatListView.post(new Runnable() {
                                @Override
                                public void run() {
                                    chatAdapter.notifyDataSetChanged();
                                }
                            });
                        }

                        @Override
                        public void onFail() {


                        }

                        @Override
                        public void onProgress(float progress) {

                        }
                    });

                }

                @Override
                public void onFail(int code, String error) {

                }
            });
        } else {
            chatMessage = messageBuilder.sendLocalFile(channelId, fileInfo);
        }
        BusinessLogic.saveChatMessage(chatMessage);
        addMessage(chatMessage, true);
    }

    /**
     * ECG data from request 113, sent with the file path, name and timestamp from that result.
     */
    private void sendEcgFile(String path, String name, long timestamp) {
        ChatMessage chatMessage = messageBuilder.sendEcgFile(channelId, path, name, timestamp);
        BusinessLogic.saveChatMessage(chatMessage);
        addMessage(chatMessage, true);

    }

    /**
     * Used for the video message posted as what 304 by sendVideoWithThumbnail's worker thread.
     */
    private void sendRawMessage(ChatMessage message) {
        BusinessLogic.saveChatMessage(message);
        addMessage(message, true);
    }

    /**
     * Synchronized with a 50 ms sleep on the calling thread, so the request-111 loop sends its
     * videos one at a time; four videos hold the main thread for at least 200 ms.
     */
    private synchronized void sendVideoWithThumbnail(final String videoPath, String thumbnailPath, String duration) {
        try {
            Thread.sleep(50);
        } catch (Exception e) {
            // pass
        }

        final ChatMessage chatMessage = messageBuilder.sendVideoWithThumbnail(channelId, thumbnailPath, videoPath, duration);

        // The video is copied into the session's file directory under its request id on a worker
        // thread; a failed copy is only printed and the message is still posted as what 304.
        new Thread() {
            public void run() {
                if(isFinishing()){
                    return;
                }
                try {
                    String origin = ChatMessageUtils.getSessionFileDirectory(channelId) + chatMessage.getRequestId() + "." + chatMessage.getMessageType();
                    FileUtils.copyFile(videoPath, origin);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message msg = uiHandler.obtainMessage();
                msg.what = 304;
                msg.obj = chatMessage;
                msg.sendToTarget();
            }
        }.start();
    }

    /**
     * Goes through uiHandler (what 300) instead of calling sendImageMessage directly, so each
     * image is handled as its own queued main-thread message.
     */
    private void sendFile(final String messageInfo, boolean isSoundPlayEffectEnabled) {
        Message msg = uiHandler.obtainMessage();
        msg.what = 300;
        msg.obj = messageInfo;
        msg.arg1 = isSoundPlayEffectEnabled ? 1 : 0;
        msg.sendToTarget();
    }

    private synchronized void addMessage(ChatMessage message, boolean scrollToBottom) {
        // Public-number sessions never show messages of the type from getMessageType.
        if(ChatRoomType.isPublicNumber(channelId) && getMessageType().equals(message.getMessageType())){
            return;
        }
        // A message added to an empty list is flagged as the first message in the database.
        if (messages.isEmpty()) {
            message.setFirstMessageInDatabase(true);
        }
        // Only the last ten entries are checked for the request id: with 25 messages, indices 15
        // to 24. A matching message is neither added nor broadcast.
        if (!containsRequest(message.getRequestId())) {
            messages.add(message);
            chatAdapter.notifyDataSetChanged();
            emptyTipsView.setVisibility(View.GONE);
            chatListView.setVisibility(View.VISIBLE);
            if (scrollToBottom) {
                chatListView.setSelection(messages.size() - 1);
            }
            // The refresh broadcast uses the message's own session id, which for public numbers
            // may be the service session id.
            broadcastRefresh(message.getSessionId());
        }
    }

    private boolean containsRequest(String requestId) {
        // An empty request id is never treated as a duplicate, so such messages are always added.
        if (TextUtils.isEmpty(requestId)) {
            return false;
        }
        List<ChatMessage> recentMessages = messages;
        if (messages.size() > 10) {
            recentMessages = messages.subList(messages.size() - 10, messages.size());
        }
        for (ChatMessage message : recentMessages) {
            if (message.getRequestId() != null) {
                if (message.getRequestId().equals(requestId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Lets other screens reload the session identified by channelId; also sent from onDestroy.
     */
    private void broadcastRefresh(String channelId) {
        Intent intent = new Intent("com.oblerio.yixin.chat_room_need_to_refresh");
        intent.putExtra("channelId", channelId);
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
    }

    private void initTitleBar() {
        titleBar = new TitleBar(mActivity);
        // With the no_title_bar extra the bar is made invisible and the back button is left
        // unwired.
        if (getIntent() != null && getIntent().getBooleanExtra("no_title_bar", false)) {
            titleBar.setBarVisibility(View.INVISIBLE);
        } else {
            titleBar.setBackButtonOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        // The right icon depends on the session: message-first public numbers get the detail icon,
        // live consultations none, all other sessions the chat info icon.
        if (ChatRoomType.isPublicNumber(channelId)) {
            String accountId = ChatMessageUtils.getSessionSuffix(mActivity, channelId);
            PublicNumber pn = BusinessLogic.getPublicNumberFromLocal(accountId);
            if (pn != null) {
                PublicNumberConcreteType type = pn.getPublicNumberConcreteType();
                if (type == PublicNumberConcreteType.MSG_FIRST) {
                    titleBar.setRightIconVisible(true);
                    titleBar.setRightIcon(getResources().getDrawable(R.drawable.ic_public_number_pattern_title_bar_detail));
                }
            }
        } else if (ChatRoomType.isLiveConsChatRoom(channelId)) {
            //直播
        } else {
            titleBar.setRightIconVisible(true);
            Drawable drawable = getResources().getDrawable(R.drawable.ic_chat_window_title_bar_chat_info);
            titleBar.setRightIcon(drawable);
        }
        updateTitle();
        titleBar.alignTitleLeft();
        titleBar.setImageButtonOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                inputBar.hideFunctionPanels();
                // Public numbers reuse the launching intent, retargeted to the detail screen, for
                // request 199; others open chat info with the input bar's chat options for request
                // 99; onActivityResult handles both.
                if (ChatRoomType.isPublicNumber(channelId)) {
                    Intent intent = getIntent();
                    intent.putExtra("is_from_chat_window", true);
                    intent.setClass(mActivity, PublicNumberDetailActivity.class);
                    if (ChatMessageUtils.isOpenPublicNumberSession(channelId)) {
                        intent.putExtra("accountId", ChatMessageUtils.getSessionSuffix(mActivity, channelId));
                    }
                    startActivityForResult(intent, 199);
                } else {
                    Intent intent = new Intent(mActivity, ChatInfoActivity.class);
                    intent.putExtra("channelId", channelId);
                    if (inputBar.getChatOptions() != null) {
                        intent.putExtras(inputBar.getChatOptions());
                    }
                    startActivityForResult(intent, 99);
                }
            }
        });
        // Restarts the app after a delay, passing this channel id so the app can come back to this
        // chat.
        titleBar.setFixClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle extra = new Bundle();
                extra.putString("chat_message_channel_id", channelId);
                AppHelper.restartAppDelayed(extra);
            }
        });
    }


    /**
     * Open public-number sessions and live consultations get an empty title; single chats, signed
     * services, hybrid business rooms and rooms with no member list show the plain name; other
     * groups show the name with the member count, such as "Name(5)", with middle ellipsis.
     */
    private void updateTitle() {
        if (ChatRoomType.isPublicNumber(channelId)) {
            if (ChatMessageUtils.isOpenPublicNumberSession(channelId)) {
                titleBar.setTitle("");
            } else {
                titleBar.setTitle(chatRoom.getChatRoomName(mActivity));
            }
        } else if (ChatRoomType.isLiveConsChatRoom(channelId)) {
            //直播
            titleBar.setTitle("");
        } else {
            List<String> memberList = chatRoom.getUserAccountList(mActivity);
            String count = "";
            if (memberList != null) {
                count = "" + chatRoom.getUserAccountList(mActivity).size();
            }
            if (ChatRoomType.isSingleChat(channelId) || (TextUtils.isEmpty(count)) || ChatRoomType.isSignedService(channelId) || ChatRoomType.isHybridBusChatRoom(channelId)) {
                titleBar.setTitle(chatRoom.getChatRoomName(mActivity));
            } else {
                titleBar.setTitle(chatRoom.getChatRoomName(mActivity) + "(" + count + ")");
                titleBar.setTitleEllipsize(TextUtils.TruncateAt.MIDDLE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (TextUtils.isEmpty(channelId)) {
            return;
        }
        // Each resume marks this room as the one being chatted in and clears its deleted flag.
        refreshChatRoom();
    }

    /**
     * Runs on a worker thread: reads the stored room, updates the current-room preferences, then,
     * if the room exists, replaces chatRoom with it, clears the first-enter flag of service rooms
     * and saves it back.
     */
    private void refreshChatRoom() {
        new Thread() {
            public void run() {
                if(isFinishing()){
                    return;
                }
                ChatRoom storedRoom = BusinessLogic.getChatRoom(channelId);
                CoreDataPref.getInstance(mActivity).setCurrentChattingRoom(channelId);
                CoreDataPref.getInstance(mActivity).removeChatRoomDeleted(SessionStore.getAccountId(mActivity), channelId);
                if (storedRoom == null) {
                    return;
                }
                chatRoom = storedRoom;
                if (ChatRoomType.isServiceChatRoom(channelId)) {
                    chatRoom.setServiceChatRoomFirstEnter(false);
                }
                BusinessLogic.saveChatRoom(chatRoom);
            }
        }.start();
    }

    @Override
    public void onBackPressed() {
        // A back press that closes an open input panel ends there; the next one leaves.
        if (inputBar != null && inputBar.hideFunctionPanels()) {
            return;
        }
        if (floatAudioWindow != null && floatAudioWindow.isShowing()) {
            floatAudioWindow.dismiss();
        }
        // The launching intent is returned with RESULT_OK so the caller gets its own extras back.
        setResult(RESULT_OK, getIntent());
        finish();
    }

    /**
     * Assumes initViews has run, since inputBar is created there.
     */
    public boolean isInputBarActive() {
        return inputBar.isPanelShowing();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pushHelper.unregister();
        if (chatAdapter != null) {
            chatAdapter.destroy();
        }
        // Messages still without a server id are marked before the receiver goes away; the final
        // broadcast lets other screens reload this session.
        markUnsentMessages();
        recycleBitmaps();
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(broadcastReceiver);
        AudioPlayer.getInstance().release();
        broadcastRefresh(channelId);
    }

    private void recycleBitmaps() {
        // A null chatLayout means the views were never built, so nothing was cached.
        if (chatLayout == null) {
            return;
        }
        Collection<Bitmap> bitmaps = backgroundBitmapCache.values();
        for (Bitmap bitmap : bitmaps) {
            BitmapUtils.recycleBitmap(bitmap);
        }
    }

    /**
     * Any loaded message with no server message id gets ext01 "false" and is saved again, the same
     * send-flag value onPushAction reads as a failed send; call event messages are skipped.
     */
    private void markUnsentMessages() {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        for (ChatMessage msg : messages) {
            if (ChatMessageType.isYugeRATVEventChatMessage(msg.getMessageType())) {
                continue;
            }
            if (TextUtils.isEmpty(msg.getMessageId())) {
                msg.setExt01(String.valueOf(false));
                BusinessLogic.saveChatMessage(msg);
            }
        }
    }

    //在主线程中通过Handler处理
    private void onPushAction(int what, ChatMessage push) {
        // Send acknowledgements use the push's intent value: 1 updates the sending message in
        // place, 3 removes the message its target id points to and then adds the push, 5 adds the
        // push; neither add scrolls the list.
        if (PushMessageType.CHAT_MESSAGE_SEND_ACK.ordinal() == what) {
            Logger.logDebug(TAG, "onActionArrived, ackChatMessageId = " + push.getMessageId() + ", intent = " + push.getIntent());
            if (push.getIntent() == 1) {
                refreshSendingItem(push);
            } else if (push.getIntent() == 3) {
                removeAckedMessage(push);
                addMessage(push, false);
                chatAdapter.dismissLoading(push.getRequestId());
            } else if (push.getIntent() == 5) {
                addMessage(push, false);
            }
        } else if (PushMessageType.CHAT_RECEIVE_MESSAGE.ordinal() == what) {
            // Received pushes are replaced by the stored copy found by request id. Intent 3
            // removes the targeted message and 5 renames the room from the push's extra data; call
            // invites that leave out this user and member-change events re-check the call tip, and
            // a member-change event is not added to the list.
            ChatMessage chatMessage = BusinessLogic.getMessageByRequestId(push.getRequestId());
            if (push.getIntent() == 3) {
                removeAckedMessage(push);
            } else if (push.getIntent() == 5) {
                String newName = push.getGroupNameFromExtData();
                chatRoom.setName(newName);
                //刷新标题栏
                updateTitle();
            }

            if (ChatMessageType.isYugeRTAVChatMessage(chatMessage.getMessageType())) {
                RTAVInviteModel invite = RTAVInviteModel.parseFromChatMessage(chatMessage);
                List<String> attendMembers = Arrays.asList(invite.getActorList());
                if (!attendMembers.contains(SessionStore.getAccountId(mActivity))) {
                    //邀请中不包含自己时，检测当前会话是否有进行中的通话
                    tryJoinRTAV();
                }
            }
            if (ChatMessageType.isYugeRATVEventChatMessage(chatMessage.getMessageType())) {
                //通话成员变动事件，刷新浮窗
                RTAVEventModel event = RTAVEventModel.parseFromChatMessage(chatMessage);
                if (event.isAddOrRemoveEvent()) {
                    tryJoinRTAV();
                    return;
                }
            }
            // A group call end message dismisses the tip and is still added to the list.
            if (ChatMessageType.isYugeRTAVGroupEndChatMessage(chatMessage.getMessageType())) {
                if (floatAudioWindow != null && floatAudioWindow.isShowing()) {
                    floatAudioWindow.dismiss();
                }
            }
            addMessage(chatMessage, false);

        } else if (PushMessageType.CUSTOM_MESSAGE_SEND_FLAG.ordinal() == what) {
            //发送失败时提示网络异常，并刷新该条消息
            if (!Boolean.parseBoolean(push.getExt01())) {
                showNetworkError();
                refreshSendingItem(push);
            }
        }
    }

    /**
     * 新消息可以是发送的消息，也可以是收到的消息
     */
    @Override
    public void onActionArrived(int what, String data) {
        // Parses the payload here and hands the UI work to messageHandler; pushes for other
        // sessions are dropped, and public numbers also accept their service session id.
        super.onActionArrived(what, data);
        Logger.logDebug(TAG, "onActionArrived, data = " + data);
        //聊天室未加载时不处理
        if(chatRoom == null){
            return;
        }
                
        if (PushMessageType.CHAT_MESSAGE_SEND_ACK.ordinal() == what || PushMessageType.CHAT_RECEIVE_MESSAGE.ordinal() == what || PushMessageType.CUSTOM_MESSAGE_SEND_FLAG.ordinal() == what) {
            ChatMessage push = ChatMessageCodec.parseMessage(data);
            if (push == null) {
                return;
            }
            if (ChatRoomType.isPublicNumber(channelId)) {
                if (push.getSessionId().equals(channelId) || push.getSessionId().equals(ChatMessageUtils.toServiceSessionId(mActivity, channelId))) {
                    Message msg = messageHandler.obtainMessage();
                    msg.what = what;
                    msg.obj = push;
                    msg.sendToTarget();
                }
            } else {
                if (push.getSessionId().equals(channelId)) {
                    Message msg = messageHandler.obtainMessage();
                    msg.what = what;
                    msg.obj = push;
                    msg.sendToTarget();
                }
            }
        }
    }

    /**
     * Finds the loaded message whose server id equals the push's target id and removes it; it does
     * not redraw, the following addMessage does when it adds.
     */
    private void removeAckedMessage(ChatMessage chatMessage) {
        String ackMessageId = chatMessage.getTargetMessageId();
        ChatMessage ackedMessage = null;
        for (ChatMessage item : messages) {
            if (item.getMessageId() != null) {
                if (item.getMessageId().equals(ackMessageId)) {
                    ackedMessage = item;
                    break;
                }
            }
        }
        messages.remove(ackedMessage);
    }

    /**
     * Copies the acknowledged server id and send flag into every loaded message with the same
     * request id, redraws, and plays the success sound for voice messages.
     */
    private void refreshSendingItem(ChatMessage chatMessage){
        if (TextUtils.isEmpty(chatMessage.getRequestId())) {
            return;
        }
        // get from data and update
        for (ChatMessage message : messages) {
            if (TextUtils.isEmpty(message.getRequestId())) {
                continue;
            }
            if (message.getRequestId().equals(chatMessage.getRequestId())) {
                Logger.logDebug(TAG, "refreshSendLoaingChatItem, messageId = "
                        + chatMessage.getMessageId());
                message.setMessageId(chatMessage.getMessageId());
                message.setExt01(chatMessage.getExt01());
                chatAdapter.notifyDataSetChanged();
                playSendSound(message.getMessageType());
            }
        }

    }

    private void playSendSound(String messageType){
        if(ChatMessageType.isVoiceChatMessage(messageType)){
            SoundPlayer.playResource(R.raw.send_voice_message_success, true).start();
        }
    }

    /**
     * An empty path, a missing file or a path containing "bg_default" gives the plain gray
     * background; the field is set only once the file exists, and the default case also empties
     * the cache.
     */
    private void setBackgroundIfNeeded(String backgroundImagePath) {
        if (TextUtils.isEmpty(backgroundImagePath)) {
            chatLayout.setBackgroundColor(getResources().getColor(R.color.common_gray));
            return;
        }

        File file = new File(backgroundImagePath);
        if (!file.exists()) {
            chatLayout.setBackgroundColor(getResources().getColor(R.color.common_gray));
            return;
        }

        this.backgroundImagePath = backgroundImagePath;

        Logger.logDebug(TAG, "setChatWindowBackgroundIfNeeded, imagePath = " + backgroundImagePath);

        if (backgroundImagePath.contains("bg_default")) {
            chatLayout.setBackgroundColor(getResources().getColor(R.color.common_gray));
            backgroundBitmapCache.clear();
        } else {
            // Other images are loaded and set directly; a path not yet cached is scaled and stored
            // by cacheBackgroundBitmap.
            Bitmap bitmap = BitmapUtils.loadBitmap(mActivity, backgroundImagePath);
            chatLayout.setBackgroundDrawable(BitmapUtils.bitmapToDrawable(bitmap));
            if (!backgroundBitmapCache.containsKey(backgroundImagePath)) {
                cacheBackgroundBitmap();
            } else {
                chatLayout.setBackgroundDrawable(BitmapUtils.bitmapToDrawable(bitmap));
            }
        }
    }

    /**
     * Only an image background with a known path is cached, scaled to the measured layout size; a
     * color background leaves the cache as it is.
     */
    private void cacheBackgroundBitmap() {
        Bitmap newBitmap = null;
        Drawable backgroundDrawable = chatLayout.getBackground();
        if (backgroundDrawable != null && backgroundImagePath != null) {
            if (!(backgroundDrawable instanceof ColorDrawable)) {
                Bitmap bitmap = BitmapUtils.extractBitmap(backgroundDrawable);
                newBitmap = BitmapUtils.scaleBitmap(bitmap, listSize[0], listSize[1], true);
            }
        }
        if (newBitmap != null && !newBitmap.isRecycled()) {
            backgroundBitmapCache.clear();
            backgroundBitmapCache.put(backgroundImagePath, newBitmap);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 405 comes from the camera screen: an "mp4" file gets a thumbnail and is sent as
        // video, any other file is sent as an image through sendFile.
        if (requestCode == 405) {
            if (resultCode == RESULT_OK) {
                String videoPath = data.getStringExtra("filePath");
                if (TextUtils.isEmpty(videoPath)) {
                    ToastUtils.showBottom(mActivity, "");
                    return;
                }
                Logger.logDebug(TAG, "capture video path = " + videoPath);
                String extension = FileUtils.getExtension(videoPath);
                if (TextUtils.equals("mp4", extension)) {
                    // Kind 1 is the platform's mini thumbnail kind; its PNG bytes are written to
                    // the temp directory, so "clip.mp4" gives tempDir +
                    // "clip__yuge_thumbnail.jpg". Write failures are ignored and the video is
                    // still sent.
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, 1);
                    String thumbnailPath = StoragePaths.tempDir
                            + FileUtils.getNameWithoutExtension(FileUtils
                            .getFileName(videoPath))
                            + "__yuge_thumbnail.jpg";
                    String durationStr = data.getStringExtra("videoDuration");
                    try {
                        InputStream is = new ByteArrayInputStream(BitmapUtils.toPngBytes(bitmap));
                        FileUtils.copyStreamToFile(is, new File(thumbnailPath));
                    } catch (Exception e) {
                        //pass
                    }
                    sendVideoWithThumbnail(videoPath, thumbnailPath, durationStr);
                } else {
                    sendFile(videoPath, true);
                }
            }
        } else if (requestCode == 199) {
            // Returning from the public-number detail screen with pn_accountId passes that result
            // up and closes this chat.
            if (resultCode == RESULT_OK && data != null && data.hasExtra("pn_accountId")) {
                setResult(resultCode, data);
                finish();
            }
        } else if (requestCode == 111) {
            // The three lists are read in parallel by index, so entry i of each belongs to the
            // same video.
            if (data != null) {
                ArrayList<String> uploadFileList = data.getStringArrayListExtra("upload_file_list");
                ArrayList<String> thumbnailFileList = data.getStringArrayListExtra("upload_video_thumbnail_list");
                ArrayList<String> durationList = data.getStringArrayListExtra("upload_video_duration_list");
                if (uploadFileList != null && !uploadFileList.isEmpty()) {
                    for (int i = 0; i < uploadFileList.size(); i++) {
                        String filePath = uploadFileList.get(i);
                        String thumbnailPath = thumbnailFileList.get(i);
                        String duration = durationList.get(i);
                        sendVideoWithThumbnail(filePath, thumbnailPath, duration);
                    }
                }
            }
        } else if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                sendFile(StoragePaths.tempImagePath, true);
            }
        } else if (requestCode == 102) {

        } else if (requestCode == 103) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        // A scanned code is parsed into a Route; only type 0 sends a contact card,
                        // using the payload as the contact id.
                        Route route = RouteFactory.createRoute(bundle.getString("result"));
                        if (route.getType() == 0) {
                            sendContactCard(channelId, route.getPayload());
                        } else {
                            ToastUtils.showBottom(mActivity, "");
                        }
                    }
                }
            }
        } else if (requestCode == 104) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    UserInfo user = (UserInfo) data.getSerializableExtra("selected_contact");
                    shareContactCard(user);
                }
            }
        } else if (requestCode == 113) {
            if (resultCode == RESULT_OK) {
                String filePath = data.getStringExtra("filePath");
                sendEcgFile(filePath, data.getStringExtra("name"), data.getLongExtra("timestamp", 0));
            }
        } else if (requestCode == 105) {
            // Each string in fileList is a file JSON passed to sendFileMessage.
            if (resultCode == RESULT_OK) {
                ArrayList<String> fileList = data.getStringArrayListExtra("fileList");
                Logger.logDebug(TAG, "fileList = " + fileList);
                if (fileList != null && !fileList.isEmpty()) {
                    for (String fileInfo : fileList) {
                        sendFileMessage(fileInfo);
                    }
                }
            }
        } else if (requestCode == 106) {
            if (resultCode == RESULT_OK) {
                String filePath = data.getStringExtra("filePath");
                Logger.logDebug(TAG, "filePath = " + filePath);
                sendMediaMessage(filePath, true);
            }
        } else if (requestCode == 109) {
            if (resultCode == RESULT_OK && data != null) {
                String planArray = data.getStringExtra("message");
                if (!TextUtils.isEmpty(planArray)) {
                    sendHealthPlan(planArray);
                }
            }
        } else if (requestCode == 110) {
            // Paths and original flags are parallel lists; "1" marks an original image.
            if (data != null) {
                ArrayList<String> uploadFileList = data.getStringArrayListExtra("upload_file_list");
                ArrayList<String> isOriginalList = data.getStringArrayListExtra("select_multimedia_is_orignal_list");
                if (uploadFileList != null && !uploadFileList.isEmpty()) {
                    for (int i = 0; i < uploadFileList.size(); i++) {
                        String filePath = uploadFileList.get(i);
                        boolean isOrginal = isOriginalList.get(i).equals("1");
                        sendFile(filePath, isOrginal);
                    }

                }
                
            }
        } else if (requestCode == 99) {
            if(data == null){
                return;
            }
            //clear_chat_record, exit_group, 更换背景，其它
            if (resultCode == RESULT_OK) {
                // Clearing empties the adapter's list, which is also messages, so updateEmptyState
                // then shows the empty layout.
                if (data.hasExtra("clear_chat_record")) {
                    chatAdapter.getData().clear();
                    chatAdapter.notifyDataSetChanged();
                    updateEmptyState(messages);
                } else if (data.hasExtra("exit_group")) {
                    setResult(resultCode, data);
                    finish();
                } else {
                    // A background choice comes back as a uri: the default background and images
                    // picked on the background screen are stored and applied at once; any other
                    // image is sent to cropping with the layout's height/width ratio, such as
                    // 1800/1080 ≈ 1.67.
                    Uri params = data.getData();
                    if (params != null) {
                        String realPath = FileUtils.getPathFromUri(mActivity, params);
                        if (params.toString().endsWith("bg_default")) {
                            CoreDataPref.getInstance(mActivity).setChatRoomBackground(channelId, realPath);
                            setBackgroundIfNeeded(params.toString());
                        } else if (data.getBooleanExtra("isFromSelectChatWindowBackgroundActivity", false)) {
                            CoreDataPref.getInstance(mActivity).setChatRoomBackground(channelId, realPath);
                            setBackgroundIfNeeded(FileUtils.getPathFromUri(mActivity, params));
                        } else {
                            AppHelper.cropImage(mActivity, realPath, (double) listSize[1] / listSize[0]);
                        }
                    }
                }
            }
        } else if (requestCode == CropHelper.REQUEST_CROP) {
            if (data == null) {
                return;
            }
            // The cropped image is saved to the gallery; if it lies outside the channel's
            // background directory or is missing, it is copied to a new unique path which is
            // stored and applied, otherwise its own path is used.
            Uri croppedImageUri = CropHelper.getCropResultUri(data);
            if (croppedImageUri != null) {
                String croppedImagePath = FileUtils.getPathFromUri(mActivity, croppedImageUri);
                BitmapUtils.saveImageToGallery(mActivity, croppedImagePath);
                String targetDir = ChatMessageUtils.createUniqueFilePath(channelId);
                File selectedImage = new File(croppedImagePath);
                if (!new File(targetDir).getParent().equals(selectedImage.getParent()) || !selectedImage.exists()) {
                    try {
                        CoreDataPref.getInstance(mActivity).setChatRoomBackground(channelId, targetDir);
                        FileUtils.copyFile(croppedImagePath, targetDir);
                        setBackgroundIfNeeded(targetDir);
                    } catch(IOException e){
                        e.printStackTrace();
                    }
                } else {
                    CoreDataPref.getInstance(mActivity).setChatRoomBackground(channelId, croppedImagePath);
                    setBackgroundIfNeeded(croppedImagePath);
                }
            }
        }
    }

    /**
     * Asks for confirmation and sends the user's JSON as a business card; any exception while
     * building the dialog is swallowed.
     */
    private void shareContactCard(final UserInfo user) {
        try {
            String alertMessage = "" + user.getAccountName() + "的名片到当前聊天？";
            CustomAlertDialog.showConfirmDialog(mActivity, "", alertMessage, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendCardMessage(JSON.toJSONString(user));
                }
            }, null);
        } catch (Exception e) {
            //pass
        }
    }

    /**
     * The loading dialog is cancellable, and a result that arrives after the user cancelled it is
     * discarded. Callbacks are moved to the UI thread with runOnUiThread before any dialog is
     * touched.
     */
    private void sendContactCard(final String accountId, final String contactId) {
        final LoadingDialog loading = LoadingDialog.create(mActivity, "");
        loading.setCancelable(true);
        loading.show();
        BusinessLogic.fetchContactCard(contactId, new ResultCallback<JsonStringBean>() {
            @Override
            public void onSuccess(JsonStringBean result) {
                Logger.logDebug(TAG, "result = " + result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!loading.isShowing()) {
                            return;
                        }
                        loading.dismiss();
                        if (result != null) {
                            final ShareAlertDialog dialog = ShareAlertDialog.create(mActivity);
                            dialog.setTitle((CharSequence) result.getPart1());
                            dialog.setContent(result.getPart2());
                            dialog.setImageUrl(result.getPart4());
                            dialog.setPositiveButton(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Sends an HTML card to accountId, which onActivityResult
                                    // passes as this chat's channelId, and then the optional text
                                    // the user typed in the share dialog as a separate text
                                    // message.
                                    ChatMessageManager msgManager = new ChatMessageManager(mActivity);
                                    ChatMessage chatMessage = msgManager.sendHtmlMessage(accountId, contactId, result.getPart1(), result.getPart2(), result.getPart4());
                                    BusinessLogic.saveChatMessage(chatMessage);
                                    addMessage(chatMessage, true);

                                    if (!TextUtils.isEmpty(dialog.getInputText())) {
                                        sendText(dialog.getInputText());
                                    }

                                }
                            });
                            dialog.setNegativeButton("", new OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }

                            });
                            dialog.setCancelable(true);
                            dialog.show();
                        }
                    }
                });

            }

            @Override
            public void onFail(int status, String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading.dismiss();
                    }
                });

            }

        });
    }

    @Override
    public void onIntentSelected(Intent data) {
        // Only intents with a request_code extra are handled, as a successful request-99 result.
        if(data.hasExtra("request_code")){
            onActivityResult(99, RESULT_OK, data);
        }
    }

    private void showNetworkError() {
        ToastUtils.showBottomWithDuration(mActivity, "网络异常，请切换网络后重新发送", 1);
    }

    /**
     * Updates and saves only the first red packet message with a matching id, but redraws the list
     * in every case.
     */
    public void updateRedPacketStatus(String packetId, RedPacketChatMessage.Status status) {
        for (ChatMessage message : messages) {
            if (!(message instanceof RedPacketChatMessage)) {
                continue;
            }
            RedPacketChatMessage packetMessage = (RedPacketChatMessage) message;
            String id = packetMessage.getRedPacketId();
            if (!TextUtils.isEmpty(id)) {
                if (id.equals(packetId)) {
                    packetMessage.setRedPacketStatus(status);
                    BusinessLogic.saveChatMessage(message);
                    break;
                }
            }
        }
        chatAdapter.notifyDataSetChanged();
    }


    private void onRTAVClick() {
        // Group-call sessions: when isFirstLaunch returns true, the current account goes to the
        // group call screen and anyone else gets a toast; otherwise the latest stored invite
        // decides between offering to rejoin a running call and picking members for a new one.
        if (ChatRoomType.isSupportGroupRTAV(channelId)) {
            if (CommonUtils.isFirstLaunch(mActivity)) {
                if (ChatMessageUtils.isCurrentAccount(channelId)) {
                    startActivity(new Intent(this, GroupChatRTAVActivity.class));
                } else {
                    ToastUtils.showBottom(mActivity, "当前有音/视频通话正在进行");
                }
            } else {
                //去查询到会话中有无通话记录
                ChatMessage rtavInviteMessage = BusinessLogic.getLatestRtavInviteMessage(channelId);
                if (rtavInviteMessage != null) {
                    //存在通话记录
                    final RTAVInviteModel invite = RTAVInviteModel.parseFromChatMessage(rtavInviteMessage);
                    //判断是否退出之前的通话
                    boolean isQuit = BusinessLogic.isRtavEnded(channelId, invite.getRoomId(), invite.getCreateTime());
                    if (!isQuit) {
                        //还在通话中，弹框提示
                        CustomAlertDialog.showConfirmDialogCancelable(mActivity, "", RTAVError.ANOTHER_RTAV_EXIST.getText(), new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //查询最新的成员变更记录
                                List<ChatMessage> rtavLatestMessages = BusinessLogic.getRtavEventMessages(channelId, invite.getRoomId(), invite.getCreateTime());
                                String[] actorList = invite.getActorList();
                                if (rtavLatestMessages != null && !rtavLatestMessages.isEmpty()) {
                                    for (ChatMessage msg : rtavLatestMessages) {
                                        RTAVEventModel eventModel = RTAVEventModel.parseFromChatMessage(msg);
                                        try {
                                            if (eventModel.isAddOrRemoveEvent()) {
                                                //最新的actorList
                                                actorList = eventModel.getActorList();
                                                break;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }
                                List<String> actors = new ArrayList<>(Arrays.asList(actorList));
                                actors.add(SessionStore.getAccountId(mActivity));
                                try {
                                    int roomId = Integer.parseInt(invite.getRoomId());
                                    //重新加入房间
                                    startRTAV(invite.getType(), actors.toArray(new String[]{}), true, roomId);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }, true);
                    } else {
                        //选择成员发起新的群聊通话
                        Intent intent = new Intent(mActivity, AddGroupMembToRTAVActivity.class);
                        intent.putExtra("channelId", channelId);
                        intent.putExtra("sendOrInvite", 0);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mActivity.startActivity(intent);
                    }
                } else {
                    //选择成员发起新的群聊通话
                    Intent intent = new Intent(mActivity, AddGroupMembToRTAVActivity.class);
                    intent.putExtra("channelId", channelId);
                    intent.putExtra("sendOrInvite", 0);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mActivity.startActivity(intent);
                }
            }
        } else {
            // Other sessions let the user choose between audio and video.
            showRTAVTypeDialog();
        }
    }

    private void showRTAVTypeDialog() {
        List<String> rtavList = new ArrayList<>();
        rtavList.add("");
        rtavList.add("");
        SingleChoiceAdapter rtavAdapter = new SingleChoiceAdapter(mActivity, rtavList);
        CustomAlertDialog.showListDialog(mActivity, R.string.tips_chose, rtavAdapter, R.string.cancel, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CustomAlertDialog.dismissAll();
                // Calls the other party, taken from the session suffix, and the current user;
                // position 1 picks audio and any other position video, started as sender with a
                // new room id.
                String[] actors = {ChatMessageUtils.getSessionSuffix(mActivity, channelId), SessionStore.getAccountId(mActivity)};
                String type = position == 1 ? "audio" : "video";
                startRTAV(type, actors, false, -1);
            }

        }, new OnClickListener() {

            @Override
            public void onClick(View v) {
                CustomAlertDialog.dismissAll();
            }

        }, true);
    }


    /**
     * Does nothing for sessions that do not support calls. Joining directly marks the user as
     * receiver, starting a call as sender; a negative room id, such as the -1 from
     * checkLaunchRTAV, is replaced by ScreenHelper.getElapsedTicks().
     */
    private void startRTAV(String type, String[] actors, boolean isDirectJoin, int roomId) {
        if (ChatRoomType.isSupportRTAV(channelId)) {
            Bundle extras = new Bundle();
            extras.putString("channelId", channelId);
            extras.putBoolean("isDirectJoin", isDirectJoin);

            RTAVInviteModel message = new RTAVInviteModel();
            message.setActorList(actors);
            if(isDirectJoin){
                message.setSideType(RTAVInviteModel.SideType.RECEIVER);
            } else {
                message.setSideType(RTAVInviteModel.SideType.SENDER);
            }
            message.setRoomId(String.valueOf(roomId < 0? ScreenHelper.getElapsedTicks() : roomId));
            message.setType(type);
            extras.putSerializable("rtavmessage", message);
            ActivityUtils.startRTAVActivity(mActivity, extras, true);
        }
    }

    /**
     * Adapter for the call type list; each row is inflated fresh and shows the string at its
     * position.
     */
    private class SingleChoiceAdapter extends ListDataAdapter<String> {

        public SingleChoiceAdapter(Context ctx, List<String> dataList) {

            super(ctx, dataList);
            // mInflater is a field of ListDataAdapter and is set here for getView.
            mInflater = LayoutInflater.from(ctx);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = mInflater.inflate(R.layout.list_item_dialogcontent_single_choice, null);
            ((TextView) view.findViewById(R.id.tv_single_item)).setText((CharSequence) getItem(position));
            return view;
        }
    }


}
