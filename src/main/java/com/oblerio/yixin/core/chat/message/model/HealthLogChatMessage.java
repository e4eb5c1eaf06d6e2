/*
 * Defines the health-record chat message: its type string is the first entry of
 * ChatMessageType.HEALTH_LOG, its preview is the sender prefix plus a fixed tag, and forwarding
 * resends the stored body.
 */
package com.oblerio.yixin.core.chat.message.model;

import android.content.Context;

import com.oblerio.yixin.core.chat.message.ChatMessageManager;
import com.oblerio.yixin.core.chat.message.ChatMessageType;
import com.oblerio.yixin.core.model.ChatMessage;

public class HealthLogChatMessage extends ChatMessage {
	
	@Override
	public String getMessageType() {
		return ChatMessageType.HEALTH_LOG.getMessageType()[0];
	}

	@Override
	public String getLatestMsg(Context context) {
		return getLasestMsgPrefix(context) + "[健康记录]";
	}

	@Override
	public ChatMessage transmit(Context context, String recipientId) {
		// Forwarding resends the stored body as a new health-log message.
		return new ChatMessageManager(context).sendHealthLogMessage(recipientId, getMessage());
	}

}
