/*
 * Describes an alert message: its type key and the one-line preview shown for it in conversation
 * lists.
 */
package com.oblerio.yixin.core.chat.message.model;

import android.content.Context;

import com.oblerio.yixin.core.chat.message.ChatMessageType;
import com.oblerio.yixin.core.model.ChatMessage;

/**
 * 提醒消息
 */
public class AlertChatMessage extends ChatMessage {

    @Override
    public String getMessageType() {
        // The type key is the first entry of the type's string array.
        return ChatMessageType.ALERT.getMessageType()[0];
    }

    @Override
    public String getLatestMsg(Context context) {
        // Unlike the other message types, no sender prefix is added; the preview is just the
        // bracketed label followed by the body.
        return "[提醒]" + getMessage();
    }
}
