package com.oblerio.yixin.core.chat.message.model;

import android.content.Context;

import com.oblerio.yixin.core.chat.message.ChatMessageManager;
import com.oblerio.yixin.core.chat.message.ChatMessageType;
import com.oblerio.yixin.core.model.ChatMessage;

public class RecoveryPlanChatMessage extends ChatMessage {

    @Override
    public String getMessageType() {
        return ChatMessageType.RECOVERY_PLAN.getMessageType()[0];
    }

    @Override
    public ChatMessage transmit(Context context, String peerId) {
        // Forwarding resends the stored body through sendRecoveryPlanMessage to peerId. The message
        // returned from that call is the forwarded copy.
        return new ChatMessageManager(context).sendRecoveryPlanMessage(peerId, this.getMessage());
    }

    @Override
    public String getLatestMsg(Context context) {
        return getLasestMsgPrefix(context) + "[康复计划]";
    }

}
