/*
 * Draws a public-number link card with a title, a shortened description, a cover image and its own
 * timestamp. A tap reports OPEN_WEB with the message to the action listener. A long press opens
 * the context menu, whose choices go through onMenuAction. bindView inflates a view only when none
 * is given and binds it through a new holder each time.
 */
package com.oblerio.yixin.core.chat.message.model;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.ChatMessage;

public class PnHtmlMessageViewInfo extends MessageViewInfo {

    @Override
    public MessageViewType getViewType() {
        return MessageViewType.PN_HTML;
    }

    @Override
    public View inflateView(boolean mine) {
        return layoutInflater.inflate(R.layout.view_activity_chat_window_chat_item_type_pn_html, null);
    }

    @Override
    public View bindView(View view, ChatMessage msg) {
        if (view == null) {
            view = inflateView(msg.isMyMessage(context));
        }
        new PnHtmlViewHolder(view).bind(msg);
        return view;
    }

    public class PnHtmlViewHolder extends TimeViewHolder {

        public TextView titleView;
        public TextView textView;
        public SimpleDraweeView imageView;
        public TextView timeView3;

        private View container;

        public PnHtmlViewHolder(View parent) {
            super(parent);

            container = parent.findViewById(R.id.chat_window_chat_item_pn_html_container);
            titleView = (TextView) container.findViewById(R.id.chat_window_chat_item_pn_html_title);
            textView = (TextView) container.findViewById(R.id.chat_window_chat_item_pn_html_text);
            imageView = (SimpleDraweeView) container.findViewById(R.id.chat_window_chat_item_pn_html_image);
            timeView3 = (TextView) container.findViewById(R.id.chat_window_chat_item_pn_html_time);
        }

        @Override
        public void bind(final ChatMessage chatMsg) {
            super.bind(chatMsg);

            this.titleView.setText(chatMsg.getMessageTitle());

            String text = chatMsg.getMessageDesc();
            if (!TextUtils.isEmpty(text)) {
                // Descriptions longer than 70 characters are cut to their first 60 plus an
                // ellipsis, so 71 characters become 63 and exactly 70 are kept whole. Null or
                // empty text skips the check and is set as is.
                if (text.length() > 70) {
                    text = text.substring(0, 60) + "...";
                }
            }
            this.textView.setText(text);

            loadImage(chatMsg);

            // This time is set on every bind, unlike the inherited time header, which shows only
            // when showTime is set.
            this.timeView3.setText(DateUtils.formatDateWithPeriod(chatMsg.getCreateTime()));
            
            container.setOnLongClickListener(new View.OnLongClickListener() {
                
                @Override
                public boolean onLongClick(View v) {
                    showContextMenu(chatMsg);
                    // Returning true consumes the long press, so the click listener below does not
                    // also fire.
                    return true;
                }
            });
            
            container.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(actionListener != null) {
                        actionListener.onAction(ActionType.OPEN_WEB, chatMsg);
                    }
                }
            });
        }

        public void loadImage(ChatMessage chatMsg) {
            String imageUrl = chatMsg.getImageUrl();
            // The stored image URL is expanded to a full URL before Fresco loads it.
            this.imageView.setImageURI(ChatMessageUtils.toFullImageUrl(imageUrl));
        }
    }
}
