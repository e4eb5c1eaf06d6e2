/*
 * Builds an RTAVChatMessage from the base session and sender plus the "message" entry when
 * present. ChatMessageFactory.createRtavMessage is the caller that supplies this map.
 */
package com.oblerio.yixin.core.chat.message.factory;

import com.oblerio.yixin.core.chat.message.model.RTAVChatMessage;
import com.oblerio.yixin.core.model.ChatMessage;

import java.util.Map;

public class RTAVChatMessageMapper extends BaseChatMessageMapper{
    @Override
    public ChatMessage newMessage() {
        return MessageFactory.createMessage(RTAVChatMessage.class);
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
