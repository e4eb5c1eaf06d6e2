/*
 * Chat list screen for one hybrid business, keyed by the "sessionPrefix" intent extra. It can also
 * list public-number rooms that the business configuration pins to the top. If a "channelId" extra
 * is present, onCreate shows a loading dialog, and onChatRoomsLoaded dismisses it and opens that
 * channel. Each onResume calls showMaskGuide, which fetches the business info and then, in order,
 * builds the title-bar popup and bottom grid menus, sets the empty-list image, picks the adapter
 * display mode, sets the menu red point, and applies the pinned sessions. The comma-separated
 * public-number list that applyTopSessionSetting stores under the prefix is read back by
 * loadChatRoomsFromDb and isValidSession. onPairReceived lights red points on the grid and the
 * title menu.
 */
package com.oblerio.yixin.chat.hybrid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.JsonIntentDispatcher;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.ChatActivity;
import com.oblerio.yixin.chat.ChatRoomBaseAdapter;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.callback.StringPairCallback;
import com.oblerio.yixin.common.component.ContextPopupMenu;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.ChatPopupMenu;
import com.oblerio.yixin.core.component.AsyncListAdapter;
import com.oblerio.yixin.core.model.ChatMessage;
import com.oblerio.yixin.core.model.ChatRoom;
import com.oblerio.yixin.core.model.ChatRoomType;
import com.oblerio.yixin.core.model.HybridBusAction;
import com.oblerio.yixin.core.model.HybridBusAttr;
import com.oblerio.yixin.core.model.HybridBusInfo;
import com.oblerio.yixin.core.push.SsePushMessageReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 动态业务应用 聊天界面
 */
public class HybridBusChatActivity extends ChatActivity implements StringPairCallback {


    /**
     * Created in onCreate and shown only when a channel id is given; dismissed on the UI thread
     * once the rooms are loaded.
     */
    private LoadingDialog loadingDialog;

    /**
     * Assigned in initTitleBar; setupMenus, configureTitleBar and setMenuRedPoint all dereference
     * it, so they must run after initTitleBar.
     */
    private TitleBar titleBar2;

    /**
     * Null until the first successful getHybridBusInfo callback; onItemClick passes it to
     * startHybridBusUI as it stands, so a click made before loading finishes passes null.
     */
    private HybridBusInfo busInfo;

