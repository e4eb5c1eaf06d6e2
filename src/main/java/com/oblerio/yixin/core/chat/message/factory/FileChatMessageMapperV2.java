package com.oblerio.yixin.core.chat.message.factory;

import com.oblerio.yixin.core.chat.message.model.FileChatMessage;
import com.oblerio.yixin.core.model.ChatMessage;

import java.util.Map;

/**
 * Also builds a FileChatMessage and maps the same keys as FileChatMessageMapper.
 */
public class FileChatMessageMapperV2 extends BaseChatMessageMapper{

    @Override
    public ChatMessage newMessage() {
        return MessageFactory.createMessage(FileChatMessage.class);
    }

    @Override
    public ChatMessage fromMap(Map<String, Object> params) {
        ChatMessage message = super.fromMap(params);
        // A null value under "message" is still applied.
        if (params.containsKey("message")) {
            message.setMessage((String) params.get("message"));
        }
        return message;
    }
}
