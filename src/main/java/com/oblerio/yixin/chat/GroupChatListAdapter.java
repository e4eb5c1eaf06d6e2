/*
 * Renders the group-chat list: each row shows a room's head image, its name and, in transmit mode,
 * a selection checkbox. getView binds a row at once with the stored room, then queues a
 * RoomLoadTask that fills in the note, avatar and image, saves the room and rebinds whichever row
 * the base class returns for that session. In transmit mode, selectedSessions starts with the
 * group sessions from the launching intent's "multiSelectedList", and toggleSelection changes it.
 * The size limit counts the intent's non-group entries together with the selected group sessions.
 * The host context is cast to Activity throughout, so the adapter needs an Activity context.
 */
package com.oblerio.yixin.chat;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.R;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.YixinApplication;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.ChatRoomDetailEnricher;
import com.oblerio.yixin.core.chat.GroupAvatars;
import com.oblerio.yixin.core.model.ChatRoom;
import com.oblerio.yixin.core.model.ChatRoomType;
import com.oblerio.yixin.core.model.UserInfo;
import com.oblerio.yixin.common.task.Callback;
import com.oblerio.yixin.common.task.TaskHolder;

import java.util.ArrayList;
import java.util.List;

public class GroupChatListAdapter extends ChatRoomBaseAdapter {
    /**
     * Session ids ticked in transmit mode; bindCheckBox reads it and getSelectedSessions returns
     * this same list, not a copy.
     */
    private List<String> selectedSessions = new ArrayList<>();

    public GroupChatListAdapter(Context context, AbsListView listView) {
        super(context, listView);
        // Only in transmit mode are earlier picks restored, and only their group-chat entries (see
        // getMultiSelectedList).
        if (isTransmitMode()) {
            List<String> multiSelectedList = getMultiSelectedList();
            if (multiSelectedList != null) {
                selectedSessions.addAll(multiSelectedList);
            }
        }
    }

    /**
     * Reuses the ViewHolder stored in the view's tag, so each inflated row looks up its child
     * views only once; a view with no tag or a foreign tag gets a fresh holder.
     */
    private ViewHolder getHolder(View convertView) {
        Object tag = convertView.getTag();
        if(tag == null || !(tag instanceof ViewHolder)) {
            tag = new ViewHolder(convertView);
            convertView.setTag(tag);
        }
        return (ViewHolder)tag;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if(view == null) {
            view = mInflater.inflate(R.layout.view_activity_group_chat_list_item, null);
        }
        view.setId(position);
        ViewHolder holder = getHolder(view);
        ChatRoom chatRoom = getItem(position);
        // The task gets the room object that this row is bound to; RoomLoadTask changes that same
        // object and puts it in output.
        TaskHolder taskHolder = new TaskHolder(chatRoom);

        // The callback does not capture this row's view, because the row may show another room by
        // the time the task finishes. It looks up a view by the enriched room's session id and
        // rebinds it only when one is returned.
        addAsyncTask(new RoomLoadTask(taskHolder, new Callback<TaskHolder<ChatRoom, ChatRoom>>() {
            @Override
            public void accept(TaskHolder<ChatRoom, ChatRoom> taskHolder) {
                View targetView = findViewForSession(taskHolder.output.getSessionId());
                if (targetView != null) {
                    ViewHolder targetHolder = getHolder(targetView);
                    targetHolder.bind(taskHolder.output);
                }
            }
        }), holder.headImage);
        // Binds the stored data at once so the row is filled before the async enrichment ends.
        holder.bind(chatRoom);
        return view;
    }

    /**
     * Falls back from name to note, then to empty text, so a recycled row never keeps the previous
     * room's title.
     */
    public void bindRoomName(ChatRoom chatRoom, ViewHolder holder) {
        if (!TextUtils.isEmpty(chatRoom.getName())) {
            holder.nameView.setText(chatRoom.getName());
        } else if (!TextUtils.isEmpty(chatRoom.getNote())) {
            holder.nameView.setText(chatRoom.getNote());
        } else {
            holder.nameView.setText("");
        }
    }

