/*
 * Maps message type strings such as "jpg" or "yugertav" to chat message kinds. Each kind carries
 * the strings it accepts, a model class name and the view type used to show it. getChatMessageType
 * does the lookup, and every isXxx helper compares its result with one constant. So all helpers
 * share its fallbacks: empty input means NOTIFICATION and unknown input means TEXT.
 */
package com.oblerio.yixin.core.chat.message;

import android.text.TextUtils;

import com.oblerio.yixin.core.chat.message.model.MessageViewType;

public enum ChatMessageType {

    TEXT(new String[]{"txt"}, "com.oblerio.yixin.core.chat.message.model.TextChatMessage", MessageViewType.TEXT),
    IMAGE(new String[]{"jpg", "png", "jpeg", "bmp"}, "com.oblerio.yixin.core.chat.message.model.ImageChatMessage", MessageViewType.IMAGE),
    HTML(new String[]{"html"}, "com.oblerio.yixin.core.chat.message.model.HtmlChatMessage", MessageViewType.HTML),
    CARD(new String[]{"ygcard"}, "com.oblerio.yixin.core.chat.message.model.BusinessCardChatMessage", MessageViewType.BUSINESS_CARD),
    /**
     * A null type list never matches in the loop, so this constant is returned only for empty
     * input.
     */
    NOTIFICATION(null, "com.oblerio.yixin.core.chat.message.model.NotificationChatMessage", MessageViewType.NOTIFICATION),
    FILE(new String[]{"pdf", "doc", "docx", "wps", "xls", "xlsx", "ppt", "pps", "zip", "rar", "yugetxt", "apk", "pptx"}, "com.oblerio.yixin.core.chat.message.model.FileChatMessage", MessageViewType.FILE),
    VOICE(new String[]{"amr"}, "com.oblerio.yixin.core.chat.message.model.VoiceChatMessage", MessageViewType.VOICE),
    PN_HTML(new String[]{"yugehtml"}, "com.oblerio.yixin.core.chat.message.model.PnHtmlChatMessage", MessageViewType.PN_HTML),
    GIF_EMOTION(new String[]{"gif"}, "com.oblerio.yixin.core.chat.message.model.GifEmotionChatMessage", MessageViewType.GIF_EMOTION),
    VIDEO(new String[]{"mp4"}, "com.oblerio.yixin.core.chat.message.model.VideoChatMessage", MessageViewType.VIDEO),
    HEALTH_LOG(new String[]{"healthlog"}, "com.oblerio.yixin.core.chat.message.model.HealthLogChatMessage", MessageViewType.HEALTH_LOG),
    ALERT(new String[]{"yugealert"}, "com.oblerio.yixin.core.chat.message.model.AlertChatMessage", MessageViewType.ALERT),
    AWARD(new String[]{"yugeaward"}, "com.oblerio.yixin.core.chat.message.model.AwardChatMessage", MessageViewType.AWARD),
    WITHDRAW(new String[]{"yugewithdraw"}, "com.oblerio.yixin.core.chat.message.model.WithDrawChatMessage", MessageViewType.WITHDRAW),
    /**
     * Shares its model class and view type with NOTIFICATION, but is selected by "yugetips".
     */
    TIPS(new String[]{"yugetips"}, "com.oblerio.yixin.core.chat.message.model.NotificationChatMessage", MessageViewType.NOTIFICATION),
    RECOVERY_PLAN(new String[]{"yugeplan"}, "com.oblerio.yixin.core.chat.message.model.RecoveryPlanChatMessage", MessageViewType.RECOVERY_PLAN),
    RED_PACKET(new String[]{"yugeredpacket"}, "com.oblerio.yixin.core.chat.message.model.RedPacketChatMessage", MessageViewType.RED_PACKET),
    YUGE_ECG(new String[]{"yugeecg"}, "com.oblerio.yixin.core.chat.message.model.EcgChatMessage", MessageViewType.YUGE_ECG),
    YUGE_RTAV(new String[]{"yugertav"}, "com.oblerio.yixin.core.chat.message.model.RTAVChatMessage", MessageViewType.YUGE_RTAV),
    YUGE_RTAV_EVENT(new String[]{"yugertavevent"}, "com.oblerio.yixin.core.chat.message.model.RTAVEventChatMessage", MessageViewType.YUGE_RTAV_EVENT),
    /**
     * Uses the YUGE_RTAV view type while keeping its own model class.
     */
    YUGE_RTAV_END(new String[]{"yugertavend"}, "com.oblerio.yixin.core.chat.message.model.RTAVEndChatMessage", MessageViewType.YUGE_RTAV),

