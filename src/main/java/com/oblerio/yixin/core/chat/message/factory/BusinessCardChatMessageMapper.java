/*
 * Builds a BusinessCardChatMessage. The base mapper sets session and sender, and this subclass
 * adds the "message" entry only when the key exists, so a missing key leaves the body unset.
 */
package com.oblerio.yixin.core.chat.message.factory;

import com.oblerio.yixin.core.chat.message.model.BusinessCardChatMessage;
import com.oblerio.yixin.core.model.ChatMessage;

import java.util.Map;

public class BusinessCardChatMessageMapper extends BaseChatMessageMapper {
    @Override
    public ChatMessage newMessage() {
        return MessageFactory.createMessage(BusinessCardChatMessage.class);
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
