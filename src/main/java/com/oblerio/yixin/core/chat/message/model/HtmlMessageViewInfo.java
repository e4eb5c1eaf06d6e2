/*
 * Renders link messages as a card with a title, a shortened description and a thumbnail. bindView
 * reuses or inflates a left or right layout, and a fresh holder binds it. A click sends OPEN_WEB
 * to the action listener when one is set, and a long press opens the context menu.
 */
package com.oblerio.yixin.core.chat.message.model;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.common.okhttp.UrlProtocolUtils;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.model.ChatMessage;

public class HtmlMessageViewInfo extends MessageViewInfo {
	
	@Override
	public MessageViewType getViewType() {
		return MessageViewType.HTML;
	}

	@Override
	public View inflateView(boolean mine) {
		View view;
		if(mine) {
			view = layoutInflater.inflate(R.layout.view_activity_chat_window_chat_item_right_type_html, null);
		} else {
			view = layoutInflater.inflate(R.layout.view_activity_chat_window_chat_item_left_type_html, null);
		}
		return view;
	}


	@Override
	public View bindView(View view, final ChatMessage message) {
		if (view == null) {
			view = inflateView(message.isMyMessage(context));
		}

		HtmlViewHolder viewHolder = new HtmlViewHolder(view);
		viewHolder.bind(message);

		return view;
	}

	public class HtmlViewHolder extends MessageViewInfo.TimeViewHolder {

		public TextView nameView;
		public SimpleDraweeView headImage;
		public ImageView loadingIcon;
		public ImageView failedIcon;

		private View container;
		public TextView title;
		public TextView text;
		public SimpleDraweeView image;

		public HtmlViewHolder(View view) {
			super(view);
			nameView = (TextView) view.findViewById(R.id.chat_window_chat_item_name);
			headImage = (SimpleDraweeView) view.findViewById(R.id.chat_window_chat_item_head_image);
			loadingIcon = (ImageView) view.findViewById(R.id.chat_window_chat_text_loading);
			failedIcon = (ImageView) view.findViewById(R.id.chat_window_chat_text_send_failed);
            
			container = view.findViewById(R.id.chat_window_chat_item_html_container);
			title = (TextView) container.findViewById(R.id.chat_window_chat_item_html_title);
			text = (TextView) container.findViewById(R.id.chat_window_chat_item_html_text);
			image = (SimpleDraweeView) container.findViewById(R.id.chat_window_chat_item_html_image);
		}

		@Override
		public void bind(final ChatMessage message) {
			super.bind(message);
			title.setText(message.getMessageTitle());
			String desc = message.getMessageDesc();
			if(!TextUtils.isEmpty(desc)){

				// Only descriptions longer than 60 characters are cut, and then to 50 plus an
				// ellipsis: a 61-character text shows 53 characters, while a 60-character one is
				// shown whole.
				if(desc.length()>60)
					desc=desc.substring(0,50)+"...";
			}
			// A null or empty description is passed through unchanged.
			text.setText(desc);
			loadImage(message);
			bindSenderName(message, nameView);
			updateSendState(message, loadingIcon, failedIcon);
			bindAvatar(message, headImage);

			bindResend(failedIcon, message);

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
					// Without a listener the click does nothing.
					if (actionListener != null)
						actionListener.onAction(ActionType.OPEN_WEB, message);
				}
			});
		}

		public void loadImage(ChatMessage message) {
			String url = message.getImageUrl();
			
			// With no image URL the launcher icon is shown as the thumbnail.
			if (TextUtils.isEmpty(url)) {
				image.setImageURI(FrescoImageLoader.resourceToUri(R.drawable.ic_launcher));
			} else {
				// 有的url返回的没带protocol
				
				if (TextUtils.isEmpty(UrlProtocolUtils.getProtocol(url))) {
					// A URL without a protocol borrows the protocol of the message body; if the
					// body has none either, the URL is used as it is.
					String protocol = UrlProtocolUtils.getProtocol(message.getMessage());
					if (!TextUtils.isEmpty(protocol)) {
						// With body protocol p, "://x/a.png" becomes p + "://x/a.png" and
						// "//x/a.png" becomes p + ":" + "//x/a.png", so the colon is never
						// doubled.
						if (url.startsWith(":")) {
							url = protocol + url;
						} else {
							url = protocol + ":" + url;
						}
					}
				}
				
				image.setImageURI(url);
			}
		}

	}

}
