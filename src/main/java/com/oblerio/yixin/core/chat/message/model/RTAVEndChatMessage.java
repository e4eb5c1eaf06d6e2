/*
 * Chat message marking the end of a voice call; it takes the first type string registered for
 * YUGE_RTAV_END and always previews with the same fixed ended-call text, whatever the body holds.
 */
package com.oblerio.yixin.core.chat.message.model;

import android.content.Context;

import com.oblerio.yixin.core.chat.message.ChatMessageType;
import com.oblerio.yixin.core.model.ChatMessage;

public class RTAVEndChatMessage extends ChatMessage {

    @Override
    public String getMessageType() {
        return ChatMessageType.YUGE_RTAV_END.getMessageType()[0];
    }

    @Override
    public ChatMessage transmit(Context context, String peerId) {
        return null;
    }

    @Override
    public String getLatestMsg(Context context) {
        return "语音通话已结束";
    }

}
