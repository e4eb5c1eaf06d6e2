package com.oblerio.yixin.core.push;

/**
 * Kinds of push message. DefaultPushMessageTypeParser maps text prefixes onto these.
 */
public enum PushMessageType {
    UNKNOWN,
    CHAT_RECEIVE_MESSAGE,
    CHAT_MESSAGE_SEND_ACK,
    NOTIFICATION,
    REQUEST_ADD_FRIEND,
    //聊天窗口发送自定义的消息的标志
    CUSTOM_MESSAGE_SEND_FLAG
}
