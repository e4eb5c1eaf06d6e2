// Stand-in for the screening camera (a device with its own capture screen, which can't be had): start()
// asks for a picture through the phone's image-capture intent, and the screen that answers returns
// RESULT_CAPTURED with the picture's path under EXTRA_IMAGE_PATH (a test or try gives that result).
package com.oblerio.yixin.iot.cancerscreening.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

public class CameraLauncher {
    public static final int RESULT_CAPTURED = 17;
    public static final String EXTRA_IMAGE_PATH = "imagePath";

    private final Activity activity;

    private CameraLauncher(Activity activity) {
        this.activity = activity;
    }

    public static CameraLauncher create(Activity activity) {
        return new CameraLauncher(activity);
    }

    public void start(int requestCode, Bundle extras) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtras(extras);
        activity.startActivityForResult(intent, requestCode);
    }

    public static String getImagePath(Intent data) {
        return data.getStringExtra(EXTRA_IMAGE_PATH);
    }
}
