/*
 * Forwards synthesis progress per utterance id, including each audio chunk with its start and end
 * times in milliseconds.
 */
package com.oblerio.yixin.module.baidutts;

public interface TTSSynthesizeCallback {
    void onSynthesizeStart(String utteranceId);

    void onSynthesizeFinish(String utteranceId);

    void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int startMs, int endMs);
}
