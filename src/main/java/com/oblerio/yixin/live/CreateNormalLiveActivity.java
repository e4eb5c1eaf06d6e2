/*
 * Shows a camera preview before a normal live starts and hands over to the push screen once a
 * countdown ends. onCreate configures the window and orientation, then wires the preview surface,
 * pinch zoom, camera buttons and NormalLiveCreator before creating LivePushManager. When the
 * surface first appears, the surface callback attaches the preview to that manager. When the
 * countdown listener fires, the live info from NormalLiveCreator supplies the push URL, session,
 * app and stream names for ActivityUtils.startLivePushActivity, and this page finishes. The close
 * button and the back key go through a confirmation that clears chat-room data and the preview
 * before closing.
 */
package com.oblerio.yixin.live;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.alivc.live.pusher.AlivcLivePushStatsInfo;
import com.alivc.live.pusher.AlivcPreviewOrientationEnum;
import com.alivc.live.pusher.SurfaceStatus;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.NetworkUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.persistence.CoreDataPref;

import org.json.JSONObject;

/**
 * 创建普通直播页面，包括推流预览画面
 */
public class CreateNormalLiveActivity extends SlideAnimActivity {
    /**
     * Assigned only in the countdown finish handler from the live info; until then it is null,
     * which is what onResume and stopLive see.
     */
    private String sessionId;
    private SurfaceView previewView;

    private LivePushManager livePusher; //阿里云直播工具类
    /**
     * Holds an ordinal of AlivcPreviewOrientationEnum that setOrientation matches against; it
     * starts as portrait and nothing here changes it.
     */
    private int orientation = AlivcPreviewOrientationEnum.ORIENTATION_PORTRAIT.ordinal();
    /**
     * Tracks the preview surface's lifecycle so that the preview is attached and started only on
     * the surface's first creation.
     */
    private SurfaceStatus mSurfaceStatus = SurfaceStatus.UNINITED;    // Surface状态
    AlivcLivePushStatsInfo statsInfo = null;

    private String pushUrl;
    private int statusBarHeight = 0;
    private NormalLiveCreator liveCreator = null;
    private boolean countDownStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Full screen and the keep-screen-on flag are applied before super.onCreate and
        // setContentView, so the window is configured before any content is laid out.
        setFullScreen();
        // 保持屏幕常亮
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(savedInstanceState);

        setOrientation(orientation);

        setContentView(R.layout.activity_create_normal_live);

        // initViews runs before initLivePusher, so livePusher is still null here; surfaceCreated
        // is delivered after onCreate has returned, by which time livePusher exists.
        initViews();
        statusBarHeight = NetworkUtils.getNetworkClass(this);

