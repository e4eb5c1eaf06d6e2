/*
 * Builds outgoing chat messages of each kind for the account stored in SessionStore. Every create
 * method starts from buildBaseParams, adds its own entries, and passes the map to one of the
 * static mapper instances; that mapper's fromMap returns the typed message. The intent builders
 * start from an empty text message and then set the intent, target or extension data directly on
 * the result. The same mapper instances are reused for every call, and the mappers shown hold no
 * fields of their own.
 */
package com.oblerio.yixin.core.chat.message.factory;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.core.chat.message.model.EcgChatMessage;
import com.oblerio.yixin.core.model.ChatMessage;

import java.util.HashMap;
import java.util.Map;

public class ChatMessageFactory {

    /**
     * Shared by createTextMessage and, through it, by every intent builder below.
     */
    private static TextChatMessageMapper textMapper = new TextChatMessageMapper();

    private static ImageChatMessageMapper imageMapper = new ImageChatMessageMapper();

    private static BusinessCardChatMessageMapper businessCardMapper = new BusinessCardChatMessageMapper();

    private static HtmlChatMessageMapper htmlMapper = new HtmlChatMessageMapper();

    private static FileChatMessageMapper fileMapper = new FileChatMessageMapper();

    /**
     * Anonymous subclass that reuses FileChatMessageMapper.fromMap but overrides newMessage, so
     * the same "message" copying produces an EcgChatMessage. createFileMessageV2 is its only user
     * here.
     */
    private static FileChatMessageMapper ecgMapper = new FileChatMessageMapper() {
        @Override
        public ChatMessage newMessage() {
            return MessageFactory.createMessage(EcgChatMessage.class);
        }
    };

    private static VoiceChatMessageMapper voiceMapper = new VoiceChatMessageMapper();

    private static GifEmotionChatMessageMapper gifEmotionMapper = new GifEmotionChatMessageMapper();

    private static VideoChatMessageMapper videoMapper = new VideoChatMessageMapper();

    private static HealthLogChatMessageMapper healthLogMapper = new HealthLogChatMessageMapper();

    private static AwardChatMessageMapper awardMapper = new AwardChatMessageMapper();

    private static WithDrawChatMessageMapper withDrawMapper = new WithDrawChatMessageMapper();

    private static RecoveryPlanChatMessageMapper recoveryPlanMapper = new RecoveryPlanChatMessageMapper();

    private static RTAVChatMessageMapper rtavMapper = new RTAVChatMessageMapper();

    private static RTAVEndChatMessageMapper rtavEndMapper = new RTAVEndChatMessageMapper();

    private static RTAVEventChatMessageMapper rtavEventMapper = new RTAVEventChatMessageMapper();

    /**
     * The account id becomes messageFrom, and BaseChatMessageMapper casts it to String, so
     * getAccountId must yield a String or null. A fresh mutable map is returned on each call so
     * callers can add their own entries.
     */
    public static Map<String, Object> buildBaseParams(Context context, String sessionId) {
        Map<String, Object> params = new HashMap<>();
        params.put("messageFrom", SessionStore.getAccountId(context));
        params.put("sessionId", sessionId);
        return params;
    }

    /**
     * The key is put even for a null message, so the text mapper writes null into the body.
     */
    public static ChatMessage createTextMessage(Context context, String sessionId, String message) {
        Map<String, Object> params = buildBaseParams(context, sessionId);
        params.put("message", message);
        return textMapper.fromMap(params);
    }

    /**
     * No "message" entry is added, and imageMapper.fromMap sets only sessionId and messageFrom.
     * The caller's messageType is then set on the mapped result.
     */
    public static ChatMessage createImageMessage(Context context, String sessionId, String messageType) {
        Map<String, Object> params = buildBaseParams(context, sessionId);
        ChatMessage message = imageMapper.fromMap(params);
        message.setMessageType(messageType);
        return message;
    }

    public static ChatMessage createBusinessCardMessage(Context context, String sessionId, String message) {
        Map<String, Object> params = buildBaseParams(context, sessionId);
        params.put("message", message);
        return businessCardMapper.fromMap(params);
    }

    public static ChatMessage createHealthLogMessage(Context context, String sessionId, String message) {
        Map<String, Object> params = buildBaseParams(context, sessionId);
        params.put("message", message);
        return healthLogMapper.fromMap(params);
    }

