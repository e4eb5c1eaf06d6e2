/*
 * Fills in the display fields of a chat room carried in a TaskHolder and saves it, as the execute2
 * step of an ObservableValue. It sets the note from the room name when the name is empty and picks
 * an avatar according to the kind of session. It also writes the latest-message preview into ext03
 * and fetches ext02. Finally it persists the room and hands it back as the holder's output.
 */
package com.oblerio.yixin.core.chat;

import android.text.TextUtils;

import com.oblerio.yixin.common.task.Callback;
import com.oblerio.yixin.common.task.ObservableValue;
import com.oblerio.yixin.common.task.TaskHolder;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YixinApplication;
import com.oblerio.yixin.core.model.ChatMessage;
import com.oblerio.yixin.core.model.ChatRoom;
import com.oblerio.yixin.core.model.ChatRoomType;
import com.oblerio.yixin.core.model.UserInfo;

public class ChatRoomDetailEnricher extends ObservableValue<TaskHolder<ChatRoom, ChatRoom>> {

    public ChatRoomDetailEnricher(TaskHolder<ChatRoom, ChatRoom> source, Callback<TaskHolder<ChatRoom, ChatRoom>> callback) {
        super(source, callback);
    }


    /**
     * Mutates input.input in place and returns the same holder, with output pointing at that same
     * room object.
     */
    @Override
    public TaskHolder<ChatRoom, ChatRoom> execute2(TaskHolder<ChatRoom, ChatRoom> input) {
        ChatRoom chatRoom = input.input;

        if (TextUtils.isEmpty(chatRoom.getName())) {
            chatRoom.setNote(chatRoom.getChatRoomName(YixinApplication.instance));
        }

        if (ChatRoomType.isSingleChat(chatRoom.getSessionId())) {
            chatRoom.setImage(chatRoom.getHeadImageUri().toString());
        } else if (ChatRoomType.isGroupChat(chatRoom.getSessionId()) || ChatRoomType.isSignedGroupChat(chatRoom.getSessionId())) { // 多人会话或签约群
            // Group avatars are composited only while the created flag is false. The flag stores
            // whether refreshGroupAvatar succeeded, so a failed build is tried again on the next
            // run.
            if (!chatRoom.isGroupHeadImageCreated()) {
                boolean status = GroupAvatars.refreshGroupAvatar(chatRoom.getSessionId());
                chatRoom.setGroupHeadImageCreated(status);
                chatRoom.setImage(chatRoom.getHeadImageUri().toString());
            }
        } else if (ChatMessageUtils.isOpenPublicNumberSession(chatRoom.getSessionId())) {// 公众号
            // The avatar URL comes from the account named by the session suffix; the image is left
            // unchanged when no local user info exists.
            String targetId = ChatMessageUtils.getSessionSuffix(YixinApplication.instance, chatRoom.getSessionId());
            UserInfo userInfo = BusinessLogic.getUserInfo(targetId);
            if (userInfo != null) {
                chatRoom.setImage(userInfo.getImageUrl());
            }
        }

        ChatMessage message = chatRoom.getLatestChatMessage();
        // ext03 holds the list preview: the latest message text, or the empty-room tip when the
        // room has no messages.
        if (message != null) {
            chatRoom.setExt03(message.getLatestMsg(YixinApplication.instance));
        } else {
            chatRoom.setExt03(chatRoom.getEmptyChatRoomTips(YixinApplication.instance));
        }

        chatRoom.setExt02(BusinessLogic.getChatRoomExt02(chatRoom.getSessionId()));
        // The save comes after every field above is set, so the stored room matches what the
        // holder returns.
        BusinessLogic.saveChatRoom(chatRoom);

        input.output = chatRoom;
        return input;
    }

}
