/*
 * Chat message marking the start of a voice call; its preview names the caller when BusinessLogic
 * returns user info for the sender, and its type is the first string registered for YUGE_RTAV.
 */
package com.oblerio.yixin.core.chat.message.model;

import android.content.Context;

import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.message.ChatMessageType;
import com.oblerio.yixin.core.model.ChatMessage;
import com.oblerio.yixin.core.model.UserInfo;

public class RTAVChatMessage extends ChatMessage {

    @Override
    public String getMessageType() {
        return ChatMessageType.YUGE_RTAV.getMessageType()[0];
    }

    @Override
    public ChatMessage transmit(Context context, String peerId) {
        return null;
    }

    @Override
    public String getLatestMsg(Context context) {
        // A null lookup, such as for an unknown sender, gives the plain voice-call label instead.
        UserInfo userInfo = BusinessLogic.getUserInfo(getMessageFrom());
        if (userInfo != null) {
            return userInfo.getAccountName() + "发起了语音通话";
        }
        return "[语音通话]";
    }

}
