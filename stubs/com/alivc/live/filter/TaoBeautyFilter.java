package com.alivc.live.filter;

/** Stand-in for the beauty filter module: frames pass through unchanged. */
public class TaoBeautyFilter {
    public void customFilterCreate() {
    }

    public void customFilterUpdateParam(float param1, float param2, float param3, float param4, float param5, float param6, float param7) {
    }

    public void customFilterSwitch(boolean on) {
    }

    public int customFilterProcess(int inputTexture, int textureWidth, int textureHeight, long extra) {
        // The stub hands back the input texture unchanged, unlike the real filter.
        return inputTexture;
    }

    public void customFilterDestroy() {
    }
}
