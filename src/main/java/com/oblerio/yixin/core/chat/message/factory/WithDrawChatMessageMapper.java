/*
 * Builds a WithDrawChatMessage from a parameter map, copying the body and title each only when its
 * key exists.
 */
package com.oblerio.yixin.core.chat.message.factory;

import com.oblerio.yixin.core.chat.message.model.WithDrawChatMessage;
import com.oblerio.yixin.core.model.ChatMessage;

import java.util.Map;

public class WithDrawChatMessageMapper extends BaseChatMessageMapper{
    @Override
    public ChatMessage newMessage() {
        return MessageFactory.createMessage(WithDrawChatMessage.class);
    }

    @Override
    public ChatMessage fromMap(Map<String, Object> params) {
        // The base fields are set first, so the body and title below are applied to the instance
        // that newMessage returned.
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
