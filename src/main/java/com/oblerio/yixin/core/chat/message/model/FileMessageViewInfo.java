/*
 * Renders file messages on the left or right according to the sender. The holder parses the JSON
 * body into a File and shows its node name and an icon chosen from its name. It then applies the
 * shared sender decorations, and wires a tap to open the file and a long press to show the context
 * menu.
 */
package com.oblerio.yixin.core.chat.message.model;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.model.ChatMessage;
import com.oblerio.yixin.core.model.File;

/**
 * 文件消息样式
 */

public class FileMessageViewInfo extends MessageViewInfo {

    @Override
    public MessageViewType getViewType() {
        return MessageViewType.FILE;
    }

    @Override
    public View inflateView(boolean myMessage) {
        return myMessage ? layoutInflater.inflate(R.layout.view_activity_chat_window_chat_item_right_type_file, null)
                : layoutInflater.inflate(R.layout.view_activity_chat_window_chat_item_left_type_file, null);
    }

    @Override
    public View bindView(View convertView, ChatMessage message) {
        // Only a fresh inflate picks the side from the sender. A recycled view keeps its original
        // layout.
        View view = convertView != null ? convertView : inflateView(message.isMyMessage(context));
        new FileViewHolder(view).bind(message);
        return view;
    }

    public class FileViewHolder extends TimeViewHolder {
        private View fileContainer;
        public TextView nameView;
        public SimpleDraweeView headImage;
        public TextView fileNameView;
        public TextView fileSizeView;
        public ImageView iconView;
        public ImageView loadingView;
        public ImageView sendFailedView;

        public FileViewHolder(View root) {
            super(root);
            nameView = (TextView) root.findViewById(R.id.chat_window_chat_item_name);
            headImage = (SimpleDraweeView) root.findViewById(R.id.chat_window_chat_item_head_image);
            loadingView = (ImageView) root.findViewById(R.id.chat_window_chat_text_loading);
            sendFailedView = (ImageView) root.findViewById(R.id.chat_window_chat_text_send_failed);
            // The name, size and icon views are looked up inside the file container.
            fileContainer = root.findViewById(R.id.chat_window_chat_item_file_container);
            fileNameView = (TextView) fileContainer.findViewById(R.id.chat_window_chat_item_file_name);
            fileSizeView = (TextView) fileContainer.findViewById(R.id.chat_window_chat_item_file_size);
            iconView = (ImageView) fileContainer.findViewById(R.id.chat_window_chat_item_file_image);
        }

        @Override
        public void bind(final ChatMessage message) {
            super.bind(message);
            File file = JSON.parseObject(message.getMessage(), File.class);
            // When parsing gives null, the method returns after the base bind. The sender details,
            // send state, avatar and listeners are not updated, so a recycled view keeps those
            // from its previous message.
            if (null == file) {
                return;
            }
            fileNameView.setText(file.getNodeName());
            // The size view is hidden for every file, even though it is looked up.
            fileSizeView.setVisibility(View.GONE);

            bindIcon(file);
            bindSenderName(message, nameView);
            updateSendState(message, loadingView, sendFailedView);
            bindAvatar(message, headImage);
            bindResend(sendFailedView, message);
            fileContainer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showContextMenu(message);
                    return true;
                }
            });
            fileContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onAction(ActionType.OPEN_FILE, message);
                    }
                }
            });
        }

        /**
         * The icon type is worked out from a file name. The URL is used when present; otherwise a
         * placeholder name is built from the suffix, so suffix pdf becomes temp.pdf.
         */
        public void bindIcon(File file) {
            String realKey = file.getUrl();
            if (TextUtils.isEmpty(realKey)) {
                realKey = "temp." + file.getSuffix();
            }
            int fileType = ChatMessageUtils.getFileType(context, realKey);
            // The value returned by getFileType is used directly as a drawable resource id and set
            // as the icon's background.
            iconView.setBackgroundResource(fileType);
        }
    }
}
