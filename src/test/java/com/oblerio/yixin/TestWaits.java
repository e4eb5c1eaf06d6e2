package com.oblerio.yixin;

import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Waits for the main looper to bring a test's condition about, and reads the latest toast. */
public final class TestWaits {

    private TestWaits() {
    }

    /** Idles the main looper until done holds, for up to about 15 seconds; the caller asserts. */
    public static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /** The text of the latest toast (ToastUtils shows it in a custom view), once the looper is idle. */
    public static String latestToast() {
        ShadowLooper.idleMainLooper();
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }
}
