/*
 * Screen for choosing the chat rooms a message is forwarded to. onCreate builds the views, loads
 * the stored rooms, filters them and groups them into sections (recent chats, then three service
 * types), and fetches missing user info. The selection lives only in headContainer: each selected
 * room is an avatar view tagged with its session id, and getSelectedIds reads those tags back, so
 * row checkboxes, the counter and the confirm button all follow the container. Rows toggle heads,
 * the contact and group pickers replace heads of their type through onActivityResult, and confirm
 * saves rooms made in memory before passing the ids to dispatchTransmit; onTransmitted then
 * broadcasts each result.
 */
package com.oblerio.yixin.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.R;
import com.oblerio.yixin.SelectContactActivity;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.task.TaskLoader;
import com.oblerio.yixin.contact.GroupChatActivity;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.message.factory.ChatMessageCodec;
import com.oblerio.yixin.core.chat.room.model.SingleChatRoom;
import com.oblerio.yixin.core.component.AsyncListAdapter;
import com.oblerio.yixin.core.model.ChatMessage;
import com.oblerio.yixin.core.model.ChatRoom;
import com.oblerio.yixin.core.model.ChatRoomType;
import com.oblerio.yixin.core.model.ServiceType;
import com.oblerio.yixin.core.model.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 聊天消息转发界面
 */
public class TransmitActivity extends AbsTransmitActivity {

    private TextView confirmButton;
    private EditText searchText;
    private View contactButton;
    private View groupChatButton;
    private ListView listView;
    //无内容就显示
    private View noResultView;

    //适配器
    private TransmitListAdapter adapter;
    /**
     * Created in onCreate with a Handler on the main thread's looper, and stopped in onDestroy.
     */
    private TaskLoader observer;
    //选择的数量
    private TextView selectCountText;
    private LinearLayout headContainer;

