/*
 * Represents a shared user contact card. The body is a JSON user profile, which is parsed again on
 * every call. The class builds the list preview from that profile, supplies the avatar URL used as
 * the card image, and forwards the same body into another session through the message manager.
 */
package com.oblerio.yixin.core.chat.message.model;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.message.ChatMessageManager;
import com.oblerio.yixin.core.chat.message.ChatMessageType;
import com.oblerio.yixin.core.model.ChatMessage;
import com.oblerio.yixin.core.model.UserInfo;

/**
 * 名片消息
 */
public class BusinessCardChatMessage extends ChatMessage {

    @Override
    public String getMessageType() {
        return ChatMessageType.CARD.getMessageType()[0];
    }

    @Override
    public String getLatestMsg(Context context) {
        // Parsed with fastjson on each call. The result is used without a null check.
        UserInfo userInfo = JSON.parseObject(getMessage(), UserInfo.class);
        String userInfoName = userInfo.getUserName();
        String fromName = ChatMessageUtils.getUserNameOrEmpty(context, getMessageFrom());
        // An empty recipient marks a group chat. In a group, the string resource chosen depends on
        // whether this user sent the card; both variants take the sender name and the card's user
        // name.
        if (TextUtils.isEmpty(getMessageTo())) { // 群聊
            if (isMyMessage(context)) { // 我发送的群名片
                return context.getString(R.string.activity_chat_window_send_card_txt_group, fromName, userInfoName);
            } else { // 朋友发送的群名片
                return context.getString(R.string.activity_chat_window_send_card_txt_receive, fromName, userInfoName);
            }
        } else { // 私聊
            String toName = ChatMessageUtils.getUserNameOrEmpty(context, getMessageTo());
            // In a private chat, the preview format takes three values: the sender name, the
            // recipient name, and the card's user name.
            return context.getString(R.string.activity_chat_window_send_card_txt_p2p, fromName, toName, userInfoName);
        }
    }

    @Override
    public ChatMessage transmit(Context context, String sessionId) {
        // Forwarding sends the unchanged JSON body to the target session as a new card message and
        // returns that new message.
        ChatMessageManager manager = new ChatMessageManager(context);
        return manager.sendBusinessCardMessage(sessionId, getMessage());
    }

    @Override
    public String getImageUrl() {
        // The card's avatar comes from the embedded profile. It may be a relative path, which the
        // view later expands.
        UserInfo userInfo = JSON.parseObject(getMessage(), UserInfo.class);
        return userInfo.getAccountImage();
    }
}
