/*
 * Renders one video chat message. It sizes the cover from a local thumbnail for the user's own
 * messages or from the remote image, shows a formatted duration from ext04, and reveals the play
 * button once a local file whose size matches ext05 exists. Tapping play either plays that file,
 * or deletes a wrong-sized copy and broadcasts a local download request. That request carries the
 * attachment URL, session id, request id and expected size. The holder bound most recently is kept
 * in lastHolder and returned by getHolder.
 */
package com.oblerio.yixin.core.chat.message.model;

import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.oblerio.yixin.common.utils.BitmapUtils;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.component.CustomProgressView;
import com.oblerio.yixin.core.model.ChatMessage;

import java.io.File;

public class VideoMessageViewInfo extends MessageViewInfo {

    /**
     * Overwritten by every bindView call, so with several video rows it refers only to the holder
     * bound last.
     */
    private VideoViewHolder lastHolder;

    @Override
    public MessageViewType getViewType() {
        return MessageViewType.VIDEO;
    }

    @Override
    public View inflateView(boolean isMine) {
        if (isMine) {
            return layoutInflater.inflate(R.layout.view_activity_chat_window_chat_item_right_type_video, null);
        }else {
            return layoutInflater.inflate(R.layout.view_activity_chat_window_chat_item_left_type_video, null);
        }
    }

    @Override
    public View bindView(View convertView, ChatMessage message) {
        // A non-null convertView is reused as it is, so it must have been inflated for the same
        // side as the message.
        if (convertView == null) {
            convertView = inflateView(message.isMyMessage(context));
        }
        lastHolder = new VideoViewHolder(convertView);
        lastHolder.bind(message);
        return convertView;
    }

    public VideoViewHolder getHolder() {
        return lastHolder;
    }

    public class VideoViewHolder extends TimeViewHolder {

        public TextView nameView;

        public SimpleDraweeView headImage;

        public ImageView loadingView;
        public ImageView sendFailedView;

        private View videoContainer;
        public FrameLayout coverContainer;
        public SimpleDraweeView coverView;
        public TextView durationView;
        public ImageView playButton;
        public CustomProgressView progressView;

        public VideoViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.chat_window_chat_item_name);
            headImage = itemView.findViewById(R.id.chat_window_chat_item_head_image);
            loadingView = itemView.findViewById(R.id.chat_window_chat_text_loading);
            sendFailedView = itemView.findViewById(R.id.chat_window_chat_text_send_failed);

