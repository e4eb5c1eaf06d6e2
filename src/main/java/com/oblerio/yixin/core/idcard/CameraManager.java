/*
 * Owns one android.hardware.Camera instance and the state around it: whether its parameters are
 * configured, whether preview is running and whether an autofocus is in progress. openDriver opens
 * the camera lazily, attaches the preview surface and, once per open, applies the sizes chosen by
 * CameraConfiguration. Preview, focus and takePicture then act on that camera. closeDriver
 * releases it and resets the flags, so the next openDriver configures it afresh.
 */
package com.oblerio.yixin.core.idcard;

import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.oblerio.yixin.common.utils.Logger;

import java.io.IOException;

/**
 * camera控制类，打开关闭camera等
 *
 */
public class CameraManager {

    private static final String TAG = "com.oblerio.yixin.core.idcard.b";

    /**
     * Starts at -1, which makes openCamera pick the first back-facing camera.
     */
    private int cameraId = -1;
    private Camera camera;
    private Camera.Parameters parameters;
    /**
     * True once parameters have been applied to the current camera; closeDriver resets it.
     */
    private boolean initialized;
    private boolean previewing;
    private Point pictureSize;
    private Point previewSize;

    /**
     * Set before each autofocus call; cleared by the internal callback, by cancelAutoFocus or by
     * setFocusing.
     */
    private boolean focusing = false;

    /**
     * Used by requestAutoFocus; clearing the flag when focus completes lets the next request start
     * a new focus.
     */
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera theCamera){
            focusing = false;
        }
    };

    /**
     * The caller-supplied callback passed to autoFocus leaves the flag set, so a caller can clear
     * it here.
     */
    public void setFocusing(boolean focusingIn){
        focusing = focusingIn;
    }


    /**
     * Opens the camera with the given id, or, for a negative id, the first back-facing camera,
     * falling back to camera 0. Returns null when there are no cameras or an explicit id is out of
     * range. Example: with two cameras, front at 0 and back at 1, the search breaks at 1 and opens
     * it; with no back camera the loop ends at numCameras and camera 0 is opened.
     */
    public Camera openCamera(int cameraIdParam){
        int numCameras = Camera.getNumberOfCameras();
        if (numCameras == 0) {
            Logger.logDebug(TAG, "No cameras!");
            return null;
        }

        boolean explicitRequest = cameraIdParam >= 0;

        if (!explicitRequest) {
            // 没有配置，查找后置摄像头
            for (cameraIdParam = 0; cameraIdParam < numCameras; cameraIdParam++) {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraIdParam, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    break;
                }
            }
        }

        Camera camera = null;
        // A found back camera or a valid explicit id both leave the index below numCameras.
        if (cameraIdParam < numCameras) {
            Logger.logDebug(TAG, "Opening camera #" + cameraIdParam);
            camera = Camera.open(cameraIdParam);
        } else {
            if (explicitRequest) {
                Logger.logDebug(TAG, "Requested camera does not exist: " + cameraIdParam);
                camera = null;
            } else {
                Logger.logDebug(TAG, "No camera facing back; returning camera #0");
                camera = Camera.open(0);
            }
        }

        return camera;
    }


    /**
     * Opens the camera lazily and throws IOException when none can be opened. Parameters are
     * chosen only on the first call after opening; later calls keep them even if width or height
     * differ.
     */
    public synchronized void openDriver(SurfaceHolder holder, int width, int height, float ratio) throws IOException{

        Logger.logDebug(TAG, "openDriver");

        Camera theCamera = camera;
        // setPreviewDisplay also throws IOException, so callers handle a missing camera and a
        // surface failure through one type.
        if (theCamera == null) {
            theCamera = openCamera(cameraId);
            if (theCamera == null) {
                throw new IOException();
            }
            camera = theCamera;
        }

        // The surface is attached on every call, even when the camera was already open.
        theCamera.setPreviewDisplay(holder);
        theCamera.setDisplayOrientation(0);

        // Only closeDriver resets this flag, so new dimensions take effect only after a close and
        // reopen.
        if (!initialized) {
            initialized = true;

            Camera.Parameters mparams = theCamera.getParameters();
            parameters = mparams;
            Point newPreviewSize = CameraConfiguration.findBestPreviewSize(mparams, width, height, ratio);
            // The preview size is chosen before the picture size, and both are kept in fields as
            // well as written to the parameters.
            Point newPictureSize = CameraConfiguration.findBestPictureSize(mparams, newPreviewSize);

            previewSize = newPreviewSize;
            pictureSize = newPictureSize;

            mparams.setPictureFormat(ImageFormat.JPEG);
            mparams.setPreviewSize(newPreviewSize.x, newPreviewSize.y);
            mparams.setJpegQuality(80);
            mparams.setPictureSize(newPictureSize.x, newPictureSize.y);
            // Nothing reaches the hardware until setParameters, so every setter above must come
            // before this call.
            theCamera.setParameters(mparams);
        }
    }


    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void closeDriver() {

        Logger.logDebug(TAG, "closeDriver");

        // After release the flags return to their starting values, so a later openDriver reopens
        // and reconfigures the camera.
        if (camera != null) {
            camera.release();
            camera = null;
            initialized = false;
            previewing = false;
        }
    }


    /**
     * Asks the camera hardware to begin drawing preview frames to the screen.
     */
    public synchronized void startPreview() {
        Logger.logDebug(TAG, "startPreview");
        Camera theCamera = camera;
        // The previewing flag turns repeated calls into no-ops while preview runs.
        if (theCamera != null && !previewing) {
            theCamera.startPreview();
            previewing = true;
        }
    }


    /**
     * Skips the previewing check and calls startPreview on any open camera.
     */
    public synchronized void startPreviewForcibly() {
        Logger.logDebug(TAG, "startPreviewForcely");
        Camera theCamera = camera;
        if (theCamera != null) {
            theCamera.startPreview();
            previewing = true;
        }
    }




    public synchronized void stopPreview() {
        // Any pending autofocus is cancelled before the previewing check, so focus is cancelled
        // even when preview is not marked as running.
        if (camera != null) {
            cancelAutoFocus();
        }
        if (camera != null && previewing) {
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * Precondition: the camera must be open, meaning openDriver has succeeded and closeDriver has
     * not run since.
     */
    public synchronized void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        camera.takePicture(shutter, raw, jpeg);
    }

    /**
     * Starts focus with the internal callback, unless a focus is already in progress, in which
     * case it returns at once.
     */
    public void requestAutoFocus() {

        Camera theCamera = camera;
        if (theCamera != null) {

            if(focusing){
                return;
            }

            try {
                // The flag is set before the call, so a request arriving during focus returns
                // early.
                focusing = true;
                theCamera.autoFocus(autoFocusCallback);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Unlike requestAutoFocus, this cancels and replaces a focus in progress and uses the caller's
     * callback. focusing therefore stays true until cancelAutoFocus or setFocusing(false) runs.
     */
    public void autoFocus(Camera.AutoFocusCallback callback) {

        Camera theCamera = camera;
        if (theCamera != null) {

            if(focusing){
                cancelAutoFocus();
            }

            try {
                focusing = true;
                theCamera.autoFocus(callback);
            } catch (Exception e) {
            }
        }
    }

    /**
     * focusing is cleared only after cancelAutoFocus returns normally.
     */
    public void cancelAutoFocus() {

        Camera theCamera = camera;
        if (theCamera != null) {
            try {
                theCamera.cancelAutoFocus();
                focusing = false;
            } catch (Exception e) {
            }
        }

    }
}
