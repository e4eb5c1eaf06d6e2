/*
 * Shows a list of chat rooms of one type, sorted so the room with the newest activity comes first,
 * and opens a chat window when a row is tapped. Loading runs as a chain: a background thread reads
 * rooms and their latest message times from local storage and hands them to the main-thread
 * handler, which starts a server fetch of rooms, then of latest messages, then of missing account
 * details, and finally calls the onDataLoaded hook. The rooms field is the adapter's own data
 * list, so every add, remove or sort changes what the list view draws. Push messages, local
 * broadcasts and results from the chat window each update one room and trigger a re-sort.
 * Protected hooks such as getChatRoomType, getStatusText and getServiceName let a subclass reuse
 * the screen for other room types.
 */
package com.oblerio.yixin.chat.peer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.ChatRoomBaseAdapter;
import com.oblerio.yixin.chat.LatestMessageComparator;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.task.Callback;
import com.oblerio.yixin.common.task.TaskHolder;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.ChatRoomUserInfoLoader;
import com.oblerio.yixin.core.chat.message.factory.ChatMessageCodec;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.ChatMessage;
import com.oblerio.yixin.core.model.ChatRoom;
import com.oblerio.yixin.core.model.ChatRoomType;
import com.oblerio.yixin.core.model.DocDetailInfo;
import com.oblerio.yixin.core.model.ServiceType;
import com.oblerio.yixin.core.model.UserInfo;
import com.oblerio.yixin.core.push.PushMessageReceiver;
import com.oblerio.yixin.core.push.PushMessageType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PeerConsultActivity extends SlideAnimActivity {

    /**
     * Created in initViews; its data list becomes the rooms field, so the two must stay the same
     * object.
     */
    protected ChatRoomBaseAdapter adapter;

    private ListView listView;

    protected View emptyView;

    /**
     * Full-screen loading overlay, hidden as soon as the views are set up and not shown again by
     * this class.
     */
    private View loadingView;

    /**
     * Created in onCreate and unregistered in onDestroy.
     */
    private PushMessageReceiver pushHelper;

    /**
     * Built lazily in registerRoomReceiver and kept so onDestroy can unregister the same instance.
     */
    private BroadcastReceiver receiver;

    /**
     * Shared timing mark used only for debug log durations; it is written by the loading thread,
     * by loadChatRooms and by every row bind.
     */
    private long startTime;

    /**
     * Starts as a private list but is replaced in initViews by the adapter's data list, so
     * initViews must run before anything adds rooms.
     */
    private List<ChatRoom> rooms = new LinkedList<>();

    /**
     * Created on the thread that constructs the activity, so messages sent from the loading
     * threads are handled on the main thread, where views may be touched.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Messages can arrive after the user has left the screen; touching the adapter then
            // would be wasted work on a dying activity.
            if (isFinishing())
                return;

            // 12: a room's latest message changed, 13: the rooms were loaded
            switch (msg.what) {
                case 12:
                    adapter.sortByLocalizedName();
                    break;
                case 13:
                    // The list built by loadChatRooms on the background thread; it may be null
                    // only if that call returned null.
                    List<ChatRoom> tempRooms = (List<ChatRoom>) msg.obj;
                    // When the launching intent carries this array of session ids, only those
                    // rooms are shown, in the order the ids are given.
                    String[] sessionIds = getIntent() == null ? null : getIntent().getStringArrayExtra("downTrace_filter_sessionIds");
                    if (tempRooms != null && sessionIds != null) {
                        List<ChatRoom> filterRooms = filterRooms(tempRooms, sessionIds);
                        rooms.addAll(filterRooms);
                    } else if (tempRooms != null) {
                        rooms.addAll(tempRooms);
                    }
                    // Runs after the rooms are appended so the empty placeholder reflects the
                    // loaded data before the server refresh starts.
                    updateEmptyView();
                    adapter.sortByLocalizedName();
                    // Starts the network half of the chain; refreshRooms then leads to
                    // loadLatestMessages and loadUserInfos.
                    refreshRooms();
                    break;
            }
        }
    };

    /**
     * Keeps, for each requested session id in order, the first room with that id; ids with no
     * matching room are skipped, and an id listed twice adds its room twice. For example, ids [b,
     * a] over rooms [a, b, c] give [b, a].
     */
    private List<ChatRoom> filterRooms(List<ChatRoom> rooms, String[] sessionIds) {
        List<ChatRoom> filterRooms = new ArrayList<>();
        for (int i = 0; i < sessionIds.length; i++) {
            for (int j = 0; j < rooms.size(); j++) {
                if (rooms.get(j).getSessionId().equals(sessionIds[i])) {
                    filterRooms.add(rooms.get(j));
                    break;
                }
            }
        }
        return filterRooms;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initTitleBar and initViews look up views.
        setContentView(R.layout.activity_peer_consult);
        // Created before anything else so that push callbacks have a receiver for the whole life
        // of the screen.
        pushHelper = new PushMessageReceiver(this);

        initTitleBar();
        // Must run before loadDataAsync, because it points the rooms field at the adapter's list
        // that the handler later fills.
        initViews();

        registerRoomReceiver();

        // Loading runs off the main thread; results come back through the handler as message 13.
        loadDataAsync();

        // A channelId extra opens that room's chat window straight away, in parallel with the list
        // load.
        if (getIntent() != null) {
            String channelId = getIntent().getStringExtra("channelId");
            if (!TextUtils.isEmpty(channelId)) {
                openChatRoom(channelId);
            }
        }
    }

    /**
     * Gathers the account ids behind every room, drops those already stored locally, fetches
     * details for the rest and attaches them to the rooms; onDataLoaded is called when nothing
     * needs fetching or after a successful fetch.
     */
    private void loadUserInfos() {
        final List<String> accountIds = new ArrayList<>();
        // Creator, user, manager and main account of every room, skipping empty ids; contains
        // keeps the list free of duplicates, at linear cost per check.
        for (int i = 0; i < rooms.size(); i++) {
            ChatRoom room = rooms.get(i);
            if (!TextUtils.isEmpty(room.getCreator()) && !accountIds.contains(room.getCreator()))
                accountIds.add(room.getCreator());
            if (!TextUtils.isEmpty(room.getUser()) && !accountIds.contains(room.getUser()))
                accountIds.add(room.getUser());
            if (!TextUtils.isEmpty(room.getManager()) && !accountIds.contains(room.getManager()))
                accountIds.add(room.getManager());
            if (!TextUtils.isEmpty(room.getMainAccountId()) && !accountIds.contains(room.getMainAccountId()))
                accountIds.add(room.getMainAccountId());
        }

        // Accounts that have left a room are added too, so their names can still be shown.
        for (int i = 0; i < rooms.size(); i++) {
            List<String> idList = rooms.get(i).getExitAccountIdsList(mActivity);
            if (idList != null && !idList.isEmpty()) {
                for (String idStr : idList) {
                    if (!accountIds.contains(idStr)) {
                        accountIds.add(idStr);
                    }
                }
            }
        }

        // Accounts already in the local database are removed from the request; the iterator's
        // remove is needed because the list is changed while it is walked.
        List<String> existInDatabase = BusinessLogic.getLocalAccountIds();
        if (existInDatabase != null) {
            Logger.logDebug("PeerConsultActivity", "existInDatabase, size = " + existInDatabase.size());
            Iterator<String> it = accountIds.iterator();
            while (it.hasNext()) {
                String id = it.next();
                if (existInDatabase.contains(id))
                    it.remove();
            }
        }
        Logger.logDebug("PeerConsultActivity", "userinfo size = " + accountIds.size());
        // With nothing to fetch the chain ends here, and the hook still fires.
        if (accountIds.isEmpty()) {
            onDataLoaded();
            return;
        }
        // Only the ids still in accountIds are requested, and only these get attached in
        // applyDetailInfos.
        BusinessLogic.fetchDocDetailInfos(accountIds.toArray(new String[0]), new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                applyDetailInfos((Map<String, DocDetailInfo>) result);
            }
            @Override
            public void onFail(int errCode, String errMessage) {
            }

            // For each room, matches every fetched id against the room's roles; one account can
            // fill several roles in the same room, such as creator and manager.
            public void applyDetailInfos(Map<String, DocDetailInfo> docInfos) {
                for (ChatRoom room : adapter.getData()) {
                    for (int i = 0; i < accountIds.size(); i++) {
                        String accountId = accountIds.get(i);
                        DocDetailInfo info = docInfos.get(accountId);
                        if (info != null) {
                            UserInfo userInfo = info.getBasicInfo();
                            // The creator gets both the basic user info and the full detail; the
                            // manager gets only the detail and the user only the basic info.
                            if (accountId.equals(room.getCreator())) {
                                room.setCreatorUserInfo(userInfo);
                                room.setCreatorDetailInfo(info);
                            }
                            if (accountId.equals(room.getManager())) {
                                room.setManagerDetailInfo(info);
                            }
                            if (accountId.equals(room.getUser())) {
                                room.setUserInfo(userInfo);
                            }
                            // The empty check keeps an empty main account id from ever matching.
                            if (!TextUtils.isEmpty(room.getMainAccountId()) && accountId.equals(room.getMainAccountId())) {
                                room.setMainDoctorDetailInfo(info);
                            }
                        }
                    }
                }
                // Rows are redrawn once, after every room has been updated, rather than per room.
                adapter.notifyDataSetChanged();
                onDataLoaded();
            }
        });
    }

    /**
     * Runs on the loading thread and reads local storage only. It queries the latest message time
     * once for all distinct, non-empty session ids rather than room by room.
     */
    private List<ChatRoom> loadChatRooms() {
        startTime = System.currentTimeMillis();
        List<ChatRoom> rooms = BusinessLogic.getChatRoomsByType(getChatRoomType());
        Logger.logDebug("PeerConsultActivity", "load chatRoom cost time = " + (System.currentTimeMillis() - startTime));

        startTime = System.currentTimeMillis();
        List<String> sessionIds = new ArrayList<>();
        for (int i = 0; i < rooms.size(); i++) {
            ChatRoom room = rooms.get(i);
            // Null rooms and empty session ids are left out of the query, and contains avoids
            // asking twice for a session shared by two rows.
            if (room != null && !TextUtils.isEmpty(room.getSessionId())
                    && !sessionIds.contains(room.getSessionId())) {
                sessionIds.add(room.getSessionId());
            }
        }
        Map<String, String> sessionList = BusinessLogic.queryLatestMessageTimes(sessionIds);
        Logger.logDebug("PeerConsultActivity", "load message cost time = " + (System.currentTimeMillis() - startTime));

        for (ChatRoom room : rooms) {
            // A room whose session has no entry gets null here, which bindLatestTime and the
            // comparator then treat as "no message yet" and fall back to the creation time.
            room.setLatestChatMessageTime(sessionList.get(room.getSessionId()));
        }
        return rooms;
    }

    /**
     * Hands the loaded list to the main thread as message 13, so the list view is only touched
     * from the main thread.
     */
    private void loadDataAsync() {
        new Thread() {
            @Override
            public void run() {
                // Overwrites the shared startTime; the logged duration covers the whole
                // loadChatRooms call.
                startTime = System.currentTimeMillis();
                List<ChatRoom> tempRooms = loadChatRooms();
                Logger.logDebug("PeerConsultActivity", "load data cost time = " + (System.currentTimeMillis() - startTime));
                Message message = handler.obtainMessage();
                message.what = 13;
                message.obj = tempRooms;
                message.sendToTarget();
            }
        }.start();
    }

    /**
     * Checks the adapter's list, which is the same object as rooms, so it must run after rooms
     * have been added or removed.
     */
    protected void updateEmptyView() {
        if (adapter.getData().isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            // Both images are set each time the placeholder is shown, so a subclass layout using
            // the same ids gets these images.
            emptyView.findViewById(R.id.iv_no_result_image).setBackgroundResource(R.drawable.ic_common_default_no_peerconsult);
            emptyView.findViewById(R.id.iv_no_result_txt).setBackgroundResource(R.drawable.ic_common_default_no_peerconsult_txt);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Hook deciding which rooms are loaded and which pushes and broadcasts are handled; the row
     * binding also branches on it.
     */
    protected ChatRoomType getChatRoomType() {
        return ChatRoomType.PEER_CONSULT;
    }

    /**
     * Fetches rooms of this type from the server and appends those whose session id is not already
     * listed, then continues the chain with loadLatestMessages, or ends it with onDataLoaded when
     * the list is still empty.
     */
    protected void refreshRooms() {
        BusinessLogic.fetchChatRoomsByType(getChatRoomType(), new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                applyRooms((List<ChatRoom>) result);
            }

            public void applyRooms(List<ChatRoom> rooms) {
                List<ChatRoom> newRooms = new ArrayList<>();
                if (rooms != null && !rooms.isEmpty()) {
                    for (ChatRoom room : rooms) {
                        boolean exists = false;
                        // Linear search by session id for every fetched room; the loop keeps going
                        // after a match, which only costs time.
                        for (ChatRoom r : PeerConsultActivity.this.rooms) {
                            if (r.getSessionId().equals(room.getSessionId()))
                                exists = true;
                        }
                        if (!exists)
                            newRooms.add(room);
                    }
                    // Re-sorting only when something was added keeps the existing order and avoids
                    // a redundant redraw.
                    if (!newRooms.isEmpty()) {
                        PeerConsultActivity.this.rooms.addAll(newRooms);
                        adapter.sortByLocalizedName();
                    }
                }
                // Runs even when the server returned nothing, so the placeholder matches the
                // current list.
                updateEmptyView();
                if (!adapter.getData().isEmpty()) {
                    loadLatestMessages();
                } else {
                    onDataLoaded();
                }
            }

            @Override
            public void onFail(int errCode, String errMessage) {
            }
        });
    }

    /**
     * Requests the latest messages of every listed session; the returned map is not used here, and
     * success only moves the chain on to loadUserInfos.
     */
    protected void loadLatestMessages() {
        final List<String> sessionIds = new ArrayList<>();
        // Built on the main thread from rooms at the time of the call, so rooms added afterwards
        // are not included.
        for (int i = 0; i < rooms.size(); i++)
            sessionIds.add(rooms.get(i).getSessionId());
        BusinessLogic.fetchLatestMessages(sessionIds.toArray(new String[0]), new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                onMessagesLoaded((Map<String, List<ChatMessage>>) result);
            }

            public void onMessagesLoaded(Map<String, List<ChatMessage>> result) {
                loadUserInfos();
            }

            @Override
            public void onFail(int errCode, String errMessage) {
            }
        });
    }

    /**
     * Looks up the views, adds the header, creates the adapter and points rooms at its data list
     * before any loading starts.
     */
    private void initViews() {
        emptyView = findViewById(R.id.iv_no_result);
        listView = (ListView) findViewById(R.id.activity_peer_consult_list_view);
        loadingView = findViewById(R.id.view_full_screen_loading_root);
        loadingView.setVisibility(View.GONE);

        // The header takes list position 0, so every row position is one ahead of its index in the
        // data list.
        listView.addHeaderView(createHeaderView(), null, false);
        listView.setHeaderDividersEnabled(false);

        // Passing the list view lets the adapter find row views later, as onRoomLoaded does
        // through findViewForSession.
        adapter = new ChatRoomListAdapter(mActivity, listView);
        listView.setAdapter(adapter);
        // From here on rooms and adapter.getData() are one list; adding or removing through either
        // changes the other.
        rooms = adapter.getData();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // Position 0 is the header, which has no room.
                if (position == 0) {
                    return;
                }

                // Subtracting 1 undoes the header offset: a tap on position 3 opens the room at
                // index 2.
                ChatRoom entry = adapter.getData().get(position - 1);
                String channelId = entry.getSessionId();
                openChatRoom(channelId);
            }
        });
    }

    /**
     * A full-width header with height 0, so it takes no space but still shifts row positions by
     * one.
     */
    protected View createHeaderView() {
        LinearLayout headerView = new LinearLayout(mActivity);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0
        );
        headerView.setLayoutParams(params);
        headerView.setBackgroundColor(0xF0F0F0);
        return headerView;
    }

    /**
     * Opens the chat window when the room is known locally; otherwise it fetches the room first.
     * If the fetch succeeds with no room, the whole screen is closed, and a failed fetch does
     * nothing.
     */
    protected void openChatRoom(final String sessionId) {
        ChatRoom room = BusinessLogic.getChatRoom(sessionId);
        if (room == null) {
            BusinessLogic.fetchChatRoom(sessionId, new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    onChatRoomLoaded((ChatRoom) result);
                }

                public void onChatRoomLoaded(ChatRoom room) {
                    if (room != null) {
                        startChatWindow(sessionId);
                    } else {
                        // Reached when the server knows no such room, for example when the
                        // channelId extra from onCreate names a room that no longer exists.
                        finish();
                    }
                }

                @Override
                public void onFail(int errCode, String errMessage) {

                }
            });
        } else {
            startChatWindow(sessionId);
        }
    }

    /**
     * The request code 1001 is what onActivityResult checks, so both must change together.
     */
    protected void startChatWindow(String channelId) {
        Intent intent = new Intent(mActivity, PeerConsultChatWindowActivity.class);
        intent.putExtra("channelId", channelId);
        startActivityForResult(intent, 1001);
    }

    protected String getServiceName() {
        return ServiceType.PEER.getName();
    }

    /**
     * The add button on the right of the title bar is shown and wired only for doctor accounts.
     */
    protected void initTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle(getServiceName());
        titleBar.alignTitleLeft();
        if (isDoctorAccount()) {
            titleBar.setRightIconVisible(true);
            titleBar.setRightIcon(getResources().getDrawable(R.drawable.ic_activity_contact_add));
            titleBar.setImageButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCreateActivity();
                }
            });
        }
    }

    /**
     * Hook; subclasses may override it to change who sees the add button.
     */
    protected boolean isDoctorAccount() {
        return AccountType.isDoctor();
    }

    protected void openCreateActivity() {
        Intent intent = new Intent(mActivity, CreatePeerConsultActivity.class);
        startActivity(intent);
    }

    /**
     * The push helper, the adapter and the local receiver are released here; pushHelper is set in
     * onCreate, so it is not null by this point.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        pushHelper.unregister();
        if (adapter != null) {
            adapter.destroy();
        }
        unregisterRoomReceiver();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && resultCode == RESULT_OK && data != null) {
            // Without this extra the flag defaults to false and the branch below runs.
            boolean exitGroup = data.getBooleanExtra("exit_group", false);
            if (exitGroup) {
                String sessionId = data.getStringExtra("channelId");
                ChatRoom room = findRoomBySessionId(sessionId);
                if (room != null) {
                    // Removing from rooms also removes the row from the adapter, since they share
                    // one list.
                    rooms.remove(room);
                    adapter.notifyDataSetChanged();
                }
            } else if (data.hasExtra("channelId")) {
                String sessionId = data.getStringExtra("channelId");
                ChatRoom room = findRoomBySessionId(sessionId);
                // A result for a room not in this list is ignored.
                if (room == null) {
                    return;
                }
                // The stored copy can have a newer member list than the object held by the list,
                // so only the member list is copied over.
                ChatRoom chatRoom = BusinessLogic.getChatRoom(sessionId);
                if (chatRoom != null) {
                    room.setUserAccountList(mActivity, chatRoom.getUserAccountList(mActivity));
                }
                room.clearUnreadMessageCount();
                room.setAtUnreadMessage("");
                // Saved so the cleared unread count and mention marker survive the next local
                // load.
                BusinessLogic.saveChatRoom(room);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Linear search over the listed rooms by session id; null or empty ids return null at once.
     */
    private ChatRoom findRoomBySessionId(String sessionId) {
        if (TextUtils.isEmpty(sessionId)) {
            return null;
        }
        for (ChatRoom room : rooms) {
            if (room.getSessionId().equals(sessionId)) {
                return room;
            }
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-sorts on every return to the screen, so times changed while the chat window was open
        // move rooms up.
        adapter.sortByLocalizedName();
    }

    @Override
    public void onActionArrived(int actionId, String extra) {
        if (actionId == PushMessageType.CHAT_RECEIVE_MESSAGE.ordinal()) {
            // A message that cannot be parsed is dropped.
            ChatMessage message = ChatMessageCodec.parseMessage(extra);
            if (message == null)
                return;
            // The room type is derived from the session id alone, so rooms of other types never
            // enter this list.
            ChatRoomType chatRoomType = ChatRoomType.getChatType(message.getSessionId());
            if (chatRoomType != getChatRoomType()) {
                return;
            }
            ChatRoom room = BusinessLogic.getChatRoom(message.getSessionId());
            if (room == null) {
                BusinessLogic.fetchChatRoom(message.getSessionId(), new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        onRoomFetched((ChatRoom) result);
                    }

                    public void onRoomFetched(ChatRoom room) {
                        if (room == null) {
                            return;
                        }
                        // Inserted at index 0 of the shared list without an immediate redraw; the
                        // redraw comes from the sort that refreshRoomLatest triggers.
                        rooms.add(0, room);
                        refreshRoomLatest(room.getSessionId());
                    }

                    @Override
                    public void onFail(int errCode, String errMessage) {
                    }
                });
            } else {
                // A locally known room only needs its latest message reloaded; the same path
                // serves rooms that are stored but not shown here.
                refreshRoomLatest(message.getSessionId());
            }
        }
    }

    /**
     * Reads the room's latest message from local storage on a new thread, sets it on the matching
     * room, then always posts message 12 so the main thread re-sorts and redraws, even when no
     * room matched.
     */
    private void refreshRoomLatest(final String sessionId) {
        new Thread() {
            @Override
            public void run() {
                if (isFinishing())
                    return;

                for (int i = 0; i < rooms.size(); i++) {
                    ChatRoom room = rooms.get(i);
                    if (room.getSessionId().equals(sessionId)) {
                        // Only the first room with the session id is updated; the loop breaks
                        // after it.
                        ChatMessage message = BusinessLogic.getLatestMessage(room.getSessionId());
                        // A null result keeps the room's previous latest message.
                        if (message != null) {
                            room.setLatestChatMessage(message);
                        }
                        break;
                    }
                }

                Message message = handler.obtainMessage();
                message.what = 12;
                message.sendToTarget();
            }
        }.start();
    }

    /**
     * Row adapter for the room list: binds rows through a tag-cached view holder, queues a
     * user-info loader per bind, and sorts by latest message time.
     */
    protected class ChatRoomListAdapter extends ChatRoomBaseAdapter {

        public ChatRoomListAdapter(Context context, AbsListView listView) {
            super(context, listView);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new view is inflated only when none is offered.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.view_activity_peer_consult_list_item, null);
            }
            // The row view's id is overwritten with its position on every bind.
            convertView.setId(position);
            ChatRoomViewHolder holder = getHolder(convertView);
            ChatRoom room = (ChatRoom) getItem(position);
            // Each bind queues a new loader for the room; when it finishes, onRoomLoaded rebinds
            // whatever row shows that session at that time.
            TaskHolder taskHolder = new TaskHolder<>(room);
            ChatRoomUserInfoLoader userInfoLoader = new ChatRoomUserInfoLoader(
                    taskHolder, new Callback<TaskHolder<ChatRoom, ChatRoom>>() {
                @Override
                public void accept(TaskHolder<ChatRoom, ChatRoom> input) {
                    onRoomLoaded(input);
                }
            });
            // The timestamp view is handed over with the task.
            addAsyncTask(userInfoLoader, holder.timestamp);
            holder.bind(room);
            return convertView;
        }

        @Override
        public void sortByLocalizedName() {
            List<ChatRoom> data = getData();
            if (!data.isEmpty()) {
                synchronized (mLock) {
                    Collections.sort(data, new ChatRoomTimeComparator(mContext));
                }
            }
            // Notifies the list view even when nothing was sorted, so an emptied list is redrawn
            // too.
            super.notifyDataSetChanged();
        }

        /**
         * The row is looked up again by session id because the view that started the task may
         * since have been recycled for another room; if none shows that session, nothing is drawn.
         */
        protected void onRoomLoaded(TaskHolder<ChatRoom, ChatRoom> taskHolder) {
            View view = findViewForSession(taskHolder.output.getSessionId());
            if (view != null) {
                ChatRoomViewHolder holder = getHolder(view);
                holder.bind(taskHolder.output);
            }
        }

        /**
         * Caches the holder in the view's tag, so the findViewById calls in the holder constructor
         * run once per recycled view.
         */
        private ChatRoomViewHolder getHolder(View view) {
            Object object = view.getTag();
            if (object == null || !(object instanceof ChatRoomViewHolder)) {
                object = new ChatRoomViewHolder(view);
                view.setTag(object);
            }
            return (ChatRoomViewHolder) object;
        }

        /**
         * Holds the views of one row; bind draws a room into them, branching on this screen's room
         * type and on the room's own session id.
         */
        public class ChatRoomViewHolder {
            protected SimpleDraweeView sponsorHeadImage;
            protected ImageView sponsorDowntraceImage;
            protected TextView sponsorName;

            protected TextView sponsorHospital;

            protected TextView timestamp;

            protected View headLayout;
            protected View sponsorNameLayout;
            protected ImageView notReceiveIcon;

            protected TextView consultImageCount;

            protected TextView consultTitle;

            protected TextView oppositeName;

            protected View oppositeLayout;

            protected SimpleDraweeView consultImage;

            protected View consultStateLayout;

            protected TextView consultState;

            protected TextView traceNewMsg;

            protected View traceHeadLayout;
            protected TextView traceHeadCreator;
            protected TextView traceHeadReceiver;

            protected TextView consultStateTxt1;
            protected TextView consultStateTxt2;

            protected TextView patientName;

            /**
             * Looks up every child view once; the layout must contain all these ids.
             */
            public ChatRoomViewHolder(View view) {
                headLayout = view.findViewById(R.id.peer_consult_list_item_sponsor_head_image_layout);
                sponsorHeadImage = (SimpleDraweeView) view.findViewById(R.id.peer_consult_list_item_sponsor_head_image);
                sponsorDowntraceImage = (ImageView) view.findViewById(R.id.peer_consult_list_item_sponsor_head_image_downtrace);
                sponsorNameLayout = view.findViewById(R.id.peer_consult_list_item_sponsor_name_layout);
                sponsorName = (TextView) view.findViewById(R.id.peer_consult_list_item_sponsor_name);
                sponsorHospital = (TextView) view.findViewById(R.id.peer_consult_list_item_sponsor_hospital);
                timestamp = (TextView) view.findViewById(R.id.peer_consult_list_item_timestamp);
                notReceiveIcon = (ImageView) view.findViewById(R.id.peer_consult_list_item_not_receive_msg_image);
                consultImageCount = (TextView) view.findViewById(R.id.peer_consult_list_item_consult_image_count);
                consultTitle = (TextView) view.findViewById(R.id.peer_consult_list_item_consult_title);
                oppositeName = (TextView) view.findViewById(R.id.peer_consult_list_item_opposite_name);
                oppositeLayout = view.findViewById(R.id.peer_consult_list_item_opposite_layout);
                consultImage = (SimpleDraweeView) view.findViewById(R.id.peer_consult_list_item_consult_image);
                consultStateLayout = view.findViewById(R.id.peer_consult_list_item_consult_state_layout);
                consultState = (TextView) view.findViewById(R.id.peer_consult_list_item_consult_state);
                traceNewMsg = (TextView) view.findViewById(R.id.peer_consult_list_item_trace_new_msg);

                traceHeadLayout = view.findViewById(R.id.peer_consult_list_item_trace_head_layout);
                traceHeadCreator = (TextView) view.findViewById(R.id.peer_consult_list_item_trace_head_creator);
                traceHeadReceiver = (TextView) view.findViewById(R.id.peer_consult_list_item_trace_head_receiver);

                consultStateTxt1 = (TextView) view.findViewById(R.id.peer_consult_list_item_consult_state_txt1);
                consultStateTxt2 = (TextView) view.findViewById(R.id.peer_consult_list_item_consult_state_txt2);
                patientName = (TextView) view.findViewById(R.id.peer_consult_list_item_consult_patient_name);
            }

            /**
             * Resets the sponsor views, sets the header area by this screen's room type, then runs
             * each bind step with debug timings; visibilities are set explicitly in every branch
             * because the view may have shown another room before.
             */
            public void bind(ChatRoom room) {
                sponsorNameLayout.setVisibility(View.VISIBLE);
                headLayout.setVisibility(View.VISIBLE);
                //打印时间
                startTime = System.currentTimeMillis();
                // Branches on the screen's type from getChatRoomType, not on the room; the bind
                // helpers below check the room's own session id instead.
                if (getChatRoomType() == ChatRoomType.DOWN_TRACE) {
                    consultStateLayout.setVisibility(View.VISIBLE);
                    oppositeLayout.setVisibility(View.GONE);
                    consultState.setText(getStatusText());

                    if (AccountType.isUser()) {
                        sponsorNameLayout.setVisibility(View.VISIBLE);
                        headLayout.setVisibility(View.VISIBLE);
                        traceHeadLayout.setVisibility(View.GONE);
                        UserInfo creatorInfo = room.getCreatorUserInfo();
                        // For user accounts the main doctor's name is preferred; the creator's
                        // name is used only when no main doctor detail exists, and an empty string
                        // clears leftover text.
                        DocDetailInfo creatorDetailInfo = room.getMainDoctorDetailInfo();

                        if (creatorDetailInfo == null) {
                            if (creatorInfo != null) {
                                traceHeadCreator.setText(creatorInfo.getAccountName());
                            } else {
                                traceHeadCreator.setText("");
                            }
                        } else {
                            traceHeadCreator.setText(creatorDetailInfo.getBasicInfo().getAccountName());
                        }

                        DocDetailInfo detailInfo = room.getManagerDetailInfo();
                        // A detail without basic info is treated like a missing detail, which
                        // keeps getAccountName from being called on null.
                        if (detailInfo == null || detailInfo.getBasicInfo() == null) {
                            traceHeadReceiver.setText("");
                        } else {
                            traceHeadReceiver.setText(detailInfo.getBasicInfo().getAccountName());
                        }
                    } else {
                        traceHeadLayout.setVisibility(View.GONE);
                    }
                } else if(getChatRoomType() == ChatRoomType.CARE_HELPER) {
                    consultStateLayout.setVisibility(View.VISIBLE);
                    oppositeLayout.setVisibility(View.GONE);
                    consultState.setText(getStatusText());

                    // This type hides the sponsor block and instead shows the creator and the user
                    // side by side in the trace header.
                    sponsorNameLayout.setVisibility(View.GONE);
                    headLayout.setVisibility(View.GONE);
                    traceHeadLayout.setVisibility(View.VISIBLE);
                    UserInfo creatorInfo = room.getCreatorUserInfo();
                    if (creatorInfo != null) {
                        traceHeadCreator.setText(creatorInfo.getAccountName());
                    } else {
                        traceHeadCreator.setText("");
                    }

                    UserInfo venterInfo = room.getUserInfo();
                    if (venterInfo != null) {
                        traceHeadReceiver.setText(venterInfo.getAccountName());
                    } else {
                        traceHeadReceiver.setText("");
                    }
                    ImageView headerArrow = (ImageView) traceHeadLayout.findViewById(R.id.peer_consult_list_item_trace_head_arrow);
                    // The arrow image is set only in this branch.
                    headerArrow.setImageResource(R.drawable.ic_activity_peer_consult_care);
                } else {
                    consultStateLayout.setVisibility(View.VISIBLE);
                    oppositeLayout.setVisibility(View.VISIBLE);
                    consultState.setText(getStatusText());
                    traceHeadLayout.setVisibility(View.GONE);
                }
                //打印时间
                Logger.logDebug("PeerConsultAdapter", "cost time 0 = " + (System.currentTimeMillis() - startTime));

                // Each following step sets its own views; their order does not matter for the
                // result, only for the logged timings.
                bindSponsorInfo(room);
                //打印时间
                Logger.logDebug("PeerConsultAdapter", "cost time 1 = " + (System.currentTimeMillis() - startTime));


                bindHospitalLine(room);

                bindConsultState(room);

                bindPatientName(room);
                //打印时间
                Logger.logDebug("PeerConsultAdapter", "cost time 2 = " + (System.currentTimeMillis() - startTime));


                bindAttachments(room);
                //打印时间
                Logger.logDebug("PeerConsultAdapter", "cost time 3 = " + (System.currentTimeMillis() - startTime));


                bindUnreadBadge(room);
                //打印时间
                Logger.logDebug("PeerConsultAdapter", "cost time 4 = " + (System.currentTimeMillis() - startTime));


                bindSilenceIcon(room);

                bindLatestTime(room);

                //打印时间
                Logger.logDebug("PeerConsultAdapter", "cost time 5 = " + (System.currentTimeMillis() - startTime));


                consultTitle.setText(room.getName());

                //打印时间
                Logger.logDebug("PeerConsultAdapter", "cost time 6 = " + (System.currentTimeMillis() - startTime));
                // Rooms with the trace header get up to 8 title lines, all others 6.
                if (getChatRoomType() != ChatRoomType.DOWN_TRACE && getChatRoomType() != ChatRoomType.CARE_HELPER) {
                    consultTitle.setMaxLines(6);

                } else {
                    consultTitle.setMaxLines(8);
                }
            }

            /**
             * Shows the patient line only for down-trace rooms viewed by a non-user account; the
             * text gets a fixed prefix before the account name.
             */
            private void bindPatientName(ChatRoom room) {
                if (!ChatRoomType.isDownTrace(room.getSessionId()) || AccountType.isUser()) {
                    patientName.setVisibility(View.GONE);
                    return;
                }
                patientName.setVisibility(View.VISIBLE);
                UserInfo userInfo = room.getUserInfo();
                // When the room has no user info, the text is left as it was.
                if (userInfo != null) {
                    patientName.setText("患者 " + userInfo.getAccountName());
                }
            }

            /**
             * Down-trace rooms show a formatted number from session id and create time with a
             * fixed icon instead of a person; other rooms show the creator, or for care-helper
             * screens the room's user, with photo and hospital.
             */
            private void bindSponsorInfo(ChatRoom room) {
                if (ChatRoomType.isDownTrace(room.getSessionId())) {
                    sponsorName.setText(ChatMessageUtils.padFileName(room.getSessionId(), room.getCreateTime()));
                    sponsorHospital.setVisibility(View.GONE);
                    sponsorDowntraceImage.setVisibility(View.VISIBLE);
                    sponsorDowntraceImage.setBackgroundResource(R.drawable.ic_unhandled_down_trace_item_number);
                    sponsorHeadImage.setVisibility(View.GONE);
                } else {
                    UserInfo creatorInfo = room.getCreatorUserInfo();
                    if (getChatRoomType() == ChatRoomType.CARE_HELPER) {
                        //会诊助手显示的是 用户的信息
                        creatorInfo = room.getUserInfo();
                    }
                    if (creatorInfo != null) {
                        sponsorName.setText(creatorInfo.getUserName());
                        // Hospital is hidden for user accounts; for others it is shown only when
                        // the creator detail exists, and otherwise set INVISIBLE so the row keeps
                        // its layout.
                        if (AccountType.isUser(creatorInfo)) {
                            sponsorHospital.setVisibility(View.GONE);
                        } else {
                            DocDetailInfo detailInfo = room.getCreatorDetailInfo();
                            if (detailInfo != null) {
                                sponsorHospital.setText(detailInfo.getHospitalNameForDoc());
                                sponsorHospital.setVisibility(View.VISIBLE);
                            } else {
                                sponsorHospital.setVisibility(View.INVISIBLE);
                            }
                        }
                        sponsorDowntraceImage.setVisibility(View.GONE);
                        sponsorHeadImage.setVisibility(View.VISIBLE);
                        // Photo, name and visibilities are only updated when the person is known;
                        // otherwise the views keep their previous state.
                        sponsorHeadImage.setImageURI(creatorInfo.getImageUrl());
                    }
                }
            }

            /**
             * Draws the handling state only for down-trace rooms whose manager is set and differs
             * from the creator: one colored sentence for user accounts, or a state label and a
             * hospital-and-name line for other accounts.
             */
            private void bindConsultState(ChatRoom room) {

                if (ChatRoomType.isDownTrace(room.getSessionId()) && !TextUtils.isEmpty(room.getManager())
                        && !room.getManager().equals(room.getCreator())) {
                    consultStateTxt1.setVisibility(View.VISIBLE);
                    DocDetailInfo detailInfo = room.getManagerDetailInfo();
                    if (detailInfo == null || detailInfo.getBasicInfo() == null) {
                        consultStateTxt1.setText("");
                        consultStateTxt2.setText("");
                    } else {
                        final String accountRealName = detailInfo.getBasicInfo().getAccountName();
                        String hospitalStr = detailInfo.getHospitalNameForDoc();
                        if (AccountType.isUser()) {
                            // Long hospital names are cut to 12 characters plus an ellipsis; a
                            // 15-character name becomes 12 characters and "...".
                            if (!TextUtils.isEmpty(hospitalStr) && hospitalStr.length() > 12) {
                                hospitalStr = hospitalStr.substring(0, 12) + "...";
                            }

                            String totalStr;
                            SpannableString spannableString;
                            if (room.isReceivedStatus()) {
                                totalStr = String.format("您已被 %s %s 接收", hospitalStr, accountRealName);
                                // The colored span starts after the 4-character prefix (three
                                // characters and a space) and ends before the last 3 (a space and
                                // two characters). With hospital "H" and name "N" the text has
                                // length 10, so the span runs from 4 to 7 and covers "H N".
                                int endIndex = totalStr.length() - 3;
                                spannableString = new SpannableString(totalStr);
                                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yuge_blue)), 4, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else if (room.isRejectStatus()) {
                                totalStr = String.format("您已被 %s %s 拒绝", hospitalStr, accountRealName);
                                int endIndex = totalStr.length() - 3;
                                spannableString = new SpannableString(totalStr);
                                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_red)), 4, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else {
                                // This prefix is only 2 characters and a space, so the span starts
                                // at 3; with "H" and "N" the length is 9 and the span is 3 to 6.
                                totalStr = String.format("等待 %s %s 接收", hospitalStr, accountRealName);
                                int endIndex = totalStr.length() - 3;
                                spannableString = new SpannableString(totalStr);
                                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_orange)), 3, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            consultStateTxt1.setText(spannableString);
                        } else {
                            // Only non-user accounts show the second line; the user branch never
                            // sets its visibility.
                            consultStateTxt2.setVisibility(View.VISIBLE);
                            if (room.isReceivedStatus()) {
                                consultStateTxt1.setTextColor(getResources().getColor(R.color.common_yuge_blue));
                                // The pattern has one placeholder, so only the state label is used
                                // here; hospital and name go on the second line.
                                consultStateTxt1.setText(String.format("%s | ", "已接收", hospitalStr, accountRealName));
                                consultStateTxt2.setTextColor(getResources().getColor(R.color.common_yuge_blue));
                                consultStateTxt2.setText(String.format("%s %s", hospitalStr, accountRealName));
                            } else if (room.isRejectStatus()) {
                                consultStateTxt1.setTextColor(getResources().getColor(R.color.common_red));
                                consultStateTxt1.setText(String.format("%s | ", "已拒绝", hospitalStr, accountRealName));
                                consultStateTxt2.setTextColor(getResources().getColor(R.color.common_red));
                                consultStateTxt2.setText(String.format("%s %s", hospitalStr, accountRealName));
                            } else {
                                consultStateTxt1.setTextColor(getResources().getColor(R.color.common_orange));
                                consultStateTxt1.setText(String.format("%s | ", "待接收", hospitalStr, accountRealName));
                                consultStateTxt2.setTextColor(getResources().getColor(R.color.common_orange));
                                consultStateTxt2.setText(String.format("%s %s", hospitalStr, accountRealName));
                            }
                        }
                    }
                } else {
                    // Both lines are hidden for every other room, so recycled rows drop leftover
                    // state text.
                    consultStateTxt1.setVisibility(View.GONE);
                    consultStateTxt2.setVisibility(View.GONE);
                }

            }

            /**
             * Shows hospital and name of the manager, or clears the text when the manager detail
             * is missing.
             */
            private void bindHospitalLine(ChatRoom room) {
                DocDetailInfo docInfo = room.getManagerDetailInfo();
                if (docInfo != null) {
                    oppositeName.setText(docInfo.getHospitalNameForDoc() + " " + docInfo.getName());
                } else {
                    oppositeName.setText("");
                }
            }

            /**
             * The icon shows whether the room is muted; the flag can change at runtime through the
             * silence broadcast.
             */
            private void bindSilenceIcon(ChatRoom room) {
                boolean silence = room.isChatRoomSilence();
                if (silence) {
                    notReceiveIcon.setVisibility(View.VISIBLE);
                } else {
                    notReceiveIcon.setVisibility(View.GONE);
                }
            }

            protected void bindUnreadBadge(ChatRoom room) {
                int unreadMessages = room.getUnreadMessageCount();
                // Show the badge for a service room not entered yet, even without unread messages.
                if (unreadMessages == 0 && room.isServiceChatRoomFirstEnter()) {
                    unreadMessages = 1;
                }
                // A count of 0 hides the badge; any positive count only makes it visible, the
                // number itself is not shown.
                int count = unreadMessages;
                setBadgeVisibility(traceNewMsg, count);
            }

            /**
             * Shows the number of attachments and the first one as a thumbnail; without
             * attachments the count is set INVISIBLE and a placeholder image is loaded so recycled
             * rows do not keep an old picture.
             */
            public void bindAttachments(ChatRoom room) {
                final List<String> attachments = room.getAttachmentList(mActivity);
                if (attachments != null && !attachments.isEmpty()) {
                    consultImageCount.setVisibility(View.VISIBLE);
                    consultImageCount.setText(attachments.size() + "张");
                    // The stored attachment is turned into a full image address before parsing.
                    String name = ChatMessageUtils.toFullImageUrl(attachments.get(0));
                    Uri uri = Uri.parse(name);
                    consultImage.setImageURI(uri);
                } else {
                    consultImageCount.setVisibility(View.INVISIBLE);
                    consultImage.setImageURI(FrescoImageLoader.resourceToUri(R.drawable.ic_default_peer_image_holder));
                }
            }

            /**
             * Shows the latest message time relative to now, falling back to the room's create
             * time when none is stored; a value that fails to parse leaves the label empty.
             */
            public void bindLatestTime(ChatRoom room) {
                String latestMessageTime = room.getLatestChatMessageTime();
                if (TextUtils.isEmpty(latestMessageTime)) {
                    timestamp.setText(DateUtils.formatRelativeDate(room.getCreateTime()));
                } else {
                    long theLastTime = -1L;
                    try {
                        theLastTime = Long.parseLong(latestMessageTime);
                    } catch (Exception e) {
                    }

                    // The -1 default marks a failed parse; a stored "-1" is treated the same way.
                    if (theLastTime != -1L) {
                        timestamp.setText(DateUtils.formatRelativeDate(theLastTime));
                    } else {
                        timestamp.setText("");
                    }

                }
            }
        }
    }

    /**
     * Any count of zero or below hides the label.
     */
    protected void setBadgeVisibility(TextView label, int count) {
        if (count > 0) {
            label.setVisibility(View.VISIBLE);
        } else {
            label.setVisibility(View.GONE);
        }
    }

    /**
     * Orders rooms newest first by latest message time, using a room's create time when it has no
     * parsable message time. If lhs is at 2000 and rhs at 1000, diff is 1000 and -1 is returned,
     * so lhs comes first.
     */
    private static class ChatRoomTimeComparator extends LatestMessageComparator {

        public ChatRoomTimeComparator(Context context) {
            super(context);
        }

        @Override
        protected int compareLatestMessage(ChatRoom lhs, ChatRoom rhs) {
            // Null or non-numeric times stay at -1, meaning "no message time".
            long lhsTime = -1L;
            try {
                lhsTime = Long.parseLong(lhs.getLatestChatMessageTime());
            } catch (Exception e) {
            }

            long rhsTime = -1L;
            try {
                rhsTime = Long.parseLong(rhs.getLatestChatMessageTime());
            } catch (Exception e) {
            }

            if (lhsTime != -1L) {
                if (rhsTime != -1L) {
                    long diff = lhsTime - rhsTime;
                    // The difference is reduced to its sign instead of being cast to int, which
                    // would overflow for gaps larger than the int range.
                    return diff > 0 ? -1 : (diff < 0 ? 1 : 0);
                } else {
                    // Only lhs has a message time, so it is weighed against rhs's create time.
                    long diff = lhsTime - rhs.getCreateTime();
                    return diff > 0 ? -1 : (diff < 0 ? 1 : 0);
                }
            } else {
                if (rhsTime != -1L) {
                    long diff = lhs.getCreateTime() - rhsTime;
                    return diff > 0 ? -1 : (diff < 0 ? 1 : 0);
                }
            }

            // Reached only when neither room has a message time; the order is then left to
            // compareCreateTime.
            return compareCreateTime(lhs, rhs);
        }
    }

    /**
     * Registers one local receiver for three actions: a refresh reloads one room's latest message,
     * a silence change updates the muted flag, and a status change calls the
     * onDownTraceStatusChanged hook.
     */
    private void registerRoomReceiver() {
        // The receiver is built once and reused, so the object unregistered in onDestroy is the
        // one registered here.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action.equals("com.oblerio.yixin.chat_room_need_to_refresh")) {
                        String sessionId = intent.getStringExtra("channelId");
                        // Refreshes are filtered by the room type derived from the session id,
                        // just like push messages.
                        ChatRoomType roomType = ChatRoomType.getChatType(sessionId);
                        if (roomType == getChatRoomType()) {
                            refreshRoomLatest(sessionId);
                        }
                    }
                    if (action.equals("com.oblerio.yixin.chat_room_silence_changed")) {
                        String sessionId = intent.getStringExtra("channelId");
                        boolean isSilence = intent.getBooleanExtra("isSilence", false);
                        // Only rooms already in the list are updated; the new flag is drawn on the
                        // next bind.
                        ChatRoom chatRoom = findRoomBySessionId(sessionId);
                        if (chatRoom != null) {
                            chatRoom.setChatRoomSilence(isSilence);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    if (action.equals("com.oblerio.yixin.down_trace_pending_status_changed")) {
                        onDownTraceStatusChanged();
                    }
                }
            };
        }
        IntentFilter intentFilter = new IntentFilter("com.oblerio.yixin.chat_room_need_to_refresh");
        intentFilter.addAction("com.oblerio.yixin.chat_room_silence_changed");
        intentFilter.addAction("com.oblerio.yixin.down_trace_pending_status_changed");
        // Uses the in-process broadcast manager, so only broadcasts sent within the app reach this
        // receiver.
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(receiver, intentFilter);
    }

    private void unregisterRoomReceiver() {
        // Any exception is swallowed so onDestroy always completes.
        try {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }

    /**
     * Empty here; subclasses may override it to react to status changes of down-trace rooms.
     */
    protected void onDownTraceStatusChanged() {
    }

    /**
     * Text for the state label in bind; subclasses may override it per room type.
     */
    protected String getStatusText() {
        return "正在咨询";
    }

    /**
     * Called at the end of the loading chain, after user details are applied or when none need
     * fetching; failed fetches never reach it. Empty here.
     */
    protected void onDataLoaded() {
    }
}