            videoContainer = itemView.findViewById(R.id.chat_window_chat_item_video_container);
            coverView = videoContainer.findViewById(R.id.chat_window_chat_item_video_cover);
            durationView = videoContainer.findViewById(R.id.chat_window_chat_item_video_duration);
            // The cover's direct parent is cast to FrameLayout, so the item layouts must keep the
            // cover view directly inside a FrameLayout.
            coverContainer = (FrameLayout)coverView.getParent();
            playButton = videoContainer.findViewById(R.id.chat_window_chat_item_video_play);
            progressView = videoContainer.findViewById(R.id.chat_window_chat_item_video_progress);
        }

        @Override
        public void bind(final ChatMessage message) {
            super.bind(message);
            // Runs before the other steps so the cover container has its size before the name,
            // state and listeners are bound.
            updateSize(message);
            updateDownloadState(message);
            updateDuration(message);
            bindSenderName(message, nameView);
            updateSendState(message, loadingView, sendFailedView);
            bindAvatar(message, headImage);
            bindResend(sendFailedView, message);

            videoContainer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // 触发上下文菜单动作
                    showContextMenu(message);
                    return true;
                }
            });
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ext05 holds the expected file size. When it is empty there is nothing to
                    // verify a file against, so the tap only shows a toast.
                    if (TextUtils.isEmpty(message.getExt05())) {
                        ToastUtils.showBottom(context, "无效的视频");
                        return;
                    }
                    String localFile = ChatMessageUtils.findMessageFileInFileDirectory(message);
                    if (localFile != null) {
                        // A local file whose size differs from ext05 is deleted, so the next check
                        // sends the tap to the download branch instead of playing a wrong-sized
                        // copy.
                        if (!ChatMessageUtils.isFileSizeMatch(localFile, message.getExt05())) {
                            FileUtils.deleteFile(new File(localFile));
                        }
                    }
                    // A file that failed the size match above fails it again here and takes the
                    // download branch.
                    if (localFile != null && ChatMessageUtils.isFileSizeMatch(localFile, message.getExt05())) {
                        ChatMessageUtils.playVideo(context, localFile);
                    }else {
                        // The request goes out as an in-process LocalBroadcastManager broadcast.
                        // Whatever handles it reads the URL, session id, request id and expected
                        // size from these extra keys.
                        Intent intent = new Intent("com.oblerio.yixin.chat_window_download_video");
                        intent.putExtra("com.oblerio.yixin.chat_window_download_video_url", ChatMessageUtils.getAttachmentUrl(message.getMessage()));
                        intent.putExtra("com.oblerio.yixin.video_sessionId", message.getSessionId());
                        intent.putExtra("com.oblerio.yixin.download_video_requestId", message.getRequestId());
                        intent.putExtra("com.oblerio.yixin.download_video_file_size", message.getExt05());
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                }
            });
        }

        /**
         * Starts from the default width and height in the dimension resources. For the user's own
         * message with an existing local thumbnail, it reads the thumbnail's pixel size, scales it
         * with calculateThumbnailSize and loads the file. Otherwise, with a remote URL, it reads
         * the size of Fresco's cached file up front; if there is no cached file, it sizes from the
         * defaults first and resizes once the decoded image arrives. For example, a cached 800x600
         * image gets its final size at once, while an uncached one is resized in onFinalImageSet.
         */
        public void updateSize(ChatMessage message) {
            int originWidth = context.getResources().getDimensionPixelSize(R.dimen.activity_chat_window_chat_video_width);
            int originHeight = context.getResources().getDimensionPixelSize(R.dimen.activity_chat_window_chat_video_height);
            String localFile = ChatMessageUtils.findMessageThumbnail(message);
            if (message.isMyMessage(context) && !TextUtils.isEmpty(localFile) && new File(localFile).exists()) {
                int[] size = BitmapUtils.getImageSize(new File(localFile));
                // An unreadable image size keeps the resource defaults.
                if (size != null) {
                    originWidth = size[0];
                    originHeight = size[1];
                }
                size = ChatMessageUtils.calculateThumbnailSize(context, originWidth, originHeight, false);
                coverContainer.setLayoutParams(new LinearLayout.LayoutParams(size[0], size[1]));
                FrescoImageLoader.loadUri(Uri.fromFile(new File(localFile)), coverView, null, originWidth, originHeight, 0, null);
            }else {
                String url = ChatMessageUtils.toFullImageUrl(message.getImageUrl());
                if (!TextUtils.isEmpty(url)) {
                    final File cacheFile = FrescoImageLoader.getCachedFile(url);
                    // True when no cached file exists on disk, so the real size must come from the
                    // decoded ImageInfo.
                    boolean useImageInfo = cacheFile == null || !cacheFile.exists();

                    if (!useImageInfo) {
                        int[] size = BitmapUtils.getImageSize(cacheFile);
                        if (size != null) {
                            originWidth = size[0];
                            originHeight = size[1];
                        }
                    }
                    int[] size = ChatMessageUtils.calculateThumbnailSize(context, originWidth, originHeight, false);
                    coverContainer.setLayoutParams(new LinearLayout.LayoutParams(size[0], size[1]));
                    final boolean finalUseImageInfo = useImageInfo;
                    FrescoImageLoader.loadUri(Uri.parse(url), coverView, null, originWidth, originHeight, 0, new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                            applyImageInfo(id, imageInfo, animatable);
                        }

                        public void applyImageInfo(String id, ImageInfo imageInfo, Animatable animatable) {
                            // The container is resized only when the size was not known from the
                            // cache, which avoids a second layout change for cached images.
                            if (finalUseImageInfo) {
                                int[] size = ChatMessageUtils.calculateThumbnailSize(context, imageInfo.getWidth(), imageInfo.getHeight(), false);
                                coverContainer.setLayoutParams(new LinearLayout.LayoutParams(size[0], size[1]));
                            }
                            // This calls BaseControllerListener's onFinalImageSet, since super
                            // here refers to the anonymous listener's superclass.
                            super.onFinalImageSet(id, imageInfo, animatable);
                        }
                    });
                }else {
                    // With no image URL, no image is loaded and the container keeps the resource
                    // default size.
                    coverContainer.setLayoutParams(new LinearLayout.LayoutParams(originWidth, originHeight));
                }
            }


        }

        /**
         * The play button is shown and the progress view hidden only when a local file exists and
         * its size matches ext05; in every other case the views keep their current visibility.
         */
        private void updateDownloadState(ChatMessage message) {
            String localFile = ChatMessageUtils.findMessageFileInFileDirectory(message);
            if (localFile == null || !ChatMessageUtils.isFileSizeMatch(localFile, message.getExt05())) { // 未找到文件
                return;
            }
            // 视频已经下载
            playButton.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
        }

        /**
         * 更新视频时长
         */
        private void updateDuration(ChatMessage message) {
            // Cleared first, so a reused view shows no old duration when ext04 is empty or not a
            // number.
            durationView.setText("");
            String time = message.getExt04();
            if (!TextUtils.isEmpty(time)) {
                // A value that does not parse as a long is swallowed, and the duration stays
                // empty.
                try {
                    durationView.setText(ChatMessageUtils.formatDuration(Long.parseLong(time)));
                }catch (Exception e) {
                }
            }
        }
    }
}
