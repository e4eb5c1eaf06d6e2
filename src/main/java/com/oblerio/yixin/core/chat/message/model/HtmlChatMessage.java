/*
 * Defines the link chat message: the type string is the first entry of ChatMessageType.HTML, the
 * preview appends the title to a fixed tag, and forwarding resends the body, title, description
 * and image together.
 */
package com.oblerio.yixin.core.chat.message.model;

import android.content.Context;

import com.oblerio.yixin.core.chat.message.ChatMessageManager;
import com.oblerio.yixin.core.chat.message.ChatMessageType;
import com.oblerio.yixin.core.model.ChatMessage;

public class HtmlChatMessage extends ChatMessage {
	
	@Override
	public String getMessageType() {
		return ChatMessageType.HTML.getMessageType()[0];
	}

	@Override
	public String getLatestMsg(Context context) {
		return getLasestMsgPrefix(context) + "[链接]" + getMessageTitle();
	}

	@Override
	public ChatMessage transmit(Context context, String recipientId) {
		ChatMessageManager chatMessageManager = new ChatMessageManager(context);
		return chatMessageManager.sendHtmlMessage(recipientId, getMessage(), getMessageTitle(), getMessageDesc(),
				getMessageImage());
	}
	
	/**
	 * The thumbnail URL is the message's image field rather than its body.
	 */
	@Override
	public String getImageUrl() {
		return getMessageImage();
	}
}
