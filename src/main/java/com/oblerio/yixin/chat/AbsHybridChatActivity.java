/*
 * Base for chat screens that receive pushed chat messages and pass on only those that belong to
 * the screen's own sessions. onCreate creates a PushMessageReceiver bound to this activity and
 * then acts on the launch intent, either opening a session by channelId or opening a
 * contract-application screen. onDestroy unregisters that receiver. Each push goes through
 * onActionArrived, which drops messages that cannot be parsed, messages sent by the current user,
 * non-hybrid-bus messages and messages from other sessions before calling the subclass hook. The
 * allowed session prefixes and the session id type both come from the intent's ext04 extra.
 */
package com.oblerio.yixin.chat;

import android.content.Intent;
import android.os.Bundle;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.clinic.patients.ContractApplyReceivedByUserTabActivity;
import com.oblerio.yixin.clinic.patients.ContractApplySendedByDocTabActivity;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.HybridSessionIdType;
import com.oblerio.yixin.core.chat.message.factory.ChatMessageCodec;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.ChatMessage;
import com.oblerio.yixin.core.model.ChatRoom;
import com.oblerio.yixin.core.model.ChatRoomType;
import com.oblerio.yixin.core.push.PushMessageReceiver;
import com.oblerio.yixin.core.push.PushMessageType;

import java.util.Arrays;

/**
 * 单聊/群聊公共Activity
 */
public abstract class AbsHybridChatActivity extends SlideAnimActivity {
    /**
     * Created in onCreate and unregistered in onDestroy, so its lifetime follows this activity.
     */
    private PushMessageReceiver pushManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pushManager = new PushMessageReceiver(this);
        handleIntentExtras();
    }

    /**
     * Receives only messages from other users whose session's parent path is one of the allowed
     * prefixes.
     */
    protected abstract void onHybridMessageArrived(ChatMessage message);

    /**
     * 启动聊天界面
     * 
     * @param channelId
     */
    protected void openHybridBus(String channelId) {
        ActivityUtils.startHybridBusUI(mActivity, null, channelId);
    }

    /**
     * 处理意图中的参数: 带channelId时打开会话; 携带signed_status == req 字段时, 按医生/患者打开签约申请界面
     */
    protected void handleIntentExtras() {
        // A channelId extra takes precedence over signed_status. The contract screens open only
        // when channelId is absent and signed_status equals req: doctors get the sent-applications
        // screen and every other account gets the received one.
        if (getIntent() != null) {
            if (getIntent().hasExtra("channelId")) {
                openHybridBus(getIntent().getStringExtra("channelId"));
            } else if (getIntent().hasExtra("signed_status") && getIntent().getStringExtra("signed_status").equals("req")) {
                if (AccountType.isDoctor()) {
                    Intent intent = new Intent();
                    intent.setClass(mActivity, ContractApplySendedByDocTabActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(mActivity, ContractApplyReceivedByUserTabActivity.class);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onActionArrived(int action, String body) {
        super.onActionArrived(action, body);
        // Other push actions are handled only by the superclass call above; only chat-message
        // pushes are decoded here.
        if (action == PushMessageType.CHAT_RECEIVE_MESSAGE.ordinal()) {
            ChatMessage message = ChatMessageCodec.parseMessage(body);
            if (message == null) {
                return;
            }
            // Messages sent by the current user are never passed to onHybridMessageArrived.
            if (!message.isMyMessage(mActivity)) {
                // 判断收到的消息是否为当前会话：聊天室
                if (!ChatRoomType.isHybridBusChatRoom(message.getSessionId())) {
                    return;
                }
                if (!isSessionAllowed(message.getSessionId())) {
                    return;
                }

                onHybridMessageArrived(message);
            }
        }
    }

    /**
     * 判断sessionId是否属于当前activity的会话
     * 
     * @param sessionId
     * @return
     */
    protected boolean isSessionAllowed(String sessionId) {
        String[] ids = getAllowedSessionIds();
        // A null or empty prefix list rejects every session, so such a screen ignores all pushed
        // messages.
        if (ids == null || ids.length == 0) {
            return false;
        }
        // The session's parent path is compared rather than the full id, so any session nested
        // under an allowed prefix matches.
        String sessionPrefix = ChatMessageUtils.getParentPath(sessionId);
        return Arrays.asList(ids).contains(sessionPrefix);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pushManager.unregister();
    }

    /**
     * 具体activity负责填写允许的会话id
     * 
     * @return
     */
    protected String[] getAllowedSessionIds() {
        // Subclasses may override this. The default derives the prefixes from the ext04 extra,
        // which getSessionIdType also reads.
        return ChatMessageUtils.parseSessionIdPrefixes(getIntent().getStringExtra("ext04"));
    }

    protected HybridSessionIdType getSessionIdType() {
        return ChatMessageUtils.parseSessionIdType(getIntent().getStringExtra("ext04"));
    }

    /**
     * 根据sessionIds加入聊天室并打开会话; 失败时使用传入的channelId打开会话
     * 
     * @param sessionIds
     */
    protected void createRoomAndOpen(String[] sessionIds, final String channelId) {
        // Index 0 of the allowed ids is read here, so at least one prefix must be configured
        // before calling this method.
        BusinessLogic.joinChatRoom(getAllowedSessionIds()[0], sessionIds, new ResultCallback<ChatRoom>() {

            @Override
            public void onSuccess(ChatRoom chatRoom) {
                onRoomReady(chatRoom);
            }

            // This is a plain helper, not a callback override. It opens the joined room by the
            // room's own session id, not by the channelId argument.
            public void onRoomReady(ChatRoom chatRoom) {
                openHybridBus(chatRoom.getSessionId());
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                // 如果失败,使用调用这个接口时传入的channelId作为参数,打开会话
                openHybridBus(channelId);
            }
        });
    }
}
