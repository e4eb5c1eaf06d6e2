/*
 * Represents a heart-rhythm (ECG) record message, whose body is JSON. The class builds a list
 * preview that names the patient when it can, and forwards the same body to another session
 * through the message manager.
 */
package com.oblerio.yixin.core.chat.message.model;

import android.content.Context;
import android.text.TextUtils;

import com.oblerio.yixin.core.chat.message.ChatMessageManager;
import com.oblerio.yixin.core.chat.message.ChatMessageType;
import com.oblerio.yixin.core.model.ChatMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 心电消息
 */
public class EcgChatMessage extends ChatMessage {

    @Override
    public String getMessageType() {
        return ChatMessageType.YUGE_ECG.getMessageType()[0];
    }

    @Override
    public String getLatestMsg(Context context) {
        try {
            // optString returns an empty string for a missing name, so the preview then falls back
            // to the generic label below, just as it does when the JSON fails to parse.
            JSONObject object = new JSONObject(getMessage());
            String name = object.optString("name");
            if (!TextUtils.isEmpty(name)) {
                return getLasestMsgPrefix(context) + "[" + name + "的心电文件]";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getLasestMsgPrefix(context) + "[心电文件]";
    }

    @Override
    public ChatMessage transmit(Context context, String sessionId) {
        ChatMessageManager manager = new ChatMessageManager(context);
        // Forwarding resends the same JSON body as a new ECG message in the target session.
        return manager.sendEcgMessage(sessionId, getMessage());
    }

}
