package com.oblerio.yixin;

import android.content.res.AssetFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * android-gif-drawable's decoder in the test host: its native library is built for Android only and
 * does not load on the JVM (nor does closing a resource's descriptor without
 * --add-opens java.base/java.io). With pl.droidsonroids.gif instrumented, its native methods answer
 * defaults; this shadow skips the library load and opens every GIF as one 1x1 frame, so a
 * GifImageView shows a still picture as the test host draws it.
 */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class GifInfoHandleInTestHost {

    @RealObject
    private Object realObject;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void __constructor__(AssetFileDescriptor descriptor) {
        ReflectionHelpers.setField(realObject, "gifInfoPtr", 1L);
    }

    @Implementation
    protected static int getWidth(long handle) {
        return 1;
    }

    @Implementation
    protected static int getHeight(long handle) {
        return 1;
    }
}
