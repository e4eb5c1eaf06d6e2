package com.oblerio.yixin.core.chat.room.model;

import android.content.Context;
import android.net.Uri;

import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.YixinApplication;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.model.ChatRoom;
import com.oblerio.yixin.core.model.ChatRoomType;
import com.oblerio.yixin.core.model.PublicNumber;
import com.oblerio.yixin.core.model.UserInfo;

public class PublicNumberChatRoom extends ChatRoom {

    @Override
    public ChatRoomType getChatRoomType() {
        return ChatRoomType.PUBLIC_NUMBER;
    }

    @Override
    public String getChatRoomName(Context context) {
        // The session suffix is the public number's account id, which serves as the key for both
        // user info and public number lookups.
        String sessionSuffix = ChatMessageUtils.getSessionSuffix(context, getSessionId());

        UserInfo userInfo = BusinessLogic.getUserInfo(sessionSuffix);
        if (null == userInfo) {
            return "";
        }
        return userInfo.getUserName();
    }

    @Override
    public String getEmptyChatRoomTips(Context context) {
        // An unknown public number produces a name of "", so the hint is only the fixed welcome
        // prefix.
        return "欢迎关注" + getChatRoomName(context);
    }

    @Override
    public String getAttachmentImageUrl() {
        String sessionSuffix = ChatMessageUtils.getSessionSuffix(YixinApplication.instance, getSessionId());
        // The public number is read from local storage only; if it is missing, there is no image
        // and null is returned.
        PublicNumber pn = BusinessLogic.getPublicNumberFromLocal(sessionSuffix);
        if (null != pn) {
            return ChatMessageUtils.toOriginalImageUrl(pn.getLandingImage());
        }
        return null;
    }

    @Override
    public void setUnreadMessageCount(int unreadMessageCount) {
        // Example: base count 3 and other-session count 2 read as 5; after
        // setUnreadMessageCount(4) the other count becomes 0, so the read value is 4.
        super.setUnreadMessageCount(unreadMessageCount);
        setPublicNumberAnotherSessionIdUnreadCount(0);
    }

    @Override
    public int getUnreadMessageCount() {
        // The total includes unread messages recorded under the public number's second session id.
        return super.getUnreadMessageCount() + getPublicNumberAnotherSessionIdUnreadCount();
    }

    @Override
    public int getUnreadMessageCountExceptPnHtml() {
        // Same summing as the plain count, but using the counters that leave out public-number
        // HTML messages.
        return super.getUnreadMessageCountExceptPnHtml() + getPublicNumberAnotherSessionIdUnreadCountExceptPnHtml();
    }

    @Override
    public void setUnreadMessageCountExceptPnHtml(int unreadMessageCountExceptPnHtml) {
        super.setUnreadMessageCountExceptPnHtml(unreadMessageCountExceptPnHtml);
        // Zeroing the second counter keeps the summed getter equal to the value just set.
        setPublicNumberAnotherSessionIdUnreadCountExceptPnHtml(0);
    }

    @Override
    public void clearUnreadMessageCount() {
        super.clearUnreadMessageCount();
        // Clearing unread messages also marks the service room as already entered.
        setServiceChatRoomFirstEnter(false);
    }

    @Override
    public Uri getHeadImageUri() {
        return FrescoImageLoader.resourceToUri(R.drawable.ic_activity_chat_health_club);
    }

}
