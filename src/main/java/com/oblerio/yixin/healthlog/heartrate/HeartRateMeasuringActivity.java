/*
 * Measures pulse rate from a fingertip held over the camera with the torch lit. Each preview frame
 * is reduced to an average red value, and drops below a rolling mean of recent frames are counted
 * as beats. Every window of two seconds or more turns the beat count into a beats-per-minute
 * reading. A CountDownView bounds the session; when it finishes, the collected readings are
 * trimmed and averaged into a result that the save button uploads. A Timer posts to a Handler
 * every 20 ms to advance a simulated pulse waveform and to reset the session when frames stay
 * under the red threshold. The camera used by the button, countdown and surface callbacks is
 * opened in onResume and released in onPause.
 */
package com.oblerio.yixin.healthlog.heartrate;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.model.HealthLogType;
import com.oblerio.yixin.core.permission.PermissionsUtil;
import com.oblerio.yixin.healthlog.HealthLogOxmeterActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 心率测量页面
 */
public class HeartRateMeasuringActivity extends SlideAnimActivity {

    private CountDownView countDownView; // 倒计时控件
    private HeartRateChart heartRateChart; // 心率图表
    private TextView bottomWarning; // 底部提示文字
    private TextView topInfo; // 顶部测量中文字
    private ImageView heartImage; // 正常界面心形图
    private TextView startEndButton; // 开始结束按钮
    private View measuringLayout; // 正在测量view
    private TextView realtimeValue; // 实时心率测量值
    private View resultLayout; // 测量结果view
    private TextView resultValue; // 结果值
    private View saveLayout; // 测量结果保存view
    private TextView resultTips; // 结果提示
    private TextView cancelButton; // 取消按钮
    private TextView saveButton; // 保存按钮

    /**
     * Fires sampleTask; cancelled and set to null in onDestroy.
     */
    private Timer timer = new Timer();
    private TimerTask sampleTask;

    //修正值
    private double pulseValue;
    /**
     * Set to 0 by the preview callback when a beat is detected; updateHeartRate sets it back to 1
     * on its next tick.
     */
    private double beatFlag = 1;
    /**
     * Entries 0 to 19 are played back into pulseValue, one per tick, after each beat; entry 20 is
     * reused as a counter of beats seen while the red average is low.
     */
    private int[] waveValues = {9, 10, 11, 12, 13, 14, 13, 12, 11, 10, 9, 8, 7, 6, 7, 8, 9, 10, 11, 10, 10};

    private Handler handler;
    /**
     * Playback position in waveValues; reset to 0 on a beat with enough red, and it stops
     * advancing at 20.
     */
    private int tipIndex;

    /**
     * Drops a frame that arrives while another is being processed; every return after the
     * compareAndSet must set it back to false, or all later frames are skipped.
     */
    private final AtomicBoolean processing = new AtomicBoolean(false);

    private SurfaceView previewView = null; // 手机相机预览页面
    private SurfaceHolder previewHolder = null;
    private Camera camera = null;
    private PowerManager.WakeLock wakeLock = null;

    //平均红色值
    private int lastAverage;

    //收集平均值,判断是否有心跳
    private int frameIndex = 0;
    private final int sampleCount = 4;
    /**
     * Ring buffer of the last four frame averages; zero slots count as empty, so the rolling mean
     * uses only filled slots.
     */
    private final int[] recentAverages = new int[sampleCount];
    /**
     * Which side of the rolling mean the previous frame was on; a beat counts only on a change to
     * RED.
     */
    private TYPE lastType = TYPE.GREEN;

    //平均心跳
    private int bpmIndex = 0;
    private final int bpmCount = 3;
    /**
     * Ring of the last three accepted bpm values, averaged for the live display.
     */
    private final int[] recentBpm = new int[bpmCount];
    /**
     * Beats counted since startTime; both are reset after every bpm window, whether it is accepted
     * or rejected.
     */
    private double beatCount = 0;
    private long startTime = 0;
    /**
     * Every displayed rolling average, cleared on a low-red reset and averaged by calculateAverage
     * at the end.
     */
    private List<Integer> bpmList = new ArrayList<>();

