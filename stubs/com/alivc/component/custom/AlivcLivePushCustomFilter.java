package com.alivc.component.custom;

/** Stand-in for the live push SDK's beauty filter hook. */
public interface AlivcLivePushCustomFilter {
    void customFilterCreate();
    void customFilterUpdateParam(float param1, float param2, float param3, float param4, float param5, float param6, float param7);
    void customFilterSwitch(boolean on);
    int customFilterProcess(int inputTexture, int textureWidth, int textureHeight, long extra);
    void customFilterDestroy();
}
