/*
 * Drives a camera screen that takes a photo on a tap and records a video of up to 30 s on a long
 * press, then passes the result to PreviewImgVideoActivity. After permissions are granted,
 * openBackCamera or openFrontCamera releases any held camera, opens the new one, sets its display
 * orientation, builds a CameraPreview and a fresh MediaRecorder for it, and records the facing in
 * cameraFacing. Recording runs from startRecording until the record button reports time over;
 * front-camera videos then go through composeVideo before the preview opens. camera,
 * mediaRecorder, outputPath and videoDuration are shared by the listeners, the lifecycle methods
 * and PictureSaver.
 */
package com.oblerio.yixin.discover.feed.recordvideo;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daasuu.mp4compose.composer.Mp4Composer;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.constants.StoragePaths;
import com.oblerio.yixin.common.utils.BitmapUtils;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.permission.PermissionCallback;
import com.oblerio.yixin.core.permission.PermissionsUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CaptureAndRecordVideoActivity extends SlideAnimActivity{
    private Camera camera;
    private LinearLayout backLayout;
    private View switchCameraButton;
    private android.widget.FrameLayout previewContainer;
    private android.widget.TextView recordTipsText;
    private CameraPreview cameraPreview;
    private RecordButtonView recordButton;
    /**
     * Holds a CameraInfo facing constant, not a camera id; onResume and permissionGranted read it
     * to reopen the same side, and each open method sets it only after the camera opens.
     */
    private int cameraFacing;
    private MediaRecorder mediaRecorder;
    /**
     * Path of the last file written, either the raw video from createOutputFile or the photo path
     * set in the PictureSaver constructor; stopRecording's callers and PictureSaver pass it to
     * openPreview.
     */
    private String outputPath;
    /**
     * Recorded time reported by the record button; openPreview adds it to the intent only when it
     * is above zero.
     */
    private long videoDuration;
    /**
     * Set by the long-click listener and cleared on ACTION_DOWN, so ACTION_UP can tell a tap from
     * the end of a long press.
     */
    private boolean longPressed = false;
    private static final int REQUEST_CODE_PREVIEW = 100;
    private String outputDir = StoragePaths.captureDir;
    private LoadingDialog loadingDialog;

    public CaptureAndRecordVideoActivity() {
        cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_and_record_video);
        initViews();
        // Cameras are opened only from the permission callback and from onResume, never directly
        // here.
        requestPermissions();
    }

    private void initViews() {
        loadingDialog = LoadingDialog.create(mActivity);
        loadingDialog.setCancelable(true);
        backLayout = (LinearLayout) findViewById(R.id.ll_back);
        switchCameraButton = findViewById(R.id.iv_switch_camera);
        recordButton = (RecordButtonView) findViewById(R.id.record_video_btn);
        previewContainer = (FrameLayout) findViewById(R.id.camera_preview_container);
        recordTipsText = (TextView) findViewById(R.id.tv_record_btn_tips);

        // When both flags are false the second check runs last, so its tip text is the one shown.
        if (!canRecordVideo()) {
            recordTipsText.setText("轻触拍照");
        }
        if (!canCapturePic()) {
            recordTipsText.setText("按住摄像");
        }
        // The tip hides itself 6000 ms after the views are set up.
        recordTipsText.postDelayed(new Runnable() {
            @Override
            public void run() {
                recordTipsText.setVisibility(View.GONE);
            }
        },6000);

        backLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void requestPermissions() {
        PermissionsUtil.requestPermission(mActivity, "权限使用说明", "示例应用想使用手机的存储权限和录音，用于录制和保存视频功能", new PermissionCallback() {
            //权限通过后要执行
            public void permissionGranted(String[] permissions) {
                // The output directory is made before any camera opens, so createOutputFile and
                // PictureSaver can write into it.
                FileUtils.createDir(outputDir);
                setupListeners();
                if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    openBackCamera();
                } else {
                    openFrontCamera();
                }
            }
            //权限不授权执行该操作
            public void permissionDenied(String[] permissions) {
                ToastUtils.showBottom(mActivity, "请允许摄像头及存储权限");
            }
        }, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO});
    }

    //是否允许录制视频
    private boolean canRecordVideo() {
        return getIntent().getBooleanExtra("canRecordVideo", true);
    }

    //是否允许拍摄图片
    private boolean canCapturePic() {
        return getIntent().getBooleanExtra("canCapturePic", true);
    }

    private void setupListeners() {
        // The switch button is shown only when the device reports exactly two cameras.
        updateSwitchButtonVisibility();

        recordButton.setOnTimeOverListener(new RecordButtonView.OnTimeOverListener() {
            public void onTimeOver(long recordedTime) {
                videoDuration = recordedTime;
                // The recorder is stopped and released first, so the file at outputPath is
                // complete before it is composed or previewed.
                stopRecording();
                if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    composeVideo();
                }else {
                    openPreview(outputPath);
                }
            }
        });

        recordButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false below leaves the event to the view's own handling, which is what
                // lets the long-click listener fire during the same press.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    longPressed = false;
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // A release with no long press counts as a tap and takes a photo named by the
                    // current time in milliseconds; every other release, including a tap when
                    // photos are not allowed, only calls stopRecordProgress.
                    if (!longPressed && canCapturePic()) {
                        takePicture(outputDir, (System.currentTimeMillis() + ".jpg"));
                    } else {
                        recordButton.stopRecordProgress();
                    }
                }
                return false;
            }
        });

        switchCameraButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Switching goes to the opposite side of cameraFacing; if that side fails to open,
                // cameraFacing keeps its old value and camera stays null.
                if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    openBackCamera();
                } else {
                    openFrontCamera();
                }
            }
        });

        recordButton.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                longPressed = true;
                if (canRecordVideo())
                {
                    // The progress ring starts only when startRecording left a recorder, since a
                    // failed prepare sets mediaRecorder to null.
                    startRecording();
                    if (mediaRecorder != null) {
                        recordButton.startRecordProgress();
                    }
                    // Returns false when recording is allowed and true, consuming the long press,
                    // when it is not.
                    return false;
                }
                return true;
            }
        });
    }

    private void prepareMediaRecorder(boolean isHorizontalMirror) {
        // Any earlier recorder is released before a new one is made, so each camera open holds at
        // most one recorder.
        if (mediaRecorder != null) {
            mediaRecorder.release();
        }
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setCamera(camera);
        mediaRecorder.reset();
        // Sources are set before the output format, and the format before the encoders and video
        // size, which is the order MediaRecorder's state machine requires.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        // The video size is the same supported preview size CameraPreview chose, so recording and
        // preview use one resolution.
        int[] optimalSize = cameraPreview.getOptimalPreviewSize(mActivity);
        mediaRecorder.setVideoSize(optimalSize[0], optimalSize[1]);
        mediaRecorder.setVideoFrameRate(30);
        // 3 * 1024 * 1024 gives 3,145,728 bits per second.
        mediaRecorder.setVideoEncodingBitRate(3 * 1024 * 1024);
        // The mirrored (front) camera is tagged 270 degrees and the back camera 90 degrees, so
        // players rotate the stored frames upright for a portrait screen.
        if (isHorizontalMirror){
            mediaRecorder.setOrientationHint(270);
        }else {
            mediaRecorder.setOrientationHint(90);
        }

        // 30000 ms caps a recording at 30 seconds.
        mediaRecorder.setMaxDuration(30000);
        mediaRecorder.setPreviewDisplay(cameraPreview.getHolder().getSurface());
    }

    /**
     * Rebuilds the recorder for the open camera when stopRecording or a failed prepare left it
     * null. Does nothing when no recorder can be built.
     */
    private void startRecording() {
        // Reset here so a photo taken after this point does not carry a length from an earlier
        // video unless a new recording sets one.
        videoDuration = 0;
        // stopRecording and a failed prepare both leave mediaRecorder null, so it is rebuilt here
        // for the open camera with the mirror flag taken from cameraFacing.
        if (mediaRecorder == null && camera != null) {
            prepareMediaRecorder(cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT);
        }
        if (mediaRecorder != null) {
            try {
                // Each recording gets a new timestamped file, and outputPath points at it before
                // setOutputFile reads it.
                createOutputFile();
                mediaRecorder.setOutputFile(outputPath);
                // The camera must be unlocked before prepare so MediaRecorder can take it over
                // from this process.
                camera.unlock();
                mediaRecorder.prepare();
                mediaRecorder.start();
            } catch (IOException e) {
                e.printStackTrace();
                // On a failed prepare the recorder is dropped and the camera relocked, giving the
                // camera back to this activity for preview and photos.
                mediaRecorder.release();
                mediaRecorder = null;
                camera.lock();
            }
        }
    }

    /**
     * Releases the recorder. A new one is built when a camera is opened or the next recording starts.
     */
    private void stopRecording() {
        if (mediaRecorder != null) {
            // stop, reset and release run in that order, and the field is cleared so the next
            // startRecording builds a new recorder.
            mediaRecorder.stop();
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    private void createOutputFile() {
        String fileName = System.currentTimeMillis() + ".mp4";
        // outputDir and the file name are joined with plain concatenation.
        outputPath = outputDir + fileName;
        File file = new File(outputPath);
        try {
            FileUtils.createFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the preview screen is forwarded, together with its data, and this
        // screen then closes; a back press there returns here to shoot again.
        if ((resultCode == RESULT_OK) && (requestCode == REQUEST_CODE_PREVIEW)) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    protected void onResume() {
        super.onResume();
        // The camera released in onStop is reopened here on the side last used, provided all three
        // permissions are still held.
        if (PermissionsUtil.hasPermissions(mActivity, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO})) {
            if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                openBackCamera();
            } else {
                openFrontCamera();
            }
        }
    }

    protected void onStop() {
        super.onStop();
        // The recorder and camera are released when the screen is hidden so other apps can use the
        // camera; onResume opens it again.
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // A second release guard for when the activity is destroyed while still holding a camera.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void openFrontCamera() {
        // Any held camera is stopped and released first, so calls from onResume and
        // permissionGranted in a row do not hold two cameras.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }

        camera = acquireFrontCamera();

        // With no camera the method returns before the preview and recorder are built and before
        // cameraFacing changes.
        if (camera == null){
            ToastUtils.showBottom(mActivity,"手机没有前置摄像头");
            return;
        }

        cameraPreview = new CameraPreview(this, camera, true);

        // The recorder is prepared right away for the new camera, with the front camera's 270
        // degree orientation hint.
        prepareMediaRecorder(true);

        // The previous preview view is removed so the container only ever holds the preview for
        // the current camera.
        previewContainer.removeAllViews();
        previewContainer.addView(cameraPreview);
        cameraPreview.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The listener reads the camera field when tapped, so it always focuses whatever
                // camera is open at that time.
                focusCamera(camera);
            }
        });
        cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    private void openBackCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }

        camera = acquireBackCamera();

        if (camera == null){
            ToastUtils.showBottom(mActivity,"手机没有后置摄像头");
            return;
        }

        cameraPreview = new CameraPreview(this, camera, false);

        prepareMediaRecorder(false);

        previewContainer.removeAllViews();
        previewContainer.addView(cameraPreview);
        cameraPreview.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                focusCamera(camera);
            }
        });
        cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    private void focusCamera(Camera camera) {
        // A tap only triggers a focus pass when the camera is in FOCUS_MODE_AUTO; in the
        // continuous modes CameraPreview prefers, taps do nothing.
        if (camera.getParameters() == null) {
            return;
        }
        if (Camera.Parameters.FOCUS_MODE_AUTO.equals(camera.getParameters().getFocusMode())) {
            camera.autoFocus(null);
        }
    }

    public Camera acquireFrontCamera(){
        Camera camera;
        camera = CameraHelper.getFrontCamera();
        // A null camera from CameraHelper is passed straight back, and the caller shows a toast.
        if (camera == null) {
            return null;
        }
        try {
            setCameraDisplayOrientation(true,camera);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // If setting the orientation throws, the camera is released and null returned, so
            // callers treat it as no camera.
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }
        return camera;
    }

    public Camera acquireBackCamera(){
        Camera camera;
        camera = CameraHelper.getBackCamera();
        if (camera == null) {
            return null;
        }
        try {
            setCameraDisplayOrientation(false,camera);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }
        return camera;
    }

    //根据屏幕旋转角度设置预览方向
    public void setCameraDisplayOrientation(boolean isFrontCamera,android.hardware.Camera camera) {
        try {
            int degrees = 0;
            int orientation = 0;
            int result = 0;
            android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();

            // The display rotation is turned into degrees so it can be combined with each camera's
            // mounting angle.
            int rotation = mActivity.getWindowManager().getDefaultDisplay().getRotation();
            switch (rotation) {
                case Surface.ROTATION_0:
                    degrees = 0;
                    break;
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
            }

            int numberOfCameras = android.hardware.Camera.getNumberOfCameras();
            for (int i = 0; i < numberOfCameras; i++) {
                android.hardware.Camera.getCameraInfo(i, info);
                // For a front camera the angle is mirrored: mounted at 270 with the screen at 0
                // gives result 270 and orientation (360 - 270) % 360 = 90.
                if (info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    result = (info.orientation + degrees) % 360;
                    orientation = (360 - result) % 360;  // compensate the mirror
                    // The loop breaks only after setting the front camera's orientation; when the
                    // front camera is wanted, any back camera listed earlier is set first and then
                    // overridden.
                    if (isFrontCamera){
                        camera.setDisplayOrientation(orientation);
                        break;
                    }
                } else {  // back-facing
                    // For a back camera mounted at 90 with the screen at 90, this gives (90 - 90 +
                    // 360) % 360 = 0.
                    orientation = (info.orientation - degrees + 360) % 360;
                    camera.setDisplayOrientation(orientation);
                }
            }
        }
        catch (Exception e)
        {

        }
    }

    /**
     * 获取相机旋转角度
     */
    public int getCameraDisplayOrientation(int cameraId) {
        // Uses the same front and back formulas as setCameraDisplayOrientation but returns the
        // angle instead of applying it, and falls back to 90 when reading the camera info throws.
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            android.hardware.Camera.getCameraInfo(cameraId, info);
            //获取Surface的旋转方向
            int rotation = mActivity.getWindowManager().getDefaultDisplay().getRotation();
            int degrees = 0;
            int orientation = 0;
            switch (rotation) {
                case Surface.ROTATION_0:
                    degrees = 0;
                    break;
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
            }

            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                orientation = (info.orientation + degrees) % 360;
                orientation = (360 - orientation) % 360;
            } else {
                orientation = (info.orientation - degrees + 360) % 360;
            }
            return orientation;
        }
        catch (Exception e)
        {

        }
        return 90;
    }

    private void updateSwitchButtonVisibility() {
        // Any count other than two, including a single camera, hides the switch button.
        if (Camera.getNumberOfCameras() != 2){
            switchCameraButton.setVisibility(View.GONE);
        }else {
            switchCameraButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Camera callback that turns the JPEG data from takePicture into an upright file and then
     * opens the preview screen for it.
     */
    private class PictureSaver implements Camera.PictureCallback {
        private String dir;
        private String fileName;

        public PictureSaver(String dir, String fileName) {
            this.dir = dir;
            this.fileName = fileName;
            // Sets the shared outputPath as soon as a capture starts, so onPictureTaken later
            // previews this file.
            outputPath = dir + fileName;
        }

        public void onPictureTaken(byte[] data, Camera camera) {
            // Empty data and undecodable data both end with the same retry toast and no file
            // written.
            if (data == null || data.length == 0) {
                ToastUtils.showBottom(mActivity,"拍照失败，请重试");
                return;
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap == null) {
                ToastUtils.showBottom(mActivity,"拍照失败，请重试");
                return;
            }
            // The bitmap is turned by the camera's display angle, and photos from any camera other
            // than the back one are also flipped.
            bitmap = BitmapUtils.rotateBitmap(bitmap, getCameraDisplayOrientation(cameraFacing));
            if (cameraFacing != Camera.CameraInfo.CAMERA_FACING_BACK){
                bitmap = BitmapUtils.flipVertical(bitmap);
            }
            File file = new File(dir, fileName);
            // An existing file with the same name is deleted first, so the new JPEG replaces it.
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream os = null;
            try {
                os = new FileOutputStream(file);
                // JPEG quality 100 keeps the highest quality the encoder offers.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                os.flush();
                os.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Preview is restarted here because the camera stops preview for the capture.
            camera.startPreview();
            openPreview(outputPath);
        }
    }

    public void takePicture(String dir, String fileName) {
        camera.takePicture(null, null, new PictureSaver(dir, fileName));
    }

    //跳转播放界面要放在合成视频结束回调中
    private void composeVideo() {
        // The loading dialog stays up until one of the composer callbacks dismisses it.
        loadingDialog.setMessage("视频处理中...");
        loadingDialog.show();
        // The composed copy gets its own timestamped name, so it never overwrites the raw
        // recording that is still being read.
        final String composedPath = StoragePaths.captureDir +  System.currentTimeMillis() + ".mp4";
        try {
            FileUtils.createFile(new File(composedPath));
        } catch (IOException e) {
            loadingDialog.dismiss();
            ToastUtils.showBottom(mActivity, "处理失败，请重新录制");
        }
        new Mp4Composer(outputPath, composedPath)
                .a(true)
                .listener(new Mp4Composer.Listener() {
                    @Override
                    public void onProgress(double progress) {
                        Logger.logDebug("composeVideo", "onProgress = " + progress);
                    }

                    @Override
                    public void onCompleted() {
                        Logger.logDebug("composeVideo", "onCompleted");
                        // Composer callbacks post their work to the UI thread because they touch
                        // the dialog, toasts and activity navigation.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                // Only after a successful compose is the raw recording deleted and
                                // the composed file previewed; cancel and failure keep the raw
                                // file and show a toast.
                                FileUtils.deleteFile(outputPath);
                                openPreview(composedPath);
                            }
                        });
                    }

                    @Override
                    public void onCanceled() {
                        Logger.logDebug("composeVideo", "onCanceled");
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                ToastUtils.showBottom(mActivity, "取消处理，请重新录制");
                            }
                        });
                    }

                    @Override
                    public void onFailed(Exception exception) {
                        Logger.logErrorWithThrowable("composeVideo", "onFailed", exception);
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                ToastUtils.showBottom(mActivity, "处理失败，请重新录制");
                            }
                        });
                    }
                })
                .start();
    }

    private void openPreview(String mediaFilePath) {
        Intent intent = new Intent(mActivity, PreviewImgVideoActivity.class);
        intent.putExtra("filePath", mediaFilePath);
        // Only recordings set a positive duration, and it is sent as a String extra.
        if (videoDuration > 0){
            intent.putExtra("videoDuration", String.valueOf(videoDuration));
        }
        // The result comes back through onActivityResult under REQUEST_CODE_PREVIEW.
        startActivityForResult(intent, REQUEST_CODE_PREVIEW);
    }
}
