/*
 * Chat message subtype for voice: it reports the first VOICE type code, shows a voice placeholder
 * in the latest-message preview, and is forwarded by sending its text together with ext05.
 */
package com.oblerio.yixin.core.chat.message.model;

import android.content.Context;

import com.oblerio.yixin.core.chat.message.ChatMessageManager;
import com.oblerio.yixin.core.chat.message.ChatMessageType;
import com.oblerio.yixin.core.model.ChatMessage;

public class VoiceChatMessage extends ChatMessage {

    @Override
    public String getMessageType() {
        // Index 0 is taken as the code when the type lists several.
        return ChatMessageType.VOICE.getMessageType()[0];
    }

    @Override
    public String getLatestMsg(Context context) {
        return getLasestMsgPrefix(context) + "[语音]";
    }

    @Override
    public ChatMessage transmit(Context context, String targetSessionId) {
        // Only the message text and ext05 are carried to the target session; no other ext field is
        // passed to sendMessageWithExt05.
        String messageText = getMessage();
        String messageLength = getExt05();
        ChatMessageManager manager = new ChatMessageManager(context);
        return manager.sendMessageWithExt05(targetSessionId, messageText, messageLength);
    }

}
