package com.oblerio.yixin.core.chat.message.factory;

import com.oblerio.yixin.core.chat.message.model.GifEmotionChatMessage;
import com.oblerio.yixin.core.model.ChatMessage;

import java.util.Map;

/**
 * Maps only sessionId and messageFrom; this mapper ignores any "message" entry in params.
 */
public class GifEmotionChatMessageMapper extends BaseChatMessageMapper{
    @Override
    public ChatMessage newMessage() {
        return MessageFactory.createMessage(GifEmotionChatMessage.class);
    }

    @Override
    public ChatMessage fromMap(Map<String, Object> params) {
        ChatMessage message = super.fromMap(params);
        return message;
    }
}
