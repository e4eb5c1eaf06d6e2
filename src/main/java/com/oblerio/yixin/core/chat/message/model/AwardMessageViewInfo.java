/*
 * Renders award messages as a card with a title, a type label, a tip, an icon and the usual sender
 * decorations. A fresh holder binds each view. The four protected hooks at the end supply the
 * background, icon and labels, so a subclass can reuse the same layout and behaviour for another
 * card kind. Tapping the card asks the action listener to open a web page, and a long press opens
 * the context menu.
 */
package com.oblerio.yixin.core.chat.message.model;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.model.ChatMessage;

/**
 * 奖励消息样式
 */

public class AwardMessageViewInfo extends MessageViewInfo {

    @Override
    public MessageViewType getViewType() {
        return MessageViewType.AWARD;
    }

    @Override
    public View inflateView(boolean myMessage) {
        // Messages the user sent use the right-hand layout; received messages use the left-hand
        // one.
        int layoutResId = myMessage ? R.layout.view_activity_chat_window_chat_item_right_type_award : R.layout.view_activity_chat_window_chat_item_left_type_award;
        return layoutInflater.inflate(layoutResId, null);
    }

    @Override
    public View bindView(View convertView, ChatMessage message) {
        // Only a fresh inflate checks who sent the message. A convertView keeps whichever side it
        // was first inflated for.
        View view = convertView != null ? convertView : inflateView(message.isMyMessage(context));
        new AwardViewHolder(view).bind(message);
        return view;
    }

    /**
     * Holds the award card views. The view lookups happen every time a message is bound.
     */
    public class AwardViewHolder extends TimeViewHolder {
        private View containerView;
        public TextView nameView;
        public SimpleDraweeView headImage;
        public TextView titleView;
        public TextView typeView;
        public TextView tipView;
        public SimpleDraweeView imageView;
        public ImageView loadingView;
        public ImageView sendFailedView;

        public AwardViewHolder(View root) {
            super(root);
            nameView = (TextView) root.findViewById(R.id.chat_window_chat_item_name);
            headImage = (SimpleDraweeView) root.findViewById(R.id.chat_window_chat_item_head_image);
            loadingView = (ImageView) root.findViewById(R.id.chat_window_chat_text_loading);
            sendFailedView = (ImageView) root.findViewById(R.id.chat_window_chat_text_send_failed);
            containerView = root.findViewById(R.id.chat_window_chat_item_award_top_container);
            titleView = (TextView) root.findViewById(R.id.chat_window_chat_item_award_title);
            typeView = (TextView) root.findViewById(R.id.chat_window_chat_item_award_type);
            tipView = (TextView) root.findViewById(R.id.chat_window_chat_item_award_tip);
            imageView = (SimpleDraweeView) root.findViewById(R.id.chat_window_chat_item_award_image);
        }

        @Override
        public void bind(final ChatMessage message) {
            super.bind(message);
            titleView.setText(message.getMessageTitle());
            // The background, type text, tip and icon come from the overridable hooks, not from
            // the message. Only the title comes from the message.
            containerView.setBackgroundDrawable(getBackground());
            typeView.setText(getTypeText());
            tipView.setText(getTipText());
            // The local drawable is turned into a URI, because the Fresco view loads images by
            // URI.
            imageView.setImageURI(FrescoImageLoader.resourceToUri(getIconResId()));
            // These base-class helpers fill the sender name, the sending or failed indicator, the
            // avatar, and tap-to-resend on the failed icon.
            bindSenderName(message, nameView);
            updateSendState(message, loadingView, sendFailedView);
            bindAvatar(message, headImage);
            bindResend(sendFailedView, message);
            // Returning true consumes the long press, so the click listener below does not also
            // fire.
            containerView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showContextMenu(message);
                    return true;
                }
            });
            // A tap does nothing when no action listener is set.
            containerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onAction(ActionType.OPEN_WEB, message);
                    }
                }
            });
        }
    }

    /**
     * Hook for the card's top background; award cards use the orange rounded drawable.
     */
    protected Drawable getBackground() {
        return context.getResources().getDrawable(R.drawable.bg_common_orange_top_round);
    }

    /**
     * Hook for the card icon resource.
     */
    protected int getIconResId() {
        return R.drawable.ic_chat_window_chat_item_award;
    }

    /**
     * Hook for the label text shown in the type view.
     */
    protected String getTypeText() {
        return "渔币奖励";
    }

    /**
     * Hook for the short tip text under the card.
     */
    protected String getTipText() {
        return "奖励";
    }
}
