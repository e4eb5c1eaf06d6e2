/*
 * Runs a photo capture flow with the legacy android.hardware.Camera API. The preview opens once
 * the activity is resumed and the surface exists, and it is released on pause and on destroy;
 * switching cameras closes one camera and opens the other. A shutter tap needs a network
 * connection, runs autofocus and then takes a JPEG. A worker thread decodes, rotates and saves the
 * photo, and reports back through the Handler with message codes 6, 7 and 8. openCamera,
 * takePicture and releaseCamera all lock the activity, so the camera field is not replaced while
 * one of them uses it.
 */
package com.oblerio.yixin.core.tongue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.constants.StoragePaths;
import com.oblerio.yixin.common.utils.BitmapUtils;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.NetworkUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.idcard.CameraConfiguration;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Full-screen camera page that takes one photo, passes its path to BusinessLogic.uploadAuthorizedFile, and
 * sends the returned URL as a local broadcast before finishing.
 */
public class TongueScanActivity extends Activity implements // 舌头扫描
        SurfaceHolder.Callback {

    /**
     * Splits the comma-separated list of preview sizes that the camera parameters report.
     */
    private static final Pattern COMMA_PATTERN = Pattern.compile(",");
    private Camera camera;
    private CameraView cameraView;
    /**
     * True between surfaceCreated and surfaceDestroyed; onResume reads it to decide whether to
     * open the camera now or wait for the surface callback.
     */
    private boolean surfaceReady;
    /**
     * The angle last computed by setCameraDisplayOrientation; the picture callback reuses it to
     * rotate the captured bitmap.
     */
    private int displayOrientation;
    private ImageView takePictureButton;
    private LinearLayout scanResultLayout;

    private Activity activity;
    private ImageView switchCameraButton;
    private ImageView closeButton;
    /**
     * Replaced in onCreate by getCameraFacing and toggled by the switch button, and openCamera
     * passes it to Camera.open as the camera index.
     */
    private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);//全屏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_tongue_scan);
        activity = this;
        // The loading dialog can be cancelled, so the user can hide it while an upload is still
        // pending.
        loadingDialog = LoadingDialog.create(this, "正在处理数据,请稍候...");
        loadingDialog.setCancelable(true);
        initViews();
        // This must run after initViews because it may make switchCameraButton visible.
        cameraFacing = getCameraFacing();
    }

    private void initViews() {
        cameraView = (CameraView) findViewById(R.id.surfaceview);
        takePictureButton = (ImageView) findViewById(R.id.btn_take_picture); // 拍照
        scanResultLayout = (LinearLayout) findViewById(R.id.scan_result_layout);//扫描结果
        takePictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked before capture because the saved photo is uploaded straight away; with
                // no connection, nothing is captured.
                if (!NetworkUtils.isAnyNetworkConnected(activity)) {
                    ToastUtils.showBottom(activity, "请确保手机已经连接网络");
                    return;
                }
                takePicture();
            }
        });

        closeButton = (ImageView) findViewById(R.id.close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        switchCameraButton = (ImageView) findViewById(R.id.btn_switch_camera); //切换摄像头
        switchCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // openCamera does nothing while the camera field is set, so the current camera is
                // released, which clears the field, before the other facing is opened.
                releaseCamera();
                if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
                } else {
                    cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
                }
                openCamera();
            }
        });
    }

    /**
     * The shot is taken only from the autofocus callback, and the focus result is ignored. If no
     * camera is open, autoFocus returns without calling back and the tap has no effect.
     */
    private synchronized void takePicture() {
        autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera1) {
                setAutoFocusing(false); // clean flag
                camera.takePicture(null, null, pictureCallback);   //对焦后才能拍照
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();//开始检测摄像头
        // A surface that survived the pause does not fire surfaceCreated again, so the camera is
        // opened directly; otherwise opening waits for surfaceCreated.
        if (surfaceReady) {
            openCamera();
        } else {
            cameraView.getHolder().addCallback(this);
        }
    }

    private synchronized void openCamera() {
        // The null check turns repeated calls from onResume, surfaceCreated and surfaceChanged
        // into no-ops; exceptions from opening, binding the display or configuring are only
        // printed.
        if (camera == null) {
            try {
                camera = Camera.open(cameraFacing);
                camera.setPreviewDisplay(cameraView.getHolder());
                // Parameters are applied before startPreview, because the preview size cannot be
                // changed while a preview is running.
                setupCamera(camera);
                camera.startPreview();//打开摄像头预览
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!surfaceReady) {
            surfaceReady = true;
            openCamera(); // now make it happen
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Runs after each change of surface format or size; when the camera is already open it
        // does nothing.
        openCamera();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            camera.stopPreview();
        }
        releaseCamera();//暂停时释放camera
        // The callback is removed only when the surface is gone, matching onResume, which adds it
        // again only in that case.
        if (!surfaceReady) {
            cameraView.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseCamera();
    }

    /**
     * The field is reset to null even when it was already null, so openCamera can open a fresh
     * camera afterwards; the preview callback is cleared before release.
     */
    public void releaseCamera() {
        synchronized (TongueScanActivity.this) {
            if (null != camera) {
                camera.stopPreview();
                camera.setPreviewCallback(null);
                camera.release();
            }
            camera = null;
        }
    }

    /**
     * Created on the main thread, so the worker thread's messages can touch the loading dialog.
     * Code 6 shows the dialog, 7 hides it after a failed decode, and 8 carries the saved file path
     * to start the upload.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 6: {
                    //处理照片
                    loadingDialog.show();
                    break;
                }
                case 7: {
                    //处理照片结束
                    loadingDialog.dismiss();
                    break;
                }
                case 8: {
                    //上传照片到云端
                    String filePath = (String) msg.obj;
                    // saveBitmap returns null when saving fails, so an empty path skips the
                    // upload.
                    if (!TextUtils.isEmpty(filePath)) {
                        uploadAndSendMessage(filePath);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    private void sendResultBroadcast(Intent intent) { // 发送广播
        if (intent != null) {
            // Only receivers registered in this process through LocalBroadcastManager for this
            // action get the uploaded URL, in the url extra.
            intent.setAction("com.oblerio.yixin.tongue_scan_result");
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
    }

    /**
     * The camera stops its preview after takePicture; in the shown code the preview restarts only
     * in the upload's onFail.
     */
    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(final byte[] data, Camera camera) {
            // Decoding and file writing run off the main thread, and their results come back only
            // through handler messages.
            new Thread() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(6);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // RGB_565 uses two bytes per pixel instead of four for ARGB_8888, which halves
                    // the memory for a full-resolution photo.
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                    if (bitmap == null) {
                        handler.sendEmptyMessage(7);
                        return;
                    }
                    // Example: a front camera with sensor orientation 270 on an unrotated screen
                    // gives displayOrientation (360-270)%360=90, so the bitmap is rotated by
                    // 360-90=270; a back camera's angle is used as is.
                    int displayOrientation = TongueScanActivity.this.displayOrientation;//如果是后置摄像头，displayOrientation是正确的，前面置的话要进行处理
                    if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        displayOrientation = 360 - TongueScanActivity.this.displayOrientation;//前置，要顺时针旋转使图片正向
                    }
                    bitmap = BitmapUtils.rotateBitmap(bitmap, displayOrientation);

                    // Naming the file by the current milliseconds keeps successive captures apart
                    // in the temp directory.
                    String path = saveBitmap(bitmap, System.currentTimeMillis() + ".jpg");
                    handler.obtainMessage(8, path).sendToTarget();
                }
            }.start();
        }
    };

    /***********************************
     * 保存图片到临时目录
     ***********************************/
    private String saveBitmap(Bitmap bitmap, String fileName) {
        // The path is built by plain concatenation, so StoragePaths.tempDir must end with a
        // separator; any exception while encoding or writing returns null instead of a path.
        String path = StoragePaths.tempDir + fileName;
        try {
            FileUtils.copyStreamToFile(new ByteArrayInputStream(BitmapUtils.toPngBytes(bitmap)), new File(path));
            return path;
        } catch (Exception e) {
            Logger.logError("TongueScanActivity", "e = " + e.getMessage());
            return null;
        }
    }

    private void uploadAndSendMessage(String imgPath) {
        BusinessLogic.uploadAuthorizedFile(imgPath, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleUploadResult((JSONObject) result);
            }

            public void handleUploadResult(final JSONObject ret) {
                loadingDialog.dismiss();
                // Only the first URL in the list is broadcast; when the list does not parse,
                // nothing is sent and the activity stays open.
                JSONArray urlList = JSON.parseArray(ret.optString("urlList"));
                if (urlList != null) {
                    final String url = (String) urlList.get(0);
                    List<String> images = new ArrayList<String>();
                    images.add(ChatMessageUtils.toFullImageUrl(url));
                    Intent intent = new Intent();
                    intent.putExtra("url", url);
                    sendResultBroadcast(intent);
                    // The local file is deleted after the broadcast because receivers get the
                    // remote URL, not the file.
                    FileUtils.deleteFile(new File(imgPath));//删除临时图片文件
                    finish();

                }
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                loadingDialog.dismiss();
                if (camera != null) {
                    // Restarting the stopped preview lets the user take another photo after a
                    // failed upload.
                    camera.startPreview();//重新开始预览以便再次拍照
                }
                // Prefixing an empty string shows the text null for a null message instead of
                // throwing.
                ToastUtils.showBottom(activity, "" + errorMessage);
            }
        });
    }


    /***********************************
     * ###findPreviewSize start
     ***********************************/
    private Point getPreviewSize(Camera.Parameters parameters) {
        //获取屏幕宽高
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point screenSize = new Point(display.getWidth(), display.getHeight());
        Point previewSize = null;

        // The raw parameter lists every supported size as comma-separated WxH pairs; when neither
        // key is present, the screen-based fallback below is used.
        String previewSizeValueString = parameters.get("preview-size-values");
        if (previewSizeValueString == null) {
            previewSizeValueString = parameters.get("preview-size-value");//上面取不到，尝试获取支持的大小
        }
        if (previewSizeValueString != null) {

            Log.d("TongueScanActivity", "preview-size-values parameter: " + previewSizeValueString);
            previewSize = findBestPreviewSize(previewSizeValueString, screenSize);
        }
        if (previewSize == null) {// 实现不了，用默认的预览宽高
            // The fallback rounds each screen dimension down to a multiple of 8; for example,
            // 1080x2340 becomes 1080x2336.
            previewSize = new Point((screenSize.x >> 3) << 3, (screenSize.y >> 3) << 3);// 向下取8的倍数
        }
        return previewSize;
    }

    /**
     * Picks the size with the smallest sum of absolute width and height differences from the
     * screen; an exact match ends the search, and on a tie the earlier entry wins. Example: for a
     * screen of 1080x1920, 1280x720 scores 200+1200=1400 and 1920x1080 scores 840+840=1680, so
     * 1280x720 is chosen.
     */
    private static Point findBestPreviewSize(
            CharSequence previewSizeValueString, Point screenResolution) {
        int bestX = 0;
        int bestY = 0;
        int diff = Integer.MAX_VALUE;
        for (String previewSize : COMMA_PATTERN.split(previewSizeValueString)) {

            previewSize = previewSize.trim();
            int dimPosition = previewSize.indexOf('x');
            // Entries with no x, or with a part that is not a number, are logged and skipped.
            if (dimPosition < 0) {
                Log.w("TongueScanActivity", "Bad preview-size: " + previewSize);
                continue;
            }

            int newX;
            int newY;
            try {
                newX = Integer.parseInt(previewSize.substring(0, dimPosition));
                newY = Integer.parseInt(previewSize.substring(dimPosition + 1));
            } catch (NumberFormatException nfe) {
                Log.w("TongueScanActivity", "Bad preview-size: " + previewSize);
                continue;
            }

            int newDiff = Math.abs(newX - screenResolution.x) + Math.abs(newY - screenResolution.y);//根据屏幕的宽高找到相机最适合的宽高
            if (newDiff == 0) {//直接相等
                bestX = newX;
                bestY = newY;
                break;
            } else if (newDiff < diff) {
                bestX = newX;
                bestY = newY;
                diff = newDiff;
            }
        }
        // Returns null when no entry parsed to positive values, which lets getPreviewSize fall
        // back to the screen size.
        if (bestX > 0 && bestY > 0) {
            return new Point(bestX, bestY);
        }
        return null;
    }

    /***********************************
     * ###findPreviewSize end
     ***********************************/

    //为相机选择合适的分辨率参数
    void setupCamera(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        Point previewSize = getPreviewSize(parameters);
        Logger.logDebug("TongueScanActivity", "Setting preview size: " + previewSize);
        parameters.setPreviewSize(previewSize.x, previewSize.y);
        Point bestPreviewSize = previewSize;//记录预览图宽高

        Point bestSize = CameraConfiguration.findBestPictureSize(parameters, previewSize);
        Logger.logDebug("TongueScanActivity", "picture size: " + bestSize.x + ", " + bestSize.y);
        // Sets the display rotation and stores it in displayOrientation for rotating the captured
        // picture later.
        setCameraDisplayOrientation(this, cameraFacing, this.camera);
        // 设置照片格式
        parameters.setPictureFormat(ImageFormat.JPEG);
        parameters.setPictureSize(bestSize.x, bestSize.y);
        parameters.setJpegQuality(100);
        // x and y are swapped so that CameraView's y/x ratio gives a portrait height; for example,
        // a preview of 1920x1080 becomes 1080x1920 and the view height becomes width*1920/1080.
        cameraView.setCameraSize(new Point(previewSize.y, previewSize.x));
        adjustLayoutMargins(bestPreviewSize);

        // All the setters above only change the local Parameters object; nothing reaches the
        // camera until this single call.
        camera.setParameters(parameters);
    }

    /***********************************
     * ###adjustCameraViewmargins start
     ***********************************/
    private void adjustLayoutMargins(Point previewSize) {
        // Example: a 1920x1080 preview gives a ratio of 1.78, so a 1080-wide screen needs a
        // 1920-high preview. A decor height of 2160 leaves 240; at density 3, (120-180)/2=-30,
        // which is clamped to 0.
        float ratio = previewSize.x / (float) previewSize.y;
        int cameraViewWidth = DensityUtils.getScreenWidth(activity);
        //预览图高
        int cameraViewHeight = (int) (cameraViewWidth * ratio);
        RelativeLayout.LayoutParams takePictureButtonLayoutParams = (RelativeLayout.LayoutParams) takePictureButton.getLayoutParams();
        //活动窗口高 = 相机高+底部+顶部
        int blankHeight = activity.getWindow().getDecorView().getHeight() - cameraViewHeight;
        takePictureButtonLayoutParams.bottomMargin = (blankHeight / 2 - (DensityUtils.dp2px(activity, 60.0F))) / 2;
        if (takePictureButtonLayoutParams.bottomMargin < 0) {
            takePictureButtonLayoutParams.bottomMargin = 0;
        }

        RelativeLayout.LayoutParams takePictureViewLayoutParams = (RelativeLayout.LayoutParams) takePictureButton.getLayoutParams();
        takePictureViewLayoutParams.topMargin = takePictureButtonLayoutParams.bottomMargin;
        if (takePictureViewLayoutParams.topMargin < 0) {
            takePictureViewLayoutParams.topMargin = 0;
        }
        // The switch camera button gets the same bottom margin so the two controls line up.
        RelativeLayout.LayoutParams cancelBtnLayoutParams = (RelativeLayout.LayoutParams) switchCameraButton.getLayoutParams();
        cancelBtnLayoutParams.bottomMargin = takePictureButtonLayoutParams.bottomMargin;
    }

    /***********************************
     * ###adjustCameraViewmargins end
     **********************************/
    //对焦状态
    private boolean autoFocusing = false;

    public void setAutoFocusing(boolean autoFocusing) {
        this.autoFocusing = autoFocusing;
    }

    public void autoFocus(Camera.AutoFocusCallback callback) {
        if (this.camera == null) { // 没有相机的时候，不进行自动对焦
            return;
        }
        // A pending focus request is cancelled first, so a second tap replaces the earlier one.
        if (this.autoFocusing) {
            // 正在对焦：先取消对焦
            cancelAutoFocus();
        }
        // now setting a focus
        try {
            // The flag is set before the request, and exceptions from the camera are swallowed, so
            // a failed request never reaches the callback.
            this.autoFocusing = true;
            this.camera.autoFocus(callback);
        } catch (Exception e) {
        }
    }

    public void cancelAutoFocus() {
        if (this.camera != null) {
            try {
                this.camera.cancelAutoFocus();
                this.autoFocusing = false;
            } catch (Exception e) {
            }

        }
    }

    /**
     * Turns the screen rotation into degrees and combines it with the sensor's mounting angle.
     * Back camera example: orientation 90 with the screen turned 90 gives (90-90+360)%360=0. For
     * the front camera, the two angles are added and then negated modulo 360 to undo the
     * mirroring.
     */
    public void setCameraDisplayOrientation(Activity activity,
                                            int cameraId, Camera camera) {
        Camera.CameraInfo info =
                new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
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
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;// compensate the mirror
        } else {// back-facing
            result = (info.orientation - degrees + 360) % 360;
        }
        // Kept in a field so the picture callback can rotate the saved photo by the same angle.
        displayOrientation = result;
        Logger.logDebug("TongueScanActivity", "display oritation = " + displayOrientation);
        camera.setDisplayOrientation(result);
    }

    private int getCameraFacing() {
        // With exactly two cameras, the front camera is chosen and the switch button is shown;
        // with one, its own facing is used. With none or more than two, the back facing stays, and
        // the button keeps the visibility set in its layout.
        int numberOfCameras = Camera.getNumberOfCameras();
        int result = Camera.CameraInfo.CAMERA_FACING_BACK;//后置摄像头默认
        if (numberOfCameras == 1) {//只有一颗摄像头，使用它的朝向
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(0, cameraInfo);
            result = cameraInfo.facing;
        } else if (numberOfCameras == 2) {//拥有前后摄像头
            result = Camera.CameraInfo.CAMERA_FACING_FRONT;
            //切换摄像头按钮显示
            switchCameraButton.setVisibility(View.VISIBLE);
        }
        return result;
    }
}
