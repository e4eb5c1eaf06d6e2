/*
 * Builds an AwardChatMessage from a parameter map. The base mapper fills in session and sender,
 * then this subclass copies the "message" and "messageTitle" entries when they are present.
 */
package com.oblerio.yixin.core.chat.message.factory;

import com.oblerio.yixin.core.chat.message.model.AwardChatMessage;
import com.oblerio.yixin.core.model.ChatMessage;

import java.util.Map;

public class AwardChatMessageMapper extends BaseChatMessageMapper{
    @Override
    public ChatMessage newMessage() {
        return MessageFactory.createMessage(AwardChatMessage.class);
    }

    @Override
    public ChatMessage fromMap(Map<String, Object> params) {
        // super.fromMap calls this class's newMessage, so the result is already the award type
        // before the body and title are set.
        ChatMessage message = super.fromMap(params);
        if (params.containsKey("message")) {
            message.setMessage((String) params.get("message"));
        }
        if (params.containsKey("messageTitle")) {
            message.setMessageTitle((String) params.get("messageTitle"));
        }
        return message;
    }
}
