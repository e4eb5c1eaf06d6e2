package com.oblerio.yixin.core.chat.room.model;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.GroupAvatars;
import com.oblerio.yixin.core.model.ChatRoom;
import com.oblerio.yixin.core.model.ChatRoomType;

import java.io.File;
import java.util.List;

public class SignedGroupChatRoom extends ChatRoom {

    @Override
    public ChatRoomType getChatRoomType() {
        return ChatRoomType.SIGHED_GROUP_CHAT;
    }

    @Override
    public String getChatRoomName(Context context) {
        // A stored name is returned unchanged and skips the summary step.
        if (!TextUtils.isEmpty(getName())) {
            return getName();
        }

        List<String> userAccountList = getUserAccountList(context);
        String userNamesSummary = ChatMessageUtils.formatSessionList(userAccountList);

        // When the member summary comes back as the generic group-chat text, it is relabelled as a
        // team so these rooms differ from ordinary groups.
        if (!TextUtils.isEmpty(userNamesSummary) && userNamesSummary.equals("群聊")) {
            userNamesSummary = "团队";
        }

        return userNamesSummary;
    }

    @Override
    public Uri getHeadImageUri() {
        // Returns null when no avatar file exists for this session.
        File file = GroupAvatars.getAvatarFile(getSessionId());
        return null != file ? Uri.fromFile(file) : null;
    }

    @Override
    public String getEmptyChatRoomTips(Context context) {
        return "可以在这里进行团队沟通";
    }

}
