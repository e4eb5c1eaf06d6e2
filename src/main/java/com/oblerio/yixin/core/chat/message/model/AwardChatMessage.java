/*
 * Describes a coin award message: its type key and its list preview.
 */
package com.oblerio.yixin.core.chat.message.model;

import android.content.Context;

import com.oblerio.yixin.core.chat.message.ChatMessageType;
import com.oblerio.yixin.core.model.ChatMessage;

/**
 * 奖励消息
 */

public class AwardChatMessage extends ChatMessage {

    @Override
    public String getMessageType() {
        return ChatMessageType.AWARD.getMessageType()[0];
    }

    @Override
    public String getLatestMsg(Context context) {
        // The preview is the shared sender prefix from the base class, then the bracketed award
        // label, then the message title.
        return getLasestMsgPrefix(context) + "[渔币奖励]" + getMessageTitle();
    }

}
