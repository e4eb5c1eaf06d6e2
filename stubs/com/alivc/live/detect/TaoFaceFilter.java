package com.alivc.live.detect;

import android.content.Context;

/** Stand-in for the face detection module: finds no faces and passes the extra value on. */
public class TaoFaceFilter {
    public TaoFaceFilter(Context context) {
    }

    public void customDetectCreate() {
    }

    public long customDetectProcess(long data, int width, int height, int format, int textureId, long extra) {
        return extra;
    }

    public void customDetectDestroy() {
    }
}
