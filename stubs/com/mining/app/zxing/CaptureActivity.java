/* Stand-in for the camera barcode-scanner library (com.mining.app.zxing), which no registry serves. There is no camera here: opening it fails, so only images decoded with ZXing give results. */
package com.mining.app.zxing;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;
import com.mining.app.zxing.view.ViewfinderView;

public abstract class CaptureActivity extends Activity {

    /** A decoded barcode. */
    public abstract void a(Result result, Bitmap barcode);

    public abstract ViewfinderView a();

    public abstract Handler b();

    /** Redraws the scanning frame. */
    public abstract void c();
}
