/* Stand-in for the camera barcode-scanner library (com.mining.app.zxing), which no registry serves. There is no camera here: opening it fails, so only images decoded with ZXing give results. */
package com.mining.app.zxing.b;

import android.app.Activity;

/** Closes the scanner after a time without activity. */
public class f {

    private final Activity activity;

    public f(Activity activity) {
        this.activity = activity;
    }

    /** Marks activity. */
    public void a() {
    }

    /** Stops the timer. */
    public void b() {
    }
}
