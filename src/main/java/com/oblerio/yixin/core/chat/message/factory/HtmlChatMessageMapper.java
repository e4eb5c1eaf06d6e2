/*
 * Builds an HtmlChatMessage with body, title, description and image strings, each copied only when
 * its key is present, on top of the session and sender set by the base mapper.
 */
package com.oblerio.yixin.core.chat.message.factory;

import com.oblerio.yixin.core.chat.message.model.HtmlChatMessage;
import com.oblerio.yixin.core.model.ChatMessage;

import java.util.Map;

public class HtmlChatMessageMapper extends BaseChatMessageMapper{
    @Override
    public ChatMessage newMessage() {
        return MessageFactory.createMessage(HtmlChatMessage.class);
    }

    @Override
    public ChatMessage fromMap(Map<String, Object> params) {
        ChatMessage message = super.fromMap(params);
        // ChatMessageFactory.createHtmlMessage puts all four keys, so on that path every field is
        // assigned, even when its argument is null.
        if (params.containsKey("message")) {
            message.setMessage((String) params.get("message"));
        }
        if (params.containsKey("messageTitle")) {
            message.setMessageTitle((String) params.get("messageTitle"));
        }
        if (params.containsKey("messageDesc")) {
            message.setMessageDesc((String) params.get("messageDesc"));
        }
        if (params.containsKey("messageImage")) {
            message.setMessageImage((String) params.get("messageImage"));
        }
        return message;
    }
}
