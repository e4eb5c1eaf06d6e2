/*
 * Produces an ImageChatMessage with only the base session and sender set. No "message" entry is
 * read here, and ChatMessageFactory.createImageMessage sets the message type afterwards.
 */
package com.oblerio.yixin.core.chat.message.factory;

import com.oblerio.yixin.core.chat.message.model.ImageChatMessage;
import com.oblerio.yixin.core.model.ChatMessage;

import java.util.Map;

public class ImageChatMessageMapper extends BaseChatMessageMapper{
    @Override
    public ChatMessage newMessage() {
        return MessageFactory.createMessage(ImageChatMessage.class);
    }

    @Override
    public ChatMessage fromMap(Map<String, Object> params) {
        ChatMessage message = super.fromMap(params);
        return message;
    }

}
