package com.oblerio.yixin.core.chat.room.model;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.YixinApplication;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.GroupAvatars;
import com.oblerio.yixin.core.model.ChatRoom;
import com.oblerio.yixin.core.model.ChatRoomType;

import java.io.File;
import java.util.List;

public class GroupChatRoom extends ChatRoom {

    @Override
    public ChatRoomType getChatRoomType() {
        return ChatRoomType.GROUP_CHAT;
    }

    @Override
    public String getChatRoomName(Context context) {
        // A stored name always takes priority over the generated member summary.
        if (!TextUtils.isEmpty(getName())) {
            return getName();
        }

        List<String> userAccountList = getUserAccountList(context);
        return ChatMessageUtils.formatSessionList(userAccountList);
    }

    @Override
    public String getEmptyChatRoomTips(Context context) {
        // Members are read again on each call, so the hint follows the current membership.
        List<String> userAccountList = getUserAccountList(context);
        //noinspection ConstantConditions
        if (null == userAccountList || userAccountList.isEmpty()) {
            // With no members, a fixed resource string is used with no placeholders.
            return context.getResources().getString(R.string.activity_chat_window_empty_group_chat_tips2);
        } else {
            // The signed-in account id from SessionStore is compared with the creator: the creator
            // sees the member summary, and everyone else sees a fixed welcome text.
            String accountId = SessionStore.getAccountId(YixinApplication.instance);
            if (accountId.equals(getCreator())) {
                String summary = ChatMessageUtils.formatSessionList(userAccountList);
                return context.getResources().getString(R.string.activity_chat_window_empty_group_chat_tips, summary);
            } else {
                return "欢迎加入群聊";
            }
        }
    }

    @Override
    public Uri getHeadImageUri() {
        // If GroupAvatars has no file for this session, null is returned and the caller must
        // supply a default.
        File file = GroupAvatars.getAvatarFile(getSessionId());
        return null != file ? Uri.fromFile(file) : null;
    }
}
