/*
 * Drives a live-stream pusher from the AlivcLivePusher SDK for one Activity. The constructor
 * builds the push config. onStartPreview creates and initialises the pusher and installs listeners
 * plus face-detect and beauty-filter hooks. startPreview attaches the preview to the SurfaceView
 * given to setPreviewView, and onPlayUrlChanged starts pushing to a URL on a background pool. The
 * pusher field is the shared state: most methods skip when it is null, and onStopPreview destroys
 * and nulls it, which also ends the optional file-fed YUV loop. SDK events come back through the
 * info, error, network and BGM listeners, and the stop event is forwarded to the listener that
 * stopPush stores.
 */
package com.oblerio.yixin.live;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.alivc.component.custom.AlivcLivePushCustomDetect;
import com.alivc.component.custom.AlivcLivePushCustomFilter;
import com.alivc.live.detect.TaoFaceFilter;
import com.alivc.live.filter.TaoBeautyFilter;
import com.alivc.live.pusher.AlivcLivePushBGMListener;
import com.alivc.live.pusher.AlivcLivePushCameraTypeEnum;
import com.alivc.live.pusher.AlivcLivePushConfig;
import com.alivc.live.pusher.AlivcLivePushError;
import com.alivc.live.pusher.AlivcLivePushErrorListener;
import com.alivc.live.pusher.AlivcLivePushInfoListener;
import com.alivc.live.pusher.AlivcLivePushLogLevel;
import com.alivc.live.pusher.AlivcLivePushNetworkListener;
import com.alivc.live.pusher.AlivcLivePusher;
import com.alivc.live.pusher.AlivcPreviewOrientationEnum;
import com.alivc.live.pusher.LogUtil;
import com.oblerio.yixin.core.YixinApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;

public class LivePushManager implements LivePushCallback {

    private static final Semaphore pusherLock = new Semaphore(1, true);
    /**
     * Captured from pusher.isPushing() right after the pusher is initialised in onStartPreview.
     */
    private boolean pushing = false;
    /**
     * Read only by onSwitchCamera, which resumes the pusher while this is false; this class never
     * assigns it after its initial false.
     */
    private boolean paused = false;
    private AlivcLivePusher pusher = null; // Push Instance.
    private AlivcLivePushConfig pushConfig;
    /**
     * Selects the SDK's Aysnc/Async variants over the blocking calls; it starts true and is not
     * reassigned in this class.
     */
    private boolean asyncMode = true;
    /**
     * Pool of five daemon threads for push start-up, so that work stays off the caller's thread;
     * being daemon threads, they do not keep the process alive.
     */
    ScheduledExecutorService scheduler = new ScheduledThreadPoolExecutor(5,
            new BasicThreadFactory.Builder().namingPattern("live-schedule-pool-%d")
                    .daemon(true).build());
    private Activity activity;
    /**
     * Tracks the camera id that switchCamera toggles between the front and back ids; it is not
     * handed to the pusher here.
     */
    private int cameraId = 1;
    /**
     * Volatile because the YUV feeder thread polls it while onStopPreview clears it from another
     * thread.
     */
    private volatile boolean yuvStreaming = false;
    /**
     * Created lazily by the SDK through customDetectCreate; it stays null until then, and the
     * detect hooks check it for null.
     */
    TaoFaceFilter faceFilter;
    TaoBeautyFilter beautyFilter;
    /**
     * Non-null only between startAutoStopTimer and cancelTimer.
     */
    private Timer timer;
    private SurfaceView surfaceView;

    public LivePushManager(Activity activity) {
        this.activity = activity;
        // createConfig reads the Activity's intent, so the activity field must be assigned before
        // this call.
        pushConfig = createConfig();
    }

