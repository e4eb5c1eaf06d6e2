/*
 * Chat message subtype for video: it reports the first VIDEO type code, shows a video placeholder
 * in the latest-message preview, and is forwarded by sending it again through ChatMessageManager.
 */
package com.oblerio.yixin.core.chat.message.model;

import android.content.Context;

import com.oblerio.yixin.core.chat.message.ChatMessageManager;
import com.oblerio.yixin.core.chat.message.ChatMessageType;
import com.oblerio.yixin.core.model.ChatMessage;

public class VideoChatMessage extends ChatMessage {

    @Override
    public String getMessageType() {
        // Index 0 is taken as the code when the type lists several.
        return ChatMessageType.VIDEO.getMessageType()[0];
    }

    @Override
    public String getLatestMsg(Context context) {
        return getLasestMsgPrefix(context) + "[视频]";
    }

    @Override
    public ChatMessage transmit(Context context, String targetSessionId) {
        ChatMessageManager manager = new ChatMessageManager(context);
        // Forwards the text, the image URL, ext04 and ext05 unchanged. The video view reads ext04
        // as the duration and ext05 as the expected file size.
        return manager.sendVideoMessage(targetSessionId, getMessage(), getImageUrl(), getExt04(), getExt05());
    }

    @Override
    public String getImageUrl() {
        return getMessageImage();
    }
}
