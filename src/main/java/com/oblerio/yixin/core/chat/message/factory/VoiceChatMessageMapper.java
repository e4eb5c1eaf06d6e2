/*
 * Creates a VoiceChatMessage through newMessage. fromMap only delegates to the base mapper, so
 * session and sender are the only map entries it reads.
 */
package com.oblerio.yixin.core.chat.message.factory;

import com.oblerio.yixin.core.chat.message.model.VoiceChatMessage;
import com.oblerio.yixin.core.model.ChatMessage;

import java.util.Map;

public class VoiceChatMessageMapper extends BaseChatMessageMapper{
    @Override
    public ChatMessage newMessage() {
        return MessageFactory.createMessage(VoiceChatMessage.class);
    }

    @Override
    public ChatMessage fromMap(Map<String, Object> params) {
        ChatMessage message = super.fromMap(params);
        return message;
    }
}
