/*
 * Defines the animated-emotion chat message: its type string is the first entry of
 * ChatMessageType.GIF_EMOTION, its conversation-list preview is the sender prefix plus a fixed
 * tag, and forwarding sends the same body to another recipient.
 */
package com.oblerio.yixin.core.chat.message.model;

import android.content.Context;

import com.oblerio.yixin.core.chat.message.ChatMessageManager;
import com.oblerio.yixin.core.chat.message.ChatMessageType;
import com.oblerio.yixin.core.model.ChatMessage;

public class GifEmotionChatMessage extends ChatMessage {
	
	@Override
	public String getMessageType() {
		return ChatMessageType.GIF_EMOTION.getMessageType()[0];
	}

	@Override
	public String getLatestMsg(Context context) {
		return getLasestMsgPrefix(context) + "[动画表情]";
	}

	@Override
	public ChatMessage transmit(Context context, String recipientId) {
		// Forwarding resends the stored body to the new recipient through sendGifEmotionMessage.
		return new ChatMessageManager(context).sendGifEmotionMessage(recipientId, getMessage());
	}

}
