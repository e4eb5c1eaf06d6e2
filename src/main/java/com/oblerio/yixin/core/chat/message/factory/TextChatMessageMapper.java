/*
 * Builds a TextChatMessage from session, sender and body. ChatMessageFactory uses it for plain
 * text and, with an empty body, as the starting point of its intent and update-info messages.
 */
package com.oblerio.yixin.core.chat.message.factory;

import com.oblerio.yixin.core.chat.message.model.TextChatMessage;
import com.oblerio.yixin.core.model.ChatMessage;

import java.util.Map;

public class TextChatMessageMapper extends BaseChatMessageMapper {

    @Override
    public ChatMessage newMessage() {
        return MessageFactory.createMessage(TextChatMessage.class);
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
