/*
 * Chat message model for withdraw messages: it reports the first code of the WITHDRAW type and
 * builds its preview line from the shared prefix plus the message title.
 */
package com.oblerio.yixin.core.chat.message.model;

import android.content.Context;

import com.oblerio.yixin.core.chat.message.ChatMessageType;
import com.oblerio.yixin.core.model.ChatMessage;

public class WithDrawChatMessage extends ChatMessage {

    @Override
    public String getMessageType() {
        return ChatMessageType.WITHDRAW.getMessageType()[0];
    }

    @Override
    public String getLatestMsg(Context context) {
        return getLasestMsgPrefix(context) + getMessageTitle();
    }
}
