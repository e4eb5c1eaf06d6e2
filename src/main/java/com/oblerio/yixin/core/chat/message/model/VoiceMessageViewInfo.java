/*
 * Renders a voice chat message as a bubble whose width and duration label come from the message's
 * ext05 value, and plays the audio on tap. bindView inflates a left or right layout by sender and
 * hands it to a new VoiceMessageViewHolder, which sets name, avatar, send state and resend through
 * shared helpers. A tap plays a file found in the cache directory, or downloads the attachment
 * first and plays it on success. Playing marks the message read, saves it, hides the red dot and
 * drives the shared AudioPlayer, whose progress is republished as a local broadcast. A long press
 * opens the context menu.
 */
package com.oblerio.yixin.core.chat.message.model;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.common.task.FileDownloader;
import com.oblerio.yixin.common.task.ImageRequest2;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.chat.ChatImageLoader;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.media.AudioPlayer;
import com.oblerio.yixin.core.date.SoundPlayer;
import com.oblerio.yixin.core.model.ChatMessage;

/**
 * 语音消息View适配器
 */
public class VoiceMessageViewInfo extends MessageViewInfo {

    /**
     * Holder from the most recent bindView call; each bind replaces it, so it refers only to the
     * last view bound through this instance.
     */
    private VoiceMessageViewHolder viewHolder;

    @Override
    public MessageViewType getViewType() {
        return MessageViewType.VOICE;
    }

    @Override
    public View inflateView(boolean isMyMessage) {
        View view;
        if (isMyMessage) {
            view = layoutInflater.inflate(R.layout.view_activity_chat_window_chat_item_right_type_voice, null);
        } else {
            view = layoutInflater.inflate(R.layout.view_activity_chat_window_chat_item_left_type_voice, null);
        }
        return view;
    }

    @Override
    public View bindView(View convertView, ChatMessage chatMessage) {
        if (convertView == null) {
            convertView = inflateView(chatMessage.isMyMessage(context));
        }
        viewHolder = new VoiceMessageViewHolder(convertView);
        viewHolder.bind(chatMessage);
        return convertView;
    }

    public VoiceMessageViewHolder getViewHolder() {
        return viewHolder;
    }

    public class VoiceMessageViewHolder extends TimeViewHolder {

        public TextView nameView;
        public SimpleDraweeView headImage;
        public ImageView loadingView;
        public ImageView sendFailedView;
        public ImageView voiceImage;
        private View voiceContainer;
        public TextView durationView; // 时长显示文本
        public ImageView redPointView; // 红点显示图标

        /**
         * Child views are looked up once per holder; the voice image is searched inside the voice
         * container, the rest in the whole item.
         */
        public VoiceMessageViewHolder(View convertView) {
            super(convertView);
            nameView = (TextView) convertView.findViewById(R.id.chat_window_chat_item_name);
            headImage = (SimpleDraweeView) convertView.findViewById(R.id.chat_window_chat_item_head_image);
            loadingView = (ImageView) convertView.findViewById(R.id.chat_window_chat_text_loading);
            sendFailedView = (ImageView) convertView.findViewById(R.id.chat_window_chat_text_send_failed);
            voiceContainer = convertView.findViewById(R.id.chat_window_chat_item_voice_container);
            voiceImage = (ImageView) voiceContainer.findViewById(R.id.chat_window_chat_item_voice_image);
            durationView = (TextView) convertView.findViewById(R.id.chat_window_chat_voice_time);
            redPointView = (ImageView) convertView.findViewById(R.id.chat_window_chat_voice_red_point);
        }

