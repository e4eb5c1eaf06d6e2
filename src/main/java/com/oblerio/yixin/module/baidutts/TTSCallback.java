/*
 * Reports synthesizer setup results and the start and end of speaking each utterance id.
 */
package com.oblerio.yixin.module.baidutts;

public interface TTSCallback {
    void onInitSuccess();

    void onInitFailed(String errCode, String errMsg);

    void onSpeechStart(String utteranceId);

    void onSpeechFinish(String utteranceId);
}
