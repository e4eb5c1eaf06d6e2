/*
 * Maps each chat item view type to a fixed integer value and the fully qualified name of the
 * MessageViewInfo subclass that draws it. Subclasses return their constant from getViewType. The
 * class name is kept as a plain string, so a renamed or moved class is not caught at compile time.
 */
package com.oblerio.yixin.core.chat.message.model;

public enum MessageViewType {
    TEXT(0, "com.oblerio.yixin.core.chat.message.model.TextMessageViewInfo"),
    IMAGE(1, "com.oblerio.yixin.core.chat.message.model.ImageMessageViewInfo"),
    HTML(2, "com.oblerio.yixin.core.chat.message.model.HtmlMessageViewInfo"),
    BUSINESS_CARD(3, "com.oblerio.yixin.core.chat.message.model.BusinessCardMessageViewInfo"),
    NOTIFICATION(4, "com.oblerio.yixin.core.chat.message.model.NotificationMessageViewInfo"),
    FILE(5, "com.oblerio.yixin.core.chat.message.model.FileMessageViewInfo"),
    VOICE(6, "com.oblerio.yixin.core.chat.message.model.VoiceMessageViewInfo"),
    PN_HTML(7, "com.oblerio.yixin.core.chat.message.model.PnHtmlMessageViewInfo"),
    GIF_EMOTION(8, "com.oblerio.yixin.core.chat.message.model.GifEmotionMessageViewInfo"),
    VIDEO(9, "com.oblerio.yixin.core.chat.message.model.VideoMessageViewInfo"),
    HEALTH_LOG(10, "com.oblerio.yixin.core.chat.message.model.HealthLogMessageViewInfo"),
    ALERT(11, "com.oblerio.yixin.core.chat.message.model.AlertMessageViewInfo"),
    AWARD(12, "com.oblerio.yixin.core.chat.message.model.AwardMessageViewInfo"),
    WITHDRAW(13, "com.oblerio.yixin.core.chat.message.model.WithDrawMessageViewInfo"),
    RECOVERY_PLAN(14, "com.oblerio.yixin.core.chat.message.model.RecoveryPlanMessageViewInfo"),
    RED_PACKET(15, "com.oblerio.yixin.core.chat.message.model.RedPacketMessageViewInfo"),
    YUGE_ECG(16, "com.oblerio.yixin.core.chat.message.model.EcgMessageViewInfo"),
    /**
     * YUGE_RTAV and YUGE_RTAV_GROUP_CHAT_FINISH name the same class as NOTIFICATION, so all three
     * are drawn by NotificationMessageViewInfo, whose getViewType reports NOTIFICATION.
     */
    YUGE_RTAV(17, "com.oblerio.yixin.core.chat.message.model.NotificationMessageViewInfo"),
    YUGE_RTAV_EVENT(18, "com.oblerio.yixin.core.chat.message.model.RTAVEventMessageViewInfo"),
    YUGE_RTAV_GROUP_CHAT_FINISH(19, "com.oblerio.yixin.core.chat.message.model.NotificationMessageViewInfo");

    /**
     * value is set per constant and does not depend on ordinal(); here the values run 0 to 19 in
     * declaration order, so both happen to match.
     */
    private int value;
    private String className;

    MessageViewType(int value, String className) {
        this.value = value;
        this.className = className;
    }

    public int getValue() {
        return value;
    }

    public String getClassName() {
        return className;
    }
}
