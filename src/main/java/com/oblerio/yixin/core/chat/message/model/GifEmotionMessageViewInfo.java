/*
 * Renders animated-emotion messages in the chat list. bindView reuses or inflates a left or right
 * layout, then a fresh holder binds time, sender name, send state, avatar and the GIF. The GIF is
 * shown from a local file when one is found; otherwise a placeholder is set and a download is
 * started through TextChatSender, whose listener shows the result on the UI thread and stops the
 * sender when the download succeeds, fails or is cancelled. Clicking the bubble starts that
 * download again, and a long press opens the context menu.
 */
package com.oblerio.yixin.core.chat.message.model;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.common.task.FileDownloader;
import com.oblerio.yixin.common.task.ImageRequest2;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.TextChatSender;
import com.oblerio.yixin.core.model.ChatMessage;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GifEmotionMessageViewInfo extends MessageViewInfo {

	@Override
	public MessageViewType getViewType() {
		return MessageViewType.GIF_EMOTION;
	}

	@Override
	public View inflateView(boolean mine) {
		View view = null;
		// mine selects the right-hand layout for own messages, otherwise the left-hand one; both
		// are inflated with no parent.
		if (mine) {
			view = layoutInflater.inflate(R.layout.view_activity_chat_window_chat_item_right_type_gif_emotion, null);
		} else {
			view = layoutInflater.inflate(R.layout.view_activity_chat_window_chat_item_left_type_gif_emotion, null);
		}
		return view;
	}

	@Override
	public View bindView(View view, final ChatMessage message) {
		// A null view means there is nothing to recycle, so the side is chosen from
		// message.isMyMessage. A new holder is built on every call, so its findViewById lookups
		// run again each time.
		if (view == null) {
			view = inflateView(message.isMyMessage(context));
		}
		
		GifEmotionViewHolder holder = new GifEmotionViewHolder(view);
		holder.bind(message);
		
		return view;
	}
	
	private class GifEmotionViewHolder extends TimeViewHolder {
		public TextView nameView;
		public SimpleDraweeView headImage;
		public FrameLayout container;
		public GifImageView gifImage;
		public ImageView loadingIcon;
		public ImageView failedIcon;
		
		public GifEmotionViewHolder(View view) {
			super(view);
			nameView = (TextView) view.findViewById(R.id.chat_window_chat_item_name);
			headImage = (SimpleDraweeView) view.findViewById(R.id.chat_window_chat_item_head_image);
			container = (FrameLayout) view.findViewById(R.id.chat_window_chat_item_image_container);
			gifImage = (GifImageView)container.findViewById(R.id.chat_window_chat_item_gif_image);
			
			failedIcon = (ImageView) view.findViewById(R.id.chat_window_chat_text_send_failed);
            loadingIcon = (ImageView) view.findViewById(R.id.chat_window_chat_text_loading);
		}
		
		@Override
		public void bind(final ChatMessage message) {
			super.bind(message);
			
			bindSenderName(message, nameView);
            updateSendState(message, loadingIcon, failedIcon);
            bindAvatar(message, headImage);
            loadGif(message);
            container.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showContextMenu(message);
					return true;
				}
			});

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadEmotion(message);
                }
            });
			bindResend(failedIcon, message);
		}

        public void downloadEmotion(ChatMessage message) {
            // The sender is built with a null second argument and stopped in onSuccess, onFailure
            // and onCancel, so each download uses its own sender instance.
            final TextChatSender sender = new TextChatSender(context, null);
            // The request is keyed by the image key taken from the message body, together with the
            // message's session and request ids.
            sender.sendTextMessage(ChatMessageUtils.getImageKey(message.getMessage()), message.getSessionId(), message.getRequestId(), new FileDownloader.DownloadListener2() {
                // The UI update goes through runOnUiThread on context cast to Activity. Any
                // other Context type throws ClassCastException here.
                @Override
                public void onSuccess(final ImageRequest2 request) {
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showGif(request.subDir);
                        }
                    });
                    // stop is called right after the UI work is posted, so showGif may run after
                    // the sender has stopped; it needs only request.subDir as the file path.
                    sender.stop();
                }

                @Override
                public void onFailure(ImageRequest2 request) {
                    sender.stop();
                }

                @Override
                public void onCancel(ImageRequest2 request) {
                    sender.stop();
                }

                @Override
                public void onProgress(ImageRequest2 request) {
                }
            });
        }

        private void loadGif(ChatMessage message) {
            File gifFile = null;
            // Any exception while looking up the cached file leaves the placeholder background and
            // returns, without trying the temp directory or a download.
            try {
                gifFile = FrescoImageLoader.getCachedFile
                        (ChatMessageUtils.getImageKey(message.getMessage()));
            } catch (Exception e) {
                gifImage.setBackgroundResource(R.drawable.ic_default_image_holder);
                return;
            }
            // The cached file is used only when isMine() is true; otherwise, or when the cache has
            // no file, the temp directory is searched, and only an empty path from there starts a
            // download.
            if(isMine() && gifFile != null && gifFile.exists()) {
                showGif(gifFile.getAbsolutePath());
            }else {
                String filePath = ChatMessageUtils.findMessageFileInTempDirectory(message);
                if(TextUtils.isEmpty(filePath)) {
                    gifImage.setBackgroundResource(R.drawable.ic_default_image_holder);
                    downloadEmotion(message);
                }else {
                    showGif(filePath);
                }
            }

		}
        private void showGif(String filePath){
            try {
                // GifDrawable decodes the file to read its intrinsic size, and
                // calculateThumbnailSize turns that into a width in size[0] and a height in
                // size[1], which become the view's FrameLayout params before the drawable is set
                // as its background.
                GifDrawable gifFromFile = new GifDrawable(filePath);
                int w = gifFromFile.getIntrinsicWidth();
                int h = gifFromFile.getIntrinsicHeight();

                int[] size = ChatMessageUtils.calculateThumbnailSize(context, w, h, true);

                gifImage.setLayoutParams(new FrameLayout.LayoutParams(size[0], size[1]));
                gifImage.setBackgroundDrawable(gifFromFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
		
	}

}
