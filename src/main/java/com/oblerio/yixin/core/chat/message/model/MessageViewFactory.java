/*
 * Builds a MessageViewInfo for a chat message by reflecting on the class named by the message's
 * view type, keeping one instance per class name in a synchronized map and handing out copies of
 * it on later calls; the result is initialized with the context and message before it is returned.
 */
package com.oblerio.yixin.core.chat.message.model;

import android.content.Context;

import com.oblerio.yixin.core.model.ChatMessage;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MessageViewFactory {

    private static Map<String, MessageViewInfo> viewInfoCache =
            Collections.synchronizedMap(new HashMap<String, MessageViewInfo>());

    public static MessageViewInfo getViewInfo(Context context, ChatMessage message) {
        MessageViewInfo viewInfo = null;
        MessageViewType messageViewType = message.getMessageViewType();
        try {
            if (viewInfoCache.containsKey(messageViewType.getClassName())) {
                MessageViewInfo msgViewInfo = viewInfoCache.get(messageViewType.getClassName());
                viewInfo = msgViewInfo.copy();
            } else {
                // On a miss the newly created instance is both cached and returned, so it is the
                // object that initialize then fills.
                Class<?> clazz = Class.forName(messageViewType.getClassName());
                viewInfo = (MessageViewInfo) clazz.newInstance();
                viewInfoCache.put(messageViewType.getClassName(), viewInfo);
            }
            viewInfo.initialize(context, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return viewInfo;
    }
}
