/*
 * The concrete type comes from newMessage, which BaseChatMessageMapper.fromMap calls first, so the
 * inherited session and sender assignment and the added body all land on a GifEmotionChatMessage.
 * ChatMessageFactory.createGifEmotionMessage is the caller in this code.
 */
package com.oblerio.yixin.core.chat.message.factory;

import com.oblerio.yixin.core.chat.message.model.GifEmotionChatMessage;
import com.oblerio.yixin.core.model.ChatMessage;

import java.util.Map;

/**
 * Builds a GifEmotionChatMessage from the base fields plus the "message" entry.
 */
public class GifEmotionChatMessageMapper extends BaseChatMessageMapper{
    @Override
    public ChatMessage newMessage() {
        return MessageFactory.createMessage(GifEmotionChatMessage.class);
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
