/* Stand-in for the camera barcode-scanner library (com.mining.app.zxing), which no registry serves. There is no camera here: opening it fails, so only images decoded with ZXing give results. */
package com.mining.app.zxing.b;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.mining.app.zxing.CaptureActivity;

import java.util.Vector;

/** Drives preview decoding for a CaptureActivity. */
public class a_2 extends Handler {

    public a_2(CaptureActivity activity, Vector<BarcodeFormat> formats, String characterSet) {
        super(Looper.getMainLooper());
    }

    /** Stops decoding. */
    public void a() {
        removeCallbacksAndMessages(null);
    }
}
