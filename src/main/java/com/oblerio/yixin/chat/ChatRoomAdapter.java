/*
 * Binds each recent-conversation row from a ChatRoom, then schedules a ChatRoomDetailEnricher task
 * whose result rebinds whichever row shows that session at that moment. The display mode decides
 * whether the latest-message line appears, and changing it redraws the rows. A ViewHolder is built
 * once per row view and kept under a tag key, so recycled views reuse it.
 */
package com.oblerio.yixin.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.task.Callback;
import com.oblerio.yixin.common.task.TaskHolder;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.chat.ChatRoomDetailEnricher;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.ChatRoom;

/**
 * 最近会话列表适配器: 头像, 名称, 最新消息, 时间, 未读数, 免打扰
 */
public class ChatRoomAdapter extends ChatRoomBaseAdapter {

    /** 1: 显示最新消息, 0: 不显示 */
    private int displayMode = 1;

    public ChatRoomAdapter(Context context, AbsListView view) {
        super(context, view);
    }

    /**
     * Any value other than 1 hides the message line. notifyDataSetChanged makes the visible rows
     * bind again with the new mode.
     */
    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
        notifyDataSetChanged();
    }

    protected int getItemLayout() {
        return R.layout.view_activity_chat_list_item;
    }

    /**
     * Uses the tag_key_holder key rather than the plain tag. A new holder is built when that tag
     * is missing or holds another type.
     */
    protected ViewHolder getHolder(View view) {
        Object tag = view.getTag(R.id.tag_key_holder);
        if (!(tag instanceof ViewHolder)) {
            tag = new ViewHolder(view);
            view.setTag(R.id.tag_key_holder, tag);
        }
        return (ViewHolder) tag;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent, so the row's root layout params come from the list when
            // the row is added.
            convertView = mInflater.inflate(getItemLayout(), null);
        }
        // findViewForSession() finds the row by its position
        convertView.setId(position);
        ViewHolder holder = getHolder(convertView);
        ChatRoom room = getItem(position);
        // The task is registered together with the head image view. Its callback does not reuse
        // this holder, because by then the view may show another position. It looks the row up
        // again by session id and does nothing when no row is found.
        addAsyncTask(new ChatRoomDetailEnricher(new TaskHolder<ChatRoom, ChatRoom>(room), new Callback<TaskHolder<ChatRoom, ChatRoom>>() {
            @Override
            public void accept(TaskHolder<ChatRoom, ChatRoom> data) {
                View view = findViewForSession(data.output.getSessionId());
                if (view != null) {
                    getHolder(view).bind(data.output);
                }
            }
        }), holder.headImage);
        // The row is bound at once with the data already held, and the enricher's result
        // overwrites it later.
        holder.bind(room);
        return convertView;
    }

    /**
     * Caches the row's child views so bind does not repeat findViewById on every call.
     */
    public class ViewHolder {
        private View itemView;
        private SimpleDraweeView headImage;
        private TextView nameView;
        private TextView unreadView;
        private TextView messageView;
        private TextView timeView;
        private ImageView silenceView;

        public ViewHolder(View view) {
            itemView = view;
            headImage = (SimpleDraweeView) view.findViewById(R.id.chat_list_item_head_image);
            nameView = (TextView) view.findViewById(R.id.chat_list_item_room_name);
            unreadView = (TextView) view.findViewById(R.id.chat_list_item_head_unread_count);
            messageView = (TextView) view.findViewById(R.id.chat_list_item_latest_message);
            timeView = (TextView) view.findViewById(R.id.chat_list_item_time);
            silenceView = (ImageView) view.findViewById(R.id.chat_list_item_silence_image);
        }

        public void bind(ChatRoom room) {
            // An empty or null image address falls back to the bundled default head image.
            if (!TextUtils.isEmpty(room.getImage())) {
                headImage.setImageURI(room.getImage());
            } else {
                headImage.setImageURI(FrescoImageLoader.resourceToUri(R.drawable.ic_default_head_image));
            }
            // An empty name falls back to the room's derived chat room name, which needs the
            // adapter's context.
            nameView.setText(!TextUtils.isEmpty(room.getName()) ? room.getName() : room.getChatRoomName(mContext));
            messageView.setText(room.getExt03());
            messageView.setVisibility(displayMode == 1 ? View.VISIBLE : View.GONE);
            // -1 marks a missing or unparsable time, and the time text is then left empty. For
            // example, null or "abc" gives -1 and a blank time.
            long time = -1L;
            try {
                time = Long.parseLong(room.getLatestChatMessageTime());
            } catch (Exception e) {
            }
            timeView.setText(time != -1L ? DateUtils.formatRelativeDate(time) : "");
            int unread = room.getUnreadMessageCount();
            unreadView.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            // For example, 3 unread shows "3", 120 shows "99+", and 0 hides the badge.
            unreadView.setText(unread > 99 ? "99+" : String.valueOf(unread));
            silenceView.setVisibility(room.isChatRoomSilence() ? View.VISIBLE : View.GONE);
            // Any nonzero set-to-top value gives pinned rows their own background selector.
            itemView.setBackgroundResource(room.getSetToTopValue() != 0
                    ? R.drawable.selector_chat_room_list_top_item : R.drawable.selector_common_list_item);
        }
    }
}
