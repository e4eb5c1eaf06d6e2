/*
 * Plain text chat message. Forwarding resends the body to peerId through
 * ChatMessageManager.sendTextMessage and returns the result, and the preview is the shared prefix
 * followed by the text itself.
 */
package com.oblerio.yixin.core.chat.message.model;

import android.content.Context;

import com.oblerio.yixin.core.chat.message.ChatMessageManager;
import com.oblerio.yixin.core.chat.message.ChatMessageType;
import com.oblerio.yixin.core.model.ChatMessage;

public class TextChatMessage extends ChatMessage {

    @Override
    public String getMessageType() {
        return ChatMessageType.TEXT.getMessageType()[0];
    }

    @Override
    public ChatMessage transmit(Context context, String peerId) {
        return new ChatMessageManager(context).sendTextMessage(peerId, getMessage());
    }

    @Override
    public String getLatestMsg(Context context) {
        return getLasestMsgPrefix(context) + getMessage();
    }

}
