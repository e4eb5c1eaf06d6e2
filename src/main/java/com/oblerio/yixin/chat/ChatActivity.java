/*
 * Shows the list of recent chat rooms and keeps it current. On creation it loads single and group
 * rooms from the local database on a worker thread and posts them to the main-thread handler. The
 * handler then syncs rooms from the server, fetches each room's latest message and fetches missing
 * user infos, in that chain. The chatRooms list, which is the adapter's own data after initViews,
 * is the one model shared by every path: local broadcasts, push messages, tab intents, activity
 * results and the long-click menu each edit it and then notify or re-sort the adapter. Worker
 * threads only read storage and post ON_CHAT_ROOMS_LOADED, UPDATE_CHAT_ROOM_FROM_DB or
 * ON_GET_ADD_CHAT_MEMBERS back to the handler. The handler drops any message once the activity is
 * finishing.
 */
package com.oblerio.yixin.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.ContextPopupMenu;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.CustomTabHost;
import com.oblerio.yixin.common.component.FullScreenLoading;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.NetworkUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.contact.ContactActivity;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.AddFriendRequestCounter;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.ChatPopupMenu;
import com.oblerio.yixin.core.chat.room.model.SingleChatRoom;
import com.oblerio.yixin.core.chat.message.factory.ChatMessageCodec;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.model.ChatMessage;
import com.oblerio.yixin.core.model.ChatRoom;
import com.oblerio.yixin.core.model.ChatRoomType;
import com.oblerio.yixin.core.model.Notification;
import com.oblerio.yixin.core.model.UserInfo;
import com.oblerio.yixin.core.persistence.NoEncryptCorePref;
import com.oblerio.yixin.core.pn.model.PublicNumberBusinessType;
import com.oblerio.yixin.core.pn.model.PublicNumberUsingType;
import com.oblerio.yixin.core.push.PushMessageReceiver;
import com.oblerio.yixin.core.push.PushMessageType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 最近联系人列表Activity
 */

public class ChatActivity extends SlideAnimActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, CustomTabHost.IndicatorClickListener, CustomTabHost.IntentSelectListener {


