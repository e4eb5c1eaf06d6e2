/* Stand-in for the camera barcode-scanner library (com.mining.app.zxing), which no registry serves. There is no camera here: opening it fails, so only images decoded with ZXing give results. */
package com.mining.app.zxing.a;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.IOException;

/** Camera manager. */
public class c {

    private static c instance;

    public static void a(Context context) {
        if (instance == null) {
            instance = new c();
        }
    }

    public static c a() {
        return instance;
    }

    /** Opens the camera into the preview surface: no camera can be opened here. */
    public void a(SurfaceHolder holder) throws IOException {
        throw new IOException("no camera");
    }

    /** Closes the camera. */
    public void b() {
    }
}