    /**
     * Built with this activity, which implements StringPairCallback; it is unregistered in
     * onDestroy.
     */
    private SsePushMessageReceiver pushHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = LoadingDialog.create(mActivity, "正在加载信息...");
        // Cancelable, so the user can leave the dialog before the rooms finish loading.
        loadingDialog.setCancelable(true);
        if (!TextUtils.isEmpty(unregisterConnectivityReceiver())) {
            loadingDialog.show();
        }
        pushHelper = new SsePushMessageReceiver(this);
    }

    /**
     * Dismissal is posted to the UI thread and skipped when the activity is finishing; the channel
     * is then opened with null business info when a "channelId" extra was given.
     */
    @Override
    protected void onChatRoomsLoaded() {
        super.onChatRoomsLoaded();
        final String channelId = unregisterConnectivityReceiver();
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                loadingDialog.dismiss();
            }
        });
        if (!TextUtils.isEmpty(channelId)) {
            ActivityUtils.startHybridBusUI(mActivity, null, channelId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so menus, red points and pinned sessions are refreshed whenever
        // the user returns to this screen.
        showMaskGuide();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sends the local load-finished broadcast before releasing the push receiver.
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("com.oblerio.yixin.chat_room_message_load_finished"));
        if (pushHelper != null) {
            pushHelper.unregister();
        }
    }

    @Override
    protected void updateEmptyView() {
        SimpleDraweeView emptyImage = (SimpleDraweeView) findViewById(R.id.iv_no_result);
        // The no-result image is shown only when the adapter holds no rooms.
        if (adapter.getData().isEmpty()) {
            emptyImage.setVisibility(View.VISIBLE);
        } else {
            emptyImage.setVisibility(View.GONE);
        }
    }

    /**
     * Scans the attributes for type "ui" with id "noDataImage" and loads the attribute value as
     * the empty-view image URI; if several match, the last one is applied.
     */
    private void fetchUserInfos(List<HybridBusAttr> attrList) {
        if (attrList == null || attrList.isEmpty()) {
            return;
        }
        for (HybridBusAttr attr : attrList) {
            if (attr.getAttrType().equals("ui") && attr.getAttrId().equals("noDataImage")) {
                String noDataImage = attr.getAttrValue();
                SimpleDraweeView emptyImage = (SimpleDraweeView) findViewById(R.id.iv_no_result);
                emptyImage.setImageURI(noDataImage);
            }
        }
    }

    /**
     * Synchronized on the activity. The last "ui"/"topSession" attribute gives comma-separated
     * session ids, and an id's position sets its pin weight.
     */
    private synchronized void applyTopSessionSetting(List<HybridBusAttr> attrList) {
        if (attrList == null || attrList.isEmpty()) {
            return;
        }
        String topSessionIds = "";
        for (HybridBusAttr attr : attrList) {
            if (attr.getAttrType().equals("ui") && attr.getAttrId().equals("topSession")) {
                topSessionIds = attr.getAttrValue();
            }
        }
        // With no pinned ids configured, the stored public-number list is cleared and every
        // public-number room is dropped from the in-memory list; the list is re-sorted only if
        // something was removed.
        if (TextUtils.isEmpty(topSessionIds)) {
            //清空本地保存的值
            ChatMessageUtils.saveStoredString(unregisterChatRoomReceiver(), "");
            boolean isChanged = false;
            Iterator<ChatRoom> iterator = chatRooms.iterator();
            while (iterator.hasNext()) {
                ChatRoom chatRoom = iterator.next();
                if (ChatRoomType.isPublicNumber(chatRoom.getSessionId())) {
                    //这里要把公号会话删除
                    iterator.remove();
                    isChanged = true;
                }
            }
            if (isChanged) {
                adapter.sortByTime();
            }
            return;
        }

        final String fixTopSessionIds = topSessionIds;
        // A value made only of commas, such as ",", splits to a zero-length array, so no pin is
        // reset and the thread below changes nothing.
        final String[] sessionIds = fixTopSessionIds.split(",");
        final ChatRoom[] existingChatRooms = new ChatRoom[sessionIds.length];
        if (sessionIds.length > 0) {
            // Every room loses its pin first, so a room that was removed from the configuration no
            // longer stays on top.
            for (ChatRoom chatRoom : chatRooms) {
                chatRoom.setSetToTopValue(0);
            }
            for (int i = 0; i < sessionIds.length; i++) {
                // Rooms are looked up on the calling thread before the worker starts, so the
                // worker reads this snapshot and does not read chatRooms.
                existingChatRooms[i] = findChatRoom(sessionIds[i]);
            }
        }
        // The database reads and writes run off the UI thread, and list changes are posted back
        // with runOnUiThread.
        new Thread() {
            @Override
            public void run() {
                final List<ChatRoom> publicNumberChatRooms = new ArrayList<>();
                boolean isChanged = false;
                if (sessionIds !=null && sessionIds.length > 0) {
                    for (int i = 0; i < sessionIds.length; i++) {
                        ChatRoom chatRoom = existingChatRooms[i];
                        // The weight is the distance from the end of the list, so for "a,b,c" a
                        // gets 3, b gets 2 and c gets 1, and earlier ids rank higher.
                        int value = sessionIds.length - i;
                        if (chatRoom != null) {
                            chatRoom.setSetToTopValue(value);
                            BusinessLogic.saveChatRoom(chatRoom);
                        } else {
                            if (ChatRoomType.isPublicNumber(sessionIds[i])) {
                                chatRoom = BusinessLogic.getChatRoom(sessionIds[i]);
                                if (chatRoom != null) {
                                    chatRoom.setSetToTopValue(value);
                                    BusinessLogic.saveChatRoom(chatRoom);
                                    ChatMessage latestMessage = BusinessLogic.getLatestMessage(sessionIds[i]);
                                    chatRoom.setLatestChatMessage(latestMessage);
                                    publicNumberChatRooms.add(chatRoom);
                                }
                            }
                        }
                    }
                    // Only public-number ids are stored, comma-joined in their original order.
                    // loadChatRoomsFromDb and isValidSession read this list back under the
                    // same sessionPrefix key.
                    StringBuilder sPublicNumber = new StringBuilder();
                    for (int i = 0; i < sessionIds.length; i++) {
                        if (ChatRoomType.isPublicNumber(sessionIds[i])) {
                            if (!TextUtils.isEmpty(sPublicNumber)) {
                                sPublicNumber.append(",");
                            }
                            sPublicNumber.append(sessionIds[i]);
                        }
                    }
                    //只临时保存公号的顶置会话
                    ChatMessageUtils.saveStoredString(unregisterChatRoomReceiver(), sPublicNumber.toString());
                    // Any non-empty id array marks a change, so the list is always re-sorted after
                    // pins are applied.
                    isChanged = true;
                }
                if (isChanged) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!publicNumberChatRooms.isEmpty()) {
                                //加入公号的会话
                                for (ChatRoom publicNumberChatRoom : publicNumberChatRooms) {
                                    // The presence check runs again on the UI thread, so a room
                                    // added to the list while the worker was running is not added
                                    // twice.
                                    if (findChatRoom(publicNumberChatRoom.getSessionId()) == null) {
                                        chatRooms.add(publicNumberChatRoom);
                                    }
                                }
                            }
                            adapter.sortByTime();
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Does nothing without a session prefix, and a failed fetch is ignored, which leaves the
     * previous menus in place.
     */
    private void showMaskGuide() {
        String sessionPrefix = unregisterChatRoomReceiver();
        if (TextUtils.isEmpty(sessionPrefix)) {
            return;
        }
        BusinessLogic.getHybridBusInfo(sessionPrefix, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleBusInfo((HybridBusInfo) result);
            }

            @Override
            public void onFail(int code, String message) {

            }

            public void handleBusInfo(HybridBusInfo busInfo) {
                HybridBusChatActivity.this.busInfo = busInfo;
                // setupMenus must run before registerConnectivityReceiver, because the red point
                // is computed from the actions field that setupMenus assigns.
                setupMenus(busInfo);
                fetchUserInfos(busInfo.getAttrList(mActivity));
                registerChatRoomReceiver();
                registerConnectivityReceiver();
                applyTopSessionSetting(busInfo.getAttrList(mActivity));
            }
        });
    }

    //根据菜单项的未处理数设置红点
    private void registerConnectivityReceiver() {
        // Sums the processed counts of the top actions, so counts 0 and 2 give a total of 2 and
        // the red icon. Null or empty actions give the plain icon.
        if (actions != null && !actions.isEmpty()) {
            int total = 0;
            for (HybridBusAction action : actions) {
                total = total + action.getProcessedCount();
            }
            setMenuRedPoint(total > 0);
        } else {
            setMenuRedPoint(false);
        }
    }

    private void registerChatRoomReceiver() {
        // Display mode 1 is used when the stored setting for this prefix says to show the last
        // message, and 0 otherwise. The cast relies on createAdapter returning a
        // HybridChatListAdapter.
        if (ChatMessageUtils.isShowLastMessage(mActivity, unregisterChatRoomReceiver())) {
            ((HybridChatListAdapter) adapter).setDisplayMode(1);
        } else {
            ((HybridChatListAdapter) adapter).setDisplayMode(0);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Holds only the title-bar popup actions, sorted by display order. The red point methods and
     * onPairReceived read it.
     */
    private List<HybridBusAction> actions;

    private void setupMenus(HybridBusInfo busInfo) {
        if (busInfo == null) {
            return;
        }
        titleBar2.setTitle(busInfo.getName());
        List<HybridBusAction> actionList = busInfo.getActionList(mActivity);
        if (actionList != null && !actionList.isEmpty()) {
            final List<HybridBusAction> topActions = new ArrayList<>();
            List<HybridBusAction> btmActions = new ArrayList<>();
            for (HybridBusAction action : actionList) {
                // Actions with layout type 2 go to the bottom grid, and all other types go to the
                // title-bar popup menu.
                if (action.getLayoutType() == 2) {
                    btmActions.add(action);
                } else {
                    topActions.add(action);
                }
            }
            // Both lists are sorted by ascending display order, so the action with the lowest
            // order comes first in the grid and in the popup.
            Collections.sort(btmActions, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareByOrder((HybridBusAction) lhs, (HybridBusAction) rhs);
                }

                public int compareByOrder(HybridBusAction lhs, HybridBusAction rhs) {
                    return lhs.getDisplayOrder() > rhs.getDisplayOrder() ? 1 : -1;
                }
            });
            Collections.sort(topActions, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareByOrder((HybridBusAction) lhs, (HybridBusAction) rhs);
                }

                public int compareByOrder(HybridBusAction lhs, HybridBusAction rhs) {
                    return lhs.getDisplayOrder() > rhs.getDisplayOrder() ? 1 : -1;
                }
            });

            this.actions = topActions;

            // Without popup actions, the title bar shows only the search button and the menu icon
            // is hidden.
            if (topActions.isEmpty()) {
                configureTitleBar(true);
            } else {
                configureTitleBar(false);
                titleBar2.setRightIconVisible(true);
                titleBar2.setRightIcon(getResources().getDrawable(R.drawable.ic_hybrid_chat_menu));
                titleBar2.setImageButtonOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup is rebuilt on each click, so the red flags reflect the
                        // processed counts at that moment.
                        final ContextPopupMenu menu = new ContextPopupMenu(mActivity);
                        String[] items = new String[topActions.size()];
                        boolean[] red = new boolean[topActions.size()];
                        for (int i = 0; i < topActions.size(); i++) {
                            HybridBusAction action = topActions.get(i);
                            items[i] = action.getName();
                            red[i] = action.getProcessedCount() > 0;
                        }
                        //设置红点
                        menu.setItemsWithRedPoint(items, red);
                        menu.setOnItemClickListener(new ContextPopupMenu.MenuItemClickListener() {
                            @Override
                            public void onItemClick(String label, int index) {
                                menu.dismiss();
                                // The index maps straight into topActions because the labels were
                                // filled in the same order.
                                executeMenuAction(topActions.get(index));
                            }
                        });
                        menu.show();
                    }
                });
            }

            // Without grid actions, the grid stays hidden and the board's top margin is set to the
            // title bar height, so the board sits directly under the title bar.
            if (btmActions.isEmpty()) {
                FrameLayout gridView = (FrameLayout) findViewById(R.id.layout_board);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gridView.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.common_title_bar_pure_height);
                    gridView.setLayoutParams(layoutParams);
                }
            } else {
                // The grid container is made visible only here, and onPairReceived checks this
                // visibility before it touches the grid adapter.
                View layoutGridView = findViewById(R.id.layout_gridview);
                layoutGridView.setVisibility(View.VISIBLE);
                GridView gridView = (GridView) layoutGridView.findViewById(R.id.hybrid_chat_gridview);
                final TopMenuAdapter topMenuAdapter = new TopMenuAdapter(mActivity);
                gridView.setAdapter(topMenuAdapter);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        executeMenuAction((HybridBusAction) topMenuAdapter.getItem(position));
                    }
                });
                topMenuAdapter.addAll(btmActions);
            }

        } else {
            // With no actions at all, the title bar shows only the search button and the board
            // gets the same top margin as when there are no grid actions.
            configureTitleBar(true);

            FrameLayout gridView = (FrameLayout) findViewById(R.id.layout_board);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gridView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.common_title_bar_pure_height);
                gridView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * 处理菜单响应动作
     *
     * @param action
     */
    private void executeMenuAction(HybridBusAction action) {
        String clickHandler = action.getClickHandlerArgs();//可能是URL 或 json串
        if (TextUtils.isEmpty(clickHandler)) {
            return;
        }
        // An http URL opens in the web view. Anything else is parsed as JSON, and its "android"
        // string is dispatched as an intent.
        if (ChatMessageUtils.isHttpUrl(clickHandler)) {
            ActivityUtils.startCustomWebView(mActivity, "", clickHandler);
        } else {
            try {
                JSONObject jsonObject = new JSONObject(clickHandler);
                String androidIntentData = jsonObject.getString("android");
                if (!TextUtils.isEmpty(androidIntentData)) {
                    JsonIntentDispatcher intentDispatcher = new JsonIntentDispatcher();
                    intentDispatcher.dispatch(mActivity, androidIntentData);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Only the menu icon drawable changes; visibility is left as configureTitleBar and setupMenus
     * set it.
     */
    private void setMenuRedPoint(boolean haveRedPoint) {
        if (haveRedPoint) {
            titleBar2.setRightIcon(getResources().getDrawable(R.drawable.ic_hybrid_chat_menu_with_red_point));
        } else {
            titleBar2.setRightIcon(getResources().getDrawable(R.drawable.ic_hybrid_chat_menu));
        }
    }


    @Override
    protected boolean useTitleBar() {
        return false;
    }

    @Override
    protected List<ChatRoom> loadChatRoomsFromDb() {
        // Returns null when there is no prefix. Otherwise it returns the rooms matching the prefix
        // plus the stored pinned public-number rooms, each with its latest message and display
        // name filled in.
        String sessionPrefix = unregisterChatRoomReceiver();
        if (TextUtils.isEmpty(sessionPrefix)) {
            return null;
        }
        List<ChatRoom> chatRooms = BusinessLogic.getChatRoomsFromLocalByPrefix(sessionPrefix);
        //为动态业务的公号提供支持
        List<String> publicSessionId = ChatMessageUtils.getStoredStringList(sessionPrefix);
        if (publicSessionId != null && !publicSessionId.isEmpty()) {
            Map<String, ChatRoom> rooms =  BusinessLogic.getChatRoomsBySessionIds(publicSessionId.toArray(new String[0]));
            if (rooms != null && !rooms.isEmpty()) {
                chatRooms.addAll(rooms.values());
            }
        }
        Map<String, ChatMessage> latestMessageMap = BusinessLogic.getLatestMessagesForRooms(chatRooms, true);
        for (int i = 0; i < chatRooms.size(); i++) {
            ChatRoom chatRoom = chatRooms.get(i);
            // A room with no entry in the map gets a null latest message.
            ChatMessage latestMessage = latestMessageMap.get(chatRoom.getSessionId());
            chatRoom.setLatestChatMessage(latestMessage);
            chatRoom.setName(chatRoom.getChatRoomName(mActivity));
        }
        return chatRooms;
    }

    @Override
    protected ChatRoomBaseAdapter createAdapter() {
        // registerChatRoomReceiver casts the adapter back to HybridChatListAdapter, so the adapter
        // type must stay in step with it.
        return new HybridChatListAdapter(mActivity, listView);
    }

    @Override
    protected void initTitleBar() {
        titleBar2 = new TitleBar(this);
    }

    @Override
    protected void initExtraViews() {
        // Clears the board's bottom margin; setupMenus may later set its top margin.
        FrameLayout gridView = (FrameLayout) findViewById(R.id.layout_board);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gridView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.bottomMargin = 0;
            gridView.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void fetchChatRoomsFromServer() {
        // Fetches all rooms of the hybrid business type and hands them to mergeChatRooms; a
        // failure is ignored, which keeps the current list.
        BusinessLogic.fetchChatRoomsByType(ChatRoomType.HYBRID_BUS_CHAT, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleChatRooms((List<ChatRoom>) result);
            }

            @Override
            public void onFail(int code, String message) {

            }

            public void handleChatRooms(List<ChatRoom> serverChatRooms) {
                mergeChatRooms(serverChatRooms);
            }
        });
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, final View view, int position, long id) {
        final ChatRoom chatRoom = chatRooms.get(position);
        final ChatPopupMenu popupMenu = new ChatPopupMenu(mActivity);
        popupMenu.showRoomMenu(chatRoom, new ContextPopupMenu.MenuItemClickListener() {
            @Override
            public void onItemClick(String label, int index) {
                // Item 0 is delete. After confirmation, the stored messages and the room are
                // removed, then the in-memory list, the adapter and the empty view are updated.
                // The menu is dismissed after any choice.
                if (index == 0) {
                    CustomAlertDialog.showConfirmDialog(mActivity, "提示", "删除该聊天后，会清空聊天记录，确定删除吗？", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BusinessLogic.deleteSessionMessages(chatRoom.getSessionId());
                            BusinessLogic.removeChatRoom(chatRoom.getSessionId());
                            chatRooms.remove(chatRoom);
                            adapter.notifyDataSetChanged();
                            updateEmptyView();
                        }
                    }, null);
                }
                popupMenu.dismiss();
            }
        });
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ChatRoom chatRoom = (ChatRoom) adapter.getData().get(position);
        // A public-number room opens the public-number page using its session suffix; any other
        // room opens the hybrid business page with the current busInfo.
        if (ChatRoomType.isPublicNumber(chatRoom.getSessionId())) {
            ActivityUtils.startPublicNumberUI(mActivity, ChatMessageUtils.getSessionSuffix(mActivity, chatRoom.getSessionId()), true);
        } else {
            ActivityUtils.startHybridBusUI(mActivity, busInfo, chatRoom.getSessionId());
        }
    }

    @Override
    protected void initNoResultView() {
        //do nothing
    }

    @Override
    protected void initNoNetworkView() {
        //do nothing
    }

    @Override
    protected void refreshNetworkState() {
        //do nothing
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hybrid_bus_chat;
    }

    @Override
    public void onBackPressed() {
        // Finishes directly and does not call the base back handling.
        finish();
    }

    @Override
    protected void addChatRoom(final String sessionID) {
        // The session id is not used; the whole room list is fetched from the server again.
        fetchChatRoomsFromServer();
    }

    /**
     * Returns the "channelId" extra, or null when there is no intent or no such extra.
     */
    private String unregisterConnectivityReceiver() {
        final Intent intent = getIntent();
        if (intent != null) {
            return intent.getStringExtra("channelId");
        }
        return null;
    }

    /**
     * Returns the "sessionPrefix" extra. It keys the business info fetch, the stored public-number
     * list and the session filter.
     */
    private String unregisterChatRoomReceiver() {
        final Intent intent = getIntent();
        if (intent != null) {
            return intent.getStringExtra("sessionPrefix");
        }
        return null;
    }

    @Override
    protected boolean isValidSession(String sessionId) {
        // A hybrid business room is accepted only when its id starts with this screen's prefix.
        boolean hybridFlag = ChatRoomType.isHybridBusChatRoom(sessionId) && sessionId.startsWith(unregisterChatRoomReceiver());
        //判断是不是公号
        boolean pnFlag = false;
        if (ChatRoomType.isPublicNumber(sessionId)) {
            List<String> pnList = ChatMessageUtils.getStoredStringList(unregisterChatRoomReceiver());
            // A public-number session is accepted when the stored list holds either its full id or
            // the id from getPeerId.
            if (pnList != null && !pnList.isEmpty()
                    && (pnList.contains(sessionId) || pnList.contains(ChatMessageUtils.getPeerId(mActivity, sessionId)))) {
                pnFlag = true;
            }
        }

        return hybridFlag || pnFlag;
    }

    /**
     * The search button is always shown, and clicking it opens the room search popup. With
     * isRemoveMeau set, the menu icon is hidden and the search button's right margin is set to 0.
     */
    private void configureTitleBar(boolean isRemoveMeau) {
        titleBar2.setRight2Visible(true);
        titleBar2.setRight2Icon(getResources().getDrawable(R.drawable.ic_activity_contact_search));
        titleBar2.setImageButton2OnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChatRoomListPopup(titleBar2.getRootLayout());
            }
        });
        if (isRemoveMeau) {
            titleBar2.setRightIconVisible(false);
            View right2IconLayout = titleBar2.getRight2IconLayout();
            if (right2IconLayout != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) right2IconLayout.getLayoutParams();
                layoutParams.rightMargin = 0;
            }
        }


    }

    @Override
    public void onPairReceived(String ts, String json) {
        try {
            JSONArray array = new JSONArray(json);
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.optJSONObject(i);
                    if (jsonObject == null) {
                        continue;
                    }
                    //获取type
                    String type = jsonObject.optString("type");
                    if (type.equals(unregisterChatRoomReceiver())) {
                        //获取id
                        String id = jsonObject.optString("id");
                        if (!TextUtils.isEmpty(id)) {
                            //需要设置红点
                            GridView gridView = (GridView) findViewById(R.id.hybrid_chat_gridview);
                            if (gridView.getVisibility() == View.VISIBLE) {
                                //设置红点
                                TopMenuAdapter topMenuAdapter = (TopMenuAdapter) gridView.getAdapter();
                                for (HybridBusAction action : topMenuAdapter.getData()) {
                                    if (action.getActionId().equals(id)) {
                                        // Sets the count to 1 instead of adding to it, so a push
                                        // only switches the red point on and does not build up a
                                        // count.
                                        action.setProcessedCount(1);
                                        topMenuAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                            //还要设置顶部菜单的红点
                            if (actions != null && !actions.isEmpty()) {
                                for (HybridBusAction action : actions) {
                                    if (action.getActionId().equals(id)) {
                                        // When the id belongs to a title-bar popup action, the
                                        // menu icon switches to its red version.
                                        setMenuRedPoint(true);
                                    }
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Grid adapter for the bottom actions. It reuses convertView and shows each action's name, its
     * icon and a red point when the processed count is positive.
     */
    private class TopMenuAdapter extends AsyncListAdapter<HybridBusAction> {

        public TopMenuAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(HybridBusChatActivity.this.mActivity).inflate(R.layout.view_hybrid_chat_top_menu_item, null);
            }
            TextView textView = (TextView) view.findViewById(R.id.hybrid_top_menu_item_tv);
            SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.hybrid_top_menu_item_iv);
            ImageView redPointImageView = (ImageView) view.findViewById(R.id.hybrid_top_menu_item_rp);
            HybridBusAction action = (HybridBusAction) getItem(position);
            textView.setText(action.getName());
            String icon = action.getIcon();
            if (!TextUtils.isEmpty(icon)) {
                // Builds the icon URI from the icon without its extension, then "_Android.", then
                // the extension. When FileUtils splits "a.png" into "a" and "png", the result is
                // "a_Android.png".
                String extension = FileUtils.getExtension(icon);
                imageView.setImageURI(FileUtils.removeExtension(icon) + "_Android." + extension);
            }

            if (action.getProcessedCount() > 0) {
                redPointImageView.setVisibility(View.VISIBLE);
            } else {
                redPointImageView.setVisibility(View.GONE);
            }
            return view;
        }

    }
}