    public static ChatMessage createRecoveryPlanMessage(Context context, String sessionId, String message) {
        Map<String, Object> params = buildBaseParams(context, sessionId);
        params.put("message", message);
        return recoveryPlanMapper.fromMap(params);
    }

    /**
     * All four entries are put even when their arguments are null. HtmlChatMessageMapper only
     * checks containsKey, so a null argument still assigns null to that field.
     */
    public static ChatMessage createHtmlMessage(Context context, String sessionId, String message, String messageTitle, String messageDesc,
                                         String messageImage) {
        Map<String, Object> params = buildBaseParams(context, sessionId);
        params.put("message", message);
        params.put("messageTitle", messageTitle);
        params.put("messageDesc", messageDesc);
        params.put("messageImage", messageImage);
        return htmlMapper.fromMap(params);
    }

    public static ChatMessage createFileMessage(Context context, String sessionId, String message) {
        Map<String, Object> params = buildBaseParams(context, sessionId);
        params.put("message", message);
        return fileMapper.fromMap(params);
    }

    /**
     * Takes the same input as createFileMessage but goes through ecgMapper, so the result is an
     * EcgChatMessage.
     */
    public static ChatMessage createFileMessageV2(Context context, String sessionId, String message) {
        Map<String, Object> params = buildBaseParams(context, sessionId);
        params.put("message", message);
        return ecgMapper.fromMap(params);
    }

    public static ChatMessage createVoiceMessage(Context context, String sessionId, String message) {
        Map<String, Object> params = buildBaseParams(context, sessionId);
        params.put("message", message);
        return voiceMapper.fromMap(params);
    }

    public static ChatMessage createGifEmotionMessage(Context context, String sessionId, String message) {
        Map<String, Object> params = buildBaseParams(context, sessionId);
        params.put("message", message);
        return gifEmotionMapper.fromMap(params);
    }

    public static ChatMessage createVideoMessage(Context context, String sessionId, String message) {
        Map<String, Object> params = buildBaseParams(context, sessionId);
        params.put("message", message);
        return videoMapper.fromMap(params);
    }

    public static ChatMessage createRtavMessage(Context context, String sessionId, String message) {
        Map<String, Object> params = buildBaseParams(context, sessionId);
        params.put("message", message);
        return rtavMapper.fromMap(params);
    }

    public static ChatMessage createRtavEndMessage(Context context, String sessionId, String message) {
        Map<String, Object> params = buildBaseParams(context, sessionId);
        params.put("message", message);
        return rtavEndMapper.fromMap(params);
    }

    public static ChatMessage createRtavEventMessage(Context context, String sessionId, String message) {
        Map<String, Object> params = buildBaseParams(context, sessionId);
        params.put("message", message);
        return rtavEventMapper.fromMap(params);
    }

    /**
     * Creates an empty text body with intent 3 and the target message id.
     * ChatMessageCodec.createTypedCopy maps intent 3 to the NOTIFICATION class name when such a
     * message passes through it.
     */
    public static ChatMessage createTargetedIntentMessage(Context context, String sessionId, String targetMessageId) {
        ChatMessage message = createTextMessage(context, sessionId, "");
        message.setIntent(3);
        message.setTargetMessageId(targetMessageId);
        return message;
    }

    /**
     * Intent 8 with only the base fields and an empty body. createTypedCopy also maps 8 to the
     * NOTIFICATION class name.
     */
    public static ChatMessage createIntentMessage(Context context, String sessionId) {
        ChatMessage message = createTextMessage(context, sessionId, "");
        message.setIntent(8);
        return message;
    }

    /**
     * Stores the same update map twice: as a JSON string in ext02 and as the map itself in
     * extData. Example: sessionName "Ward A" gives ext02 {"updateInfo":{"name":"Ward A"}}. Intent
     * 5 is another value that createTypedCopy maps to NOTIFICATION.
     */
    public static ChatMessage createUpdateInfoMessage(Context context, String sessionId, String sessionName) {
        ChatMessage message = createTextMessage(context, sessionId, "");
        message.setIntent(5);
        Map<String, Object> extData = new HashMap<>();
        Map<String, Object> extDataMap = new HashMap<>();
        extDataMap.put("name", sessionName);
        extData.put("updateInfo", extDataMap);
        message.setExt02(JSON.toJSONString(extData));
        message.setExtData(extData);
        return message;
    }
}
