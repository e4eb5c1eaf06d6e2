/*
 * Gives each new chat message its ids and creation time. createMessage builds an instance of the
 * requested message class by reflection and stamps it. nextId makes sure that two messages created
 * in the same millisecond still get different ids.
 */
package com.oblerio.yixin.core.chat.message.factory;

import com.oblerio.yixin.core.model.ChatMessage;

/**
 * 消息工厂
 */

public class MessageFactory {

    /**
     * Last id handed out. It is shared by every caller and guarded by the class lock through
     * nextId.
     */
    private static long sLastId;

    /**
     * Returns the current time, unless that is not above the last id, in which case it returns
     * last id plus one. For example, two calls at 1000 ms return 1000 and then 1001.
     */
    private static synchronized long nextId(long current) {
        sLastId = Math.max(current, sLastId + 1);
        return sLastId;
    }

    public static <T extends ChatMessage> T createMessage(Class<T> clazz) {
        ChatMessage message = null;
        try {
            // Needs a public no-argument constructor. If any step throws, the exception is
            // swallowed: the method returns null when construction failed, or a partly stamped
            // message when a later step failed.
            message = (ChatMessage) Class.forName(clazz.getName()).newInstance();
            // Both ids share one value derived from the millisecond, kept unique per message.
            long current = System.currentTimeMillis();
            long id = nextId(current);
            message.setClientMessageId(String.valueOf(id));
            message.setRequestId(String.valueOf(id));
            message.setCreateTime(current);
            message.setIntent(1);
        } catch (Exception e) {
        }
        return (T) message;
    }

}
