package com.oblerio.yixin.core.chat.room.model;

import android.content.Context;
import android.net.Uri;

import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.YixinApplication;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.model.ChatRoom;
import com.oblerio.yixin.core.model.ChatRoomType;
import com.oblerio.yixin.core.model.ServiceType;

import java.util.List;

public class PeerConsultChatRoom extends ChatRoom {

    @Override
    public ChatRoomType getChatRoomType() {
        return ChatRoomType.PEER_CONSULT;
    }

    @Override
    public String getEmptyChatRoomTips(Context context) {
        String role = ServiceType.PEER.getName();
        // The prefix comes from the base class and the service name is appended with no separator.
        return getServiceEmptyChatRoomTipsPrefix(context) + role;
    }

    @Override
    public String getAttachmentImageUrl() {
        // Only the first attachment is used; a null or empty list yields null.
        List<String> list = getAttachmentList(YixinApplication.instance);
        if (null != list && !list.isEmpty()) {
            return ChatMessageUtils.toFullImageUrl(list.get(0));
        }
        return null;
    }

    @Override
    public Uri getHeadImageUri() {
        return FrescoImageLoader.resourceToUri(R.drawable.ic_activity_chat_peer_consult);
    }
}
