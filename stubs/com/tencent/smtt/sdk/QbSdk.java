/* Stand-in for the Tencent X5 (TBS) browser SDK, which no registry serves: hands on to Android's own WebView. */
package com.tencent.smtt.sdk;

import android.content.Context;

/**
 * No X5 core is ever installed here: pages render in the system WebView.
 */
public class QbSdk {

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5Core);
    }

    public static boolean isX5Core() {
        return false;
    }

    public static boolean canLoadVideo(Context context) {
        return false;
    }

    public static void canGetAndroidId(boolean allowed) {
    }

    public static void canGetDeviceId(boolean allowed) {
    }

    public static void canGetSubscriberId(boolean allowed) {
    }

    public static void setDownloadWithoutWifi(boolean allowed) {
    }

    public static void setTbsListener(TbsListener listener) {
    }

    /** The system WebView needs no setup: reports at once that no X5 core is in use. */
    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (callback != null) {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }
}
