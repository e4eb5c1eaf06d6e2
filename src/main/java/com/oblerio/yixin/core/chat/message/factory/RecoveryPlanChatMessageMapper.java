/*
 * Builds a RecoveryPlanChatMessage through the base template. newMessage supplies the instance and
 * the base fields are set, then the "message" string is copied when its key is present;
 * createRecoveryPlanMessage always supplies that key.
 */
package com.oblerio.yixin.core.chat.message.factory;

import com.oblerio.yixin.core.chat.message.model.RecoveryPlanChatMessage;
import com.oblerio.yixin.core.model.ChatMessage;

import java.util.Map;

public class RecoveryPlanChatMessageMapper extends BaseChatMessageMapper{
    @Override
    public ChatMessage newMessage() {
        return MessageFactory.createMessage(RecoveryPlanChatMessage.class);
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
