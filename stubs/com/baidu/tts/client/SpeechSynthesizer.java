/* Stand-in for the Baidu speech synthesis SDK, whose online service cannot be reached here: every request ends in onError. */
package com.baidu.tts.client;

import android.content.Context;

import java.util.List;

public class SpeechSynthesizer {

    public static final String PARAM_SPEAKER = "per";
    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_DEFAULT = "DEFAULT";
    /** Error code for a service that cannot be reached. */
    public static final int ERROR_SERVICE_UNAVAILABLE = -8;

    private static SpeechSynthesizer instance;
    private SpeechSynthesizerListener listener;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setContext(Context context) {
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public int setAppId(String appId) {
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        return 0;
    }

    /**
     * Returns 0 and keeps nothing; the SDK applies the key, such as speaker or speed, to later
     * speech.
     */
    public int setParam(String key, String value) {
        return 0;
    }

    public int initTts(TtsMode mode) {
        return ERROR_SERVICE_UNAVAILABLE;
    }

    public String libVersion() {
        return "stand-in";
    }

    private int fail(String utteranceId) {
        if (listener != null) {
            listener.onError(utteranceId, new SpeechError(ERROR_SERVICE_UNAVAILABLE, "speech service is not available"));
        }
        return ERROR_SERVICE_UNAVAILABLE;
    }

    public int synthesize(String text, String utteranceId) {
        return fail(utteranceId);
    }

    /**
     * Sends a single onError for the whole batch with the first bag's id, or null for an empty
     * list.
     */
    public int batchSpeak(List<SpeechSynthesizeBag> bags) {
        return fail(bags.isEmpty() ? null : bags.get(0).getUtteranceId());
    }

    public int pause() {
        return 0;
    }

    public int resume() {
        return 0;
    }

    public int stop() {
        return 0;
    }

    public void release() {
        instance = null;
    }
}
