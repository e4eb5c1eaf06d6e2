/*
 * Renders contact-card messages on the left or right according to the sender. The holder parses
 * the profile JSON to show a title and a user name, and loads the profile avatar as the card
 * image. It then applies the shared sender decorations. A tap asks the action listener to open the
 * card; a long press opens the context menu.
 */
package com.oblerio.yixin.core.chat.message.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.ChatMessage;
import com.oblerio.yixin.core.model.UserInfo;

/**
 * 名片消息样式
 */

public class BusinessCardMessageViewInfo extends MessageViewInfo {

    @Override
    public MessageViewType getViewType() {
        return MessageViewType.BUSINESS_CARD;
    }

    @Override
    public View inflateView(boolean myMessage) {
        return myMessage ? layoutInflater.inflate(R.layout.view_activity_chat_window_chat_item_right_type_card, null)
                : layoutInflater.inflate(R.layout.view_activity_chat_window_chat_item_left_type_card, null);
    }

    @Override
    public View bindView(View convertView, ChatMessage message) {
        // Only a fresh inflate picks the side. A recycled view keeps its original layout.
        View view = convertView != null ? convertView : inflateView(message.isMyMessage(context));
        new BusinessCardViewHolder(view).bind(message);
        return view;
    }

    public class BusinessCardViewHolder extends TimeViewHolder {
        private View cardContainer;
        public TextView nameView;
        public SimpleDraweeView headImage;
        public TextView titleView;
        public TextView textView;
        public SimpleDraweeView cardImage;
        public ImageView loadingView;
        public ImageView sendFailedView;

        public BusinessCardViewHolder(View root) {
            super(root);
            nameView = (TextView) root.findViewById(R.id.chat_window_chat_item_name);
            headImage = (SimpleDraweeView) root.findViewById(R.id.chat_window_chat_item_head_image);
            loadingView = (ImageView) root.findViewById(R.id.chat_window_chat_text_loading);
            sendFailedView = (ImageView) root.findViewById(R.id.chat_window_chat_text_send_failed);
            cardContainer = root.findViewById(R.id.chat_window_chat_item_card_container);
            // The title, text and image are looked up inside the card container, not from the root
            // view.
            titleView = (TextView) cardContainer.findViewById(R.id.chat_window_chat_item_card_title);
            textView = (TextView) cardContainer.findViewById(R.id.chat_window_chat_item_card_text);
            cardImage = (SimpleDraweeView) cardContainer.findViewById(R.id.chat_window_chat_item_card_image);
        }

        @Override
        public void bind(final ChatMessage message) {
            super.bind(message);
            UserInfo userInfo = JSON.parseObject(message.getMessage(), UserInfo.class);
            // If parsing gives null, the title and name are left as they were, but the image,
            // sender details and listeners are still bound.
            if (null != userInfo) {
                // The base title gets a doctor suffix when the account type check marks the
                // profile as a doctor.
                String title = AccountType.isDoctor(userInfo) ? "渔歌名片" + "(医生)" : "渔歌名片";
                titleView.setText(title);
                textView.setText(userInfo.getUserName());
            }
            // The avatar is loaded via getImageUrl, which parses the JSON body a second time.
            bindCardImage(message);

            bindSenderName(message, nameView);
            updateSendState(message, loadingView, sendFailedView);
            bindAvatar(message, headImage);
            bindResend(sendFailedView, message);
            cardContainer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showContextMenu(message);
                    return true;
                }
            });
            // A tap does nothing when no action listener is set.
            cardContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onAction(ActionType.OPEN_BUSINESS_CARD, message);
                    }
                }
            });
        }

        /**
         * Expands the card's possibly relative avatar path into a full URL before the Fresco view
         * loads it.
         */
        public void bindCardImage(final ChatMessage message) {
            String avatarUrl = ChatMessageUtils.toFullImageUrl(message.getImageUrl());
            cardImage.setImageURI(avatarUrl);
        }
    }
}