    ;


    private MessageViewType messageViewType;
    /**
     * The strings that select this constant, compared without case; the list may be null.
     */
    private String[] messageType;
    /**
     * The fully qualified model class name, kept as a string.
     */
    private String className;


    ChatMessageType(String[] messsageType, String className, MessageViewType messageViewType) {
        this.messageType = messsageType;
        this.messageViewType = messageViewType;
        this.className = className;

    }

    public String[] getMessageType() {
        return messageType;
    }

    public MessageViewType getMessageViewType() {
        return messageViewType;
    }

    public String getClassName() {
        return className;
    }

    /**
     * Scans the constants in declaration order and returns the first whose list holds the string,
     * ignoring case. "PNG" gives IMAGE, "yugertavend" gives YUGE_RTAV_END, "mp3" gives TEXT, and
     * null or "" gives NOTIFICATION.
     */
    public static ChatMessageType getChatMessageType(String msgTypeStr) {
        if (TextUtils.isEmpty(msgTypeStr)) {
            return NOTIFICATION;
        }

        // getEnumConstants yields the same constants as values(), in declaration order.
        ChatMessageType[] chatMessageTypes = ChatMessageType.class.getEnumConstants();
        for (ChatMessageType chatMessageType : chatMessageTypes) {
            String[] messageTypes = chatMessageType.getMessageType();
            if (messageTypes != null && messageTypes.length > 0) {
                for (String type : messageTypes) {
                    if (msgTypeStr.equalsIgnoreCase(type)) {
                        return chatMessageType;
                    }
                }
            }
        }

        return TEXT;
    }

    /**
     * Null or empty input maps to NOTIFICATION, so this check and the ones below return false for
     * it.
     */
    public static boolean isImageChatMessage(String messageType) {
        return getChatMessageType(messageType) == IMAGE;
    }

    public static boolean isHtmlChatMessage(String messageType) {
        return getChatMessageType(messageType) == HTML;
    }

    public static boolean isTextChatMessage(String messageType) {
        // Also true for any unrecognised type string, since those fall back to TEXT.
        return getChatMessageType(messageType) == TEXT;
    }

    public static boolean isBusinessCardChatMessage(String messageType) {
        return getChatMessageType(messageType) == CARD;
    }

    public static boolean isFileChatMessage(String messageType) {
        return getChatMessageType(messageType) == FILE;
    }

    public static boolean isVoiceChatMessage(String messageType) {
        return getChatMessageType(messageType) == VOICE;
    }

    public static boolean isPnHtmlChatMessage(String messageType) {
        return getChatMessageType(messageType) == PN_HTML;
    }

    public static boolean isGifEmotionChatMessage(String messageType) {
        return getChatMessageType(messageType) == GIF_EMOTION;
    }


    public static boolean isVideoChatMessage(String messageType) {
        return getChatMessageType(messageType) == VIDEO;
    }

    public static boolean isAwardChatMessage(String messageType) {
        return getChatMessageType(messageType) == AWARD;
    }

    public static boolean isWithDrawChatMessage(String messageType) {
        return getChatMessageType(messageType) == WITHDRAW;
    }

    public static boolean isYugeTipsChatMessage(String messageType) {
        return getChatMessageType(messageType) == TIPS;
    }

    public static boolean isRedPacketChatMessage(String messageType) {
        return getChatMessageType(messageType) == RED_PACKET;
    }

    public static boolean isYugeEcgChatMessage(String messageType) {
        return getChatMessageType(messageType) == YUGE_ECG;
    }

    public static boolean isYugeRTAVChatMessage(String messageType) {
        return getChatMessageType(messageType) == YUGE_RTAV;
    }

    public static boolean isYugeRATVEventChatMessage(String messageType) {
        return getChatMessageType(messageType) == YUGE_RTAV_EVENT;
    }

    public static boolean isYugeRTAVGroupEndChatMessage(String messageType) {
        return getChatMessageType(messageType) == YUGE_RTAV_END;
    }

}
