/*
 * Turns a parameter map into an RTAVEventChatMessage. A value under "message" must be a String or
 * null, because the cast throws ClassCastException for any other type.
 */
package com.oblerio.yixin.core.chat.message.factory;

import com.oblerio.yixin.core.chat.message.model.RTAVEventChatMessage;
import com.oblerio.yixin.core.model.ChatMessage;

import java.util.Map;

public class RTAVEventChatMessageMapper extends BaseChatMessageMapper{
    @Override
    public ChatMessage newMessage() {
        return MessageFactory.createMessage(RTAVEventChatMessage.class);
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
