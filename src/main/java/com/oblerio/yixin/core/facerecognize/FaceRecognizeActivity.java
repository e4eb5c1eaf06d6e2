/*
 * Shows a front camera preview on a SurfaceView behind a square scan mask and captures one still
 * photo. The camera is opened in surfaceCreated and released in surfaceDestroyed or onDestroy.
 * capture saves the JPEG bytes to a timestamped file in StoragePaths.tempDir. It then returns the
 * absolute path as filePath with RESULT_OK and finishes. If saving fails, the button is re-enabled
 * and the preview restarts for another try.
 */
package com.oblerio.yixin.core.facerecognize;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.View;

import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.constants.StoragePaths;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 人脸采集：前置摄像头预览，面部置于扫描框内后拍照，照片存入临时目录，
 * 以 RESULT_OK 返回其路径(filePath)。
 */
public class FaceRecognizeActivity extends SlideAnimActivity implements SurfaceHolder.Callback {
    private static final String TAG = "FaceRecognizeActivity";

    private Camera camera;
    private FaceCameraView cameraView;
    private View captureButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_recognize);
        cameraView = (FaceCameraView) findViewById(R.id.face_recognize_camera);
        final FaceMaskView maskView = (FaceMaskView) findViewById(R.id.face_recognize_mask);
        // Posting defers the sizing until after layout; during onCreate the view's width is still
        // 0.
        maskView.post(new Runnable() {
            @Override
            public void run() {
                // 扫描框为水平居中的正方形，边长为宽度的 3/4
                int side = maskView.getWidth() * 3 / 4;
                // For a width of 1080, the side is 810 and left is 135, giving the rect
                // (135,135,945,945). The top offset reuses left, so the square sits as far from
                // the top as from each side.
                int left = (maskView.getWidth() - side) / 2;
                maskView.setMaskArea(new Rect(left, left, left + side, left + side));
                maskView.invalidate();
            }
        });
        // The camera is only touched from these surface callbacks, so it opens once the preview
        // surface exists.
        cameraView.getHolder().addCallback(this);
        captureButton = findViewById(R.id.face_recognize_capture);
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capture();
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Any failure here is caught below. If it happens before the assignment, camera stays
            // null and capture shows the toast instead of shooting.
            camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
            camera.setPreviewDisplay(holder);
            Camera.Size size = camera.getParameters().getPreviewSize();
            // 竖屏显示，预览的宽高互换
            cameraView.setCameraSize(new Point(size.height, size.width));
            // Rotates the preview by 90 degrees to match the swapped width and height given to
            // cameraView above.
            camera.setDisplayOrientation(90);
            camera.startPreview();
        } catch (Exception e) {
            Logger.logDebug(TAG, "open camera failed: " + e);
            ToastUtils.showBottom(mActivity, "无法打开摄像头");
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    private void capture() {
        if (camera == null) {
            ToastUtils.showBottom(mActivity, "无法打开摄像头");
            return;
        }
        // Blocks a second takePicture while the first is running; it is re-enabled only when
        // saving fails, because success finishes the screen.
        captureButton.setEnabled(false);
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera c) {
                // The millisecond timestamp gives each capture its own file name.
                File file = new File(StoragePaths.tempDir, "face_" + System.currentTimeMillis() + ".jpg");
                try {
                    // Creates the temp directory if it is missing; the return value is ignored,
                    // and a failure surfaces as an exception from FileOutputStream.
                    file.getParentFile().mkdirs();
                    FileOutputStream out = new FileOutputStream(file);
                    out.write(data);
                    out.close();
                } catch (Exception e) {
                    Logger.logDebug(TAG, "save face image failed: " + e);
                    ToastUtils.showBottom(mActivity, "面部图片保存失败");
                    captureButton.setEnabled(true);
                    // Taking a picture stops the preview, so it is restarted for a retry.
                    c.startPreview();
                    return;
                }
                Intent result = new Intent();
                result.putExtra("filePath", file.getAbsolutePath());
                setResult(RESULT_OK, result);
                // Finishing triggers the surface and activity teardown, which releases the camera.
                finish();
            }
        });
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            // Clearing the field makes the second call (surfaceDestroyed, then onDestroy) do
            // nothing.
            camera = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseCamera();
    }
}
