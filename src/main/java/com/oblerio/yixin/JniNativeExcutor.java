/*
 * Loads the native library "yixin-libs" once, when the class is initialized, and declares native
 * methods whose bodies live in that library. If loading fails, class initialization fails, so none
 * of these methods can be called.
 */
package com.oblerio.yixin;

import android.content.Context;
import android.content.Intent;

public class JniNativeExcutor {

    static {
        System.loadLibrary("yixin-libs");
    }


    public native int pcmToMP3(String pcmFilePath,
                               String mp3FilePath,
                               int numberOfChannels,
                               int bitRate,
                               int mode);

    public native boolean isSignatureValid(Context context);

    public native boolean startActivityFromJni(Context activityContext, Intent intent);

    public native void destroy();


}
