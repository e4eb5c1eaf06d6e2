/*
 * Base for signed-patient lists in the hybrid chat setting. When a message arrives it calls the
 * subclass's onRefreshData. attachUnreadCounts looks up the signed-service chat room for each
 * record's signed id and copies that room's unread count onto the record, so the list can show
 * badges.
 */
package com.oblerio.yixin.clinic.patients;

import com.oblerio.yixin.chat.AbsHybridChatActivity;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.model.ChatMessage;
import com.oblerio.yixin.core.model.ChatRoom;
import com.oblerio.yixin.core.model.HospitalMembSign;

import java.util.List;

/**
 * 签约患者列表的基类：每个签约记录对应一个签约服务会话，列表显示其未读消息数
 */
public abstract class BaseContractPatientActivity extends AbsHybridChatActivity {

    /**
     * 签约服务会话收到新消息时重新计算未读数
     */
    @Override
    protected void onHybridMessageArrived(ChatMessage message) {
        onRefreshData();
    }

    /**
     * Sets each record's unread count from its signed-service chat room (0 when there is no room)
     * and returns the same list.
     */
    protected List<HospitalMembSign> attachUnreadCounts(List<HospitalMembSign> signs) {
        // A null list is returned unchanged.
        if (signs == null) {
            return signs;
        }
        for (HospitalMembSign sign : signs) {
            // The session id comes from the signed id, so each signing record maps to one room.
            // The list is changed in place and the same list is returned.
            ChatRoom room = BusinessLogic.getChatRoom(ChatMessageUtils.buildSignedServiceSessionId(sign.getSignedId()));
            sign.setUnreadMessage(room == null ? 0 : room.getUnreadMessageCount());
        }
        return signs;
    }

    /**
     * 未读数变化后刷新列表
     */
    protected abstract void onRefreshData();
}
