/*
 * Shows a full-screen camera preview behind a card-shaped frame, takes a photo on tap and sends it
 * as Base64 JPEG text for ID card recognition. onResume creates a CameraManager and opens the
 * camera once the preview surface exists. The shutter button checks the network and storage
 * permission, autofocuses, then takes a picture. The picture bytes are decoded on a worker thread
 * and passed to recognizeBitmap. The recognition callback shows a success or failure banner. After
 * one second, success finishes with a result intent that is also sent as a local broadcast, and
 * failure restarts the preview.
 */
package com.oblerio.yixin.core.idcard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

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
import com.oblerio.yixin.core.permission.PermissionCallback;
import com.oblerio.yixin.core.permission.PermissionsUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * Description: 身份证扫描界面
 */
public class IDCardScanActivity extends Activity implements SurfaceHolder.Callback {

    private Activity activity;
    private LoadingDialog loadingDialog;

    private SurfaceView surfaceView;
    private PreviewBorderView borderView;
    private ImageView takePhotoButton;
    private LinearLayout resultLayout;


    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed. onResume uses it to decide whether to
     * open the camera at once or wait for the surface callback.
     */
    private boolean surfaceReady;
    /**
     * Replaced with a new instance on every onResume, because onPause closes the driver of the
     * previous one.
     */
    private CameraManager cameraManager;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread. Worker threads can therefore send message 6 to show the loading dialog and message 7
     * to hide it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 6:
                    // 显示loading
                    loadingDialog.show();
                    break;
                case 7:
                    // 关闭loading
                    loadingDialog.dismiss();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_id_card_scan);
        activity = this;

        loadingDialog = LoadingDialog.create(this, "正在识别中,请稍候...");
        initViews();
    }

    private void initViews() {
        takePhotoButton = findViewById(R.id.btn_take_picture);
        resultLayout = findViewById(R.id.scan_result_layout);

        takePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recognition goes over the network, so without a connection the tap ends here and
                // the camera is not touched.
                if (!NetworkUtils.isAnyNetworkConnected(activity)) {
                    ToastUtils.showBottom(activity, "请确保手机已经连接网络");
                    return;
                }

                // Storage access is needed because captured images are written under
                // StoragePaths.tempDir. After a grant the user must tap again; capture is not
                // started automatically.
                if (PermissionsUtil.checkPermissions(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_EXTERNAL_STORAGE"})) {
                    startCapture();
                } else {
                    PermissionsUtil.requestPermissionsWithRationale(activity,
                            "存储权限使用说明",
                            "示例应用想使用手机的存储权限，用于选择图片后的存储功能",
                            new PermissionCallback() {
                                @Override
                                public void permissionGranted(String[] permissions) {
                                    ToastUtils.showBottom(activity, "已获取权限，请再次点击拍照按钮");
                                }

                                @Override
                                public void permissionDenied(String[] permissions) {
                                    ToastUtils.showBottom(activity, "请允许存储权限");
                                }
                            },
                            new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                                    "android.permission.READ_EXTERNAL_STORAGE"});
                }
            }
        });

        borderView = findViewById(R.id.preview_border);
        borderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the frame overlay asks the camera to focus again.
                cameraManager.requestAutoFocus();
            }
        });

        findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
    }

    /**
     * Autofocuses first; the picture is taken inside the focus callback whether or not focusing
     * succeeded, because the success flag is ignored. The focusing flag is cleared before capture.
     */
    private synchronized void startCapture() {
        cameraManager.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                cameraManager.setFocusing(false);
                cameraManager.takePicture(null, null, pictureCallback);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraManager = new CameraManager();
        SurfaceView scanPreview = findViewById(R.id.surfaceview);
        SurfaceHolder surfaceHolder = scanPreview.getHolder();
        // If the surface already exists, surfaceCreated will not fire again, so the camera must be
        // opened here.
        if (surfaceReady) {
            // The activity was paused but not stopped, so the surface still exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            startPreview(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the camera.
            surfaceHolder.addCallback(this);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if (!surfaceReady) {
            surfaceReady = true;
            startPreview(surfaceHolder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // Safe to call on every size change, because startPreview returns early once the camera is
        // open.
        startPreview(surfaceHolder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        surfaceReady = false;
    }

    /**
     * Opens the camera on the given surface unless it is already open. A null holder is a
     * programming error and throws.
     */
    private void startPreview(SurfaceHolder holder) {
        if (holder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        if (cameraManager.isOpen()) {
            return;
        }
        try {
            // The target frame is the screen minus two button-column widths across and two
            // placeholder heights down. For example, a 1920×1080 screen with a 200 px column and a
            // 100 px placeholder gives 1520×880, passed together with the card aspect ratio.
            int frameWidth = DensityUtils.getScreenWidth(activity)
                    - getResources().getDimensionPixelOffset(R.dimen.id_card_scan_btn_layout_width) * 2;
            int frameHeight = DensityUtils.getScreenHeight(activity)
                    - getResources().getDimensionPixelOffset(R.dimen.id_card_scan_placeholder_layout_height) * 2;
            cameraManager.openDriver(holder, frameWidth, frameHeight, PreviewBorderView.cardAspectRatio);
            cameraManager.startPreview();
        } catch (Exception e) {
            // Any failure while opening the camera is shown as a long toast and closes the
            // activity. The empty-string concatenation turns a null message into the text "null".
            ToastUtils.showBottomWithDuration(this, "" + e.getMessage(), Toast.LENGTH_LONG);
            finish();
        }
    }

    @Override
    protected void onPause() {
        // The camera is released on every pause. The surface callback is removed only when the
        // surface is gone, so the addCallback in the next onResume does not register twice. While
        // the surface still exists the callback stays so surfaceDestroyed can clear the flag.
        cameraManager.stopPreview();
        cameraManager.closeDriver();
        if (!surfaceReady) {
            SurfaceView scanPreview = (SurfaceView) findViewById(R.id.surfaceview);
            SurfaceHolder surfaceHolder = scanPreview.getHolder();
            surfaceHolder.removeCallback(this);
        }
        super.onPause();
    }

    private void showResult(boolean isSuccess) {
        resultLayout.setVisibility(View.VISIBLE);
        ImageView resultButton = resultLayout.findViewById(R.id.scan_result_iv);
        TextView resultTV = resultLayout.findViewById(R.id.scan_result_tv);
        if (isSuccess) {
            resultButton.setImageResource(R.drawable.ic_idcard_scan_result_success);
            resultTV.setText("识别成功");
        } else {
            resultButton.setImageResource(R.drawable.ic_idcard_scan_result_fail);
            resultTV.setText("识别失败，请重试");
        }
    }

    private void hideResult() {
        resultLayout.setVisibility(View.GONE);
    }

    /**
     * The action is set on the same intent before setResult. The caller's result intent therefore
     * also carries the broadcast action.
     */
    public void finishWithResult(Intent intent) {
        broadcastResult(intent);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void broadcastResult(Intent intent) {
        if (intent != null) {
            intent.setAction("com.oblerio.yixin.id_card_scan_result");
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
    }

    /**
     * Runs on the worker thread started by pictureCallback. It converts the bitmap to Base64 JPEG
     * text and submits it for recognition. If encoding fails, the loading dialog is hidden and no
     * banner is shown.
     */
    private void recognizeBitmap(final Bitmap bitmap) {
        String base64;
        try {
            base64 = BitmapUtils.bitmapToBase64Jpeg(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
            base64 = null;
        }

        if (base64 == null) {
            handler.sendEmptyMessage(7);
            ToastUtils.showBottom(activity, "照片转码失败");
            return;
        }

        // Each plus sign is replaced by its percent-encoded form, %2B, so it is not decoded as a
        // space when the text is URL-decoded.
        BusinessLogic.recognizeIdCard(base64.replace("+", "%2B"), new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                handleRecognitionResult((JSONObject) data);
            }

            // A result status of "1" means success. The gender field in the returned JSON is
            // rewritten in place: "1" becomes 男 and any other value, including a missing one,
            // becomes 女. rawInfo then carries the rewritten JSON, and cardInfo joins the name and
            // number with a comma, e.g. "A,123".
            public void handleRecognitionResult(JSONObject data) {
                handler.sendEmptyMessage(7);

                JSONObject result = data.optJSONObject("result");
                boolean isCaptureSuccess = TextUtils.equals("1", result.optString("status"));
                if (isCaptureSuccess) {
                    Intent intent = new Intent();
                    String name = result.optString("name");
                    String identityNo = result.optString("identityNo");
                    String genderStr = result.optString("gender");
                    try {
                        if (TextUtils.equals("1", genderStr)) {
                            result.put("gender", "男");
                        } else {
                            result.put("gender", "女");
                        }
                    } catch (Exception e) {
                    }

                    intent.putExtra("cardInfo", name + "," + identityNo);
                    intent.putExtra("rawInfo", result.toString());
                    // 返回图片路径
                    if (shouldReturnImagePath()) {
                        // The photo is saved as identityNo + "_all.jpg" only when the caller asked
                        // for it. saveBitmap can return null, in which case the imagePath extra is
                        // null.
                        String imagePath = saveBitmap(bitmap, identityNo + "_all.jpg");
                        intent.putExtra("imagePath", imagePath);
                    }
                    onRecognitionFinished(true, intent);
                } else {
                    // The server's message is shown when present, otherwise a generic retry text.
                    // The photo is then saved under the current epoch-seconds name for debugging.
                    ToastUtils.showBottom(activity, TextUtils.isEmpty(result.optString("message"))
                            ? "识别失败，请重试" : result.optString("message"));
                    onRecognitionFinished(false, null);
                    // 记录图片（调试用）
                    String fileName = System.currentTimeMillis() / 1000 + "_debug.jpg";
                    saveBitmap(bitmap, fileName);
                }
            }

            @Override
            public void onFail(final int code, final String message) {
                // The error code and message are ignored; the user only sees the failure banner.
                handler.sendEmptyMessage(7);
                onRecognitionFinished(false, null);
            }
        });
    }


    /**
     * 是否返回图片路径
     */
    private boolean shouldReturnImagePath() {
        // Returns false when the launching intent lacks the extra.
        return getIntent() != null && getIntent().getBooleanExtra("isReturnImagePath", false);
    }

    /**
     * The file name is appended directly to StoragePaths.tempDir, so that path has to end with a
     * separator. Any exception is logged and yields null instead of a path.
     */
    private String saveBitmap(Bitmap bitmap, String fileName) {
        String filePath = StoragePaths.tempDir + fileName;
        try {
            InputStream bitmapStream = new ByteArrayInputStream(BitmapUtils.toPngBytes(bitmap));
            FileUtils.copyStreamToFile(bitmapStream, new File(filePath));
            return filePath;
        } catch (Exception e) {
            Logger.logError("IDCardScanActivity", "e = " + e.getMessage());
            return null;
        }
    }

    /**
     * Both steps are posted to the main-thread handler because this is called from the network
     * callback or a worker thread. The banner shows for 1000 ms in either case. Then success
     * finishes the activity, and failure forces the preview back on so the user can shoot again.
     */
    private void onRecognitionFinished(final boolean isSuccess, final Intent resultIntent) {
        // 显示结果
        handler.post(new Runnable() {
            @Override
            public void run() {
                showResult(isSuccess);
            }
        });

        // 延迟1秒返回结果或重新打开预览
        long delay = (isSuccess) ? 1000L : 1000L;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideResult();
                if (isSuccess) {
                    finishWithResult(resultIntent);
                } else {
                    // 重置状态，准备下次识别
                    cameraManager.startPreviewForcibly();
                }
            }
        }, delay);
    }

    /**
     * Decoding runs on a new thread to keep the main thread free. RGB_565 stores 2 bytes per pixel
     * instead of 4 for ARGB_8888, halving the bitmap's memory. If the bytes cannot be decoded,
     * only the loading dialog is hidden: no banner appears and the preview is not restarted.
     */
    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(final byte[] data, final Camera camera) {
            new Thread() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(6);
                    // 转换成 Bitmap 对象
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                    if (bitmap == null) {
                        handler.sendEmptyMessage(7);
                        return;
                    }
                    recognizeBitmap(bitmap);
                }
            }.start();
        }
    };

}
