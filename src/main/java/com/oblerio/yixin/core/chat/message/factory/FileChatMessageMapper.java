/*
 * Builds a FileChatMessage from the base fields plus the "message" entry. ChatMessageFactory also
 * subclasses this mapper, replacing newMessage, to produce EcgChatMessage instances through this
 * same fromMap.
 */
package com.oblerio.yixin.core.chat.message.factory;

import com.oblerio.yixin.core.chat.message.model.FileChatMessage;
import com.oblerio.yixin.core.model.ChatMessage;

import java.util.Map;

public class FileChatMessageMapper extends BaseChatMessageMapper{

    @Override
    public ChatMessage newMessage() {
        return MessageFactory.createMessage(FileChatMessage.class);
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
