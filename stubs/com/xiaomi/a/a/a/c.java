/* Stand-in for the parts of the Xiaomi push SDK that com.xiaomi.b.c.g uses; the SDK itself is not served by any registry. */
package com.xiaomi.a.a.a;

import android.util.Log;

/** The SDK's logger. */
public class c {

    public static void a(Throwable t) {
        Log.e("MiPush", String.valueOf(t), t);
    }

    public static void c(String message) {
        Log.i("MiPush", message);
    }
}
