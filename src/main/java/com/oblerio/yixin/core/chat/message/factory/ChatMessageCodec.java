/*
 * Turns JSON strings and plain ChatMessage objects into instances of the concrete message class
 * chosen by intent and message type. parseMessage parses text into a JSONObject, and fromJson
 * copies each known key onto a ChatMessage. createTypedCopy then picks the class name, gets an
 * instance from a clone cache or by reflection, and copies every field across with copyFields. The
 * static templateCache is shared by all callers for as long as the class is loaded. Failures are
 * printed and returned as null rather than thrown.
 */
package com.oblerio.yixin.core.chat.message.factory;

import android.text.TextUtils;

import com.oblerio.yixin.core.chat.message.ChatMessageType;
import com.oblerio.yixin.core.model.ChatMessage;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageCodec {

    /**
     * Keyed by fully qualified class name. Each value is a blank prototype that later calls clone
     * instead of reflecting again.
     */
    private static Map<String, ChatMessage> templateCache = Collections.synchronizedMap(new HashMap<String, ChatMessage>());

    public static ChatMessage createTypedCopy(ChatMessage msg) {
        if (msg == null) {
            return null;
        }
        // Stays null when the intent is none of the listed values or the message type has no
        // ChatMessageType entry. Class.forName(null) then throws inside the try, and the method
        // returns null.
        String className = null;
        if (msg.getIntent() == 1 || msg.getIntent() == 6) {
            ChatMessageType messageType = ChatMessageType.getChatMessageType(msg.getMessageType());
            if (messageType != null) {
                className = messageType.getClassName();
            }
        } else if (msg.getIntent() == 3
                || msg.getIntent() == 5
                || msg.getIntent() == 8
                || msg.getIntent() == 2) {
            className = ChatMessageType.NOTIFICATION.getClassName();
        }
        try {
            ChatMessage newMsg = null;
            // The first use of a class name creates the instance by reflection and caches a clone,
            // so the object returned is not the cached prototype. Later uses clone that prototype.
            if (templateCache.containsKey(className)) {
                newMsg = templateCache.get(className).clone();
            } else {
                newMsg = (ChatMessage) Class.forName(className).newInstance();
                templateCache.put(className, newMsg.clone());
            }
            return copyFields(newMsg, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ChatMessage parseMessage(String msgString) {
        // Null or empty input returns null before any parsing.
        if (TextUtils.isEmpty(msgString)) {
            return null;
        }
        try {
            // Malformed text raises JSONException, which is caught below and gives null.
            ChatMessage msg = ChatMessageCodec.fromJson(new JSONObject(msgString), null);
            msg = createTypedCopy(msg);
            return msg;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Missing keys get org.json's opt defaults: 0 for ints and longs, and an empty string for
     * strings. When newMsg is null, a plain ChatMessage is filled. The return value comes from
     * createTypedCopy, so it is a new typed instance or null, never the newMsg argument.
     */
    public static ChatMessage fromJson(JSONObject data, ChatMessage newMsg) {
        if (newMsg == null) {
            newMsg = new ChatMessage();
        }
        try {
            newMsg.setAccountId(data.optInt("accountId"));
            newMsg.setSessionId(data.optString("sessionId"));
            newMsg.setMessageId(data.optString("messageId"));
            newMsg.setMessageFrom(data.optString("messageFrom"));
            newMsg.setMessageTo(data.optString("messageTo"));
            newMsg.setMessage(data.optString("message"));
            newMsg.setMessageType(data.optString("messageType"));
            newMsg.setMessageTitle(data.optString("messageTitle"));
            newMsg.setMessageDesc(data.optString("messageDesc"));
            newMsg.setMessageImage(data.optString("messageImage"));
            newMsg.setCreateTime(data.optLong("createTime"));
            newMsg.setIntent(data.optInt("intent"));
            newMsg.setIntentHandledResult(data.optString("intentHandledResult"));
            newMsg.setTargetMessageId(data.optString("targetMessageId"));
            newMsg.setScene(data.optInt("scene"));
            newMsg.setReceiptFlag(data.optInt("receiptFlag"));
            newMsg.setRevokeFlag(data.optInt("revokeFlag"));
            newMsg.setSyncFlag(data.optInt("syncFlag"));
            newMsg.setViewFlag(data.optInt("viewFlag"));
            newMsg.setStatus(data.optInt("status"));
            newMsg.setNote(data.optString("note"));
            newMsg.setExt01(data.optString("ext01"));
            // "extData" takes precedence over "ext02", and if both are empty or absent, ext02
            // becomes null rather than an empty string. Example: {"ext02":"a"} gives "a", while
            // {"extData":"b","ext02":"a"} gives "b".
            if (!TextUtils.isEmpty(data.optString("extData"))) {
                newMsg.setExt02(data.optString("extData"));
            } else if (!TextUtils.isEmpty(data.optString("ext02"))) {
                newMsg.setExt02(data.optString("ext02"));
            } else {
                newMsg.setExt02(null);
            }
            newMsg.setExt03(data.optString("ext03"));
            newMsg.setExt04(data.optString("ext04"));
            newMsg.setExt05(data.optString("ext05"));
            newMsg.setExt06(data.optString("ext06"));
            newMsg.setRequestId(data.optString("requestId"));
            newMsg.setClientMessageId(data.optString("clientMessageId"));
        } catch (Exception ex) {
        }
        return createTypedCopy(newMsg);
    }

    /**
     * Copies each listed property from msg onto newMsg and returns newMsg. Both must be non-null,
     * since the first line dereferences each of them.
     */
    public static ChatMessage copyFields(ChatMessage newMsg, ChatMessage msg) {
        newMsg.setAccountId(msg.getAccountId());
        newMsg.setSessionId(msg.getSessionId());
        newMsg.setMessageId(msg.getMessageId());
        newMsg.setMessageFrom(msg.getMessageFrom());
        newMsg.setMessageTo(msg.getMessageTo());
        newMsg.setMessage(msg.getMessage());
        newMsg.setMessageType(msg.getMessageType());
        newMsg.setMessageTitle(msg.getMessageTitle());
        newMsg.setMessageDesc(msg.getMessageDesc());
        newMsg.setMessageImage(msg.getMessageImage());
        newMsg.setCreateTime(msg.getCreateTime());
        newMsg.setIntent(msg.getIntent());
        newMsg.setIntentHandledResult(msg.getIntentHandledResult());
        newMsg.setTargetMessageId(msg.getTargetMessageId());
        newMsg.setScene(msg.getScene());
        newMsg.setReceiptFlag(msg.getReceiptFlag());
        newMsg.setRevokeFlag(msg.getRevokeFlag());
        newMsg.setSyncFlag(msg.getSyncFlag());
        newMsg.setViewFlag(msg.getViewFlag());
        newMsg.setStatus(msg.getStatus());
        newMsg.setNote(msg.getNote());
        newMsg.setExt01(msg.getExt01());
        newMsg.setExt02(msg.getExt02());
        newMsg.setExt03(msg.getExt03());
        newMsg.setExt04(msg.getExt04());
        newMsg.setExt05(msg.getExt05());
        newMsg.setExt06(msg.getExt06());
        newMsg.setRequestId(msg.getRequestId());
        newMsg.setClientMessageId(msg.getClientMessageId());
        return newMsg;
    }

}
