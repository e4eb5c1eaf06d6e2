/*
 * Opens the first camera facing the requested direction through the old Camera API, so callers get
 * at most one Camera and must release it when done.
 */
package com.oblerio.yixin.discover.feed.recordvideo;

import android.hardware.Camera;

/**
 * 打开前置/后置摄像头，没有该摄像头或打开失败时返回null
 */
public class CameraHelper {

    public static Camera getFrontCamera() {
        return openCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public static Camera getBackCamera() {
        return openCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    private static Camera openCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                try {
                    // Stops at the first match: if opening that camera fails, null is returned
                    // without trying other cameras that face the same way.
                    return Camera.open(i);
                } catch (RuntimeException e) {
                    return null;
                }
            }
        }
        return null;
    }
}
