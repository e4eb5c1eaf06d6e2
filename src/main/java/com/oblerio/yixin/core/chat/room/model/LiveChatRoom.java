package com.oblerio.yixin.core.chat.room.model;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.oblerio.yixin.core.model.ChatRoom;
import com.oblerio.yixin.core.model.ChatRoomType;

public class LiveChatRoom extends ChatRoom {

    @Override
    public ChatRoomType getChatRoomType() {
        return ChatRoomType.YUGE_LIVE;
    }

    @Override
    public String getChatRoomName(Context context) {
        if (!TextUtils.isEmpty(getName())) {
            return getName();
        }

        return "直播间";
    }

    @Override
    public String getEmptyChatRoomTips(Context context) {
        return "";
    }

    @Override
    public Uri getHeadImageUri() {
        // Returning null means this room type has no head image, so callers need their own
        // placeholder.
        return null;
    }

}
