/*
 * Builds the one-line summary text of a notification message from its intent code, its sender and
 * the session type. For any intent other than 3, 5 or 8 it returns the raw message body.
 */
package com.oblerio.yixin.core.chat.message.model;

import android.content.Context;

import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.ChatMessage;
import com.oblerio.yixin.core.model.ChatRoomType;
import com.oblerio.yixin.core.model.UserInfo;

public class NotificationChatMessage extends ChatMessage {

    @Override
    public String getLatestMsg(Context context) {
        // Sender display name, used in the revoke text, the group-rename texts and the generic
        // exit text.
        String sendTxt = ChatMessageUtils.getUserNameOrEmpty(context, getMessageFrom());
        String paramString = getMessage();
        if (getIntent() == 3) {
            paramString = context.getResources().getString(R.string.activity_chat_window_revoke_txt, sendTxt);
        } else if (getIntent() == 5) {
            String groupName = getGroupNameFromExtData();
            // A null group name gives an empty summary instead of a half-filled template.
            if(groupName == null){
                paramString = "";
            } else {
                // Signed group chats use their own rename wording, and both strings take the same
                // two arguments: sender first, then group name.
                if(ChatRoomType.isSignedGroupChat(getSessionId())){
                    paramString = context.getResources().getString(R.string.activity_chat_info_update_signed_group_name_text, sendTxt, groupName);
                } else {
                    paramString = context.getResources().getString(R.string.activity_chat_info_update_group_name_text, sendTxt, groupName);
                }
            }
        } else if (getIntent() == 8) {
            // Down-trace and peer-consult rooms describe the leaver from the user record. Every
            // other room uses the generic exit text with sendTxt.
            if(ChatRoomType.isDownTrace(getSessionId()) || ChatRoomType.isPeerConsult(getSessionId())) {
                String name = "";
                String duty = "";
                // If no user record is found, name and duty stay empty but are still formatted in.
                // For example, an unknown leaver of a down-trace room yields the template with two
                // empty slots.
                UserInfo userInfo = BusinessLogic.getUserInfo(getMessageFrom());
                if(userInfo != null) {
                    name = userInfo.getUserName();
                    if(AccountType.isDoctor(userInfo)) {
                        duty = "医生";
                    } else {
                        duty = "患者";
                    }
                }
                
                if(ChatRoomType.isDownTrace(getSessionId())) {
                    paramString = context.getResources().getString(R.string.activity_chat_window_exit_down_trace, duty, name);
                } else if(ChatRoomType.isPeerConsult(getSessionId())) {
                    paramString = context.getResources().getString(R.string.activity_chat_window_exit_peer_consult, name);
                }
            } else {
                paramString = context.getResources().getString(R.string.activity_chat_info_exit_group, sendTxt);
            }   
        }
        return paramString;
    }

    @Override
    public String getMessageType() {
        return null;
    }
}
