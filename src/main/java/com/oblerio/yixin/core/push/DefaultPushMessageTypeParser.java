/*
 * Maps a raw push payload string to a PushMessageType by checking fixed prefixes in order, and
 * treats every other string as a received chat message.
 */
package com.oblerio.yixin.core.push;

public class DefaultPushMessageTypeParser implements PushMessageTypeParser {

    @Override
    public PushMessageType parseType(String str) {
        PushMessageType type = PushMessageType.UNKNOWN;
        // The prefixes don't overlap: "custom_ack/7" fails the "ack/" test and lands in the custom
        // branch. An unmatched string, including "", yields CHAT_RECEIVE_MESSAGE, so UNKNOWN is
        // never returned.
        if (str.startsWith("ack/")) {
            type = PushMessageType.CHAT_MESSAGE_SEND_ACK;
        } else if (str.startsWith("request/")) {
            type = PushMessageType.REQUEST_ADD_FRIEND;
        } else if (str.startsWith("custom_ack/")) {
            type = PushMessageType.CUSTOM_MESSAGE_SEND_FLAG;
        } else if (str.startsWith("notification/")) {
            type = PushMessageType.NOTIFICATION;
        } else {
            type = PushMessageType.CHAT_RECEIVE_MESSAGE;
        }
        return type;
    }
}
