package com.oblerio.yixin.core.push;

/**
 * Turns raw push text into a PushMessageType. Each implementation decides the prefix rules.
 */
public interface PushMessageTypeParser {
    PushMessageType parseType(String msg);
}
