package com.oblerio.yixin;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * A camera as on a phone: a shot hands the sensor's JPEG to the picture callback, on the main thread
 * once the shot is done. The test plays the device's picture with {@link #nextPicture}; Robolectric's
 * shadow hands every callback an empty picture at once.
 */
@Implements(Camera.class)
public class CameraAsOnDevice extends ShadowCamera {

    /** The JPEG that the next shot takes; each shot takes it once. */
    public static byte[] nextPicture;

    @RealObject
    private Camera camera;

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, final Camera.PictureCallback jpeg) {
        final byte[] picture = nextPicture;
        nextPicture = null;
        if (picture == null || jpeg == null) {
            super.takePicture(shutter, raw, jpeg);
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> jpeg.onPictureTaken(picture, camera));
    }
}
