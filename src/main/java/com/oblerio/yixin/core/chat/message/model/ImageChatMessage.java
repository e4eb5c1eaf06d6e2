/*
 * Defines the image chat message, whose body holds the image's file path. The type string is the
 * body's file extension, falling back to the superclass type when the body is empty. The preview
 * is a fixed tag, the thumbnail URL comes from ChatMessageUtils.getAttachmentUrl on the body, and
 * forwarding resends the body with ext04.
 */
package com.oblerio.yixin.core.chat.message.model;

import android.content.Context;
import android.text.TextUtils;

import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.message.ChatMessageManager;
import com.oblerio.yixin.core.model.ChatMessage;

public class ImageChatMessage extends ChatMessage {
	
	@Override
	public String getMessageType() {
		if(TextUtils.isEmpty(getMessage())) {
			return super.getMessageType();
		} else {
			return FileUtils.getExtension(getMessage());
		}
	}

	@Override
	public String getLatestMsg(Context context) {
		return getLasestMsgPrefix(context) + "[图片]";
	}

	@Override
	public ChatMessage transmit(Context context, String recipientId) {
		// The body holds the file path. ext04 is passed to sendImageWithBody unchanged.
		String filePath = getMessage();
		String ext04 = getExt04();

		ChatMessageManager chatMessageManager = new ChatMessageManager(context);
		return chatMessageManager.sendImageWithBody(recipientId, filePath, ext04);
	}
	
	@Override
	public String getImageUrl() {
		return ChatMessageUtils.getAttachmentUrl(getMessage());
	}
}
