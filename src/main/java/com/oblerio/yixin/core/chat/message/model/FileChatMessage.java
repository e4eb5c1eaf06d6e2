/*
 * Represents a file message whose JSON body describes the file. The class reports the file's
 * suffix as its message type, gives a fixed list preview, and forwards the same body to another
 * session.
 */
package com.oblerio.yixin.core.chat.message.model;

import android.content.Context;

import com.oblerio.yixin.core.chat.message.ChatMessageManager;
import com.oblerio.yixin.core.model.ChatMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件消息
 */
public class FileChatMessage extends ChatMessage {

    @Override
    public String getMessageType() {
        // getString throws when the suffix is missing or the JSON is invalid. In either case the
        // error is printed and an empty type is returned.
        String type = "";
        try {
            JSONObject object = new JSONObject(getMessage());
            type = object.getString("suffix");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return type;
    }

    @Override
    public String getLatestMsg(Context context) {
        // The preview is the shared sender prefix plus a fixed file label, whatever the file's
        // name.
        return getLasestMsgPrefix(context) + "[文件]";
    }

    @Override
    public ChatMessage transmit(Context context, String sessionId) {
        ChatMessageManager manager = new ChatMessageManager(context);
        // Forwarding resends the unchanged file description as a new file message in the target
        // session.
        return manager.sendFileMessage(sessionId, getMessage());
    }
}
