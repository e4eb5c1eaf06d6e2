package com.oblerio.yixin.core.chat.room.model;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.YixinApplication;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.model.ChatRoom;
import com.oblerio.yixin.core.model.ChatRoomType;
import com.oblerio.yixin.core.model.ServiceType;
import com.oblerio.yixin.core.model.UserInfo;

import java.util.List;

public class DownTraceChatRoom extends ChatRoom {

    @Override
    public ChatRoomType getChatRoomType() {
        return ChatRoomType.DOWN_TRACE;
    }

    @Override
    public String getEmptyChatRoomTips(Context context) {

        // The service type's display name fills the second placeholder of every hint variant
        // below.
        String chatType = ServiceType.DOWN_TRACE.getName();

        UserInfo userInfoCreator = BusinessLogic.getUserInfo(getCreator());
        UserInfo userInfoManager = BusinessLogic.getUserInfo(getManager());
        UserInfo userInfoUser = BusinessLogic.getUserInfo(getUser());

        String tips = null;
        // A user id that BusinessLogic cannot resolve becomes "", and an empty manager name is
        // then treated the same as having no manager.
        String creatorName = null == userInfoCreator ? "" : userInfoCreator.getAccountName();
        String managerName = null == userInfoManager ? "" : userInfoManager.getAccountName();
        String userName = null == userInfoUser ? "" : userInfoUser.getAccountName();

        // Two checks pick one of four hint texts: whether a manager name exists and whether a main
        // account id exists.
        String mainTeacherId = getMainAccountId();
        // Example: the manager resolves to a name and the main account id is non-empty, so a
        // five-placeholder text is built with creator, type, main doctor, manager and patient.
        if (!TextUtils.isEmpty(managerName)) {
            if (!TextUtils.isEmpty(mainTeacherId)) {
                // The main account is looked up only when its id is present, which avoids a lookup
                // with an empty id.
                UserInfo userInfoTeacher = BusinessLogic.getUserInfo(mainTeacherId);
                String teacherName = null == userInfoTeacher ? "" : userInfoTeacher.getAccountName();
                tips = String.format("医生%s创建%s，主治医生%s，下转医生%s，患者%s", creatorName, chatType, teacherName, managerName, userName);
            } else {
                tips = String.format("医生%s创建%s，下转医生%s，患者%s", creatorName, chatType, managerName, userName);
            }
        } else {
            // This branch is used when the manager is missing or unresolved; its texts state there
            // is no down-trace doctor.
            if (!TextUtils.isEmpty(mainTeacherId)) {
                UserInfo userInfoTeacher = BusinessLogic.getUserInfo(mainTeacherId);
                String teacherName = null == userInfoTeacher ? "" : userInfoTeacher.getAccountName();
                tips = String.format("医生%s创建%s，主治医生%s，没有下转医生，患者%s", creatorName, chatType, teacherName, userName);
            } else {
                // With neither a manager nor a main account, only creator, type and patient are
                // shown.
                tips = String.format("医生%s创建%s，没有下转医生，患者%s", creatorName, chatType, userName);
            }
        }

        return tips;
    }

    @Override
    public String getAttachmentImageUrl() {
        // Only the first attachment is used; a missing or empty list returns null.
        List<String> list = getAttachmentList(YixinApplication.instance);
        if (null != list && !list.isEmpty()) {
            return ChatMessageUtils.toFullImageUrl(list.get(0));
        }
        return null;
    }

    @Override
    public Uri getHeadImageUri() {
        return FrescoImageLoader.resourceToUri(R.drawable.ic_activity_chat_down_trace);
    }

}
