/*
 * Renders alert messages as one centred layout, whoever sent them. The holder shows the title and
 * body, and picks an icon by looking up the alert type from the title.
 */
package com.oblerio.yixin.core.chat.message.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.model.ChatMessage;
import com.oblerio.yixin.core.model.RecoveryPlanItemAlertType;

/**
 * 预警消息样式
 */

public class AlertMessageViewInfo extends MessageViewInfo {

    @Override
    public MessageViewType getViewType() {
        return MessageViewType.ALERT;
    }

    @Override
    public View inflateView(boolean myMessage) {
        // The sender flag is ignored, so sent and received alerts share one layout.
        return layoutInflater.inflate(R.layout.view_activity_chat_window_chat_item_type_alert, null);
    }

    @Override
    public View bindView(View convertView, ChatMessage message) {
        // A recycled view is reused as is. Otherwise a view is inflated, and the true passed here
        // has no effect.
        View view = convertView != null ? convertView : inflateView(true);
        new AlertViewHolder(view).bind(message);
        return view;
    }

    /**
     * Finds its views on every construction, because bindView creates a new holder for each bind
     * instead of caching one.
     */
    public class AlertViewHolder extends TimeViewHolder {
        public TextView titleView;
        public TextView textView;
        public ImageView imageView;

        public AlertViewHolder(View root) {
            super(root);
            titleView = (TextView) root.findViewById(R.id.chat_window_chat_item_alert_title);
            textView = (TextView) root.findViewById(R.id.chat_window_chat_item_alert_text);
            imageView = (ImageView) root.findViewById(R.id.chat_window_chat_item_alert_image);
        }

        @Override
        public void bind(ChatMessage message) {
            super.bind(message);
            String title = message.getMessageTitle();
            String text = message.getMessage();
            // A null title or body is shown as empty text, so a recycled view never keeps old
            // text.
            titleView.setText(title == null ? "" : title);
            textView.setText(text == null ? "" : text);
            // The raw title, which may be null, is the key used to look up the alert type whose
            // pressed icon is shown.
            imageView.setImageResource(RecoveryPlanItemAlertType.getAlertTypeByName(title).getPressedResId());
        }
    }
}
