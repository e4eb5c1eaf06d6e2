package com.oblerio.yixin.core.chat.room.model;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.YixinApplication;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.GroupAvatars;
import com.oblerio.yixin.core.model.ChatRoom;
import com.oblerio.yixin.core.model.ChatRoomType;
import com.oblerio.yixin.core.model.UserInfo;

public class SingleChatRoom extends ChatRoom {

    @Override
    public ChatRoomType getChatRoomType() {
        return ChatRoomType.SINGLE_CHAT;
    }

    @Override
    public String getChatRoomName(Context context) {
        // Only a blank stored name triggers the user lookup; otherwise the stored name is returned
        // directly.
        if (TextUtils.isEmpty(getName())) {
            String sessionSuffix = ChatMessageUtils.getSessionSuffix(context, getSessionId());
            UserInfo userInfo = BusinessLogic.getUserInfo(sessionSuffix);
            // An unknown user gives "", and no note is written.
            if (null == userInfo) {
                return "";
            }
            // This getter also sets the note from the looked-up user name.
            setNote(userInfo.getUserName());//当备注为空时，将昵称赋值给备注
            return userInfo.getUserName();
        } else {
            return getName();
        }
    }

    @Override
    public String getEmptyChatRoomTips(Context context) {
        // The name comes from getChatRoomName, so building the hint can also set the note.
        String userNamesSummary = getChatRoomName(context);
        return context.getResources().getString(R.string.activity_chat_window_empty_chat_tips, userNamesSummary);
    }

    @Override
    public Uri getHeadImageUri() {
        // The suffix is derived with the application context, because no Context is passed into
        // this method.
        String sessionSuffix = ChatMessageUtils.getSessionSuffix(YixinApplication.instance, getSessionId());
        UserInfo userInfo = BusinessLogic.getUserInfo(sessionSuffix);
        if (null != userInfo) {
            return Uri.parse(userInfo.getImageUrl());
        }
        // If no user info is found, the head image comes from GroupAvatars, keyed by the same
        // suffix.
        return GroupAvatars.getHeadImageUri(sessionSuffix);
    }

}
