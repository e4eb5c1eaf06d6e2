package com.oblerio.yixin.core.chat.room.model;

import android.content.Context;
import android.net.Uri;

import com.oblerio.yixin.core.YixinApplication;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.model.ChatRoom;
import com.oblerio.yixin.core.model.ChatRoomType;

import java.util.List;

public class HybridBusChatRoom extends ChatRoom {

    @Override
    public ChatRoomType getChatRoomType() {
        return ChatRoomType.HYBRID_BUS_CHAT;
    }

    @Override
    public String getChatRoomName(Context context) {
        // The name is returned as stored, with no fallback, so it can be empty or null.
        return getName();
    }

    @Override
    public String getAttachmentImageUrl() {
        List<String> list = getAttachmentList(YixinApplication.instance);
        if (null != list && !list.isEmpty()) {
            return ChatMessageUtils.toFullImageUrl(list.get(0));
        }
        return null;
    }

    @Override
    public Uri getHeadImageUri() {
        // The stored image string is parsed into a Uri without any check.
        return Uri.parse(getImage());
    }

    @Override
    public String getEmptyChatRoomTips(Context context) {
        return "";
    }

}
