/*
 * A ChatRoom subtype tagged SIGNED_SERVICE that returns fixed strings for its room name and
 * empty-room tip.
 */
package com.oblerio.yixin.core.chat.room.model;

import android.content.Context;

import com.oblerio.yixin.core.model.ChatRoom;
import com.oblerio.yixin.core.model.ChatRoomType;

public class SignedServiceChatRoom extends ChatRoom {

    @Override
    public ChatRoomType getChatRoomType() {
        return ChatRoomType.SIGNED_SERVICE;
    }

    @Override
    public String getChatRoomName(Context context) {
        return "在线沟通";
    }

    @Override
    public String getEmptyChatRoomTips(Context context) {
        // The tip is a constant, so every empty room of this type shows the same text.
        return "医生和患者之间可以在这里进行沟通";
    }

}