    @Override
    public void onStartPreview() {
        // Each call replaces the field with a fresh pusher; onStopPreview is the only place in
        // this class that destroys one.
        pusher = new AlivcLivePusher(); // 实例化推流对象
        // Init failures are only printed, and setup carries on with the listeners and hooks on the
        // same instance.
        try {
            pusher.init(YixinApplication.instance, pushConfig);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        // 配置log级别
        configureLogLevel();
        // These listeners must be in place before preview or push starts so that no early
        // callbacks are missed.
        pusher.setLivePushInfoListener(infoListener);
        pusher.setLivePushErrorListener(errorListener);
        pusher.setLivePushNetworkListener(networkListener);
        pusher.setLivePushBGMListener(bgmListener);

        pushing = pusher.isPushing();
        // Face-detect hooks called by the SDK: create builds the filter, process delegates to it,
        // and destroy releases it.
        pusher.setCustomDetect(new AlivcLivePushCustomDetect() {
            @Override
            public void customDetectCreate() {
                /**
                 *  在这里创建您自己的人脸检测模块
                 *  这里使用的是淘宝的人脸检测模块
                 */
                faceFilter = new TaoFaceFilter(YixinApplication.instance);
                faceFilter.customDetectCreate();
            }

            @Override
            public long customDetectProcess(long data, int width, int height, int format, int textureId, long extra) {
                // Before creation, or if creation failed, detection is skipped and 0 is returned.
                if (null != faceFilter) {
                    return faceFilter.customDetectProcess(data, width, height, format, textureId, extra);
                }
                return 0;
            }

            @Override
            public void customDetectDestroy() {
                if (null != faceFilter) {
                    faceFilter.customDetectDestroy();
                }
            }
        });

        // Beauty-filter hooks. Every callback after create is guarded, so calls made while
        // beautyFilter is null fall through harmlessly.
        pusher.setCustomFilter(new AlivcLivePushCustomFilter() {
            @Override
            public void customFilterCreate() {
                /**
                 *  在这里创建您自己的美颜模块
                 *  这里使用的是淘宝的美颜模块
                 */
                beautyFilter = new TaoBeautyFilter();
                beautyFilter.customFilterCreate();
            }

            @Override
            public void customFilterUpdateParam(float param1, float param2, float param3, float param4, float param5, float param6, float param7) {
                /**
                 *  在这里调整您自己的美颜模块参数
                 */
                if (null != beautyFilter) {
                    beautyFilter.customFilterUpdateParam(param1, param2, param3, param4, param5, param6, param7);
                }
            }

            @Override
            public void customFilterSwitch(boolean b) {
                /**
                 *  在这里打开或关闭您自己的美颜模块
                 */
                if (null != beautyFilter) {
                    beautyFilter.customFilterSwitch(b);
                }
            }

            @Override
            public int customFilterProcess(int inputTexture, int textureWidth, int textureHeight, long extra) {
                // Defaults to the input texture, so frames pass through unfiltered when no filter
                // exists.
                int newTextureId = inputTexture;
                /**
                 *  在这里执行自己的美颜处理过程
                 */
                if (null != beautyFilter) {
                    newTextureId = beautyFilter.customFilterProcess(inputTexture, textureWidth, textureHeight, extra);
                }
                return newTextureId;
            }

            @Override
            public void customFilterDestroy() {
                /**
                 *  在这里销毁您自己的美颜模块
                 */
                if (null != beautyFilter) {
                    beautyFilter.customFilterDestroy();
                }
                // Nulled after destroy so later process or param calls take the pass-through path
                // instead of touching a destroyed filter.
                beautyFilter = null;
            }
        });
    }

    /**
     * 开始预览。
     */
    public void startPreview() {
        // Does nothing until onStartPreview has created the pusher. setPreviewView must have
        // supplied the surface beforehand.
        if (null != pusher) {
            try {
                if (asyncMode)
                    pusher.startPreviewAysnc(surfaceView);
                else
                    pusher.startPreview(surfaceView);

                // When the config marks the main stream as external, frames come from a YUV file
                // rather than the camera.
                if (pushConfig.isExternMainStream()) {
                    feedYuvFromFile(YixinApplication.instance);
                }
            } catch (IllegalArgumentException e) {
                // Start-up exceptions are swallowed here, and preview simply does not start.
                e.toString();
            } catch (IllegalStateException e) {
                e.toString();
            }
        }
    }

    public void feedYuvFromFile(final Context context) {
        // A new single-thread executor is built per call, and its threads are named with an
        // increasing counter suffix.
        new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
            private AtomicInteger counter = new AtomicInteger(0);

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r);
                thread.setName("LivePushActivity-readYUV-Thread" + counter.getAndIncrement());
                return thread;
            }
        }).execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits about one second before the first frame, giving the preview time to
                    // start.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Set before the loop. onStopPreview clears it, which ends the loop on its next
                // check.
                yuvStreaming = true;
                try {
                    File file = new File(Environment.getExternalStorageDirectory().getPath()
                            + File.separator + "alivc_resource/capture0.yuv");
                    InputStream in = new FileInputStream(file);
                    // One 4:2:0 frame is width times height times 3/2 bytes: 1280 * 720 = 921600,
                    // and * 3/2 gives 1382400 bytes.
                    int length = 1280 * 720 * 3 / 2;
                    byte[] yuvData = new byte[length];
                    int read = in.read(yuvData);

                    // Runs until a read returns nothing, the flag is cleared, or the pusher goes
                    // away. At end of file the stream is reopened, so the file loops indefinitely.
                    while (read > 0 && yuvStreaming) {
                        // Reads the field once into a local so that a concurrent onStopPreview
                        // nulling it cannot cause a null call between the check and the use.
                        AlivcLivePusher currentPusher = pusher;
                        if (null == currentPusher) {
                            break;
                        }
                        // Timestamp in microseconds, from nanoTime / 1000. The 720 and 1280 values
                        // match the 1280*720 buffer size computed above.
                        currentPusher.inputStreamVideoData(yuvData, 720, 1280, 720, length, System.nanoTime() / 1000, 0);
                        // 一秒25帧 推送的时间戳间隔应为 1000 * 1000 / 25 = 40000（微秒）
                        try {
                            // A 40 ms pause gives roughly 25 frames per second, since 1000 / 40 =
                            // 25.
                            Thread.sleep(40);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        read = in.read(yuvData);
                        // Rewinds at end of file by closing the stream and opening a new one on
                        // the same file.
                        if (read <= 0) {
                            in.close();
                            in = new FileInputStream(file);
                            read = in.read(yuvData);
                        }
                    }
                    in.close();
                    yuvStreaming = false;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onPlayUrlChanged(final String url) {
        LogUtil.d("LivePushController", "push url = " + url);
        // Push start runs on the scheduler pool, off the calling thread.
        scheduler.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Unmutes first, because onBeginLive may have left audio muted.
                    pusher.setMute(false);
                    if (asyncMode) {
                        pusher.startPushAysnc(url);
                    } else {
                        pusher.startPush(url);
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onEndLive() {
        // Acts only while actively pushing; it asks the SDK to reconnect, passing null as the URL.
        if (null != pusher && pusher.isPushing())
            try {
                pusher.reconnectPushAsync(null);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
    }

    @Override
    public void setPreviewView(SurfaceView sv) {
        this.surfaceView = sv;
    }

    @Override
    public void onSwitchCamera() {
        // Unmutes and then resumes, unless paused is true. This reverses the pause-and-mute done
        // by onBeginLive.
        if (null != pusher) {
            try {
                pusher.setMute(false);
                if (!paused) {
                    if (asyncMode) {
                        pusher.resumeAsync();
                    } else {
                        pusher.resume();
                    }
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBeginLive() {
        // Pauses the pusher and mutes audio; onSwitchCamera undoes both.
        if (null != pusher && null != pusher)
            try {
                pusher.pause();
                pusher.setMute(true);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
    }

    public void stopPush(PushStopListener listener) {
        if (pusher != null) {
            // The listener is stored before stopPush so that onPushStoped can find it when the SDK
            // reports the stop.
            this.listener = listener;
            pusher.stopPush();
        }
    }

    @Override
    public void onStopPreview() {
        // The timer and the YUV loop are stopped before the pusher is destroyed, so neither keeps
        // working against a dead instance.
        cancelTimer();
        yuvStreaming = false;
        if (null != pusher) {
            try {
                pusher.destroy();
                // This line runs only when destroy returns normally. If destroy throws
                // IllegalStateException, the field keeps the old instance.
                pusher = null;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /***
     * 设置缩放
     * @param scale 缩放大小
     */
    public void setZoom(float scale) {
        try {
            // Clamps to the SDK maximum and then truncates to int; with a max of 5, a scale of 7.4
            // becomes 5, and 2.7 becomes 2.
            if (scale >= pusher.getMaxZoom()) {
                scale = pusher.getMaxZoom();
            }
            pusher.setZoom((int) scale);
        } catch (IllegalStateException e) {
            return;
        }
    }

    /***
     * 切换摄像头
     */
    public void switchCamera() {
        // Any id other than the front id, including the initial 1 if that is not the front id,
        // switches to front.
        if (cameraId == AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT.getCameraId()) {
            cameraId = AlivcLivePushCameraTypeEnum.CAMERA_TYPE_BACK.getCameraId();
        } else {
            cameraId = AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT.getCameraId();
        }

        pusher.switchCamera();
    }

    private AlivcLivePushConfig createConfig() {
        AlivcLivePushConfig config = new AlivcLivePushConfig();
        // Directory of bundled images, passed in by whoever launched the Activity; it may be
        // absent.
        String libModuleDir = activity.getIntent().getStringExtra("lib_module_dir");
        // 100 retries at 2000 ms intervals allow up to 100 * 2 s = 200 s of reconnect attempts.
        config.setConnectRetryInterval(2000); // 设置重连间隔，单位ms
        config.setConnectRetryCount(100); // 设置重连最大重试次数

        // The poor-network and pause images are set only for non-landscape preview, and only when
        // the directory extra is non-empty.
        if (config.getPreviewOrientation() != AlivcPreviewOrientationEnum.ORIENTATION_LANDSCAPE_HOME_RIGHT.getOrientation()
                && config.getPreviewOrientation() != AlivcPreviewOrientationEnum.ORIENTATION_LANDSCAPE_HOME_LEFT.getOrientation()
                && !TextUtils.isEmpty(libModuleDir)) {
            // 设置推流中遇到网络问题时推流的质量图，此处是设置网络差的水印图
            config.setNetworkPoorPushImage(libModuleDir + "/ic_live_poor_network.png");
            // 后台推流时的显示图片
            config.setPausePushImage(libModuleDir + "/ic_live_leave.png");
        }
        // Passes null to the static media-projection result setter on the config class before the
        // config is returned.
        AlivcLivePushConfig.setMediaProjectionPermissionResultData(null);
        return config;
    }

    /**
     * 启动一个定时器，如果当前activity已经被finish，则取消该定时器
     */
    private void startAutoStopTimer() {
        // Cancels any earlier timer first, so repeated first-frame events never leave two timers
        // running.
        cancelTimer();
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    cancelTimer();
                }
            }
        };
        // Runs immediately and then every 3 * 60 * 1000 = 180000 ms, that is, every three minutes.
        timer.scheduleAtFixedRate(task, 0, 3 * 60 * 1000);
    }

    /**
     * Idempotent: the null check makes repeat calls no-ops, and it may run on the timer's own
     * thread from inside the task. Any exception is ignored.
     */
    private void cancelTimer() {
        try {
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
        } catch (Exception e) {
        }
    }

    private void configureLogLevel() {
        // Only error-level SDK logs are emitted.
        pusher.setLogLevel(AlivcLivePushLogLevel.AlivcLivePushLogLevelError);
    }

    AlivcLivePushInfoListener infoListener = new AlivcLivePushInfoListener() {
        @Override
        public void onPreviewStarted(AlivcLivePusher pusher) {
            logMessage("开始预览");
        }

        @Override
        public void onPreviewStoped(AlivcLivePusher pusher) {
            logMessage("预览停止");
        }

        @Override
        public void onPushStarted(AlivcLivePusher pusher) {
            logMessage("推送开始");
        }

        @Override
        public void onFirstAVFramePushed(AlivcLivePusher pusher) {
            logMessage("成功推送第一帧");
            // The first successfully pushed frame arms the periodic finishing check.
            startAutoStopTimer();
        }

        @Override
        public void onPushPauesed(AlivcLivePusher pusher) {
            logMessage("推送pause");
        }

        @Override
        public void onPushResumed(AlivcLivePusher pusher) {
            logMessage("推送resume");
        }

        @Override
        public void onPushStoped(AlivcLivePusher pusher) {
            logMessage("推送停止");
            // Forwards the stop to the listener stored by stopPush. That listener stays set for
            // later stop events too.
            if (listener != null) {
                listener.onPushStopped();
            }
        }

        @Override
        public void onPushRestarted(AlivcLivePusher pusher) {
            logMessage("重启成功");
        }

        @Override
        public void onFirstFramePreviewed(AlivcLivePusher pusher) {
            logMessage("第一帧");
        }

        @Override
        public void onDropFrame(AlivcLivePusher pusher, int countBef, int countAft) {
            logMessage("丢帧前：" + countBef + ", 丢帧后：" + countAft);
        }

        @Override
        public void onAdjustBitRate(AlivcLivePusher pusher, int curBr, int targetBr) {
            logMessage("当前码率：" + curBr + "Kps" + ", 目标码率：" + targetBr + "Kps");
        }

        @Override
        public void onAdjustFps(AlivcLivePusher pusher, int curFps, int targetFps) {
            logMessage("当前帧率：" + curFps + ", 目标帧率：" + targetFps);
        }
    };

    public interface PushStopListener {
        public void onPushStopped();
    }

    /**
     * Public, and also assigned by stopPush; it is null until one of those sets it.
     */
    public PushStopListener listener;

    AlivcLivePushErrorListener errorListener = new AlivcLivePushErrorListener() {
        @Override
        public void onSystemError(AlivcLivePusher pusher, AlivcLivePushError error) {
            logMessage(error.toString());
        }

        @Override
        public void onSDKError(AlivcLivePusher pusher, AlivcLivePushError error) {
            // The null check keeps toString from failing on a missing error.
            if (null != error) {
                logMessage(error.toString());
            }
        }
    };
    AlivcLivePushNetworkListener networkListener = new AlivcLivePushNetworkListener() {
        @Override
        public void onNetworkPoor(AlivcLivePusher pusher) {
            logMessage("网络错误");
        }

        @Override
        public void onNetworkRecovery(AlivcLivePusher pusher) {
            logMessage("网络恢复");
        }

        @Override
        public void onReconnectStart(AlivcLivePusher pusher) {
            logMessage("开始尝试重连");
        }

        @Override
        public void onReconnectFail(AlivcLivePusher pusher) {
            logMessage("重连失败");
        }

        @Override
        public void onReconnectSucceed(AlivcLivePusher pusher) {
            logMessage("重连成功");
        }

        @Override
        public void onSendDataTimeout(AlivcLivePusher pusher) {
            logMessage("超时");
        }

        @Override
        public void onConnectFail(AlivcLivePusher pusher) {
            logMessage("连接失败");
        }

        @Override
        public void onConnectionLost(AlivcLivePusher pusher) {
            logMessage("推流已断开");
        }

        @Override
        public String onPushURLAuthenticationOverdue(AlivcLivePusher pusher) {
            logMessage("直播时长超过了每次的最大时长，请重新发起新直播");
            // Returns the pusher's current URL unchanged.
            return pusher.getPushUrl();
        }

        @Override
        public void onSendMessage(AlivcLivePusher pusher) {
            logMessage("Send Message");
        }

        @Override
        public void onPacketsLost(AlivcLivePusher pusher) {
            logMessage("推流丢包通知");
        }
    };

    /**
     * The only BGM event acted on is a failed open; the others are ignored.
     */
    private AlivcLivePushBGMListener bgmListener = new AlivcLivePushBGMListener() {
        @Override
        public void onStarted() {

        }

        @Override
        public void onStoped() {

        }

        @Override
        public void onPaused() {

        }

        @Override
        public void onResumed() {

        }

        @Override
        public void onProgress(long progress, long duration) {

        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onDownloadTimeout() {

        }

        @Override
        public void onOpenFailed() {
            logMessage("bgm open failed");
        }
    };

    private PlaceholderListener placeholderListener = new PlaceholderListener() {

    };

    public interface PlaceholderListener {
    }

    private void logMessage(String message) {
    }

}
