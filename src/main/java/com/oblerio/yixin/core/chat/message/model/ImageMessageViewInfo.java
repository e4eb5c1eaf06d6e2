/*
 * Renders image messages as a sized thumbnail with an optional mask. bindView reuses or inflates a
 * left or right layout, and a fresh holder binds time, sender, avatar, send state and the image.
 * loadImageSize prefers a local file in the session directory for own messages and otherwise loads
 * the full image URL through Fresco, sizing the view from the file, from the Fresco cache or from
 * the decoded image. Clicks are forwarded as IMAGECLICKED only when neither the loading icon nor
 * the failed icon is visible, and long presses open the context menu.
 */
package com.oblerio.yixin.core.chat.message.model;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.oblerio.yixin.common.utils.BitmapUtils;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.model.ChatMessage;

import java.io.File;

public class ImageMessageViewInfo extends MessageViewInfo {

	@Override
	public MessageViewType getViewType() {
		return MessageViewType.IMAGE;
	}

	@Override
	public View inflateView(boolean mine) {
		View view = null;
		if (mine) {
			view = layoutInflater.inflate(R.layout.view_activity_chat_window_chat_item_right_type_image, null);
		} else {
			view = layoutInflater.inflate(R.layout.view_activity_chat_window_chat_item_left_type_image, null);
		}
		return view;
	}

	@Override
	public View bindView(View view, final ChatMessage message) {
		if (view == null) {
			view = inflateView(message.isMyMessage(context));
		}

		ImageViewHolder imageViewHolder = new ImageViewHolder(view);
		imageViewHolder.bind(message);

		return view;
	}

	public class ImageViewHolder extends TimeViewHolder {
		public TextView nameView;
		public SimpleDraweeView headImage;
		public FrameLayout container;
		public SimpleDraweeView image;
		public ImageView maskView;
		public ImageView loadingIcon;
		public ImageView failedIcon;

		public ImageViewHolder(View view) {
			super(view);
			nameView = (TextView) view.findViewById(R.id.chat_window_chat_item_name);
			headImage = (SimpleDraweeView) view.findViewById(R.id.chat_window_chat_item_head_image);
			container = (FrameLayout) view.findViewById(R.id.chat_window_chat_item_image_container);
			image = (SimpleDraweeView) container.findViewById(R.id.chat_window_chat_item_image);
			maskView = (ImageView) container.findViewById(R.id.chat_window_chat_item_image_mask);
			loadingIcon = (ImageView) view.findViewById(R.id.chat_window_chat_text_loading);
			failedIcon = (ImageView) view.findViewById(R.id.chat_window_chat_text_send_failed);
		}

