/*
 * Creates a chat room object of a requested ChatRoom subclass through reflection, which needs a
 * public no-argument constructor; any exception during lookup or construction is discarded, so
 * callers must handle a null result.
 */
package com.oblerio.yixin.core.chat.room.factory;

import com.oblerio.yixin.core.model.ChatRoom;

public class ChatRoomFactory {

    public static <T extends ChatRoom> T create(Class<T> chatRoomClass) {

        T t = null;

        try {
            // The class is looked up again by its name, and newInstance runs the no-argument
            // constructor.
            Class clazz = Class.forName(chatRoomClass.getName());
            t = (T) clazz.newInstance();
        } catch (Exception e) {
        }

        return t;
    }

}
