/*
 * Reuses the PeerConsultActivity list for signed group chats by supplying its room type, its
 * service label and a false doctor-account flag. Tapping a conversation opens ChatWindowActivity
 * for that channel and expects a result back under request code 1001.
 */
package com.oblerio.yixin.chat.signedgroup;

import android.content.Intent;

import com.oblerio.yixin.chat.ChatWindowActivity;
import com.oblerio.yixin.chat.peer.PeerConsultActivity;
import com.oblerio.yixin.core.model.ChatRoomType;

/**
 * 团队沟通: 签约群列表
 */
public class SignedGroupActivity extends PeerConsultActivity {

    @Override
    protected ChatRoomType getChatRoomType() {
        return ChatRoomType.SIGHED_GROUP_CHAT;
    }

    @Override
    protected String getServiceName() {
        return "团队沟通";
    }

    @Override
    protected boolean isDoctorAccount() {
        return false;
    }

    @Override
    protected void startChatWindow(String channelId) {
        Intent intent = new Intent(mActivity, ChatWindowActivity.class);
        intent.putExtra("channelId", channelId);
        startActivityForResult(intent, 1001);
    }
}
