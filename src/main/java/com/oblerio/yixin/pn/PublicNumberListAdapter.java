/*
 * Binds chat rooms into rows that show an avatar, a name and an unread badge. getView binds each
 * row at once with the room as given. It also queues a PublicNumberRoomEnricher task tied to the
 * avatar view. When that task finishes, the callback looks up the row for the room's session id
 * and binds it again with the enriched room, but only if a row is found.
 */
package com.oblerio.yixin.pn;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.ChatRoomBaseAdapter;
import com.oblerio.yixin.common.task.Callback;
import com.oblerio.yixin.common.task.TaskHolder;
import com.oblerio.yixin.core.chat.PublicNumberRoomEnricher;
import com.oblerio.yixin.core.model.ChatRoom;

public class PublicNumberListAdapter extends ChatRoomBaseAdapter {
    public PublicNumberListAdapter(Context c, AbsListView view) {
        super(c, view);
    }

    protected ChatRoomViewHolder getHolder(View v) {
        // The holder is stored under the R.id.tag_key_holder key rather than as the plain tag,
        // which leaves the plain tag free for other uses of the row.
        Object tag = v.getTag(R.id.tag_key_holder);
        if (tag == null || !(tag instanceof ChatRoomViewHolder)) {
            tag = new ChatRoomViewHolder(v);
            v.setTag(R.id.tag_key_holder, tag);
        }
        return (ChatRoomViewHolder) tag;
    }

    @Override
    public View getView(int position, View v, ViewGroup group) {
        if (v == null) {
            v = mInflater.inflate(R.layout.view_activity_public_number_list_item, null);
        }
        v.setId(position);

        ChatRoomViewHolder holder = getHolder(v);
        final ChatRoom room = getItem(position);

        // A new task is built on every getView call, so scrolling back to a row queues its
        // enrichment again.
        TaskHolder<ChatRoom, ChatRoom> httpTask = new TaskHolder<>(room);
        addAsyncTask(new PublicNumberRoomEnricher(httpTask, new Callback<TaskHolder<ChatRoom, ChatRoom>>() {
            @Override
            public void accept(TaskHolder<ChatRoom, ChatRoom> data) {
                // The row is looked up again by session id instead of reusing the view captured in
                // getView. By the time the result arrives, that view may have been recycled for
                // another room.
                View v = findViewForSession(data.output.getSessionId());
                if (v != null) {
                    getHolder(v).bind(data.output);
                }
            }
        }), holder.avatar);
        // Shows the unenriched room immediately so the row is not blank while the task runs.
        holder.bind(room);
        return v;
    }

    public class ChatRoomViewHolder {
        private SimpleDraweeView avatar;
        private TextView nameView;
        private TextView unreadBadge;

        public ChatRoomViewHolder(View view) {
            avatar = (SimpleDraweeView) view.findViewById(R.id.chat_list_item_head_image);
            nameView = (TextView) view.findViewById(R.id.chat_list_item_room_name);
            unreadBadge = (TextView) view.findViewById(R.id.chat_list_item_head_unread_count);
        }

        public void bind(ChatRoom chatRoom) {
            bindAvatar(chatRoom);
            bindName(chatRoom);
            bindUnread(chatRoom);
        }

        private void bindName(ChatRoom chatRoom) {
            nameView.setText(chatRoom.getName());
        }

        private void bindAvatar(ChatRoom chatRoom) {
            String image = chatRoom.getImage();
            avatar.setImageURI(image);
        }

        /**
         * Only the badge's visibility follows the count. Any non-zero count, including a negative
         * one, shows it, and no count text is set here.
         */
        private void bindUnread(ChatRoom chatRoom) {
            if (chatRoom.getUnreadMessageCount() != 0) {
                unreadBadge.setVisibility(View.VISIBLE);
            } else {
                unreadBadge.setVisibility(View.GONE);
            }
        }
    }
}