        initLivePusher();
    }

    private void initLivePusher() {
        livePusher = new LivePushManager(mActivity);
        livePusher.onStartPreview();
    }

    public void initViews() {
        initPreview();
        initTouchZoom();
        initCameraButtons();
        initCountDown();
    }

    /**
     * 初始化倒数计时器
     */
    private void initCountDown() {
        liveCreator = new NormalLiveCreator(mActivity, new LiveCountDownView.CountDownListener() {
            @Override
            public void onFinished() {
                // Moved onto the main thread because the listener may be called from a background
                // timer thread, while the toast, views and activity start below need the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject liveInfo = liveCreator.getLiveInfo();
                        // A null live info leaves the user on this page with a toast, and nothing
                        // is launched.
                        if (liveInfo == null) {
                            ToastUtils.showBottom(mActivity, "创建直播失败");
                            return;
                        }

                        // lib_module_dir is read from this page's launch intent and passed through
                        // unchanged; it is null when absent.
                        String libModuleDir = getIntent() != null ? getIntent().getStringExtra("lib_module_dir") : null;

                        pushUrl = liveInfo.optString("pushUrl");
                        sessionId = liveInfo.optString("sessionId");
                        String app = liveInfo.optString("appName");
                        String stream = liveInfo.optString("streamName");
                        if(livePusher != null){
                            livePusher.onStopPreview();
                        }
                        //启动直播推流页面
                        ActivityUtils.startLivePushActivity(
                                mActivity,
                                LiveType.NORMAL_LIVE, //普通直播
                                SessionStore.getAccountId(mActivity),
                                sessionId,
                                pushUrl,
                                null,
                                app,
                                stream,"",null,
                                libModuleDir
                        );
                        // Finishing removes this preview page once the push page has been started.
                        finish();
                    }
                });
            }
        });
    }

    private void initCameraButtons() {
        ImageView btnFlip = findViewById(R.id.create_normal_live_camera_switch);
        btnFlip.setVisibility(View.VISIBLE);
        btnFlip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                livePusher.switchCamera();
            }
        });

        ImageView btnClose = findViewById(R.id.create_normal_live_camera_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });
    }

    public void initPreview() {
        previewView = (SurfaceView) findViewById(R.id.create_normal_live_preview_view);
        // surfaceCallback and scaleListener are field initializers, so they already exist when
        // onCreate runs; scaleDetector is created here, before initTouchZoom installs the touch
        // listener that uses it.
        previewView.getHolder().addCallback(surfaceCallback);

        scaleDetector = new ScaleGestureDetector(mActivity, scaleListener);
    }

    private void initTouchZoom() {
        mActivity.getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 两个手指才进行缩放
                if (event.getPointerCount() >= 2) {
                    scaleDetector.onTouchEvent(event);
                }
                // Returning false leaves every event unconsumed, so touches still reach the rest
                // of the window whether or not they were fed to the scale detector.
                return false;
            }
        });
    }

    /**
     * surface 生命周期回调
     */
    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            Logger.logDebug("CreateNormalLiveActivity", "surfaceCreated, surfaceHolder = " + surfaceHolder);

            // Only the first creation attaches and starts the preview; a surface created again
            // after being destroyed is only marked RECREATED, and surfaceChanged then passes the
            // view to livePusher again.
            if (mSurfaceStatus == SurfaceStatus.UNINITED) {
                mSurfaceStatus = SurfaceStatus.CREATED;

                livePusher.setPreviewView(previewView);//设置预览view
                //开启预览
                livePusher.startPreview();

            } else if (mSurfaceStatus == SurfaceStatus.DESTROYED) {
                mSurfaceStatus = SurfaceStatus.RECREATED;
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
            // Runs after each creation or resize and passes the preview view to livePusher each
            // time, including after a recreation.
            mSurfaceStatus = SurfaceStatus.CHANGED;
            Logger.logDebug("CreateNormalLiveActivity", "surfaceChanged, surfaceHolder = " + surfaceHolder);

            if (livePusher != null) {
                livePusher.setPreviewView(previewView);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            mSurfaceStatus = SurfaceStatus.DESTROYED;
            Logger.logDebug("CreateNormalLiveActivity", "surfaceDestroyed, surfaceHolder = " + surfaceHolder);
        }
    };

    /**
     * 缩放监听器
     */
    private float zoomLevel = 1f;
    private ScaleGestureDetector scaleDetector;
    private ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Each scale event moves zoomLevel by a fixed step, not by the factor: growing adds
            // 0.5 and shrinking subtracts 2. From 1.0, three spread events give 1.5, 2.0 and 2.5,
            // sent as 1, 2 and 2 after the int cast; one pinch then gives 0.5, which is clamped to
            // 1.0.
            if (detector.getScaleFactor() > 1.0f) {
                zoomLevel += 0.5d;
            } else {
                zoomLevel -= 2;
            }
            if (zoomLevel <= 1.0f) {
                zoomLevel = 1.0f;
            }
            try {
                // An IllegalStateException from setZoom is ignored, and zoomLevel keeps its new
                // value even when the call throws.
                livePusher.setZoom((int) zoomLevel);
            } catch (IllegalStateException ex) {

            }
            // Returning false tells ScaleGestureDetector the event was not handled, so it keeps
            // measuring the factor from the last handled event instead of resetting it.
            return false;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector arg0) {

        }
    };


    /**
     * 根据传入的方向设置横竖屏
     *
     * @param orientation 预览方向的序号
     */
    private void setOrientation(int orientation) {
        /** 设置横竖屏*/
        if (orientation == AlivcPreviewOrientationEnum.ORIENTATION_PORTRAIT.ordinal()) {
            // 竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientation == AlivcPreviewOrientationEnum.ORIENTATION_LANDSCAPE_HOME_RIGHT.ordinal()) {
            //home建右边横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (orientation == AlivcPreviewOrientationEnum.ORIENTATION_LANDSCAPE_HOME_LEFT.ordinal()) {
            // Home键在左
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        livePusher.onSwitchCamera();
        // Registers sessionId as the current chatting room on every resume; stopLive resets it to
        // an empty string.
        CoreDataPref.getInstance(mActivity).setCurrentChattingRoom(sessionId);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        livePusher.onBeginLive();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // On the exit and countdown paths the preview has already been stopped, so onStopPreview
        // runs a second time here.
        if(livePusher != null) {
            livePusher.onStopPreview();//关闭预览
        }
        previewView = null;
        statsInfo = null;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the countdown runs, so the back key cannot interrupt the launch;
        // the close button still opens the confirm dialog.
        if (liveCreator.isCountingDown()) {
            return;
        }
        confirmExit();
    }

    /**
     * 结束直播
     */
    private void confirmExit() {
        CustomAlertDialog.showConfirmDialog(mActivity, "提示", "是否结束创建直播？",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming passes true so that the page finishes after cleanup;
                        // cancelling leaves the preview running.
                        stopLive(true);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //取消退出
                    }});
    }

    private void stopLive(boolean needFinish) {
        // The current chatting room is cleared first; the chat-room cleanup runs only when a
        // session was assigned, which in this class happens only in the countdown finish handler.
        CoreDataPref.getInstance(mActivity).setCurrentChattingRoom("");
        if (!TextUtils.isEmpty(sessionId)) {
            BusinessLogic.deleteSessionMessages(sessionId);
            BusinessLogic.removeChatRoom(sessionId);
        }
        if(livePusher != null){
            livePusher.onStopPreview();
        }
        if (needFinish) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the helper obtained from liveCreator; this activity does not
        // inspect them itself.
        liveCreator.getLiveCreateHelper().handleActivityResult(requestCode, resultCode, data);
    }
}