    //测量结果
    private int[] resultRange = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heartrate_measuring);

        initTitleBar();
        initViews();
        initComponents();
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle("测量记录脉率");
        titleBar.alignTitleLeft();
    }

    private void initViews() {
        countDownView = findViewById(R.id.countdown_view);
        heartRateChart = findViewById(R.id.heart_rate_chart);
        bottomWarning = findViewById(R.id.tv_heart_rate_bottom_warning_tips);
        topInfo = findViewById(R.id.tv_heart_rate_measure_top_info);
        heartImage = findViewById(R.id.iv_heart_rate_red_heart);
        startEndButton = findViewById(R.id.tv_heart_rate_start_end_btn);
        measuringLayout = findViewById(R.id.ll_heart_rate_measuring);
        realtimeValue = findViewById(R.id.tv_heart_rate_realtime_value);
        resultLayout = findViewById(R.id.rl_heart_rate_measure_result);
        resultValue = findViewById(R.id.tv_heart_rate_result_value);
        saveLayout = findViewById(R.id.ll_heart_rate_result_save);
        resultTips = findViewById(R.id.tv_heart_rate_result_tips);
        cancelButton = findViewById(R.id.tv_heart_rate_result_cancel_btn);
        saveButton = findViewById(R.id.tv_heart_rate_result_save_btn);

        // The preview callback is attached before startPreview, so frames are counted from the
        // first one; onFinish and onInterrupted detach it, so this reattaches it for each new run.
        startEndButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //初始化设置
                camera.setPreviewCallback(previewCallback);
                heartImage.setVisibility(View.GONE);
                startEndButton.setVisibility(View.INVISIBLE);
                measuringLayout.setVisibility(View.VISIBLE);
                resultLayout.setVisibility(View.GONE);
                saveLayout.setVisibility(View.GONE);
                camera.startPreview();
                countDownView.start();
            }
        });

        // The callback is detached before stopPreview, so no frame adds to bpmList while the
        // result is computed. Minimum and maximum are stored as the same value.
        countDownView.setAddCountDownListener(new CountDownView.CountDownListener() {
            @Override
            public void onFinish() {
                //停止测量
                camera.setPreviewCallback(null);
                camera.stopPreview();
                topInfo.setVisibility(View.INVISIBLE);
                startEndButton.setVisibility(View.GONE);
                bottomWarning.setVisibility(View.GONE);
                measuringLayout.setVisibility(View.GONE);
                resultLayout.setVisibility(View.VISIBLE);
                int result = calculateAverage();
                resultRange = new int[]{result, result};
                resultValue.setText(String.valueOf(result));
                saveLayout.setVisibility(View.VISIBLE);

                //测量提示
                String text = AppHelper.getHeartRateText(calculateAverage());
                resultTips.setText("您的脉率" + text);
                if ("正常".equals(text)) {
                    resultTips.setTextColor(getResources().getColor(R.color.common_yuge_blue));
                } else {
                    resultTips.setTextColor(getResources().getColor(R.color.common_red));
                }
            }

            @Override
            public void onInterrupted() {
                //恢复初始界面
                startEndButton.setVisibility(View.VISIBLE);
                measuringLayout.setVisibility(View.GONE);
                resultLayout.setVisibility(View.GONE);
                saveLayout.setVisibility(View.GONE);
                heartImage.setVisibility(View.VISIBLE);
                camera.setPreviewCallback(null);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date comes from the launching intent; resultRange is only set in onFinish,
                // which is also when the save layout becomes visible.
                String today = getIntent().getStringExtra("selectedDate");
                saveResult(today, resultRange);
            }
        });
    }

    private void initComponents() {
        //更新心率
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                updateHeartRate();
                super.handleMessage(msg);
            }
        };

        //设置定时任务
        sampleTask = new TimerTask() {
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };

        // First run after 1 ms, then every 20 ms, which is 50 ticks per second.
        timer.schedule(sampleTask, 1, 20);

        //手机摄像头预览
        previewView = findViewById(R.id.id_preview);
        previewHolder = previewView.getHolder();
        previewHolder.addCallback(surfaceCallback);
        previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Keeps the screen fully on while measuring; acquired in onResume and released in onPause.
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "heartRate:DoNotDimScreen");
    }

    @Override
    public void onDestroy() {
        // Cancelling stops the ticks that would post to the handler, and clearing the listener
        // keeps the countdown from calling into views of a destroyed activity.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (countDownView != null) {
            countDownView.setAddCountDownListener(null);
        }
        super.onDestroy();
    }

    private void updateHeartRate() {
        //更新模拟脉搏波形值
        if (beatFlag == 1) {
            //模拟心跳数据
            pulseValue = 10;
        } else {
            // Reached only on the first tick after a beat. With the last red average under 200,
            // slot 20 counts such ticks: from its initial 10 the first one toasts and resets the
            // countdown, chart and bpmList, leaving the count at 1; the next one raises it to 2;
            // the one after that resets again. So every second low tick repeats the reset.
            beatFlag = 1;
            if (lastAverage < 200) {
                if (waveValues[20] > 1) {
                    ToastUtils.showBottom(mActivity, "请用您的指尖盖住摄像头镜头！");
                    countDownView.reset();
                    heartRateChart.clear();
                    bpmList.clear();
                    waveValues[20] = 0;
                }
                waveValues[20] = waveValues[20] + 1;
                return;
            }
            // Enough red: the count goes back to 10, so the next low tick resets at once, and
            // waveform playback restarts from entry 0.
            waveValues[20] = 10;
            tipIndex = 0;
        }
        // Each tick outside a beat first sets pulseValue to 10, then overrides it with the next
        // waveform entry; after 20 ticks, which is 400 ms, it stays at 10 until the next beat.
        int index = tipIndex;
        if (index < 20) {
            pulseValue = waveValues[index];
            tipIndex = index + 1;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Opens the default camera only with permission, otherwise leaves. startTime is set here,
        // so the first bpm window starts when the camera opens.
        wakeLock.acquire();

        //初始化相机数据
        if (PermissionsUtil.hasPermissions(mActivity, new String[]{Manifest.permission.CAMERA})) {
            camera = Camera.open();
            startTime = System.currentTimeMillis();
        } else {
            ToastUtils.showBottom(mActivity, "请允许摄像头权限");
            mActivity.finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The frame callback is cleared before stopping and releasing, so no frame reaches a
        // released camera; the field is set to null so onResume opens a fresh one.
        if (wakeLock != null) {
            wakeLock.release();
        }
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    //摄像头预览监听
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Exceptions here are swallowed; the preview itself starts only from the start button.
            try {
                camera.setPreviewDisplay(previewHolder);
                camera.setPreviewCallback(previewCallback);
            } catch (Throwable ignored) {
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Turns on the torch to light the fingertip, and sets the preview size before any
            // preview starts.
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            Camera.Size size = chooseBestPreviewSize(width, height, parameters);
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
            }
            camera.setParameters(parameters);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    };

    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera cam) {
            // Runs on the looper of the thread that opened the camera, here the main thread, so it
            // can update views directly.
            if (data == null) throw new NullPointerException();
            Camera.Size size = cam.getParameters().getPreviewSize();
            if (size == null) throw new NullPointerException();
            if (!processing.compareAndSet(false, true)) return;

            int width = size.width;
            int height = size.height;
            // Works on a copy of the frame; the result is the mean red value, from 0 to 255.
            int imgAvg = YuvConverter.averageRed(data.clone(), height, width); //像素值平均值

            Logger.logError("HeartRateMeasuring", "imgavg/2.5=" + (imgAvg / 2.5));
            // The chart gets every frame, scaled down: an average of 230 is plotted as 92.
            heartRateChart.addPoint(imgAvg / 2.5F); //表格中增加一个点
            lastAverage = imgAvg;

            //判断测量是否开始
            if (imgAvg == 0 || imgAvg == 255) {
                processing.set(false);
                return;
            }

            //判断是否有心跳
            int averageArrayAvg = 0;
            int averageArrayCnt = 0;
            for (int i = 0; i < recentAverages.length; i++) {
                if (recentAverages[i] > 0) {
                    averageArrayAvg += recentAverages[i];
                    averageArrayCnt++;
                }
            }
            int rollingAverage = (averageArrayCnt > 0) ? (averageArrayAvg / averageArrayCnt) : 0;
            TYPE newType = lastType;

            // A frame equal to the mean keeps the previous type; a beat is counted only when the
            // type switches to RED.
            if (imgAvg < rollingAverage) {
                newType = TYPE.RED;
                if (newType != lastType) {
                    beatCount++;
                    beatFlag = 0;
                }
            } else if (imgAvg > rollingAverage) {
                newType = TYPE.GREEN;
            }

            // The frame is written after the comparison, so it is not part of its own mean.
            if (frameIndex == sampleCount) {
                frameIndex = 0;
            }
            recentAverages[frameIndex] = imgAvg;
            frameIndex++;

            if (newType != lastType) {
                lastType = newType;
            }

            //计算心跳
            long endTime = System.currentTimeMillis();
            // After at least 2 s, for example 3 beats in 2.4 s gives 3 / 2.4 × 60 = 75 bpm.
            // Readings outside 30 to 180, or with the current frame under 200, are discarded, and
            // a new window starts.
            double totalTimeInSecs = (endTime - startTime) / 1000d;
            if (totalTimeInSecs >= 2) {
                int beatsPerMinute = (int) ((beatCount / totalTimeInSecs) * 60d);
                if (beatsPerMinute < 30 || beatsPerMinute > 180 || imgAvg < 200) {
                    startTime = System.currentTimeMillis();
                    beatCount = 0d;
                    processing.set(false);
                    return;
                }
                // The slot just written holds at least 30, so bpmCnt is never 0 in the division
                // below.
                if (bpmIndex == bpmCount) {
                    bpmIndex = 0;
                }
                recentBpm[bpmIndex] = beatsPerMinute;
                bpmIndex++;

                int avgBpm = 0;
                int bpmCnt = 0;
                for (int i = 0; i < recentBpm.length; i++) {
                    if (recentBpm[i] > 0) {
                        avgBpm += recentBpm[i];
                        bpmCnt++;
                    }
                }

                avgBpm = avgBpm / bpmCnt;
                realtimeValue.setText("" + avgBpm);
                // Each displayed average is kept for the final result.
                bpmList.add(avgBpm);
                startTime = System.currentTimeMillis();
                beatCount = 0;
            }

            processing.set(false);
        }
    };

    //摄像头预览尺寸
    private Camera.Size chooseBestPreviewSize(int width, int height, Camera.Parameters parameters) {
        // Among the supported sizes that fit inside the surface, it picks the smallest area. For a
        // 1080×1920 surface with 640×480 and 320×240 it picks 320×240. It returns null if none
        // fit, and the default size is then kept.
        Camera.Size bestSize = null;
        List<Camera.Size> sizeList = parameters.getSupportedPreviewSizes();
        for (Camera.Size currentSize : sizeList) {
            if (currentSize.width <= width && currentSize.height <= height) {
                if (bestSize == null) {
                    bestSize = currentSize;
                } else {
                    int bestArea = bestSize.width * bestSize.height;
                    int currentArea = currentSize.width * currentSize.height;
                    if (currentArea < bestArea) {
                        bestSize = currentSize;
                    }
                }
            }
        }
        return bestSize;
    }

    //计算平均心跳数
    private int calculateAverage() {

        // With three or more readings, one minimum and one maximum are dropped before averaging
        // with integer division: [70, 80, 90, 75] gives (315 − 70 − 90) / 2 = 77. When values
        // repeat, only one copy of each is removed.
        if (bpmList.isEmpty()) {  //无数据时返回 0
            return 0;
        }

        if (bpmList.size() < 3) {  //数据少于 3 个时直接取平均值
            int sum = 0;
            for (int i = 0; i < bpmList.size(); i++) {
                sum = sum + bpmList.get(i);
            }
            return sum / bpmList.size();
        } else {
            int total = 0;
            for (int i = 0; i < bpmList.size(); i++) {
                total = total + bpmList.get(i);
            }
            total = total - findMin(bpmList.toArray(new Integer[bpmList.size()]));
            total = total - findMax(bpmList.toArray(new Integer[bpmList.size()]));
            return total / (bpmList.size() - 2);
        }
    }

    /**
     * Needs a non-empty array because it reads arr[0]; calculateAverage calls it only with three
     * or more values.
     */
    public int findMin(Integer[] arr) {
        int min = arr[0];

        for (int x = 0; x < arr.length; x++) {
            if (arr[x] < min) {
                min = arr[x];
            }
        }
        return min;
    }

    /**
     * Same non-empty precondition as findMin.
     */
    public int findMax(Integer[] arr) {
        int max = arr[0];
        for (int x = 0; x < arr.length; x++) {
            if (arr[x] > max) {
                max = arr[x];
            }
        }
        return max;
    }

    //保存测量结果
    private void saveResult(String today, int[] resultRange) {

        // The dialog can be cancelled by the user; the upload callback still dismisses it when it
        // returns.
        final LoadingDialog dialog = LoadingDialog.create(mActivity);
        dialog.setCancelable(true);
        dialog.show();

        HashMap<String, Object> requestmap = new HashMap<>();
        requestmap.put("maxValue", resultRange[1]);
        requestmap.put("minValue", resultRange[0]);

        // Uploads under the PRBMP metric id, with the date, account and session taken from the
        // launching intent.
        BusinessLogic.uploadOximeterHealthLog(HealthLogType.PRBMP.getmMetricsId(),
                today, getIntent().getStringExtra("accountId"),
                getIntent().getStringExtra("sessionId"),
                requestmap, new ResultCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        handleSuccess((JSONObject) obj);
                    }

                    // If the screen was launched from the main page, the launching intent is
                    // reused to open HealthLogOxmeterActivity with the PRBMP type and the stored
                    // account id; otherwise the screen returns RESULT_OK to its caller. Either way
                    // this screen then closes.
                    public void handleSuccess(JSONObject obj) {
                        dialog.dismiss();
                        ToastUtils.showBottom(mActivity, "保存成功");
                        if (getIntent().getBooleanExtra("isFromMain", false)) {
                            Intent intent = getIntent();
                            intent.setClass(mActivity, HealthLogOxmeterActivity.class);
                            intent.putExtra("health_type", HealthLogType.PRBMP);//跳转类型
                            intent.putExtra("accountId", SessionStore.getAccountId(mActivity));
                            startActivity(intent);
                        } else {
                            Intent intent = getIntent();
                            setResult(RESULT_OK, intent);
                        }
                        finish();
                    }

                    @Override
                    public void onFail(int errorNo, String errorMsg) {
                        dialog.dismiss();
                        ToastUtils.showBottom(mActivity, "保存失败,请稍后再试");
                    }
                });
    }

    /**
     * Side of the rolling mean that a frame fell on.
     */
    public enum TYPE {
        GREEN,
        RED
    }
}
