/*
 * Prepares public-number chat rooms as an ObservableValue step. It fills in the note from the room
 * name when the name is empty, and uses the attachment image as the avatar for health-club
 * accounts. It then sets ext02, saves the room and returns it as the holder's output.
 */
package com.oblerio.yixin.core.chat;

import android.text.TextUtils;

import com.oblerio.yixin.common.task.Callback;
import com.oblerio.yixin.common.task.ObservableValue;
import com.oblerio.yixin.common.task.TaskHolder;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YixinApplication;
import com.oblerio.yixin.core.model.ChatRoom;
import com.oblerio.yixin.core.pn.model.PublicNumberBusinessType;

public class PublicNumberRoomEnricher extends ObservableValue<TaskHolder<ChatRoom, ChatRoom>> {

    public PublicNumberRoomEnricher(TaskHolder<ChatRoom, ChatRoom> source, Callback<TaskHolder<ChatRoom, ChatRoom>> callback) {
        super(source, callback);
    }


    @Override
    public TaskHolder<ChatRoom, ChatRoom> execute2(TaskHolder<ChatRoom, ChatRoom> input) {
        ChatRoom chatRoom = input.input;

        if (TextUtils.isEmpty(chatRoom.getName())) {
            chatRoom.setNote(chatRoom.getChatRoomName(YixinApplication.instance));
        }

        // For every other business type the room image is left unchanged.
        if (BusinessLogic.getPublicNumberBusType(YixinApplication.instance, chatRoom.getSessionId()) == PublicNumberBusinessType.HEALTH_CLUB.getValue()) {
            chatRoom.setImage(chatRoom.getAttachmentImageUrl());
        }

        chatRoom.setExt02(BusinessLogic.getChatRoomExt02(chatRoom.getSessionId()));
        // The save comes after the fields are set, so the stored room matches the returned one.
        BusinessLogic.saveChatRoom(chatRoom);

        input.output = chatRoom;
        return input;
    }

}
