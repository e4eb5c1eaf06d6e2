/*
 * Renders red-packet chat items. bindView inflates a left or right layout by sender when given no
 * view, and a new RedPacketHolder binds the title, claim status, tip, sender name, send state,
 * avatar and resend control. The status read from the message's ext data switches the header
 * background and award image between a full and a faded version. A tap asks the action listener to
 * open the packet, and a long press shows the context menu.
 */
package com.oblerio.yixin.core.chat.message.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.model.ChatMessage;

public class RedPacketMessageViewInfo extends MessageViewInfo {

    @Override
    public MessageViewType getViewType() {
        return MessageViewType.RED_PACKET;
    }

    @Override
    public View inflateView(boolean isMe) {
        if (isMe) {
            return layoutInflater.inflate(R.layout.view_activity_chat_window_chat_item_right_type_red_packet, null);
        } else {
            return layoutInflater.inflate(R.layout.view_activity_chat_window_chat_item_left_type_red_packet, null);
        }
    }

    @Override
    public View bindView(View view, ChatMessage msg) {
        // A given view is reused as is, so it must come from one of the red-packet layouts with
        // the ids the holder looks up.
        if (view == null) {
            view = inflateView(msg.isMyMessage(context));
        }
        RedPacketHolder holder = new RedPacketHolder(view);
        holder.bind(msg);
        return view;
    }

    public class RedPacketHolder extends TimeViewHolder {

        public TextView nameView;
        public SimpleDraweeView headImage;
        public ImageView loadingView;
        public ImageView failedView;
        private View container;
        public TextView titleView;
        public TextView statusView;
        public TextView tipView;
        public SimpleDraweeView imageView;
        public View topContainer;

        public RedPacketHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.chat_window_chat_item_name);
            headImage = (SimpleDraweeView) view.findViewById(R.id.chat_window_chat_item_head_image);
            loadingView = (ImageView) view.findViewById(R.id.chat_window_chat_text_loading);
            failedView = (ImageView) view.findViewById(R.id.chat_window_chat_text_send_failed);
            container = view.findViewById(R.id.chat_window_chat_item_red_packet_container);
            titleView = (TextView) view.findViewById(R.id.chat_window_chat_item_red_packet_title);
            statusView = (TextView) view.findViewById(R.id.chat_window_chat_item_red_packet_status);
            tipView = (TextView) view.findViewById(R.id.chat_window_chat_item_red_packet_tip);
            imageView = (SimpleDraweeView) view.findViewById(R.id.chat_window_chat_item_red_packet_image);
            topContainer = view.findViewById(R.id.chat_window_chat_item_red_packet_top_container);
        }

        @Override
        public void bind(final ChatMessage message) {
            super.bind(message);
            titleView.setText(message.getMessageTitle());
            bindStatus(message);
            // The tip comes from the outer class's getRedPacketTitle, so a subclass can change it
            // without touching the holder.
            tipView.setText(getRedPacketTitle());
            bindSenderName(message, nameView);
            updateSendState(message, loadingView, failedView);
            bindAvatar(message, headImage);
            bindResend(failedView, message);
            container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showContextMenu(message);
                    // Returning true consumes the long press, so it does not also count as a
                    // click.
                    return true;
                }
            });
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap does nothing when no action listener is set.
                    if (actionListener != null) {
                        actionListener.onAction(ActionType.OPEN_RED_PACKET, message);
                    }
                }
            });
        }

        protected void bindStatus(ChatMessage message) {
            // The cast requires every message bound here to be a RedPacketChatMessage; any other
            // type throws ClassCastException.
            RedPacketChatMessage redPacketChatMessage = (RedPacketChatMessage) message;
            RedPacketChatMessage.Status status = redPacketChatMessage.getRedPacketStatusFromExtData();
            // GET_RED_PACKET and FAIL have empty labels, so the status line shows nothing for
            // them.
            statusView.setText(status.getDesc());
            // Only the unclaimed state gets the solid orange header and award image; claimed,
            // expired, exhausted and other states all get the faded ones.
            if (status == RedPacketChatMessage.Status.UNRECEIVED) {
                topContainer.setBackgroundDrawable(context.getResources().getDrawable(
                        R.drawable.bg_common_orange_top_round));
                imageView.setImageURI(FrescoImageLoader.resourceToUri(R.drawable.ic_chat_window_chat_item_award));
            } else {
                topContainer.setBackgroundDrawable(context.getResources().getDrawable(
                        R.drawable.bg_common_orange_top_round_alpha));
                imageView.setImageURI(FrescoImageLoader.resourceToUri(R.drawable.ic_chat_window_chat_item_award_with_alpha));
            }
        }

    }
    /**
     * Overridable hook for the tip text; the base class returns the fixed coin red-packet label.
     */
    protected String getRedPacketTitle() {
        return "渔币红包";
    }
}
