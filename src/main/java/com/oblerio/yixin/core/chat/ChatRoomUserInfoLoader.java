/*
 * Subclass of ChatRoomDetailEnricher that replaces its step. It names and saves the room without
 * touching the avatar or preview. It then loads doctor details, and after that user info, from
 * local storage for the creator, manager, main account and room user, and attaches them to the
 * room. User info is always looked up for the room user. It is looked up for the creator and main
 * account only when some doctor details were found but not for that account.
 */
package com.oblerio.yixin.core.chat;

import android.text.TextUtils;

import com.oblerio.yixin.common.task.Callback;
import com.oblerio.yixin.common.task.TaskHolder;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YixinApplication;
import com.oblerio.yixin.core.model.ChatRoom;
import com.oblerio.yixin.core.model.DocDetailInfo;
import com.oblerio.yixin.core.model.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 为聊天会话设置名称，并从本地装填创建人、管理者、主治医生及用户信息，同时持久化该会话
 *
 */
public class ChatRoomUserInfoLoader extends ChatRoomDetailEnricher {

    private long startTime;

    public ChatRoomUserInfoLoader(TaskHolder<ChatRoom, ChatRoom> source, Callback<TaskHolder<ChatRoom, ChatRoom>> callback) {
        super(source, callback);
    }

    @SuppressWarnings("deprecation")
    @Override
    public TaskHolder<ChatRoom, ChatRoom> execute2(TaskHolder<ChatRoom, ChatRoom> input) {
        ChatRoom chatRoom = input.input;

        startTime = System.currentTimeMillis();

        if (TextUtils.isEmpty(chatRoom.getName())) {
            chatRoom.setNote(chatRoom.getChatRoomName(YixinApplication.instance));
        }

        // The room is saved before the account details below are attached.
        chatRoom.setExt02(BusinessLogic.getChatRoomExt02(chatRoom.getSessionId()));
        BusinessLogic.saveChatRoom(chatRoom);

        String creator = chatRoom.getCreator();
        String manager = chatRoom.getManager();
        String mainAccount = chatRoom.getMainAccountId();

        // Holds non-empty, distinct accounts in the order creator, manager, main account. For
        // example, creator "a", manager "a" and main "b" give [a, b].
        List<String> docAccountList = new ArrayList<>();
        if (!(TextUtils.isEmpty(creator) || docAccountList.contains(creator))) {
            docAccountList.add(creator);
        }
        if (!(TextUtils.isEmpty(manager) || docAccountList.contains(manager))) {
            docAccountList.add(manager);
        }
        if (!(TextUtils.isEmpty(mainAccount) || docAccountList.contains(mainAccount))) {
            docAccountList.add(mainAccount);
        }
        Map<String, DocDetailInfo> localDocInfos = BusinessLogic.getDocDetailInfosFromLocal(docAccountList.toArray(new String[0]));

        List<String> userAccounts = new ArrayList<>();
        // With a null or empty doctor map, only the room user is queried for user info. Otherwise
        // the creator and main account are added when they have no doctor record, even if their
        // value is empty.
        if (localDocInfos != null && !localDocInfos.isEmpty()) {
            if (localDocInfos.get(creator) == null) {
                userAccounts.add(creator);
            }
            if (localDocInfos.get(mainAccount) == null) {
                userAccounts.add(mainAccount);
            }
        }
        String user = chatRoom.getUser();
        // The room user is added only when it is non-empty and not already listed.
        if (!(TextUtils.isEmpty(user) || userAccounts.contains(user))) {
            userAccounts.add(user);
        }

        Map<String, UserInfo> localUserInfos = BusinessLogic.getUserInfoMapFromLocal(userAccounts.toArray(new String[0]));

        // When no doctor details were found, none of the room's creator, manager, doctor or user
        // fields are set here.
        if (localDocInfos != null && !localDocInfos.isEmpty()) {
            DocDetailInfo creatorInfo = localDocInfos.get(creator);
            DocDetailInfo managerInfo = localDocInfos.get(manager);
            DocDetailInfo mainDoctorInfo = localDocInfos.get(mainAccount);

            // Creator info prefers the doctor record's basic info and falls back to the local user
            // map.
            if (creatorInfo != null) {
                chatRoom.setCreatorUserInfo(creatorInfo.getBasicInfo());
            } else {
                if (localUserInfos != null) {
                    chatRoom.setCreatorUserInfo(localUserInfos.get(creator));
                }
            }
            chatRoom.setCreatorDetailInfo(creatorInfo);
            chatRoom.setManagerDetailInfo(managerInfo);
            chatRoom.setMainDoctorDetailInfo(mainDoctorInfo);

            // The room user's info is taken from the user map in both branches. When creator info
            // is still null, it is looked up in that map again.
            if (chatRoom.getCreatorUserInfo() != null) {
                if (localUserInfos != null) {
                    chatRoom.setUserInfo(localUserInfos.get(user));
                }
            } else {
                if (localUserInfos != null) {
                    chatRoom.setUserInfo(localUserInfos.get(user));
                    chatRoom.setCreatorUserInfo(localUserInfos.get(creator));
                }
            }
        }
        input.output = chatRoom;

        return input;
    }

}
