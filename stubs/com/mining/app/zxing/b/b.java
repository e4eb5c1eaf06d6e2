/* Stand-in for the camera barcode-scanner library (com.mining.app.zxing), which no registry serves. There is no camera here: opening it fails, so only images decoded with ZXing give results. */
package com.mining.app.zxing.b;

import com.google.zxing.BarcodeFormat;

import java.util.Vector;

/** The two-dimensional formats. */
public class b {

    public static final Vector<BarcodeFormat> b = new Vector<>();

    static {
        b.add(BarcodeFormat.QR_CODE);
        b.add(BarcodeFormat.DATA_MATRIX);
    }
}
