package com.oblerio.yixin.core.chat.message.factory2;

import com.oblerio.yixin.core.model.ChatMessage;

/**
 * 消息工厂
 */

public class MessageFactory {

    /**
     * Returns null if instantiation fails, for example when the class has no public no-arg
     * constructor.
     */
    public static <T extends ChatMessage> T createMessage(Class<T> clazz) {
        ChatMessage message = null;
        try {
            message = (ChatMessage) Class.forName(clazz.getName()).newInstance();
            // Both ids and the create time share this one millisecond value.
            long current = System.currentTimeMillis();
            message.setClientMessageId(String.valueOf(current));
            message.setRequestId(String.valueOf(current));
            message.setCreateTime(current);
            message.setIntent(1);
        } catch (Exception e) {
        }
        return (T) message;
    }

}
