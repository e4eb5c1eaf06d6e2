/*
 * newMessage fixes the concrete type as RTAVEndChatMessage, and the inherited fromMap sets session
 * and sender. The "message" string is copied only if its key exists.
 */
package com.oblerio.yixin.core.chat.message.factory;

import com.oblerio.yixin.core.chat.message.model.RTAVEndChatMessage;
import com.oblerio.yixin.core.model.ChatMessage;

import java.util.Map;

public class RTAVEndChatMessageMapper extends BaseChatMessageMapper{

    @Override
    public ChatMessage newMessage() {
        return MessageFactory.createMessage(RTAVEndChatMessage.class);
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
