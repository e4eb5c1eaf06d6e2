package com.alivc.component.custom;

/** Stand-in for the live push SDK's face detection hook. */
public interface AlivcLivePushCustomDetect {
    void customDetectCreate();
    long customDetectProcess(long data, int width, int height, int format, int textureId, long extra);
    void customDetectDestroy();
}
