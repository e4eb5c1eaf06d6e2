/*
 * Creates a VideoChatMessage and fills only the base session and sender. The override adds nothing
 * beyond BaseChatMessageMapper.fromMap, so any "message" entry in the map is not read.
 */
package com.oblerio.yixin.core.chat.message.factory;

import com.oblerio.yixin.core.chat.message.model.VideoChatMessage;
import com.oblerio.yixin.core.model.ChatMessage;

import java.util.Map;

public class VideoChatMessageMapper extends BaseChatMessageMapper{
    @Override
    public ChatMessage newMessage() {
        return MessageFactory.createMessage(VideoChatMessage.class);
    }

    @Override
    public ChatMessage fromMap(Map<String, Object> params) {
        ChatMessage message = super.fromMap(params);
        return message;
    }
}