		@Override
		public void bind(final ChatMessage message) {
			super.bind(message);
			bindSenderName(message, nameView);
			bindAvatar(message, headImage);
			updateSendState(message, loadingIcon, failedIcon);
			bindImage(message);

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
					// 判断是否loading
					if (loadingIcon != null && loadingIcon.getVisibility() == View.VISIBLE)
						return;

					// 判断是否failed
					if (failedIcon != null && failedIcon.getVisibility() == View.VISIBLE)
						return;

					// Without an action listener, a click that passes both checks still does
					// nothing.
					if (actionListener != null)
						actionListener.onAction(ActionType.IMAGECLICKED, message);

				}
			});

			bindResend(failedIcon, message);
		}

		private void bindImage(final ChatMessage message) {
			loadImageSize(message);
			// The mask check reads the outer chatMessage field, not the message argument, while
			// updateMask itself reads the argument's id.
			if (ImageMessageViewInfo.this.chatMessage.isMyMessage(context))
				updateMask(message);
		}

		private void loadImageSize(final ChatMessage message) {
			// 处理图片大小
			int defaultSize = context.getResources()
					.getDimensionPixelSize(R.dimen.activity_chat_window_chat_image_width);

			// 判断文件缓存中是否存在图片
			// 1.存在，则直接用文件加载图片
			// 2.不存在，则用全路径
			String filePath = ChatMessageUtils.findMessageFileInSessionDir(message);
			// The local branch needs all three conditions: an own message, a non-empty path and an
			// existing file; otherwise the URL branch runs.
			if (message.isMyMessage(context) && !TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
				int w = defaultSize;
				int h = defaultSize;
				int[] imageSize = BitmapUtils.getImageSize(new File(filePath));
				// If getImageSize returns null, the thumbnail is computed from defaultSize by
				// defaultSize; the same size goes to both image and mask so the mask matches the
				// picture.
				if (imageSize != null) {
					w = imageSize[0];
					h = imageSize[1];
				}
				int[] size = ChatMessageUtils.calculateThumbnailSize(context, w, h, true);

				image.setLayoutParams(new FrameLayout.LayoutParams(size[0], size[1]));
				maskView.setLayoutParams(new FrameLayout.LayoutParams(size[0], size[1]));

				FrescoImageLoader.loadUri(Uri.fromFile(new File(filePath)), image, null, w, h, 0.0F,
						null);
			} else {
				String url = ChatMessageUtils.toFullImageUrl(message.getImageUrl());
				// With no URL, image and mask take defaultSize squares, a default drawable is
				// shown, and no Fresco request is made.
				if (TextUtils.isEmpty(url)) {
					image.setLayoutParams(new FrameLayout.LayoutParams(defaultSize, defaultSize));
					maskView.setLayoutParams(new FrameLayout.LayoutParams(defaultSize, defaultSize));
					image.setImageURI(FrescoImageLoader.resourceToUri(R.drawable.chat_window_image_default));
				} else {
					File cached = FrescoImageLoader.getCachedFile(url);
					boolean needReloadLayout = true;
					// A cache hit lets the layout be sized now from the cached file; a miss sizes
					// it from defaultSize first and corrects it once Fresco reports the decoded
					// image.
					if (cached == null || !cached.exists()) {
						needReloadLayout = true;
					} else {
						needReloadLayout = false;
					}

					// 缓存中有图片时按其实际宽高计算
					int w = defaultSize;
					int h = defaultSize;
					if (!needReloadLayout) {
						int[] imageSize = BitmapUtils.getImageSize(cached);
						if (imageSize != null) {
							w = imageSize[0];
							h = imageSize[1];
						}
					}

					// Example: a cached 800 by 600 file means calculateThumbnailSize(context, 800,
					// 600, true) is called once; on a miss it is called here with defaultSize and
					// again later with the decoded width and height.
					int[] size = ChatMessageUtils.calculateThumbnailSize(context, w, h, true);
					image.setLayoutParams(new FrameLayout.LayoutParams(size[0], size[1]));

					final boolean reloadLayout = needReloadLayout;
					FrescoImageLoader.loadUri(Uri.parse(url), image, null, w, h, 0.0F,
							new BaseControllerListener() {
								@Override
								public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
									adjustLayoutForImage(id, (ImageInfo) imageInfo, anim);
								}

								public void adjustLayoutForImage(String id, ImageInfo imageInfo, Animatable anim) {
									// 重新加载图片并调整layout
									if (reloadLayout) {
									// The correction runs only on a cache miss and uses
									// ImageInfo's width and height; on a hit the earlier layout
									// already matches the file.
									int[] size = ChatMessageUtils.calculateThumbnailSize(context,
											imageInfo.getWidth(), imageInfo.getHeight(), true);

									image.setLayoutParams(new FrameLayout.LayoutParams(size[0], size[1]));
                                    }
									// The superclass callback runs in both cases, after any
									// resize.
									super.onFinalImageSet(id, imageInfo, anim);
								}
							});
				}
			}

		}
		
		private void updateMask(ChatMessage message) {
			if (maskView != null) {
				// The mask is shown while the message has no id and hidden once an id is set.
				if (TextUtils.isEmpty(message.getMessageId())) {
					maskView.setVisibility(View.VISIBLE);
				} else {
					maskView.setVisibility(View.GONE);
				}
			}
		}

	}
}
