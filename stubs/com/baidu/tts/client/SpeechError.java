/* Stand-in for the Baidu speech synthesis SDK, whose online service cannot be reached here: every request ends in onError. */
package com.baidu.tts.client;

public class SpeechError {
    public int code;
    public String description;

    public SpeechError(int code, String description) {
        this.code = code;
        this.description = description;
    }
}
