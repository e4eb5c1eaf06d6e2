/*
 * Renders ECG record messages as a card showing a fixed title and icon, the patient name, and a
 * formatted record time, all taken from the message's JSON body. A tap opens the record through
 * the action listener, but only when the JSON carries a URL. If the file is not found locally, it
 * is downloaded first and opened once the download succeeds. A long press opens the context menu,
 * and the shared sender decorations are applied after the JSON step, whether or not parsing
 * succeeded.
 */
package com.oblerio.yixin.core.chat.message.model;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.common.task.FileDownloader;
import com.oblerio.yixin.common.task.ImageRequest2;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.chat.ChatAudioLoader;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.ChatMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 心电消息样式
 */

public class EcgMessageViewInfo extends MessageViewInfo {

    @Override
    public MessageViewType getViewType() {
        return MessageViewType.YUGE_ECG;
    }

    @Override
    public View inflateView(boolean myMessage) {
        return myMessage ? layoutInflater.inflate(R.layout.view_activity_chat_window_chat_item_right_type_ecg, null)
                : layoutInflater.inflate(R.layout.view_activity_chat_window_chat_item_left_type_ecg, null);
    }

    @Override
    public View bindView(View convertView, ChatMessage message) {
        View view = convertView != null ? convertView : inflateView(message.isMyMessage(context));
        // A fresh holder binds each view. Only a fresh inflate picks the side from the sender.
        new EcgViewHolder(view).bind(message);
        return view;
    }

    /**
     * Holds the ECG card views. timeView2 is the record time inside the card, separate from the
     * message time handled by the base holder.
     */
    public class EcgViewHolder extends TimeViewHolder {
        private View ecgContainer;
        public TextView nameView;
        public SimpleDraweeView headImage;
        public TextView titleView;
        public TextView textView;
        public TextView timeView2;
        public SimpleDraweeView imageView;
        public ImageView loadingView;
        public ImageView sendFailedView;

        public EcgViewHolder(View root) {
            super(root);
            nameView = (TextView) root.findViewById(R.id.chat_window_chat_item_name);
            headImage = (SimpleDraweeView) root.findViewById(R.id.chat_window_chat_item_head_image);
            loadingView = (ImageView) root.findViewById(R.id.chat_window_chat_text_loading);
            sendFailedView = (ImageView) root.findViewById(R.id.chat_window_chat_text_send_failed);
            ecgContainer = root.findViewById(R.id.chat_window_chat_item_ecg_container);
            titleView = (TextView) ecgContainer.findViewById(R.id.chat_window_chat_item_ecg_title);
            textView = (TextView) ecgContainer.findViewById(R.id.chat_window_chat_item_ecg_text);
            timeView2 = (TextView) ecgContainer.findViewById(R.id.chat_window_chat_item_ecg_time);
            // The card's content views are looked up inside the ECG container.
            imageView = (SimpleDraweeView) ecgContainer.findViewById(R.id.chat_window_chat_item_ecg_image);
        }

        @Override
        public void bind(final ChatMessage message) {
            super.bind(message);
            // The title and icon are the same for every ECG message, whatever the JSON contains.
            String title = "心电检测记录";
            titleView.setText(title);
            imageView.setImageResource(R.drawable.ic_chat_window_chat_item_ecg);
            // If the body is not valid JSON, name and time are left untouched from the view's
            // previous use. The click action is cleared, so only a URL below sets one.
            ecgContainer.setOnClickListener(null);
            try {
                JSONObject object = new JSONObject(message.getMessage());
                // A missing name still shows the label, followed by an empty name.
                String name = "患者姓名：" + object.optString("name");
                textView.setText(name);
                String time = object.optString("createTime");
                // The raw createTime string is reformatted to minute precision before it is shown.
                time = DateUtils.formatMinuteString(time);
                timeView2.setText(time);
                final String ecgUrl = object.optString("url");
                // With an empty or missing URL, the container keeps the null click listener set
                // above, so a tap does nothing.
                if (!TextUtils.isEmpty(ecgUrl)) {
                    ecgContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A non-null result means a local copy exists, so the record opens at
                            // once without downloading.
                            Object data = ChatMessageUtils.findMessageFileInOtherDirectory(message);
                            if (data != null) {
                                if (actionListener != null) {
                                    actionListener.onAction(ActionType.OPEN_YUGE_ECG, message);
                                }
                            } else {
                                // 文件未在本地，先下载再打开
                                final ChatAudioLoader chatAudioLoader = new ChatAudioLoader(context, null);
                                ToastUtils.showBottom(context, "正在下载心电文件，请稍候...");
                                // The relative URL is expanded to a full one. The session id and
                                // request id are passed along with the download request.
                                chatAudioLoader.loadResourceFromPath(ChatMessageUtils.toFullImageUrl(ecgUrl),
                                        message.getSessionId(), message.getRequestId(), null, new FileDownloader.DownloadListener2() {
                                            @Override
                                            public void onProgress(ImageRequest2 request) {
                                            }

                                            @Override
                                            public void onSuccess(ImageRequest2 request) {
                                                // The record opens only after the download succeeds.
                                                // Failure and cancel just stop the loader; the user
                                                // sees no message beyond the earlier toast.
                                                if (actionListener != null) {
                                                    actionListener.onAction(ActionType.OPEN_YUGE_ECG, message);
                                                }
                                                chatAudioLoader.stop();
                                            }

                                            @Override
                                            public void onFailure(ImageRequest2 request) {
                                                chatAudioLoader.stop();
                                            }

                                            @Override
                                            public void onCancel(ImageRequest2 request) {
                                                chatAudioLoader.stop();
                                            }
                                        });
                            }
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // These run even when the JSON failed to parse, because the catch block above falls
            // through.
            bindSenderName(message, nameView);
            updateSendState(message, loadingView, sendFailedView);
            bindAvatar(message, headImage);
            bindResend(sendFailedView, message);
            ecgContainer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showContextMenu(message);
                    return true;
                }
            });
        }

    }
}