        /**
         * super.bind runs first, then the shared name, state, avatar and resend helpers, then
         * duration text, red dot and width; the static icon is set last, which replaces any
         * playing animation drawable left on a reused view.
         */
        @Override
        public void bind(final ChatMessage chatMessage) {
            super.bind(chatMessage);
            bindSenderName(chatMessage, nameView);
            updateSendState(chatMessage, loadingView, sendFailedView);
            bindAvatar(chatMessage, headImage);
            bindResend(sendFailedView, chatMessage);
            updateTimeText(chatMessage);
            updateRedPoint(chatMessage);
            updateVoiceWidth(chatMessage);
            if (chatMessage.isMyMessage(context)) {
                voiceImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_chat_window_voice_right_normal));
            } else {
                voiceImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_chat_window_voice_left_normal));
            }
            // A cached audio file plays at once; otherwise the attachment URL is downloaded under
            // the message's session and request ids and played only from onSuccess.
            voiceContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String soundFile = ChatMessageUtils.findMessageFileInCacheDirectory(chatMessage);
                    if (soundFile != null) {
                        // 播放声音
                        playVoice(chatMessage);
                    } else {
                        // A new loader is made per tap and every terminal callback stops it;
                        // failure or cancel leave the message unplayed with no notice.
                        ChatImageLoader imageLoader = new ChatImageLoader(context, null);
                        imageLoader.loadResourceFromPath(ChatMessageUtils.getAttachmentUrl(chatMessage.getMessage()),
                                chatMessage.getSessionId(), chatMessage.getRequestId(), null, new FileDownloader.DownloadListener2() {
                                    @Override
                                    public void onSuccess(ImageRequest2 imageRequest) {
                                        // 播放声音
                                        playVoice(chatMessage);
                                        imageLoader.stop();
                                    }

                                    @Override
                                    public void onProgress(ImageRequest2 imageRequest) {
                                    }

                                    @Override
                                    public void onFailure(ImageRequest2 imageRequest) {
                                        imageLoader.stop();
                                    }

                                    @Override
                                    public void onCancel(ImageRequest2 imageRequest) {
                                        imageLoader.stop();
                                    }
                                });
                    }
                }
            });

            voiceContainer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showContextMenu(chatMessage);
                    return true;
                }
            });
        }

        /**
         * 更新红点
         */
        private void updateRedPoint(ChatMessage chatMessage) {
            if (redPointView != null) {
                // The dot is hidden only when viewFlag is exactly 1, the value playVoice stores; a
                // null or any other flag shows it.
                if (chatMessage.getViewFlag() != null && chatMessage.getViewFlag() == 1) {
                    redPointView.setVisibility(View.GONE);
                } else {
                    redPointView.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * 更新语音宽度
         */
        private void updateVoiceWidth(ChatMessage chatMessage) {
            // 获取时长
            String time = chatMessage.getExt05();
            ViewGroup.LayoutParams layoutParams = voiceContainer.getLayoutParams();
            // Width grows from 80dp by a tenth of the 80dp span per second and is capped at 160dp,
            // so ten seconds reach the maximum. If dp2px gives 320 and 160 pixels, the step is 16:
            // 4 seconds give 160 + 64 = 224, 12 seconds give 352, capped to 320. A zero duration
            // leaves the current width as it is.
            int defaultMaxWidth = DensityUtils.dp2px(context, 160.0F);
            int defaultMinWidth = DensityUtils.dp2px(context, 80.0F);
            int widthStepByOneSecond = (int) ((defaultMaxWidth - defaultMinWidth) / 10);
            int timeInt = parseDurationSeconds(time);
            if (timeInt != 0) {
                int width = defaultMinWidth + widthStepByOneSecond * timeInt;
                width = (width <= defaultMaxWidth) ? width : defaultMaxWidth;
                if (layoutParams != null) {
                    layoutParams.width = width;
                    voiceContainer.setLayoutParams(layoutParams);
                }
            }
        }

        /**
         * 更新时长文本
         */
        private void updateTimeText(ChatMessage chatMessage) {
            // Without a message id the duration is hidden; otherwise a parsed 0 hides it, and a
            // value such as 7 shows as 7 followed by a double quote mark.
            if (!TextUtils.isEmpty(chatMessage.getMessageId())) {
                // 获取时长
                String time = chatMessage.getExt05();
                int timeInt = parseDurationSeconds(time);
                if (timeInt == 0) {
                    durationView.setVisibility(View.GONE);
                } else {
                    durationView.setVisibility(View.VISIBLE);
                    durationView.setText(timeInt + "\"");
                }
            } else {
                durationView.setVisibility(View.GONE);
            }
        }

        /**
         * Treats the string as milliseconds and returns whole seconds, truncating: "2500" gives 2,
         * "999" or "0" gives 1 because only -1 is excluded, and "-1", null or non-numeric text
         * give 0.
         */
        private int parseDurationSeconds(String duration) {
            int timeInt = 0;
            try {
                long timeLong = Long.parseLong(duration);
                if (timeLong != -1) {
                    if (timeLong < 1000) {
                        timeInt = 1;
                    } else {
                        timeInt = (int) (timeLong / 1000);
                    }
                }
            } catch (Exception e) {
                // 无法解析的时长按0处理
            }
            return timeInt;
        }

        /**
         * 播放声音
         */
        private void playVoice(final ChatMessage chatMessage) {
            // 设置语音消息已读
            chatMessage.setViewFlag(1);
            // The read flag is persisted before playback starts.
            BusinessLogic.saveChatMessage(chatMessage);
            // The red dot is hidden through the container's post, so the change runs on the UI
            // thread.
            voiceContainer.post(new Runnable() {
                @Override
                public void run() {
                    if (redPointView != null) {
                        redPointView.setVisibility(View.GONE);
                    }
                }
            });
            // AudioPlayer is one shared instance, so playback already in progress, from any
            // message, is stopped before this one starts.
            AudioPlayer audioPlayer = AudioPlayer.getInstance();
            if (audioPlayer.isPlaying()) {
                audioPlayer.stop();
            }

            // The listener is registered under this message's request id, and the callback still
            // compares ids as strings and ignores progress for other requests.
            audioPlayer.setProgressListener(chatMessage.getRequestId(), new AudioPlayer.ProgressListener() {
                @Override
                public void onProgress(long requestId, int duration, int currentPosition, boolean isPlayStopped, boolean isPlayFinished) {
                    if (!String.valueOf(requestId).equals(chatMessage.getRequestId())) {
                        return;
                    }
                    Logger.logDebug("VoiceMessageViewInfo", "currentPos = " + currentPosition + ", isFinished = " + isPlayFinished);
                    // On natural completion a short tone plays in addition to the broadcast.
                    if (isPlayFinished) {
                        // 播放提示音
                        SoundPlayer.create(R.raw.play_voice_message_completed, true).start();
                    }
                    // Every progress call that passes the id check, including the last, is sent as
                    // an in-process local broadcast with the request id as a string, the stopped
                    // and finished flags, the sender side and the session id as channelId.
                    final Intent intent = new Intent();
                    intent.setAction("com.oblerio.yixin.voice_message_play_status_changed");
                    intent.putExtra("requestId", String.valueOf(requestId));
                    intent.putExtra("isFinished", isPlayFinished);
                    intent.putExtra("isStopped", isPlayStopped);
                    intent.putExtra("isMyMessage", chatMessage.isMyMessage(context));
                    intent.putExtra("channelId", chatMessage.getSessionId());
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            });

            String filePath = ChatMessageUtils.findMessageFileInCacheDirectory(chatMessage);
            // The request id must parse as a long; non-numeric text shows a toast and nothing
            // plays, and an id that parses to -1 is skipped as well, since -1 is the unparsed
            // marker.
            long requestId = -1;
            try {
                requestId = Long.parseLong(chatMessage.getRequestId());
            } catch (Exception e) {
                ToastUtils.showBottom(context, "数据异常");
            }
            if (requestId != -1) {
                audioPlayer.play(requestId, filePath);
            }
        }

        /**
         * 设置语音图标开始播放
         *
         * @param isMyMessage 是否自己发的
         */
        public void startPlayingAnimation(final ImageView voiceImage, final boolean isMyMessage) {
            // Requires context to be an Activity; the icon swap runs on its UI thread and is
            // dropped if the activity is finishing.
            final Activity activity = (Activity) context;
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (activity.isFinishing()) {
                        return;
                    }
                    if (isMyMessage) {
                        voiceImage.setImageDrawable(context.getResources().getDrawable(R.drawable.chat_window_voice_right_playing));
                    } else {
                        voiceImage.setImageDrawable(context.getResources().getDrawable(R.drawable.chat_window_voice_left_playing));
                    }
                    // The playing drawables must be animation lists, or this cast fails.
                    AnimationDrawable animationDrawable = (AnimationDrawable) voiceImage.getDrawable();
                    animationDrawable.start();
                }
            });
        }

        /**
         * 设置语音图标正常
         *
         * @param isMyMessage 是否自己发的
         */
        public void showNormalIcon(final ImageView voiceImage, final boolean isMyMessage) {
            // Same UI-thread and finishing guard as startPlayingAnimation, restoring the static
            // side-specific icon with no animation.
            Activity activity = (Activity) context;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity.isFinishing()) {
                        return;
                    }
                    if (isMyMessage) {
                        voiceImage.setImageResource(R.drawable.ic_chat_window_voice_right_normal);
                    } else {
                        voiceImage.setImageResource(R.drawable.ic_chat_window_voice_left_normal);
                    }
                }
            });
        }
    }
}
