/*
 * Builds a HealthLogChatMessage from a parameter map. The body is copied only when the "message"
 * key exists, and ChatMessageFactory.createHealthLogMessage always adds that key, even for a null
 * body.
 */
package com.oblerio.yixin.core.chat.message.factory;

import com.oblerio.yixin.core.chat.message.model.HealthLogChatMessage;
import com.oblerio.yixin.core.model.ChatMessage;

import java.util.Map;

public class HealthLogChatMessageMapper extends BaseChatMessageMapper{
    @Override
    public ChatMessage newMessage() {
        return MessageFactory.createMessage(HealthLogChatMessage.class);
    }

    @Override
    public ChatMessage fromMap(Map<String, Object> params) {
        ChatMessage message = super.fromMap(params);
        if (params.containsKey("message")) {
            message.setMessage((String) params.get("message"));
        }
        return message;
    }
}
