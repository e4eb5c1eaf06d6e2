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
import com.oblerio.yixin.core.model.UserInfo;

import java.util.List;

public class CareHelperChatRoom extends ChatRoom {

    @Override
    public ChatRoomType getChatRoomType() {
        return ChatRoomType.CARE_HELPER;
    }

    @Override
    public String getEmptyChatRoomTips(Context context) {

        String role = "护理";

        // An id with no known user info leads to an empty name, not a null, so String.format never
        // prints "null".
        UserInfo userInfoCreator = BusinessLogic.getUserInfo(getCreator());
        UserInfo userInfoPatient = BusinessLogic.getUserInfo(getUser());

        String tips = null;
        String creatoreName = null == userInfoCreator ? "" : userInfoCreator.getAccountName();
        String patientName = null == userInfoPatient ? "" : userInfoPatient.getAccountName();
        // The placeholders are filled in order: creator name, the fixed role word, then patient
        // name.
        tips = String.format("%s创建%s，被护理人是%s", creatoreName, role, patientName);

        return tips;
    }

    @Override
    public String getAttachmentImageUrl() {
        // Only the first attachment is used; a null or empty list yields null, so callers must
        // allow for no image.
        List<String> list = getAttachmentList(YixinApplication.instance);
        if (null != list && !list.isEmpty()) {
            return ChatMessageUtils.toFullImageUrl(list.get(0));
        }
        return null;
    }

    @Override
    public Uri getHeadImageUri() {
        return FrescoImageLoader.resourceToUri(R.drawable.ic_activity_chat_care_helper);
    }

    @Override
    public String[] getDbInterestFields() {
        // A new array is built on each call; the order is creator-related session fields first,
        // then ext columns, then user.
        return new String[]{
                "sessionId",
                "name",
                "creator",
                "createTime",
                "ext02",
                "ext04",
                "ext05",
                "user",
        };
    }

}
