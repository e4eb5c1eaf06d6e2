/* Stand-in for the Baidu speech synthesis SDK, whose online service cannot be reached here: every request ends in onError. */
package com.baidu.tts.client;

public enum TtsMode {
    ONLINE, MIX, OFFLINE
}