    /**
     * allRooms is replaced in initViews by the list the adapter returns from getData().
     * loadRooms adds to it and then notifies the adapter.
     */
    private List<ChatRoom> allRooms = new LinkedList<>();
    /**
     * Full sectioned list built by queryChatRooms. Search filters it and an emptied query restores
     * it, so search results never replace it.
     */
    private List<ChatRoom> sortedRooms = new LinkedList<>();
    /**
     * Maps a section title to the index of its first row in the list most recently passed through
     * sortRooms; rows use it to decide whether to draw a section header.
     */
    private Map<String, Integer> sectionPositions = new HashMap<>();
    /**
     * Rooms made in memory for picked single-chat ids that had no stored room, keyed by session
     * id. They are saved only when confirm is pressed while they are still selected.
     */
    private Map<String, ChatRoom> createdRooms = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transmit);

        observer = new TaskLoader(new Handler());

        // initViews must run first: it creates the adapter and headContainer, which initListeners
        // (through updateSelectCount) and loadRooms both use.
        initViews();
        initListeners();
        loadRooms();
        updateEmptyView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (observer != null) {
            observer.stop();
        }
    }

    private void initViews() {
        //查找引用布局文件
        noResultView = findViewById(R.id.iv_no_result);
        searchText = (EditText) findViewById(R.id.et_search_text);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The adapter is cleared on every edit and then refilled; a query with no match
                // leaves it empty, so updateEmptyView shows the no-result view.
                adapter.clear();
                if (TextUtils.isEmpty(s)) {
                    // An emptied query restores the full list, and sortRooms is re-run so
                    // sectionPositions match it again.
                    adapter.addAll(sortRooms(sortedRooms));
                    listView.setSelection(0);
                } else {
                    List<ChatRoom> results = searchRooms(s.toString());
                    if (results != null && !results.isEmpty()) {
                        // Matches are re-sorted so sectionPositions describe the filtered rows;
                        // for example, one group chat and one peer room put headers at rows 0 and
                        // 1.
                        adapter.addAll(sortRooms(results));
                        listView.setSelection(0);
                    }
                }
                updateEmptyView();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        contactButton = findViewById(R.id.activity_transmit_header_contact);
        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses this activity's intent with a new target, so the picker gets the same
                // extras as this screen plus the current selection; its answer returns in
                // onActivityResult under request code 109.
                Intent intent = getIntent();
                intent.setClass(mActivity, SelectContactActivity.class);
                intent.putExtra("isFromTransmitActivity", true);
                intent.putStringArrayListExtra("multiSelectedList", (ArrayList<String>) getSelectedIds());
                mActivity.startActivityForResult(intent, 109);
            }
        });
        groupChatButton = findViewById(R.id.activity_transmit_header_group_chat);
        groupChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the contact button, but with request code 119.
                Intent intent = getIntent();
                intent.setClass(mActivity, GroupChatActivity.class);
                intent.putExtra("isFromTransmitActivity", true);
                intent.putStringArrayListExtra("multiSelectedList", (ArrayList<String>) getSelectedIds());
                mActivity.startActivityForResult(intent, 119);
            }
        });

        listView = (ListView) findViewById(R.id.activity_transmit_list_view);

        adapter = new TransmitListAdapter(mActivity, listView);
        listView.setAdapter(adapter);
        allRooms = adapter.getData();
        headContainer = (LinearLayout) findViewById(R.id.transmit_multi_head_container);
    }

    private void initListeners() {
        confirmButton = (TextView) findViewById(R.id.id_btn_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rooms found in createdRooms are saved and announced by broadcast before
                // dispatchTransmit runs; created rooms whose heads were removed are not in ids, so
                // they are never saved.
                List<String> ids = getSelectedIds();
                for (String id : ids) {
                    ChatRoom room = createdRooms.get(id);
                    if (room != null) {
                        BusinessLogic.saveChatRoom(room);
                        announceNewChatRoom(room.getSessionId());
                    }
                }
                dispatchTransmit(ids);
            }
        });

        selectCountText = (TextView) findViewById(R.id.photo_select_count);

        ((TextView) findViewById(R.id.view_title_bar_title_text)).setText("分享到...");
        findViewById(R.id.view_title_bar_down_arrow).setVisibility(View.GONE);
        findViewById(R.id.view_title_bar_left_btn_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Called once both views exist, so the counter and the confirm state match the container
        // from the start.
        updateSelectCount();
    }

    /**
     * Local broadcast that carries the session id of a newly saved room under channelId.
     */
    private void announceNewChatRoom(String channelId) {
        Intent intent = new Intent("com.oblerio.yixin.add_new_chat_room");
        intent.putExtra("channelId", channelId);
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
    }

    private void updateSelectCount() {
        int selectCount = getSelectedIds().size();
        // Confirm stays enabled only while at least one head is selected.
        confirmButton.setEnabled(selectCount > 0);
        selectCountText.setText(String.valueOf(selectCount));
    }

    private void updateEmptyView() {
        if (adapter.getData().isEmpty()) {
            noResultView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            noResultView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    private void loadRooms() {
        // queryChatRooms returns sortedRooms itself, so the adapter starts in sectioned order,
        // together with the sectionPositions computed for that order.
        List<ChatRoom> rooms = queryChatRooms();
        allRooms.addAll(rooms);
        adapter.notifyDataSetChanged();
        // User info is fetched after the list is filled; a successful fetch only triggers a
        // redraw.
        loadUserInfos(rooms);
    }

    private List<ChatRoom> sortRooms(List<ChatRoom> rooms) {

        // Each room is checked against all four types and added to every bucket it matches; a room
        // that matches none is left out of the result.
        List<ChatRoom> func = new ArrayList<>();
        List<ChatRoom> downTraceRooms = new ArrayList<>();
        List<ChatRoom> peerRooms = new ArrayList<>();
        List<ChatRoom> careRooms = new ArrayList<>();
        //过滤出不同类型的会话
        for (ChatRoom room : rooms) {
            if (ChatRoomType.isSingleChat(room.getSessionId()) || ChatRoomType.isGroupChat(room.getSessionId())) {
                func.add(room);
            }
            if (ChatRoomType.isDownTrace(room.getSessionId())) {
                downTraceRooms.add(room);
            }
            if (ChatRoomType.isPeerConsult(room.getSessionId())) {
                peerRooms.add(room);
            }
            if (ChatRoomType.isCareHelper(room.getSessionId())) {
                careRooms.add(room);
            }
        }

        //对不同的会话进行排序
        Collections.sort(func, new SetToTopComparator());
        Collections.sort(downTraceRooms, new LatestMessageComparator(mActivity));
        Collections.sort(peerRooms, new LatestMessageComparator(mActivity));
        Collections.sort(careRooms, new LatestMessageComparator(mActivity));

        List<ChatRoom> sorted = new ArrayList<>();
        // Positions are rebuilt from scratch, so they always describe the output of the latest
        // call.
        sectionPositions.clear();

        //将sectionPositions填充为不同类型的位置
        if (!func.isEmpty()) {
            sectionPositions.put("最近聊天", 0);
        }
        sorted.addAll(func);

        // A section gets an entry only when it is non-empty, and its value is the number of rows
        // before it; with 2 chats, no down-trace rooms, 3 peer rooms and 1 care room, peer starts
        // at 2 and care at 5.
        if (!downTraceRooms.isEmpty()) {
            sectionPositions.put(ServiceType.DOWN_TRACE.getName(), sorted.size());
        }
        sorted.addAll(downTraceRooms);

        if (!peerRooms.isEmpty()) {
            sectionPositions.put(ServiceType.PEER.getName(), sorted.size());
        }
        sorted.addAll(peerRooms);

        if (!careRooms.isEmpty()) {
            sectionPositions.put(ServiceType.CARE_HELPER.getName(), sorted.size());
        }
        sorted.addAll(careRooms);
        return sorted;
    }

    private void loadUserInfos(List<ChatRoom> rooms) {
        // Session ids are used as account ids here; only the ones BusinessLogic reports as unknown
        // are fetched, and nothing is requested when there are none.
        if (rooms == null || rooms.isEmpty()) return;
        List<String> otherAccounts = new ArrayList<>();
        for (ChatRoom hotchat : rooms) {
            otherAccounts.add(hotchat.getSessionId());
        }
        //查询用户信息
        List<String> unknownUsers = BusinessLogic.getUnknownUserIds(otherAccounts);
        if (unknownUsers == null || unknownUsers.isEmpty()) return;
        BusinessLogic.fetchUserInfos(unknownUsers.toArray(new String[]{}), new ResultCallback() {
            @Override
            public void onSuccess(Object results) {
                onUserInfosLoaded((List<UserInfo>) results);
            }

            @Override
            public void onFail(int errCode, String errMsg) {

            }

            public void onUserInfosLoaded(List<UserInfo> results) {
                // Success only redraws the rows; a failed fetch is ignored and the list stays as
                // it is.
                adapter.notifyDataSetChanged();
            }
        });
    }

    private boolean isFromSession(String sessionId) {
        // Parses the forwarded message from the chatMessage extra on each call; the result is true
        // only when that message belongs to the given session.
        ChatMessage transmitMessage = null;
        if (getIntent() != null)
            transmitMessage = ChatMessageCodec.parseMessage(getIntent().getStringExtra("chatMessage"));
        return transmitMessage != null && transmitMessage.getSessionId().equals(sessionId);
    }

    /**
     * 加载聊天房间列列
     */
    private List<ChatRoom> queryChatRooms() {

        List<ChatRoom> rooms = BusinessLogic.getAllChatRooms();

        // Latest messages for all rooms come from one call made on a copy of the list, before the
        // loop below removes entries from the original.
        Map<String, ChatMessage> latestMessageForSessions = BusinessLogic.getLatestMessagesForRooms(new ArrayList<>(rooms), true);

        Iterator<ChatRoom> iter = rooms.iterator();

        while (iter.hasNext()) {
            ChatRoom room = iter.next();

            // Rooms of an invalid chat type are dropped.
            if (ChatMessageUtils.isInvalidChatType(room.getSessionId())) {
                iter.remove();
                continue;
            }

            ChatMessage latestMessage = latestMessageForSessions.get(room.getSessionId());
            if (latestMessage != null) {
                room.setLatestChatMessage(latestMessage);
            } else {
                // A room without any message is kept only when the current account created it.
                if (!room.getCreator().equals(SessionStore.getAccountId(mActivity))) {
                    iter.remove();
                }
            }

        }
        // Stored as sortedRooms, the base list for search and for resetting it.
        sortedRooms = sortRooms(rooms);
        return sortedRooms;
    }

    //适配器
    class TransmitListAdapter extends AsyncListAdapter<ChatRoom> {

        /**
         * @param context activity上下文
         * @param view 渲染的列表
         */
        public TransmitListAdapter(Context context, AbsListView view) {
            super(context, view);
        }


        /**
         * @return 列表项视图对应的ViewHolder
         */
        public RoomViewHolder getHolder(View view) {
            // The holder is cached in the view tag, so recycled rows reuse theirs and a view
            // without one gets a new holder.
            Object tag = view.getTag();
            if (tag == null || !(tag instanceof RoomViewHolder)) {
                tag = new RoomViewHolder(view);
                view.setTag(tag);
            }
            return (RoomViewHolder) tag;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.view_activity_transmit_list_item, null);
            }
            // The row id is set to its position so that listView.findViewById(position) can reach
            // the row; updateGroupHeader uses this to find the previous row.
            convertView.setId(position);
            getHolder(convertView).bind((ChatRoom) getItem(position));
            return convertView;
        }

    }

    public class RoomViewHolder {

        protected View itemView;
        protected SimpleDraweeView headImage;
        protected TextView roomNameText;
        protected TextView groupText;
        protected View divider1;
        protected View divider2;
        protected View divider3;

        protected CheckBox checkBox;

        public RoomViewHolder(View itemView) {
            this.itemView = itemView;
            headImage = (SimpleDraweeView) itemView.findViewById(R.id.transmit_list_item_head_image);
            roomNameText = (TextView) itemView.findViewById(R.id.transmit_list_item_room_name);
            groupText = (TextView) itemView.findViewById(R.id.transmit_list_item_group_text);
            divider1 = (View) itemView.findViewById(R.id.transmit_list_item_group_divider1);
            divider2 = (View) itemView.findViewById(R.id.transmit_list_item_group_divider2);
            divider3 = (View) itemView.findViewById(R.id.transmit_list_item_group_divider3);
            checkBox = (CheckBox) itemView.findViewById(R.id.transmit_list_item_checkbox);
        }

        public void bind(final ChatRoom room) {
            //加载聊天头像
            headImage.setImageURI(room.getHeadImageUri());
            //加载聊天名
            roomNameText.setText(room.getChatRoomName(mActivity));
            // The checkbox shows whether the room's session id is among the selected heads, so
            // rebinding after a head change brings it back in line.
            checkBox.setChecked(getSelectedIds().contains(room.getSessionId()));
            //设置聊天表头
            updateGroupHeader(room);
            setTopBackground(room);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selecting another room is blocked once ChatMessageUtils reports the limit
                    // for the current count; unchecking is always allowed.
                    if (!checkBox.isChecked() && ChatMessageUtils.isSelectionLimitReached(mActivity, getSelectedIds().size())) {
                        return;
                    }
                    // The head container changes first; the checkbox is then flipped by hand
                    // because this click does not rebind the row.
                    toggleSelection(room, false);
                    checkBox.setChecked(!checkBox.isChecked());
                }
            });
        }

        private void setTopBackground(ChatRoom room) {
            // A non-zero set-to-top value gets the highlighted background.
            if (room.getSetToTopValue() != 0) {
                itemView.setBackgroundResource(R.drawable.selector_chat_room_list_top_item);
            } else {
                itemView.setBackgroundResource(R.drawable.selector_common_list_item);
            }
        }

        private void updateGroupHeader(ChatRoom room) {
            int pos = -1;

            List<ChatRoom> rooms = adapter.getData();
            // Finds this room's row in the current adapter data; with duplicates the last match
            // wins, and pos stays -1 when the room is absent.
            for (int i = 0; i < rooms.size(); i++) {
                ChatRoom chat = rooms.get(i);
                if (!TextUtils.isEmpty(chat.getSessionId()) && chat.getSessionId().equals(room.getSessionId())) {
                    pos = i;
                }
            }

            boolean isMine = false;
            String key = "";
            // The room heads a section only when its row is the first row of some section; -1
            // never matches, since stored positions are non-negative.
            for (Map.Entry<String, Integer> entry : sectionPositions.entrySet()) {
                if (entry.getValue() == pos) {
                    isMine = true;
                    key = entry.getKey();
                    break;
                }
            }

            if (isMine) {
                ((ViewGroup) groupText.getParent()).setVisibility(View.VISIBLE);
                groupText.setText(String.valueOf(key));
                divider1.setVisibility(View.VISIBLE);
                divider2.setVisibility(View.VISIBLE);
                // The previous row is found through its position id and its bottom divider is
                // hidden; nothing happens when no attached row has that id.
                View itemView = TransmitActivity.this.listView.findViewById(pos - 1);
                if (itemView != null)
                    adapter.getHolder(itemView).divider3.setVisibility(View.GONE);
            } else {
                ((ViewGroup) groupText.getParent()).setVisibility(View.GONE);
                divider1.setVisibility(View.GONE);
                divider2.setVisibility(View.GONE);
                // Rows that are not section starts get their header and dividers reset, because
                // recycled views keep the state of the row they showed before.
                divider3.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Returns the selection in head order, read from the tags of headContainer's children; heads
     * with an empty tag are skipped.
     */
    private List<String> getSelectedIds() {

        List<String> selectedIds = new ArrayList<>();
        int childCount = headContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View headItem = headContainer.getChildAt(i);
            String sessionId = (String) headItem.getTag();
            if (!TextUtils.isEmpty(sessionId)) {
                selectedIds.add(sessionId);
            }
        }
        return selectedIds;
    }

    private void scrollToEnd() {
        final HorizontalScrollView scrollView = (HorizontalScrollView) headContainer.getParent();
        // Measured with unspecified specs so the width covers every head. The scroll is posted so
        // it runs after the pending layout, and it is skipped if the activity is finishing.
        headContainer.measure(0, 0);
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                if (mActivity.isFinishing()) return;
                scrollView.smoothScrollTo(headContainer.getMeasuredWidth(), 0);
            }
        });
    }

    private void toggleSelection(ChatRoom room, boolean adapterUpdate) {
        List<String> selectIds = getSelectedIds();
        int index = -1;
        // The index in the id list is used as the child index; the two line up while every head
        // has a non-empty tag, which createHeadItem sets to the session id.
        if ((index = selectIds.indexOf(room.getSessionId())) != -1) {
            headContainer.removeViewAt(index);
        } else {
            View headItem = createHeadItem(room);
            headContainer.addView(headItem);
            // A new head is appended last, so the strip scrolls to the end to show it.
            scrollToEnd();
        }
        updateSelectCount();
    }

    private View createHeadItem(final ChatRoom room) {
        LayoutInflater layoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View headItem = layoutInflater.inflate(R.layout.view_transmit_head_container_item, null);

        SimpleDraweeView headImage = (SimpleDraweeView) headItem.findViewById(R.id.transmit_head_container_item_head_image);
        ImageView deleteButton = (ImageView) headItem.findViewById(R.id.transmit_head_container_item_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the head deselects the room; notifying the adapter rebinds the rows so
                // its checkbox clears.
                headContainer.removeView(headItem);
                updateSelectCount();
                adapter.notifyDataSetChanged();
            }
        });
        headImage.setImageURI(room.getHeadImageUri());
        // This session id tag is what getSelectedIds and removeSelectedHead read.
        headItem.setTag(room.getSessionId());
        return headItem;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Both pickers return their picks in the same form, so the two request codes share one
            // path.
            if (requestCode == 109 || requestCode == 119) {
                handleSelectedResult(data);
                updateSelectCount();
                adapter.notifyDataSetChanged();
                scrollToEnd();
            }
        }
    }

    private List<ChatRoom> searchRooms(String key) {
        List<ChatRoom> results = new ArrayList<>();

        if (sortedRooms != null && !sortedRooms.isEmpty()) {
            for (ChatRoom chat : sortedRooms) {
                // Case-sensitive substring match on the display name over the full sorted list, so
                // the results keep section order.
                if (chat.getChatRoomName(mActivity).contains(key)) {
                    results.add(chat);
                }
            }
        }
        return results;
    }

    private void handleSelectedResult(Intent data) {
        List<String> selectedContacts = data.getStringArrayListExtra("selected_contacts");

        List<String> deletList = new ArrayList<>();
        for (int i = 0; i < headContainer.getChildCount(); i++) {
            String sessionId = (String) headContainer.getChildAt(i).getTag();
            // The type of the first returned id stands for the picker's type. Selected heads of
            // that type that are missing from the returned list are removed, and heads of other
            // types stay; for example, heads single A and group G with a contact result of B keep
            // G, drop A and add B.
            if (ChatRoomType.getChatType(sessionId) == ChatRoomType.getChatType(selectedContacts.get(0))) {
                if (!selectedContacts.contains(sessionId)) {
                    deletList.add(sessionId);
                }
            }
        }

        if (!deletList.isEmpty()) {
            for (String sessionId : deletList) {
                removeSelectedHead(sessionId);
            }
        }
        for (String sessionId : selectedContacts) {
            // Ids that are already selected are skipped, so no head is added twice.
            if (getSelectedIds().contains(sessionId)) continue;
            ChatRoom session = BusinessLogic.getChatRoom(sessionId);
            if (session == null) {
                // Only unknown single-chat ids get a room created in memory; it is kept in
                // createdRooms so it can be saved on confirm.
                if (ChatRoomType.isSingleChat(sessionId)) {
                    session = ChatMessageUtils.createChatRoom(mActivity, sessionId, SingleChatRoom.class);
                    createdRooms.put(session.getSessionId(), session);
                }
            }
            // An id that still has no room ends the loop, so the ids after it are not added.
            if (session == null) return;
            View headItem = createHeadItem(session);
            headContainer.addView(headItem);
        }
    }

    private void removeSelectedHead(String sessionId) {
        // Removes the head whose tag equals the id, or the last one if several match; an unknown
        // id changes nothing.
        int childCount = headContainer.getChildCount();
        int index = -1;
        for (int i = 0; i < childCount; i++) {
            View headItem = headContainer.getChildAt(i);
            String headSessionId = (String) headItem.getTag();
            if (!TextUtils.isEmpty(headSessionId)) {
                if (headSessionId.equals(sessionId)) {
                    index = i;
                }
            }
        }
        if (index != -1) {
            headContainer.removeViewAt(index);
        }
    }


    @Override
    protected void onTransmitted(String sessionId, String requestId) {
        super.onTransmitted(sessionId, requestId);
        // When the target is the session the forwarded message came from, the new-message
        // broadcast carries the request id; any other target gets a refresh broadcast for that
        // room.
        if (isFromSession(sessionId)) {
            Intent intent = new Intent("com.oblerio.yixin.chat_message_transmit_new_message");
            intent.putExtra("requestId", requestId);
            LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
        } else {
            Intent intent = new Intent("com.oblerio.yixin.chat_room_need_to_refresh");
            intent.putExtra("channelId", sessionId);
            LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
        }
    }

}
