/*
 * Template for every mapper in this package: fromMap asks the subclass's newMessage for a typed
 * instance, then sets sessionId and messageFrom only for keys the map contains, leaving absent
 * fields as newMessage created them.
 */
package com.oblerio.yixin.core.chat.message.factory;

import com.oblerio.yixin.core.model.ChatMessage;

import java.util.Map;

public abstract class BaseChatMessageMapper {

    public ChatMessage fromMap(Map<String, Object> params) {
        ChatMessage message =  newMessage();
        // Both values are cast to String, so any other value type under these keys throws
        // ClassCastException.
        if (params.containsKey("sessionId")) {
            message.setSessionId((String) params.get("sessionId"));
        }
        if (params.containsKey("messageFrom")) {
            message.setMessageFrom((String) params.get("messageFrom"));
        }
        return message;
    }

    public abstract ChatMessage newMessage();

}