    /**
     * Deselecting always works. Selecting a new session is refused without a UI change when
     * checkMemberLimit reports the limit reached; otherwise the list changes and
     * notifyDataSetChanged redraws the checkboxes.
     */
    public void toggleSelection(String sessionId) {
        if (!selectedSessions.contains(sessionId) && checkMemberLimit()) {
            return;
        } else {
            if (selectedSessions.contains(sessionId)) {
                selectedSessions.remove(sessionId);
            } else {
                selectedSessions.add(sessionId);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * The cast holds because the field is only ever assigned an ArrayList.
     */
    public ArrayList<String> getSelectedSessions() {
        return (ArrayList<String>) selectedSessions;
    }

    protected boolean isTransmitMode() {
        // True only when the launching intent carries "isFromTransmitActivity" set to true; a
        // missing extra counts as false.
        return ((Activity) mContext).getIntent() != null && ((Activity) mContext).getIntent().getBooleanExtra("isFromTransmitActivity", false);
    }

    /**
     * Returns null when the extra is missing or empty. Otherwise it keeps only group-chat ids,
     * each once: for group sessions A and B and a non-group session C, [A, C, A, B] becomes [A,
     * B].
     */
    private List<String> getMultiSelectedList() {
        ArrayList<String> selectedList = ((Activity) mContext).getIntent().getStringArrayListExtra("multiSelectedList");
        if(selectedList == null || selectedList.isEmpty()) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (String session : selectedList) {
            if (ChatRoomType.isGroupChat(session) && !list.contains(session)) {
                list.add(session);
            }
        }
        return list;
    }

    /**
     * Counts the intent's non-group entries plus the current group selection. For example, 2
     * non-group entries and 3 selected groups pass 5 to isSelectionLimitReached. It is called
     * before an id is added, so the count is the size before the new pick.
     */
    private boolean checkMemberLimit() {
        ArrayList<String> selectedList = ((Activity) mContext).getIntent().getStringArrayListExtra("multiSelectedList");
        List<String> list = new ArrayList<>();
        if (selectedList != null && !selectedList.isEmpty()) {
            for (String session : selectedList) {
                if (!ChatRoomType.isGroupChat(session)) {
                    list.add(session);
                }
            }
        }
        list.addAll(selectedSessions);
        return ChatMessageUtils.isSelectionLimitReached(mContext, list.size());
    }


    /**
     * Holds one row's child views; it is inner so bindCheckBox can read selectedSessions and
     * isTransmitMode.
     */
    public class ViewHolder {
        protected SimpleDraweeView headImage;
        protected TextView nameView;
        protected CheckBox checkBox;

        public ViewHolder(View convertView) {
            headImage = (SimpleDraweeView) convertView.findViewById(R.id.chat_list_item_head_image);
            nameView = (TextView) convertView.findViewById(R.id.chat_list_item_room_name);
            checkBox = (CheckBox) convertView.findViewById(R.id.activity_create_group_chat_item_multi_checkbox);
        }

        /**
         * Also used by the getView callback to refresh a row with the enriched room.
         */
        public void bind(ChatRoom chatRoom) {
            bindHeadImage(chatRoom);
            bindRoomName(chatRoom, this);
            bindCheckBox(chatRoom);
        }

        private void bindCheckBox(ChatRoom chatRoom) {
            // Outside transmit mode the box is GONE rather than unchecked, so it takes no row
            // space.
            if (isTransmitMode()) {
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(selectedSessions.contains(chatRoom.getSessionId()));
            } else {
                checkBox.setVisibility(View.GONE);
            }
        }

        public void bindHeadImage(ChatRoom chatRoom) {
            String imageUrl = chatRoom.getImage();
            // An empty or null image falls back to the bundled default head drawable, so a
            // recycled row never keeps another room's picture.
            if (!TextUtils.isEmpty(imageUrl)) {
                headImage.setImageURI(imageUrl);
            } else {
                headImage.setImageURI(FrescoImageLoader.resourceToUri(R.drawable.ic_default_head_image));
            }
        }
    }

    /**
     * Enriches the room passed in and saves it; the adapter's callback then rebinds the matching
     * row.
     */
    private class RoomLoadTask extends ChatRoomDetailEnricher {

        public RoomLoadTask(TaskHolder<ChatRoom, ChatRoom> taskHolder, Callback<TaskHolder<ChatRoom, ChatRoom>> callback) {
            super(taskHolder, callback);
        }

        @Override
        public TaskHolder<ChatRoom, ChatRoom> execute2(TaskHolder<ChatRoom, ChatRoom> taskHolder) {
            ChatRoom chatRoom = taskHolder.input;
            // A note is derived only for unnamed rooms, which gives bindRoomName its second-choice
            // title.
            if (TextUtils.isEmpty(chatRoom.getName())) {
                chatRoom.setNote(chatRoom.getChatRoomName(YixinApplication.instance));
            }
            // The group avatar is refreshed once; the stored flag and image URI keep later loads
            // from redoing it.
            if (!chatRoom.isGroupHeadImageCreated()) {
                boolean result = GroupAvatars.refreshGroupAvatar(chatRoom.getSessionId());
                chatRoom.setGroupHeadImageCreated(result);
                chatRoom.setImage(chatRoom.getHeadImageUri().toString());
            }
            // Runs after the avatar step, so for these sessions a found user's image replaces the
            // group head URI set above; if no user is found, the earlier image stays.
            if (ChatMessageUtils.isOpenPublicNumberSession(chatRoom.getSessionId())) {
                UserInfo userInfo = BusinessLogic.getUserInfo(ChatMessageUtils.getSessionSuffix(YixinApplication.instance, chatRoom.getSessionId()));
                if (userInfo != null) {
                    chatRoom.setImage(userInfo.getImageUrl());
                }
            }
            // The room is saved before it is handed back, so what the callback binds matches what
            // was stored.
            BusinessLogic.saveChatRoom(chatRoom);
            taskHolder.output = chatRoom;
            return taskHolder;
        }
    }

}