    /**
     * Shown when the list is empty or holds only public-number rooms, and hidden otherwise.
     */
    protected View noResultView;
    private View noNetworkView;
    protected ListView listView;
    /**
     * Created on the first search tap and reused afterwards; its search text is cleared each time
     * it is dismissed.
     */
    private ChatRoomSearchPopup roomListPopup;
    /**
     * Created on the first tap of the right title icon; a tap while it is showing dismisses it
     * instead.
     */
    private AddChatPopupWindow moreMenuPopup;
    protected ChatRoomBaseAdapter adapter;
    /**
     * Created in onCreate and unregistered in onDestroy.
     */
    private PushMessageReceiver pushHelper;
    private TitleBar titleBar;
    /**
     * initViews replaces this with adapter.getData(). Every later add, remove or reorder goes to
     * that list and is followed by notifyDataSetChanged or sortByTime.
     */
    protected List<ChatRoom> chatRooms = Collections.synchronizedList(new ArrayList<ChatRoom>());
    /**
     * Exists only when useTitleBar() returns true; it is hidden once the first database load has
     * been handled.
     */
    private FullScreenLoading loadingView;
    private BroadcastReceiver connectivityReceiver;
    private BroadcastReceiver chatRoomReceiver;
    /**
     * Time of the last single indicator click or tab selection. A later indicator click within
     * 1000 ms of it counts as a double click.
     */
    private long lastIndicatorClickTime;
    /**
     * Index of the unread room last selected by a double click. A value of -1 makes the next
     * search start from the top of the list.
     */
    private int nextDoubleClickIndex = -1;
    /**
     * Start time for the debug cost logs of the database load, the user-id collection and the
     * latest-message fetch; each of these overwrites it.
     */
    private long loadStartTime;
    /**
     * Start time for the cost log of the server room sync.
     */
    private long refreshStartTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call in initTitleBar and initViews.
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        pushHelper = new PushMessageReceiver(this);
        initTitleBar();
        // initViews creates the adapter and rebinds chatRooms. The load result posted next is
        // handled on the main thread only after onCreate returns, so the adapter already exists by
        // then.
        initViews();
        loadChatRoomsAsync();
        initExtraViews();
        showMaskGuide();
    }

    /**
     * Shows the full-screen guide only when AppHelper allows it and the stored flag is still set;
     * a tap hides it for good.
     */
    private void showMaskGuide() {
        if (!AppHelper.shouldShowMask()) {
            return;
        }
        View view = findViewById(R.id.activity_chat_mask_guide);
        if (view == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                view.setVisibility(View.GONE);
                // Clearing the stored flag keeps the guide hidden on every later creation of this
                // screen.
                NoEncryptCorePref.getInstance(mActivity).setMaskGuiderChat(false);
            }
        });
        // Visibility is set in both branches, so the layout's initial visibility does not matter.
        if (NoEncryptCorePref.getInstance(mActivity).isMaskGuiderChat()) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Treated as logged in when exactly one local user info exists.
     */
    protected boolean isLoginReady() {
        // Returns false for zero or for two or more local user infos; the result gates the
        // user-info load after the first room load.
        return BusinessLogic.getUserInfoCountFromLocal() == 1;
    }



    /**
     * Called from the handler once the first load is done. The receiver object is built once and
     * reused, while the registration itself happens on every call.
     */
    private void registerConnectivityReceiver() {
        if (connectivityReceiver == null) {
            connectivityReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    refreshNetworkState();
                }
            };
        }
        // This is the system connectivity broadcast, so it is registered on the context and not on
        // the local manager.
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(connectivityReceiver, intentFilter);
    }

    /**
     * Handles the in-app room broadcasts registered below. Each action is tested with its own if,
     * and at most one matches a given intent.
     */
    private void registerChatRoomReceiver() {
        if (chatRoomReceiver == null) {
            chatRoomReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // Stores the new top value on the listed room and re-sorts the list. Nothing
                    // happens if the room is not in the list.
                    if (action.equals("com.oblerio.yixin.chat_room_set_to_top_changed")) {
                        String channelId = intent.getStringExtra("channelId");
                        int setToTopValue = intent.getIntExtra("setToTopValue", 0);
                        ChatRoom chatRoom = findChatRoom(channelId);
                        if (chatRoom != null) {
                            chatRoom.setSetToTopValue(setToTopValue);
                            adapter.sortByTime();
                        }
                    }
                    // Silence changes only how the row looks, so the adapter is notified without a
                    // re-sort.
                    if (action.equals("com.oblerio.yixin.chat_room_silence_changed")) {
                        String channelId = intent.getStringExtra("channelId");
                        boolean isSilence = intent.getBooleanExtra("isSilence", false);
                        ChatRoom chatRoom = findChatRoom(channelId);
                        if (chatRoom != null) {
                            chatRoom.setChatRoomSilence(isSilence);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    // Reloads the room's latest message on a worker thread, then re-sorts the
                    // list.
                    if (action.equals("com.oblerio.yixin.chat_room_need_to_refresh")) {
                        String channelId = intent.getStringExtra("channelId");
                        refreshChatRoom(channelId);
                    }
                    if (action.equals("com.oblerio.yixin.add_new_chat_room")) {
                        String channelId = intent.getStringExtra("channelId");
                        addChatRoom(channelId);
                    }
                    // The same removal path is used when the chat window returns with exit_group
                    // set.
                    if (action.equals("com.oblerio.yixin.exit_chat_from_group_chat")) {
                        removeExitedChatRoom(intent);
                    }
                    // Brings the open public-number room to index 0. If the room is absent it is
                    // inserted there; if it is present and not already first, it is moved there
                    // with a freshly read latest message.
                    if (action.equals("com.oblerio.yixin.public_number_detail_loaded")) {
                        ChatRoom room = BusinessLogic.getOpenPublicNumberRoom();
                        if (room == null || !isValidSession(room.getSessionId())) {
                            return;
                        }
                        if (!isRoomExists(room.getSessionId())) {
                            room.setLatestChatMessage(BusinessLogic.getLatestMessage(room.getSessionId()));
                            chatRooms.add(0, room);
                            adapter.notifyDataSetChanged();
                            updateEmptyView();
                        } else {
                            int index = indexOfChatRoom(room.getSessionId());
                            // Index 0 means the room is already on top. Index -1 is possible here
                            // because isRoomExists also matches the service session id for public
                            // numbers, while indexOfChatRoom matches only the exact id.
                            if (index == 0 || index == -1) {
                                return;
                            }
                            room.setLatestChatMessage(BusinessLogic.getLatestMessage(room.getSessionId()));
                            // The old list entry is replaced by the room object just read from
                            // BusinessLogic, not moved.
                            chatRooms.remove(index);
                            chatRooms.add(0, room);
                            adapter.notifyDataSetChanged();
                            updateEmptyView();
                        }
                    }
                    // Unlike addChatRoom, this inserts the room only when findChatRoom finds no
                    // room with the same id.
                    if (action.equals("com.oblerio.yixin.add_new_chat_room_check_exist")) {
                        String channelId = intent.getStringExtra("channelId");
                        ChatRoom room = BusinessLogic.getChatRoom(channelId);
                        if (room == null) {
                            return;
                        }
                        if (!isValidSession(channelId)) {
                            return;
                        }
                        if (findChatRoom(channelId) == null) {
                            insertChatRoomAtTop(room);
                            refreshChatRoom(channelId);
                            updateEmptyView();
                        }
                    }
                }
            };
        }
        // The filter must list every action the receiver tests for, or those broadcasts never
        // reach it.
        IntentFilter intentFilter = new IntentFilter("com.oblerio.yixin.chat_room_set_to_top_changed");
        intentFilter.addAction("com.oblerio.yixin.chat_room_silence_changed");
        intentFilter.addAction("com.oblerio.yixin.chat_room_need_to_refresh");
        intentFilter.addAction("com.oblerio.yixin.add_new_chat_room");
        intentFilter.addAction("com.oblerio.yixin.exit_chat_from_group_chat");
        intentFilter.addAction("com.oblerio.yixin.chat_room_message_load_finished");
        intentFilter.addAction("com.oblerio.yixin.public_number_detail_loaded");
        intentFilter.addAction("com.oblerio.yixin.add_new_chat_room_check_exist");
        // Local broadcasts stay inside this app's process.
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(chatRoomReceiver, intentFilter);
    }

    /**
     * Inserts the stored room at the top without checking the list for it. refreshChatRoom then
     * reloads its latest message and re-sorts.
     */
    protected void addChatRoom(String channelId) {
        ChatRoom room = BusinessLogic.getChatRoom(channelId);
        if (room != null) {
            insertChatRoomAtTop(room);
            refreshChatRoom(channelId);
            updateEmptyView();
        }
    }

    private void unregisterConnectivityReceiver() {
        // The receiver is registered only after the first load is handled. If the activity is
        // destroyed earlier, unregistering throws, and the catch lets onDestroy continue.
        try {
            unregisterReceiver(connectivityReceiver);
        } catch (Exception e) {
            // ignore
        }
    }

    private void unregisterChatRoomReceiver() {
        try {
            // Swallowed for the same reason as the connectivity receiver: the activity can be
            // destroyed before registration has happened.
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(chatRoomReceiver);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Tapping the no-network banner opens the Wi-Fi settings. The method is protected so a
     * subclass layout can supply its own banner.
     */
    protected void initNoNetworkView() {
        noNetworkView = findViewById(R.id.view_no_network_root);
        noNetworkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.openWifiSettings(mActivity);
            }
        });
    }



    /**
     * init views
     */
    private void initViews() {
        // The loading view belongs to the title-bar layout, so it is built only when useTitleBar()
        // returns true.
        if (useTitleBar()) {
            loadingView = new FullScreenLoading(this);
        }
        if (loadingView != null) {
            loadingView.show();
        }
        initNoResultView();
        initNoNetworkView();
        listView = findViewById(R.id.activity_chat_room_list_view);
        listView.setOnItemLongClickListener(this);
        // createAdapter receives listView, so listView must be assigned before this call.
        adapter = createAdapter();
        listView.setAdapter(adapter);
        // From here on, chatRooms is the adapter's data list.
        chatRooms = adapter.getData();
        listView.setOnItemClickListener(this);
    }

    /**
     * Override point for subclasses. It runs after listView is set and before the list is bound to
     * chatRooms.
     */
    protected ChatRoomBaseAdapter createAdapter() {
        return new ChatRoomAdapter(mActivity, listView);
    }



    /**
     * Casts to FrameLayout.LayoutParams, so this view must sit inside a FrameLayout. The 20 dp
     * margin becomes pixels, for example 60 px at density 3.
     */
    protected void initNoResultView() {
        noResultView = findViewById(R.id.iv_no_result);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) noResultView.getLayoutParams();
        layoutParams.topMargin = DensityUtils.dp2px(mActivity, 20f);
        noResultView.setLayoutParams(layoutParams);
    }

    /**
     * The left icon opens contacts, the right icon toggles the add menu, and the second left icon
     * opens the room search popup anchored to the title bar root.
     */
    protected void initTitleBar() {
        titleBar = new TitleBar(this);
        titleBar.setRightIconVisible(true);
        titleBar.setRightIcon(getResources().getDrawable(R.drawable.ic_activity_contact_add));
        titleBar.setLeftIcon(R.drawable.ic_contact);
        titleBar.setBackButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, ContactActivity.class);
                startActivity(intent);
            }
        });
        titleBar.setImageButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu(v);
            }
        });
        titleBar.setTitle("");
        titleBar.setLeftSecondImage(R.drawable.ic_activity_contact_search, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChatRoomListPopup(titleBar.getRootLayout());
            }
        });
    }

    /**
     * Toggles the add menu. The first call creates the popup; a call while it is showing only
     * dismisses it.
     */
    private void showMoreMenu(View v) {
        if (moreMenuPopup != null) {
            if (moreMenuPopup.isShowing()) {
                moreMenuPopup.dismiss();
                return;
            }
        } else {
            moreMenuPopup = new AddChatPopupWindow(mActivity);
            // A focusable popup receives key events such as back while it is shown.
            moreMenuPopup.setFocusable(true);
        }
        // Skips showing the popup while the activity is finishing, since its window is going away.
        if (mActivity.isFinishing()) {
            return;
        }
        // The negative x offset shifts the dropdown 86 dp to the left of the anchor, for example
        // -258 px at density 3.
        int offX = -DensityUtils.dp2px(mActivity, 86f);
        moreMenuPopup.showAsDropDown(v, offX, 0);
    }

    /**
     * 网络状态改变时调用
     */
    protected void refreshNetworkState() {
        // Called from onResume and from the connectivity receiver, both on the main thread, so
        // this Handler posts to the main looper. It re-checks the network state 500 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                // initExtraViews runs again on every network refresh, so overrides must tolerate
                // repeated calls.
                initExtraViews();
                if (NetworkUtils.isAnyNetworkConnected(mActivity)) {
                    noNetworkView.setVisibility(View.GONE);
                    // When online, the board sits below the title bar's height. When offline, the
                    // margin is set to 0 and the banner is shown.
                    int titleBarHeight = mActivity.getResources().getDimensionPixelOffset(R.dimen.common_title_bar_pure_height);
                    setBoardTopMargin(titleBarHeight);
                } else {
                    noNetworkView.setVisibility(View.VISIBLE);
                    setBoardTopMargin(0);
                }
            }
        }, 500);
    }

    /**
     * Casts to RelativeLayout.LayoutParams, so layout_board must be a direct child of a
     * RelativeLayout.
     */
    private void setBoardTopMargin(int topMargin) {
        FrameLayout boardLayout = (FrameLayout) findViewById(R.id.layout_board);
        RelativeLayout.LayoutParams paramrm = (RelativeLayout.LayoutParams) boardLayout.getLayoutParams();
        if (paramrm != null) {
            paramrm.topMargin = topMargin;
            boardLayout.setLayoutParams(paramrm);
        }
    }

    /**
     * A top value of 0 means the room is not pinned. Pinning assigns the highest session sequence
     * plus one, for example 8 when the maximum is 7, so a newly pinned room gets the largest
     * value. The room is saved, then the list is re-sorted.
     */
    private void toggleRoomTop(ChatRoom room) {
        if (room.getSetToTopValue() == 0) {
            room.setSetToTopValue(ChatMessageUtils.getMaxSessionSequence() + 1);
        } else {
            room.setSetToTopValue(0);
        }
        BusinessLogic.saveChatRoom(room);
        adapter.sortByTime();
    }


    /**
     * Public-number sessions open the public-number screen using the session suffix as its id. Any
     * other session opens the chat window with request code 300, which onActivityResult handles.
     * The tips flag is copied from this activity's own launch intent.
     */
    protected void openChatRoom(String channelId) {
        if (!isValidSession(channelId)) {
            return;
        }
        if (ChatMessageUtils.isOpenPublicNumberSession(channelId)) {
            String openPublicNumberId = ChatMessageUtils.getSessionSuffix(mActivity, channelId);
            ActivityUtils.startPublicNumberUI(mActivity, openPublicNumberId, true);
        } else {
            Intent intent = new Intent(mActivity, ChatWindowActivity.class);
            intent.putExtra("channelId", channelId);
            intent.putExtra("is_show_p2d_tips", getIntent().getBooleanExtra("is_show_p2d_tips", false));
            startActivityForResult(intent, 300);
        }
    }

    /**
     * Same as openChatRoom, except the tips flag comes from the caller rather than from the launch
     * intent.
     */
    private void openChatRoomWithTips(String channelId, boolean isShowP2DTips) {
        if (!isValidSession(channelId)) {
            return;
        }
        if (ChatMessageUtils.isOpenPublicNumberSession(channelId)) {
            String openPublicNumberId = ChatMessageUtils.getSessionSuffix(mActivity, channelId);
            ActivityUtils.startPublicNumberUI(mActivity, openPublicNumberId, true);
        } else {
            Intent intent = new Intent(mActivity, ChatWindowActivity.class);
            intent.putExtra("channelId", channelId);
            intent.putExtra("is_show_p2d_tips", isShowP2DTips);
            startActivityForResult(intent, 300);
        }
    }

    /**
     * Message codes handled by handler. UPDATE_CHAT_ROOM_FROM_DB uses arg1 = 1 to mean re-sort
     * rather than only notify.
     */
    protected static final int ON_CHAT_ROOMS_LOADED = 11;
    protected static final int UPDATE_CHAT_ROOM_FROM_DB = 12;
    protected static final int ON_GET_ADD_CHAT_MEMBERS = 20;
    protected static final int ON_PUSH_MESSAGE_ARRIVED = 10;




    /**
     * 加载会话列表
     */
    private void loadChatRoomsAsync() {
        // Reads the database off the main thread. The list travels in message.obj to the handler,
        // which does all UI work.
        new Thread() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                final List<ChatRoom> chatRooms = loadChatRoomsFromDb();
                final Message message = handler.obtainMessage();
                message.what = ON_CHAT_ROOMS_LOADED;
                message.obj = chatRooms;
                message.sendToTarget();
            }
        }.start();
    }

    /**
     * Runs on the worker thread. It reads single and group rooms, attaches each room's latest
     * stored message, and drops rooms that have no message unless the current account created
     * them. For example, an empty group created by another account is dropped, while an empty room
     * this account created stays. The open public-number room is then added.
     */
    protected List<ChatRoom> loadChatRoomsFromDb() {
        loadStartTime = System.currentTimeMillis();
        ChatRoomType[] chatRoomTypes = new ChatRoomType[]{ChatRoomType.SINGLE_CHAT, ChatRoomType.GROUP_CHAT};
        Map<String, ChatRoom> chatRoomMap = BusinessLogic.getChatRoomMap(chatRoomTypes);
        // 删除没有聊天记录的单聊
        Logger.logDebug("ChatActivity", "getHasMessageAndMyCreatedChatRooms, cost time1 = " + (System.currentTimeMillis() - loadStartTime));
        // Fetches the latest messages for all rooms in one call, keyed by the same session ids as
        // chatRoomMap.
        Map<String, ChatMessage> latestMessageMap = BusinessLogic.getLatestMessages(new ArrayList(chatRoomMap.values()));
        Logger.logDebug("ChatActivity", "getHasMessageAndMyCreatedChatRooms, cost time2 = " + (System.currentTimeMillis() - loadStartTime));
        Iterator<Map.Entry<String, ChatRoom>> iterator = chatRoomMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ChatRoom> entry = iterator.next();
            ChatRoom session = entry.getValue();
            ChatMessage msg = latestMessageMap.get(entry.getKey());
            if (msg != null) {
                session.setLatestChatMessage(msg);
            } else {
                if (!session.getCreator().equals(SessionStore.getAccountId(mActivity))) {
                    // Removing through the iterator keeps the map iteration valid.
                    iterator.remove();
                }
            }
        }
        ChatRoom chatRoom = BusinessLogic.getOpenPublicNumberRoom();
        if (chatRoom != null) {
            chatRoom.setLatestChatMessage(BusinessLogic.getLatestMessage(chatRoom.getSessionId()));
            // Keyed by its session id, so it replaces any map entry with the same id.
            chatRoomMap.put(chatRoom.getSessionId(), chatRoom);
        }
        Logger.logDebug("ChatActivity", "getHasMessageAndMyCreatedChatRooms, cost time3 = " + (System.currentTimeMillis() - loadStartTime));
        Logger.logDebug("ChatActivity", "getHasMessageAndMyCreatedChatRooms, all cost time = " + (System.currentTimeMillis() - loadStartTime));
        // Returned in the map's iteration order; the handler sorts the list afterwards.
        return new ArrayList<ChatRoom>(chatRoomMap.values());
    }

    /**
     * On success, merges the server list into the local one. On failure, shows the server message
     * in a toast; the concatenation turns a null msg into text.
     */
    protected void fetchChatRoomsFromServer() {
        refreshStartTime = System.currentTimeMillis();
        BusinessLogic.syncChatRoomList(new ResultCallback<List<ChatRoom>>() {
            @Override
            public void onSuccess(List<ChatRoom> result) {
                mergeChatRooms(result);
            }

            @Override
            public void onFail(int errCode, String msg) {
                ToastUtils.showBottom(mActivity, "" + msg);
            }
        });
    }

    /**
     * Appends only valid rooms whose id is not already in the list, at the end and without
     * sorting. When the list is non-empty it continues into the latest-message fetch.
     */
    protected void mergeChatRooms(List<ChatRoom> serverChatRooms) {
        if (serverChatRooms != null && !serverChatRooms.isEmpty()) {
            for (ChatRoom room : serverChatRooms) {
                if (!isRoomExists(room.getSessionId()) && isValidSession(room.getSessionId())) {
                    room.setName(room.getName());
                    chatRooms.add(room);
                }
            }
        }
        updateEmptyView();
        Logger.logDebug("ChatActivity", "get chat rooms cost time = " + (System.currentTimeMillis() - refreshStartTime));
        // The latest-message fetch then chains into loadUserInfoAsync, so an empty list stops the
        // whole chain here.
        if (!adapter.getData().isEmpty()) {
            loadLatestMessagesAsync();
        }
    }

    /**
     * For example, a list holding one public-number room still shows the no-result view, because
     * only public-number rooms are present.
     */
    protected void updateEmptyView() {
        if (adapter.getData().isEmpty()) {
            noResultView.setVisibility(View.VISIBLE);
        } else {
            if (isAllPublicNumber(adapter.getData())) {
                noResultView.setVisibility(View.VISIBLE);
            } else {
                noResultView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stops at the first non-public-number room. An empty list yields true, but updateEmptyView
     * checks for emptiness first.
     */
    protected boolean isAllPublicNumber(List<ChatRoom> sessions) {
        boolean isAllPublicNumber = true;
        for (ChatRoom session : sessions) {
            if (!ChatMessageUtils.isOpenPublicNumberSession(session.getSessionId())) {
                isAllPublicNumber = false;
                break;
            }
        }
        return isAllPublicNumber;
    }

    /**
     * 拉取id信息，首先拉取会话ID列表，然后过滤掉本地已经存在的id。
     * chatRooms is a copy of the room list taken on the main thread, which may change the list meanwhile.
     */
    private synchronized List<String> collectUserAccountIds(List<ChatRoom> chatRooms) {
        loadStartTime = System.currentTimeMillis();
        List<String> sessionIdList = new ArrayList<String>();
        if (chatRooms != null && !chatRooms.isEmpty()) {
            for (ChatRoom sessionEntity : chatRooms) {
                if (sessionEntity == null) {
                    continue;
                }
                if (TextUtils.isEmpty(sessionEntity.getSessionId())) {
                    continue;
                }
                sessionIdList.add(sessionEntity.getSessionId());
            }
        }
        // 如果没有会话列表，意味着联系人列表也没有
        if (sessionIdList.isEmpty()) {
            return null;
        }
        List<String> accountIdList = new ArrayList<String>();
        // All account ids found in the messages of the listed sessions.
        List<String> msgAccountIdList = BusinessLogic.getAccountIdsFromMessages(sessionIdList);
        accountIdList.addAll(msgAccountIdList);


        for (int i = 0; i < chatRooms.size(); i++) {
            ChatRoom sessionEntity = chatRooms.get(i);
            if (sessionEntity == null) {
                continue;
            }
            // For a single chat, the peer's account id is the session suffix.
            if (ChatRoomType.isSingleChat(sessionEntity.getSessionId())) {
                String accountId = ChatMessageUtils.getSessionSuffix(mActivity, sessionEntity.getSessionId());
                if (!TextUtils.isEmpty(accountId) && !accountIdList.contains(accountId)) {
                    accountIdList.add(accountId);
                }
            }
        }
        for (int i = 0; i < chatRooms.size(); i++) {
            ChatRoom sessionEntity = chatRooms.get(i);
            List<String> addAccountIdList = sessionEntity.getExitAccountIdsList(mActivity);
            if (addAccountIdList == null || addAccountIdList.isEmpty()) {
                continue;
            }
            for (String accountId : addAccountIdList) {
                // The contains checks keep the list free of duplicates across the three sources.
                if (!accountIdList.contains(accountId)) {
                    accountIdList.add(accountId);
                }
            }
        }
        Logger.logDebug("ChatActivity", "userInfo count before filter = " + accountIdList.size());
        // Drops ids already stored locally, so only unknown users are fetched. For example, with
        // ids a, b, c collected and a stored locally, b and c remain.
        List<String> accountIdListFromLocal = BusinessLogic.getLocalAccountIds();
                Iterator<String> accountIdIterator = accountIdList.iterator();
        while (accountIdIterator.hasNext()) {
            String accountId = accountIdIterator.next();
            if (accountIdListFromLocal.contains(accountId)) {
                accountIdIterator.remove();
            }
        }
        Logger.logDebug("ChatActivity", "userInfo count after filter = " + accountIdList.size());
        Logger.logDebug("ChatActivity", "userInfo after filter cost time = " + (System.currentTimeMillis() - loadStartTime));
        // Can be a non-null empty list when every id is already local; null means there were no
        // session ids at all.
        return accountIdList;
    }

    /**
     * Load user info for multiple chat room.
     */
    private void loadUserInfoAsync() {
        // The copy is taken on the main thread before the worker starts, so the worker never reads
        // chatRooms directly.
        final List<ChatRoom> rooms = new ArrayList<ChatRoom>(chatRooms);
        new Thread() {
            public void run() {
                if (isFinishing()) {
                    return;
                }
                List<String> accountIdList = collectUserAccountIds(rooms);
                // A non-empty list goes to the handler, which fetches the infos on the main
                // thread. Otherwise onChatRoomsLoaded runs right here on the worker thread.
                if (accountIdList != null && !accountIdList.isEmpty()) {
                    Message msg = handler.obtainMessage(ON_GET_ADD_CHAT_MEMBERS, accountIdList);
                    msg.sendToTarget();
                } else {
                    onChatRoomsLoaded();
                }
            }
        }.start();
    }

    /**
     * Fetches infos for unknown accounts, then refreshes the rows and calls onChatRoomsLoaded. On
     * failure nothing happens, so onChatRoomsLoaded is not called on that path.
     */
    private void fetchUserInfos(List<String> accountIds) {
        if (accountIds != null && !accountIds.isEmpty()) {
            BusinessLogic.fetchUserInfos(accountIds.toArray(new String[]{}), new ResultCallback<List<UserInfo>>() {
                @Override
                public void onSuccess(List<UserInfo> result) {
                    adapter.notifyDataSetChanged();
                    onChatRoomsLoaded();
                }

                @Override
                public void onFail(int errCode, String msg) {
                }
            });
        } else {
            onChatRoomsLoaded();
        }
    }

    /**
     * Hook run at the end of the loading chain, after user infos are fetched or when none were
     * needed. It can run on a worker thread.
     */
    protected void onChatRoomsLoaded() {
    }

    /**
     * 获取最新消息
     */
    protected void loadLatestMessagesAsync() {
        // Requests the latest messages for all listed sessions in list order. Success and failure
        // both continue to loadUserInfoAsync.
        loadStartTime = System.currentTimeMillis();
        List<String> sessionIdList = new ArrayList<String>();
        for (int i = 0; i < chatRooms.size(); i++) {
            sessionIdList.add(chatRooms.get(i).getSessionId());
        }
        BusinessLogic.fetchLatestMessages(sessionIdList.toArray(new String[]{}), new ResultCallback<Map<String, List<ChatMessage>>>() {
            @Override
            public void onSuccess(Map<String, List<ChatMessage>> result) {
                Logger.logDebug("ChatActivity", "get multiple message cost time = " + (System.currentTimeMillis() - loadStartTime));
                applyLatestMessages(result);
                loadUserInfoAsync();
            }

            @Override
            public void onFail(int errCode, String msg) {
                Logger.logDebug("ChatActivity", "get multiple message errCode = " + errCode + ", errMsg = " + msg);
                loadUserInfoAsync();
            }
        });
    }

    /**
     * For each session in the result, the last message of its list is taken as the latest and
     * attached to the room with the same id; helper rooms reread theirs from storage instead.
     * Every matched room is saved. One update message is posted in total if anything matched.
     */
    protected void applyLatestMessages(Map<String, List<ChatMessage>> messageMap) {
        if (messageMap == null || messageMap.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<String, List<ChatMessage>>> iterator = messageMap.entrySet().iterator();
        boolean needUpdate = false;
        while (iterator.hasNext()) {
            Map.Entry<String, List<ChatMessage>> entry = iterator.next();
            List<ChatMessage> messages = entry.getValue();
            if (messages == null || messages.isEmpty()) {
                continue;
            }
            for (int i = 0; i < chatRooms.size(); i++) {
                ChatRoom room = chatRooms.get(i);
                // The chosen message does not depend on the inner loop index; for example, a list
                // of 3 messages always yields the one at index 2.
                ChatMessage currentMsg = messages.get(messages.size() - 1);
                if (room.getSessionId().equals(currentMsg.getSessionId())) {
                    if (room.isYugeHelper()) {
                        room.setLatestChatMessage(BusinessLogic.getLatestMessage(room.getSessionId()));
                    } else {
                        room.setLatestChatMessage(currentMsg);
                    }
                    BusinessLogic.saveChatRoom(room);
                    needUpdate = true;
                }
            }
        }
        if (needUpdate) {
            Message message = handler.obtainMessage();
            // arg1 stays 0, so the handler only notifies the adapter and does not re-sort.
            message.what = UPDATE_CHAT_ROOM_FROM_DB;
            message.sendToTarget();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering is wrapped in try/catch because the receivers may never have been
        // registered.
        unregisterConnectivityReceiver();
        unregisterChatRoomReceiver();
        pushHelper.unregister();
        if (adapter != null) {
            adapter.destroy();
        }
    }

    @Override
    protected void onResume() {
        // Re-checks the network and the friend-request badge each time the screen returns to the
        // foreground.
        super.onResume();
        refreshNetworkState();
        updateUnreadBadge();
    }

    /**
     * Shows the number of unhandled add-friend requests on the title bar. titleBar stays null if
     * an override of initTitleBar does not create it.
     */
    private void updateUnreadBadge() {
            AddFriendRequestCounter counter = new AddFriendRequestCounter(mActivity);
            int addFriendRequestCount = counter.getUnhandledAddFriendRequests();
            if (titleBar != null) {
                titleBar.setNewMsgCount(addFriendRequestCount);
            }
    }

    @Override
    public void onBackPressed() {
        // Back is delegated to the base class's onHomeBackPressed instead of the default back
        // handling.
        super.onHomeBackPressed();
    }

    /**
     * Always passes true, which makes the handler re-sort the list rather than only notify.
     */
    protected void refreshChatRoom(String channelId) {
        loadRoomAndRefresh(channelId, true);
    }

    /**
     * Does nothing when the list is empty or the id is invalid. Otherwise it finds the room,
     * rereads its latest message on a worker thread and posts an update message. The message is
     * posted even when no room was found, so the adapter is refreshed either way.
     */
    protected void loadRoomAndRefresh(final String sessionId, final boolean isShowP2DTips) {
        if ((chatRooms == null || chatRooms.isEmpty()) || !isValidSession(sessionId)) {
            return;
        }
        // the room is searched here, on the main thread, which adds and removes rooms meanwhile
        ChatRoom room = findChatRoom(sessionId);
        // A service session may be listed under its service session id, so that id is tried when
        // the exact id is not found.
        if (room == null && ChatMessageUtils.isServiceSession(sessionId)) {
            room = findChatRoom(ChatMessageUtils.toServiceSessionId(mActivity, sessionId));
        }
        final ChatRoom chatRoom = room;
        new Thread() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (chatRoom != null) {
                    chatRoom.setLatestChatMessage(BusinessLogic.getLatestMessage(chatRoom.getSessionId()));
                }
                Message message = handler.obtainMessage();
                message.what = UPDATE_CHAT_ROOM_FROM_DB;
                message.obj = sessionId;
                // The flag travels in arg1: 1 makes the handler sort by time, and 0 makes it only
                // notify.
                message.arg1 = isShowP2DTips ? 1 : 0;
                message.sendToTarget();
            }
        }.start();
    }

    /**
     * Created as the activity is constructed on the main thread, so every message here is handled
     * on the main thread. The finishing check drops work for a closing screen.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case ON_CHAT_ROOMS_LOADED:
                    // First load: add the rooms, sort them, hide the loading view, show the list
                    // and set the empty view.
                    List<ChatRoom> sessionList = (List<ChatRoom>) msg.obj;
                    chatRooms.addAll(sessionList);
                    adapter.sortByTime();
                    if (loadingView != null) {
                        loadingView.hide();
                    }
                    listView.setVisibility(View.VISIBLE);
                    updateEmptyView();

                    if (isLoginReady()) { // 如果已经登录成功，则拉取用户信息
                        // Only rooms that came from the database start the user-info load here.
                        // Rooms from the server reach it through mergeChatRooms and the
                        // latest-message fetch.
                        if (!sessionList.isEmpty()) {
                            loadUserInfoAsync();
                        }
                    }
                    if (NetworkUtils.isAnyNetworkConnected(mActivity)) {
                        fetchChatRoomsFromServer();
                    }
                    // Registering the receivers only now means no broadcast can edit the list
                    // before the first load has been added.
                    registerConnectivityReceiver();
                    registerChatRoomReceiver();
                    break;
                case ON_PUSH_MESSAGE_ARRIVED:
                    int type = msg.arg1;
                    String data = (String) msg.obj;
                    handlePushMessage(type, data);
                    break;
                case ON_GET_ADD_CHAT_MEMBERS:
                    List<String> accountIds = (List<String>) msg.obj;
                    fetchUserInfos(accountIds);
                    break;
                case UPDATE_CHAT_ROOM_FROM_DB:
                    // arg1 1 re-sorts by time; 0 only refreshes the rows in place.
                    boolean isShowP2DTips = msg.arg1 == 1 ? true : false;
                    if (isShowP2DTips) {
                        adapter.sortByTime();
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    @Override
    public void onActionArrived(int type, String data) {
        Logger.logDebug("ChatActivity", "onActionArrived, type = " + type + ", data = " + data);
        super.onActionArrived(type, data);
        Message message = handler.obtainMessage();
        message.what = ON_PUSH_MESSAGE_ARRIVED;
        message.arg1 = type;
        message.obj = data;
        message.sendToTarget();
    }

    /**
     * Gate used before opening, adding or refreshing any room; subclasses can narrow it.
     */
    protected boolean isValidSession(String channelId) {
        return ChatMessageUtils.isValidChatSession(channelId);
    }

    /**
     * The type is compared with enum ordinals, so each type must keep its position in
     * PushMessageType.
     */
    protected void handlePushMessage(int type, String data) {
        // A received message updates any group name, then looks for the room in storage, trying
        // the service session id as well. An unknown room is fetched from the server and inserted.
        // A stored room that is not listed is saved with this message and inserted. Listed rooms
        // are only refreshed.
        if (type == PushMessageType.CHAT_RECEIVE_MESSAGE.ordinal()) {
            ChatMessage chatMsg = ChatMessageCodec.parseMessage(data);
            if (chatMsg == null) {
                return;
            }
            if (!isValidSession(chatMsg.getSessionId())) {
                return;
            }
            updateGroupName(chatMsg);
            ChatRoom chatRoom = BusinessLogic.getChatRoom(chatMsg.getSessionId());
            if (chatRoom == null && ChatMessageUtils.isServiceSession(chatMsg.getSessionId())) {
                chatRoom = BusinessLogic.getChatRoom(ChatMessageUtils.toServiceSessionId(mActivity, chatMsg.getSessionId()));
            }
            if (chatRoom == null) {
                // The fetched room is inserted at the top, and refreshChatRoom then reads its
                // latest message. A failed fetch is ignored.
                BusinessLogic.fetchChatRoom(chatMsg.getSessionId(), new ResultCallback<ChatRoom>() {
                    @Override
                    public void onSuccess(ChatRoom result) {
                        ChatRoom room = result;
                        room.setName(room.getName());
                        insertChatRoomAtTop(room);
                        updateEmptyView();
                        refreshChatRoom(room.getSessionId());
                    }

                    @Override
                    public void onFail(int errCode, String msg) {
                    }
                });
            } else {
                if (!isRoomExists(chatRoom.getSessionId())) {
                    chatRoom.setLatestChatMessage(chatMsg);
                    BusinessLogic.saveChatRoom(chatRoom);
                    insertChatRoomAtTop(chatRoom);
                    updateEmptyView();
                }
                refreshChatRoom(chatMsg.getSessionId());
            }
        } else if (PushMessageType.CHAT_MESSAGE_SEND_ACK.ordinal() == type) {
            ChatMessage chatMsg = ChatMessageCodec.parseMessage(data);
            if (chatMsg == null) {
                return;
            }
            updateGroupName(chatMsg);
            refreshChatRoom(chatMsg.getSessionId());
        } else if (type == PushMessageType.NOTIFICATION.ordinal()) {
            // Reads a nested JSON string from the outer object and parses it as a Notification. A
            // toast is shown only for an invite-accepted notification.
            JSONObject jsonObject = JSON.parseObject(data);
            String notificationData = jsonObject.getString("");
            Notification notification = JSON.parseObject(notificationData, Notification.class);
            if (notification != null) {
                // 收到邀请
                if (ChatMessageUtils.isTagInviteAcceptNotification(mActivity, notification)) {
                    ToastUtils.showBottom(mActivity, "添加好友成功");
                }
            }
        } else if (type == PushMessageType.REQUEST_ADD_FRIEND.ordinal()) {
            // A new friend request only refreshes the title bar badge.
            updateUnreadBadge();
        }
    }

    /**
     * 添加到会话列表的第一个，如果存在小助手会话，则添加到第二个
     */
    private void insertChatRoomAtTop(ChatRoom chatRoom) {
        // The helper check scans the whole list, but the new room always goes to index 1, wherever
        // the helper actually sits. For example, [helper, A] becomes [helper, new, A]. There is no
        // duplicate check; callers test for one when needed.
        boolean hasHelper = false;
            for (ChatRoom room : chatRooms) {
                if (room.isYugeHelper()) {
                    hasHelper = true;
                    break;
                }
            }
        if (hasHelper) {
            // Size 1 means the helper is the only room, so appending puts the new room at index 1.
            if (chatRooms.size() == 1) {
                chatRooms.add(chatRoom);
            } else {
                chatRooms.add(1, chatRoom);
            }
        } else {
            chatRooms.add(0, chatRoom);
        }
    }

    /**
     * A public-number id counts as present when either its own id or its service session id is in
     * the list. Any other id needs an exact match.
     */
    protected boolean isRoomExists(String channelId) {
        if (ChatRoomType.isPublicNumber(channelId)) {
            boolean inServiceChannel = findChatRoom(channelId) == null && findChatRoom(ChatMessageUtils.toServiceSessionId(mActivity, channelId)) == null;
            return !inServiceChannel;
        } else {
            return findChatRoom(channelId) != null;
        }
    }

    /**
     * Linear scan that returns the first room with exactly this id, or null for an empty or
     * unknown id.
     */
    protected ChatRoom findChatRoom(String sessionId) {
        if (TextUtils.isEmpty(sessionId)) {
            return null;
        }
        ChatRoom result = null;
        for (ChatRoom chatRoom : chatRooms) {
            if (chatRoom.getSessionId().equals(sessionId)) {
                result = chatRoom;
                break;
            }
        }
        return result;
    }

    /**
     * Exact-id match only, returning -1 for an empty or unknown id. It does not try the service
     * session id the way isRoomExists does.
     */
    protected int indexOfChatRoom(String sessionId) {
        if (TextUtils.isEmpty(sessionId)) {
            return -1;
        }
        int index = -1;
        for (int i = 0; i < chatRooms.size(); i++) {
            ChatRoom entity = chatRooms.get(i);
            if (entity.getSessionId().equals(sessionId)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * 如果有会话改名了，则在会话列表使用新名字
     */
    private void updateGroupName(ChatMessage chatMsg) {
        // intent 5: group name updated
        if (chatMsg.getIntent() == 5) {
            // Every listed room with this session id is renamed. Both callers follow with
            // refreshChatRoom, which updates the rows.
            String newName = chatMsg.getGroupNameFromExtData();
            for (int i = 0; i < chatRooms.size(); i++) {
                ChatRoom room = chatRooms.get(i);
                if (chatMsg.getSessionId().equals(room.getSessionId())) {
                    room.setName(newName);
                }
            }
        }
    }

    @Override
    public void onIntentSelected(Intent intent) {
        // A tab selection counts as a first click, so an indicator click within 1000 ms afterwards
        // is treated as a double click.
        lastIndicatorClickTime = System.currentTimeMillis();
        nextDoubleClickIndex = -1;
        if (intent == null) {
            return;
        }
        // Handles at most one extra per call, in this order. Each handled extra is removed, so the
        // same intent delivered again does nothing.
        if (intent.hasExtra("clear_unread_count_tab_id")) {
            int tabId = intent.getIntExtra("clear_unread_count_tab_id", -1);
            intent.removeExtra("clear_unread_count_tab_id");
            // Tab 1 clears unread counts on every room, saves them all, zeroes the friend-request
            // counter and refreshes the badge.
            if (tabId == 1) {
                for (ChatRoom room : chatRooms) {
                    room.clearUnreadMessageCount();
                }
                BusinessLogic.saveChatRooms(chatRooms);
                adapter.notifyDataSetChanged();
                AddFriendRequestCounter counter = new AddFriendRequestCounter(mActivity);
                counter.setUnhandledAddFriendRequests(0);
                updateUnreadBadge();
            }
        } else if (intent.hasExtra("chat_message_channel_id")) {
            String channelId = intent.getStringExtra("chat_message_channel_id");
            if (isValidSession(channelId)) {
                // The extra is removed only for a valid id, so an invalid one stays on the intent.
                intent.removeExtra("chat_message_channel_id");
                boolean isShowP2DTips = intent.getBooleanExtra("is_show_p2d_tips", false);
                openChatRoomWithTips(channelId, isShowP2DTips);
            }
        } else if (intent.hasExtra("send_p2p_message_from_friend_account")) {
            String accountId = intent.getStringExtra("send_p2p_message_from_friend_account");
            // Builds the single-chat session id for the friend. The room is created, saved and
            // inserted only when it is not already listed, and then opened either way.
            String channelId = ChatMessageUtils.buildSingleChatSessionId(mActivity, accountId);
            intent.removeExtra("send_p2p_message_from_friend_account");
            if (!isRoomExists(channelId)) {
                ChatRoom chatRoom = ChatMessageUtils.createChatRoom(mActivity, channelId, SingleChatRoom.class);
                BusinessLogic.saveChatRoom(chatRoom);
                insertChatRoomAtTop(chatRoom);
                refreshChatRoom(channelId);
                updateEmptyView();
            }
            openChatRoom(channelId);
        } else if (intent.hasExtra("send_group_chat_message_from_friend_account")) {
            ArrayList<String> accountList = intent.getStringArrayListExtra("send_group_chat_message_from_friend_account");
            intent.removeExtra("send_group_chat_message_from_friend_account");
            // The group room is read from storage using the mChannelId extra, given the selected
            // members, saved, inserted at the top and opened. No existence check is made before
            // inserting.
            String channelId = intent.getStringExtra("mChannelId");
            ChatRoom chatRoom = BusinessLogic.getChatRoom(channelId);
            chatRoom.setUserAccountList(mActivity, accountList);
            chatRoom.setName(chatRoom.getName());
            BusinessLogic.saveChatRoom(chatRoom);
            insertChatRoomAtTop(chatRoom);
            refreshChatRoom(channelId);
            openChatRoom(channelId);
            updateEmptyView();
        } else if (intent.hasExtra("add_friend_request_push_message")) {
            Intent intentToContactTab = new Intent(mActivity, ContactActivity.class);
            // Forwards the flag to the contact screen and removes it from this intent first, so it
            // is handled only once.
            intentToContactTab.putExtra("add_friend_request_push_message", intent.getBooleanExtra("add_friend_request_push_message", false));
            intent.removeExtra("add_friend_request_push_message");
            startActivity(intentToContactTab);
        }
    }

    /**
     * Hook for subclasses; it runs once in onCreate and again on every network refresh.
     */
    protected void initExtraViews() {
    }

    protected int getLayoutId() {
        // The layout must provide every view id looked up in this class.
        return R.layout.activity_chat;
    }

    protected boolean useTitleBar() {
        // When this returns false, no loading view is created.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the chat window (request 300) with RESULT_OK and data are handled.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 300) {
            return;
        }
        if (resultCode != RESULT_OK) {
            return;
        }
        if (data == null) {
            return;
        }
        // When exit_group is present, the room is removed only if the flag is true; either way
        // nothing else is done.
        if (data.hasExtra("exit_group")) {
            boolean isExitGroup = data.getBooleanExtra("exit_group", false);
            if (isExitGroup) {
                removeExitedChatRoom(data);
            }
            return;
        } else if (data.hasExtra("channelId")) {
            String channelId = data.getStringExtra("channelId");
            ChatRoom chatRoom = findChatRoom(channelId);
            if (chatRoom != null) {
                // Copies the member list from storage, clears the unread count and the unread @
                // marker, saves the room and refreshes the rows.
                ChatRoom room = BusinessLogic.getChatRoom(channelId);
                if (room != null) {
                    chatRoom.setUserAccountList(mActivity, room.getUserAccountList(mActivity));
                }
                chatRoom.clearUnreadMessageCount();
                chatRoom.setAtUnreadMessage("");
                BusinessLogic.saveChatRoom(chatRoom);
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Finds the listed room whose id equals the channelId extra and removes it. If none matches,
     * remove(null) removes nothing unless the list holds a null.
     */
    private void removeExitedChatRoom(Intent data) {
        String sessionId = data.getStringExtra("channelId");
        ChatRoom roomToRemove = null;
        for (ChatRoom room : chatRooms) {
            if (room.getSessionId().equals(sessionId)) {
                roomToRemove = room;
                break;
            }
        }
        chatRooms.remove(roomToRemove);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onIndicatorClick(int index) {
        long currentTimeMillis = System.currentTimeMillis();
        long interval = currentTimeMillis - lastIndicatorClickTime;
        if (interval <= 1000) {
            // 双击事件
            handleIndicatorDoubleClick(index);
        } else {
            lastIndicatorClickTime = currentTimeMillis;
        }
    }

    /**
     * 处理指示器双击事件
     */
    private void handleIndicatorDoubleClick(int index) {
        /*
         * 先判断未读数是否为0，如果为0，则无需选中任何项，否则需要找到列表中下一个红点位置,从而选中该列表项
         */
        Map<ChatRoomType, Integer> unreadCountMap = BusinessLogic.getUnreadCountMap(new ChatRoomType[]{});
        int officialAccountUnreadCount = BusinessLogic.getPublicNumberUnreadCount(PublicNumberBusinessType.PUBLIC_ACCOUNT.getValue(), new PublicNumberUsingType[]{});
        int unreadCount = unreadCountMap.get(ChatRoomType.SINGLE_CHAT) + unreadCountMap.get(ChatRoomType.GROUP_CHAT) + officialAccountUnreadCount;
        if (unreadCount == 0) {
            return;
        }
        int nextIndex = findNextRedPointIndex();
        Logger.logDebug("ChatActivity", "handleIndicatorDoubleClick, nextIndex = " + nextIndex);
        // Index 0 selects the very first list row, header included. Any other index is shifted by
        // the header count, for example room 3 with one header becomes row 4.
        if (nextIndex == 0) {
            listView.setSelection(nextIndex);
        } else {
            listView.setSelection(nextIndex + listView.getHeaderViewsCount());
        }
    }

    /**
     * 遍历所有的会话，找到一个有红点的会话区间中，找到第一个没有被点击过的，则点击该项
     */
    private int findNextRedPointIndex() {
        Logger.logDebug("ChatActivity", "findNextRedPointIndex, mNextDoubleClickIndex = " + nextDoubleClickIndex);
        int index = 0;
        for (int i = 0; i < chatRooms.size(); i++) {
            if (chatRooms.get(i).getUnreadMessageCount() > 0) {
                if (i == findLastRedPointIndex()) {
                    index = i;
                    nextDoubleClickIndex = -1;
                    break;
                } else if (i <= nextDoubleClickIndex) {
                    continue;
                }
                index = i;
                nextDoubleClickIndex = i;
                break;
            }
        }
        return index;
    }

    /**
     * 遍历整个列表，找到有红点的最后一项，默认返回0
     */
    private int findLastRedPointIndex() {
        // Returns the highest index with unread messages, or 0 when there is none.
        int index = 0;
        for (int i = 0; i < chatRooms.size(); i++) {
            if (chatRooms.get(i).getUnreadMessageCount() > 0) {
                index = i;
            }
        }
        return index;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Menu item 0 toggles read state: an unread room is cleared to 0, and a read room gets 1.
        // Item 1 pins or unpins the room. Item 2 asks for confirmation, then deletes the room's
        // messages and the stored room and removes it from the list.
        final ChatRoom room = chatRooms.get(position);
        ChatPopupMenu roomPopupMenu = new ChatPopupMenu(mActivity);
        roomPopupMenu.showRoomMenu(room, new ContextPopupMenu.MenuItemClickListener() {
            @Override
            public void onItemClick(String item, int menuItemId) {
                if (menuItemId == 0) {
                    // 标记为已读/未读
                    if (room.getUnreadMessageCount() != 0) {
                        room.clearUnreadMessageCount();
                    } else {
                        room.setUnreadMessageCount(1);
                    }
                    BusinessLogic.saveChatRoom(room);
                    adapter.notifyDataSetChanged();
                    // 广播红点变化
                    Intent intent = new Intent("com.oblerio.yixin.red_point_changed");
                    intent.putExtra("channelId", room.getSessionId());
                    LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
                } else if (menuItemId == 1) {
                    toggleRoomTop(room);
                } else if (menuItemId == 2) {
                    CustomAlertDialog.showConfirmDialog(mActivity, "", "删除该聊天后，会清空聊天记录，确定删除吗？", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BusinessLogic.deleteSessionMessages(room.getSessionId());
                            BusinessLogic.removeChatRoom(room.getSessionId());
                            chatRooms.remove(room);
                            adapter.notifyDataSetChanged();
                            updateEmptyView();
                        }
                    }, null);
                }
                // Dismissed after any item. For delete, this happens while the confirm dialog is
                // still waiting.
                roomPopupMenu.dismiss();
            }
        });
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With a header present, position 0 is the header and is ignored; for example, position 3
        // maps to room 2.
        if (listView.getHeaderViewsCount() > 0) {
            if (position == 0) {
                return;
            } else {
                position--;
            }
        }
        onChatRoomClicked(chatRooms.get(position));
    }

    /**
     * The unread count is cleared and saved before the room opens; onActivityResult refreshes the
     * rows when the chat window returns.
     */
    private void onChatRoomClicked(ChatRoom room) {
        room.clearUnreadMessageCount();
        BusinessLogic.saveChatRoom(room);
        openChatRoom(room.getSessionId());
    }

    /**
     * 显示会话项搜索popup
     */
    protected void showChatRoomListPopup(View parentView) {
        if (roomListPopup == null) {
            roomListPopup = new ChatRoomSearchPopup(mActivity);
        }
        roomListPopup.addRooms(chatRooms);
        roomListPopup.show(parentView);
        roomListPopup.setOnItemClickListener(new ChatRoomSearchPopup.OnChatRoomSelectedListener() {
            @Override
            public void onChatRoomSelected(ChatRoom room) {
                onChatRoomClicked(room);
            }
        });
        roomListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                roomListPopup.clearSearch();
            }
        });
    }

    /**
     * ChatRoom subclass carrying header-row display data: an image resource, the latest service
     * message and its creation time as text, and a total unread count. It is an inner class, so
     * each instance holds a reference to the enclosing activity.
     */
    public class HeaderChatRoom extends ChatRoom {
        private static final long serialVersionUID = -1808701291612771746L;
        private int headImageResId;
        private String latestServiceMessage;
        private String latestServiceRoomCreateTime;
        private int totalUnreadCount;

        public int getHeadImageResId() {
            return headImageResId;
        }

        public void setHeadImageResId(int headImageResId) {
            this.headImageResId = headImageResId;
        }

        public String getLatestServiceMessage() {
            return latestServiceMessage;
        }

        public void setLatestServiceMessage(String latestServiceMessage) {
            this.latestServiceMessage = latestServiceMessage;
        }

        public String getLatestServiceRoomCreateTime() {
            return latestServiceRoomCreateTime;
        }

        public void setLatestServiceRoomCreateTime(String latestServiceRoomCreateTime) {
            this.latestServiceRoomCreateTime = latestServiceRoomCreateTime;
        }

        public int getTotalUnreadCount() {
            return totalUnreadCount;
        }

        public void setTotalUnreadCount(int totalUnreadCount) {
            this.totalUnreadCount = totalUnreadCount;
        }

    }


}
