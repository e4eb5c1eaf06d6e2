/*
 * Shows a live 12-lead ECG on a SurfaceView and drives the whole measurement: connecting, waiting
 * for a clean signal, recording, analysis and saving the XML report. surfaceCreated starts
 * AcquisitionThread, which loads colours and preferences, draws a status screen and sends message
 * 1 to uiHandler; that path waits for the device and, once it is ready, posts sampleRunnable every
 * frameDelay ms. sampleRunnable polls the reader, tracks connection and noise state, and draws new
 * columns from the static ring buffer ecgSamples into off-screen bitmaps, while AcquisitionThread
 * copies those bitmaps to the surface. When recordSecond reaches EcgMainActivity.acquisitionTime,
 * a background thread analyses the span, writes the report and finishes the activity with the file
 * path. initSize must run before any drawing, because it creates surfaceCanvas and the channel
 * geometry. Many fields are static, so ring indices, flags and labels are shared with other
 * classes and outlive a single view.
 */
package com.oblerio.yixin.iot.ecgmac.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ecgmac.ecgtab.ECG_Analysis;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.iot.ecgmac.parse.EcgReportParser;

import java.io.File;
import java.util.concurrent.Semaphore;

/**
 * 心电图显示区：顶部标题栏显示参数与心率，下方网格区显示波形
 */
public class EcgDrawView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Every use casts this to EcgMainActivity, so the view only works when it is hosted by that
     * activity.
     */
    private Context context;
    private SurfaceHolder surfaceHolder;
    /**
     * Created in the constructor; supplies connection state, lead flags, sounds and pacemaker
     * on/off for the rest of the class.
     */
    public EcgDataReader deviceManager;
    /**
     * Built without a Looper argument, so it runs on the thread that constructs the view. Other
     * threads use it through sendMessageWith and sendEmptyMessage to get UI work done.
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    // Sent by checkSampleProgress after 5000 ms of acquisition with no new
                    // samples; normalFinished is false, so no analysis runs before the activity
                    // exits.
                    EcgLogger.logMessage("EcgDrawView", "handleMessage, handler -1 excute stop_Threads");
                    stopThreads(false, true);
                    EcgHelper.showToast(context, BluetoothEcgController.noSignalHint);
                    ((EcgMainActivity) EcgDrawView.this.context).exitActivity();
                    break;
                case 0:
                    EcgLogger.logMessage("EcgDrawView", "handleMessage handler 0 excute stop_Threads");
                    // Sent by forceStopOnTimeout; normalFinished true makes stopThreads align the
                    // buffer and open the analysis dialog (event 4).
                    stopThreads(true, true);
                    break;
                case 1:
                    boolean isConnected = deviceManager.isConnected();
                    String srcHint;
                    String destDir;
                    // Reconnects to the last remembered address only when USB is not forced, the
                    // reader is not connected and an address is stored; otherwise the target is
                    // "none" and the selected address is shown as the hint.
                    if (!EcgHelper.isConnectSettingOne() && !isConnected && !TextUtils.isEmpty(EcgHelper.latestMac())) {
                        destDir = EcgHelper.latestMac();
                        BluetoothEcgController.deviceAddress = destDir;
                    } else {
                        destDir = "none";
                    }

                    if (destDir.equalsIgnoreCase("none")) {
                        srcHint = BluetoothEcgController.selectedAddress;
                    } else {
                        srcHint = EcgDrawView.labelUnit;
                    }
                    // Forced-USB mode always overrides the hint chosen above, whatever the target.
                    if (EcgHelper.isConnectSettingOne()) {
                        srcHint = "您设置了强制使用USB连接，正在连接中，请稍候...";
                    }

                    deviceManager.playSoundFile(destDir);

                    // Event 2 makes waitRunnable poll deviceReady for up to 30 s; the dismiss
                    // listener then starts sampling or shows a failure dialog.
                    waitForEvent(srcHint, 2, -1);
                    break;
                case 2:
                    // Runtime permissions start at API 23, so older systems skip the check and go
                    // straight to the reset and connect steps.
                    if (Build.VERSION.SDK_INT < 23) {
                        refresh(true, true);
                        uiHandler.sendEmptyMessage(1);
                        return;
                    }

                    // When the permission is missing, only the request (code 1) is made here; this
                    // branch does not send message 1 itself.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                    } else {
                        refresh(true, true);
                        uiHandler.sendEmptyMessage(1);
                    }
                    break;
                case 3: //重置按钮状态，设置主页属性
                    ((EcgMainActivity) EcgDrawView.this.context).imageButtonLayout.setBackgroundColor(backgroundColor);
                    ((EcgMainActivity) EcgDrawView.this.context).stopButton.setVisibility(View.GONE);
                    break;
                case 4:
                    // msg.obj must be a String; the lead flags decide which contact markers are
                    // drawn on the status screen.
                    drawStatusText((String) msg.obj, true, deviceManager.leadFlags);
                    break;
                case 5:
                    ((EcgMainActivity) EcgDrawView.this.context).imageButtonLayout.setVisibility((msg.arg1 == 1) ? View.GONE : View.VISIBLE);
                    break;
                case 6:
                    // arg1 selects the sound to play; pollDevice sends 1 on disconnect and 2 on
                    // connect.
                    deviceManager.playSound(msg.arg1);
            }
        }
    };
    /**
     * Work handed to LoadingDialog.show by waitForEvent. It branches on the eventId field when it
     * runs, so a later waitForEvent call changes which branch executes. startTime is shared by
     * cases 2 and 5.
     */
    private Runnable waitRunnable = new Runnable() {
        long startTime = 0;

        public void run() {
            switch (EcgDrawView.this.eventId) {
                case 0:
                    // Event 0 is a fixed 6.5 s pause with no condition.
                    EcgHelper.sleepMs(6500);
                    break;
                // Event 1 only keeps the dialog up; its dismiss handler calls showAnalysisError,
                // which opens event 3.
                case 1:
                    break;
                case 2:
                    // Polls every 100 ms and gives up after 30000 ms; the dismiss listener checks
                    // deviceReady again to tell success from timeout.
                    this.startTime = System.currentTimeMillis();
                    while (!EcgDataReader.deviceReady) {
                        if (System.currentTimeMillis() - this.startTime > 30000L)
                            break;
                        else
                            EcgHelper.sleepMs(100);
                    }
                    break;
                case 3:
                    // Report name is patientId, "_", compact date and time, "_", patientName; for
                    // id "P01" and name "Test" the XML becomes "P01_<date><time>_Test.jpeg.xml"
                    // and outputBaseName keeps the ".jpeg" name for finishWithFile.
                    String baseName = EcgMainActivity.patientId + "_" + EcgHelper.currentDate(true) + EcgHelper.currentTime(true);
                    String fileName = baseName + "_" + EcgMainActivity.patientName;
                    String datName = fileName + ".dat";
                    fileName = fileName + ".jpeg";
                    outputBaseName = fileName;
                    saveReport(fileName + ".xml");
                    break;
                case 4:
                    if (EcgHelper.sdkVersion() >= 21) {
                        // The Ex entry point is used from API 21 on. A return of 0 counts as
                        // success, and result[15] then holds how many DomData samples each channel
                        // has, which saveReport uses as the per-channel length.
                        if (ECG_Analysis.AnalysisEcgDataEx(ECG_Analysis.result, ECG_Analysis.DomData, ECG_Analysis.domLine, ecgSamples, recordSecond, EcgMainActivity.patientGender, EcgMainActivity.patientAge, analysisOffset, 150000) == 0) {
                            ECG_Analysis.lengthParam = ((int) ECG_Analysis.result[15]);
                            ECG_Analysis.isAnalysisSucess = true;
                        } else {
                            ECG_Analysis.lengthParam = 0;
                            ECG_Analysis.isAnalysisSucess = false;
                        }
                    } else if (ECG_Analysis.AnalysisEcgData(ECG_Analysis.result, ECG_Analysis.DomData, ECG_Analysis.domLine, ecgSamples, recordSecond, EcgMainActivity.patientGender, EcgMainActivity.patientAge, analysisOffset, 150000) == 0) {
                        ECG_Analysis.lengthParam = ((int) ECG_Analysis.result[15]);
                        ECG_Analysis.isAnalysisSucess = true;
                    } else {
                        ECG_Analysis.lengthParam = 0;
                        ECG_Analysis.isAnalysisSucess = false;
                    }
                    // The first 15 result values are published; on failure each one is set to 0.0
                    // so nothing from an earlier run remains.
                    for (int i = 0; i < 15; i++)
                        ECG_Analysis.setAnalysisResultValue(i, ECG_Analysis.isAnalysisSucess ? ECG_Analysis.result[i] : 0.0F);

                    // With no P wave and zero P width, P markers are placed before QRS start: a
                    // QRS start of 200 gives P end 170 and P start 150. saveReport writes
                    // domLine[0..4] as P start, P end, QRS start, QRS end and T end.
                    if (ECG_Analysis.isAnalysisSucess && ECG_Analysis.PExist == 0 && ECG_Analysis.PWidth == 0) {
                        ECG_Analysis.domLine[1] = ((short) (ECG_Analysis.domLine[2] - 30));
                        ECG_Analysis.domLine[0] = ((short) (ECG_Analysis.domLine[1] - 20));
                    }
                    break;
                case 5:
                    // Event 5 waits up to 10 s, checking every 100 ms, for markAcquisitionStart to
                    // set acquiring; an interrupt just continues the wait.
                    startTime = System.currentTimeMillis();
                    while (!acquiring && System.currentTimeMillis() - startTime <= 10000L) {
                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException e) {
                            // 被中断时继续等待
                        }
                    }
                default:
            }
        }
    };
    /**
     * Milliseconds between sampleRunnable runs; each frame that finds no new data also adds this
     * to noSignalMillis.
     */
    public static int frameDelay = 16;
    /**
     * Cycled 0..2 by switchParam and turned into amplitudeScale with EcgHelper.toFlagsB.
     */
    public static int gainIndex = 0;
    /**
     * Write index into each lead's 150000-slot ring. This class only resets it to 0;
     * checkSampleProgress compares it with writePosition.
     */
    public static int sampleCount = 0;
    /**
     * Read index that drawing has reached, advanced 8 per frame modulo 150000. stopThreads and
     * analyzeRecording align it to a multiple of 12 before analysis.
     */
    public static int writePosition = 0;
    public static int filterType = 0;
    public static int filterParam1;
    public static int filterParam2;
    /**
     * Cycled 0..2 and turned into sweepStep with EcgHelper.toFlagsA; getConfigurationParams always
     * starts it at 1.
     */
    public static int speedIndex = 0;
    /**
     * Live mute state: pollDevice clears it while the button bar is hidden and restores it on
     * connection, but only when soundOnFlag is set.
     */
    public static boolean soundOn;
    public static boolean soundOnFlag = false;
    public static boolean soundOnSaved = false;
    /**
     * Set by markAcquisitionStart once sampleCount passes sampleLimit; restart clears it, so it
     * must fire again after each restart.
     */
    public static boolean acquiring = false;
    public static String acquisitionStatus;
    public static String recordDateTime;
    /**
     * Twelve leads of 150000 samples each: lead n occupies indices n*150000 to n*150000+149999,
     * and every read here adds that lead offset to a ring position.
     */
    public static short[] ecgSamples = new short[1800000];
    public int labelTextColor;
    public static int labelColor;
    public int textColor;
    public int screenColor;
    public int backgroundColor;
    public int waveColor;
    public int recordColor;
    public int bpmColor;
    public int gridColorMajor;
    public int gridColorFine;
    private String outputBaseName;
    /**
     * Makes sure the "collecting data" dialog opens once per acquisition start;
     * markAcquisitionStart re-arms it.
     */
    public static boolean notCollectingWarned = false;
    /**
     * Value returned by ECG_Analysis.ReSetFilterParam; acquisition counts as started only after
     * sampleCount exceeds it.
     */
    public static int sampleLimit;
    /**
     * One fair permit, so only one analysis thread at a time can come out of checkTimeOver, even
     * though it runs every recording frame.
     */
    private Semaphore analysisSemaphore = new Semaphore(1, true);
    /**
     * Seconds recorded since startRecording; one is added for every 500 sweep pixels, and
     * stopThreads treats each one as 500 samples.
     */
    private int recordSecond;
    private int sweepPixel;
    /**
     * No-data time in ms, reset whenever a frame finds at least 20 new samples.
     */
    private int noSignalMillis;
    private int topMargin = 75;
    private int leftMargin = 25;
    private int bottomMargin = 30;
    private int rightMargin = 20;
    /**
     * Baselines of the title-bar text rows, set by computeLayout from the title bar height.
     */
    private int labelRowTopY;
    private int labelRow1Y;
    private int labelRow2Y;
    private int labelRowBottomY;
    private int labelRowBottomY2;
    /**
     * A quarter of the screen width; the title bar is split into two halves of two columns each.
     */
    private int columnWidth;
    /**
     * analysisStart is the number of samples in the recorded span; analysisOffset is the ring
     * index where that span begins.
     */
    private int analysisStart;
    private int analysisOffset;
    /**
     * Contact marker radius; loadDisplayMetrics scales it by screen width / 1024.
     */
    public float markerRadius = 12.5F;
    private boolean markersScaled = false;
    /**
     * Ten marker centres in a 554 x 264 reference layout, scaled once to the screen and shifted 75
     * px down. Index 0 is always drawn; 1 to 9 follow leadFlags[0] to [8].
     */
    public float[][] markerPositions = {
            {202.0F, 250.0F}, {351.0F, 250.0F}, {186.0F, 34.5F},
            {371.0F, 34.5F}, {262.0F, 121.5F}, {299.0F, 121.5F},
            {315.0F, 147.0F}, {343.5F, 159.0F}, {366.0F, 161.0F},
            {381.0F, 161.0F}};

    /**
     * Layout 0..5, stored under the "DisplayMode" preference; it selects the column and row scheme
     * in drawChannelLabels and drawSegment.
     */
    private int displayMode;
    public static String labelSpeed;
    public static String labelGain;
    public static String labelLead;
    public static String labelUnit;
    public static String labelSample;
    public static String labelBpm;
    public static String labelMode;
    /**
     * Samples covered per drawn pixel column. checkSampleProgress draws 8 / sweepStep columns per
     * frame, so it must be between 1 and 8 for anything to be drawn.
     */
    private int sweepStep;
    /**
     * Divisor that turns sample values into pixel offsets; it must be nonzero.
     */
    private int amplitudeScale;
    /**
     * Per-column sweep geometry, indexed by column: up to four lead columns plus the rhythm strip
     * at index 2 or 4.
     */
    private int[] channelStart;
    private int[] channelPos;
    private int[] channelEnd;
    /**
     * Per-row baseline and last drawn y, indexed by row: 0 to 11 for the leads, 12 to 14 for the
     * rhythm rows.
     */
    private int[] channelY;
    private int[] channelLastY;
    /**
     * Lead indices shown as rhythm rows: element 0 in modes 2 and 4, elements 1 to 3 in mode 5.
     * Each is used both as a name index and as the buffer lead.
     */
    private int[] leadOrder = {1, 1, 6, 8};
    public static String backText;
    private AcquisitionThread acquisitionThread = null;
    /**
     * Stays true from construction until initSize runs; until then surfaceChanged does not draw.
     */
    public boolean initialized = false;
    /**
     * While true, frames still advance writePosition but draw nothing.
     */
    public boolean blank;
    public boolean recording = false;
    /**
     * Picks what the next pendingRedraw cycles: true for gain, false for speed.
     */
    public boolean switchGain = false;
    /**
     * True while noise detection must pass before startRecording is called.
     */
    public boolean waitingNoise = false;
    public boolean manualStop = false;
    /**
     * When set, the report's waveQuality is written as 1 instead of the analysis value.
     */
    public boolean qualityOverride = false;
    /**
     * Read and cleared by AcquisitionThread, which then applies switchParam and pushes the header.
     */
    public boolean pendingRedraw = false;
    /**
     * Gates AcquisitionThread's surface updates. resetDisplay with clearData sets it; stopThreads
     * and a disconnect clear it.
     */
    private boolean sampling = false;
    /**
     * True once the device has reported state 0 steadily for more than 1500 ms.
     */
    private boolean connected = false;
    private Rect plotRect;
    private Rect tmpRect = new Rect();
    /**
     * gridBitmap and displayBitmap hold the status screen. waveBitmap is the clean grid-and-labels
     * template and surfaceBitmap the live frame. In rhythm modes waveBitmapC keeps only lead
     * traces and waveBitmapB only rhythm traces, so erasing one kind on the frame can restore the
     * other.
     */
    private Bitmap gridBitmap;
    private Bitmap waveBitmap;
    private Bitmap waveBitmapC;
    private Bitmap waveBitmapB;
    private Bitmap surfaceBitmap;
    private Bitmap displayBitmap;
    private Bitmap[] buttonBitmaps;
    private Canvas waveCanvasC;
    private Canvas waveCanvasB;
    private Canvas surfaceCanvas;
    private Paint textPaint = new Paint();
    private Paint valuePaint;
    public Paint wavePaint = new Paint();
    /**
     * Both arrays are left, top, right, bottom: headerRect is the left half of the title bar and
     * footerRect the right half, where heart rate and seconds are shown.
     */
    private int[] headerRect = new int[4];
    private int[] footerRect = new int[4];
    /**
     * Set by waitForEvent before the dialog opens; read by waitRunnable and the dismiss listener.
     */
    private int eventId;

    /**
     * Frame loop on uiHandler. It reposts itself before doing any work, so it keeps running until
     * removeCallbacks is called in stopThreads, checkTimeOver or switchDisplayMode.
     */
    private Runnable sampleRunnable = new Runnable() {
        private long lastPrintTime = 0L;
        private long connectTime = 0L;

        private void pollDevice() {
            // The reader is polled twice per frame, and each result goes through the state
            // handling below.
            for (int i = 0; i < 2; i++) {
                int state = deviceManager.readFromDevice();
                // State 1 is handled as lost contact: if 20 s or more were already recorded, a
                // normal stop with analysis is requested, and in every case the connection,
                // recording and noise state is reset.
                if (state == 1) {
                    if (recordSecond >= 20) {
                        forceStopOnTimeout();
                    }

                    sampling = false;
                    connected = false;
                    blank = true;
                    recording = false;
                    waitingNoise = false;
                    qualityOverride = false;
                    connectTime = 0L;
                    wavePaint.setColor(waveColor);
                    ECG_Analysis.SetNoiseDeteMark(false);
                    // Hides the button bar and mutes when sound is allowed, but only if the bar is
                    // still visible, so this happens once per loss.
                    int layoutVisible = (((EcgMainActivity) context).imageButtonLayout.getVisibility() == View.VISIBLE) ? 1 : 0;
                    if (layoutVisible != 0) {
                        sendMessageWith(5, 1, null);
                        if (soundOnFlag) {
                            soundOn = false;
                        }
                    }

                    long now = System.currentTimeMillis();
                    // The sound and status text repeat at most every 3000 ms, and only once the
                    // bar is already hidden.
                    if (now - this.lastPrintTime > 3000L) {
                        this.lastPrintTime = System.currentTimeMillis();
                        if (layoutVisible == 0) {
                            sendMessageWith(6, 1, null);
                            String pairedAddress = BluetoothEcgController.pairedAddress;
                            // pairedAddress is used as the format pattern and statusText is its
                            // argument.
                            sendMessageWith(4, 0, String.format(pairedAddress, deviceManager.statusText));
                        }
                    }
                } else if (state == 0) {
                    // On the first state 0 this shows "connected" and plays sound 2. Once more
                    // than 1500 ms have passed, the bar is shown, sound restored and noise
                    // detection armed: connecting at t ms arms it on the first frame after t+1500.
                    if (!connected) {
                        if (connectTime == 0L) {
                            sendMessageWith(4, 0, "连接成功");
                            sendMessageWith(6, 2, null);
                            connectTime = System.currentTimeMillis();
                        } else {
                            long elapsed = System.currentTimeMillis() - connectTime;
                            if (elapsed > 1500L) {
                                sendMessageWith(5, 0, null);
                                if (soundOnFlag) {
                                    soundOn = true;
                                }

                                ECG_Analysis.SetNoiseDeteMark(true);
                                waitingNoise = true;
                                connectTime = 0L;
                                connected = true;
                            }
                        }
                    }
                    // Recording begins on the first poll where the armed noise detection reports
                    // success.
                    if (waitingNoise && ECG_Analysis.GetNoiseDeteResult()) {
                        startRecording();
                    }
                }
            }
        }

        private void checkSampleProgress() {
            // 计算写指针与当前渲染指针之间的差值，差值足够时才绘制新一列波形
            int available = circularDistance(sampleCount, writePosition);
            // Nothing is drawn until at least 20 samples are ready, but only 8 are consumed per
            // frame, so a backlog drains gradually.
            if (available >= 20) {
                if (!blank) {
                    if (acquiring) {
                        // 每帧推进 8 个采样点，按 sweepStep 分段绘制
                        for (int i = 0; i < 8 / sweepStep; i++) {
                            // With sweepStep 2 this draws four columns at pos, pos+2, pos+4 and
                            // pos+6.
                            drawSegment(displayMode, writePosition + sweepStep * i);
                        }

                        if (recording) {
                            // Eight pixels per frame; 500 pixels make one second. sweepPixel 496
                            // becomes 504, wraps to 4 and adds one second.
                            sweepPixel += 8;
                            if (sweepPixel >= 500) {
                                sweepPixel -= 500;
                                recordSecond++;
                            }
                            checkTimeOver();
                        }
                    } else if (!notCollectingWarned) {
                        notCollectingWarned = true;
                        waitForEvent("正在采集数据， 请稍候...", 5, -1);
                    }
                }

                // Advances even while blank, so the read index follows the writer and no backlog
                // builds up before drawing starts.
                writePosition = (writePosition + 8) % 150000;
                noSignalMillis = 0;
            } else if (acquiring) {
                // Counts only while acquiring; at frameDelay 16 the 5000 ms limit is reached after
                // 313 empty frames.
                noSignalMillis += frameDelay;
                if (noSignalMillis >= 5000) {
                    uiHandler.sendEmptyMessage(-1);
                }
            }
        }

        public void run() {
            uiHandler.postDelayed(this, EcgDrawView.frameDelay);
            pollDevice();
            checkSampleProgress();
        }
    };

    /**
     * Delegates with null attributes.
     */
    public EcgDrawView(Context context) {
        this(context, null);
    }

    /**
     * Resets the shared static ring indices and the acquiring flag, so a new view starts from an
     * empty buffer. The channel arrays get 5 columns and 15 rows.
     */
    public EcgDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.initialized = true;
        this.blank = true;
        acquiring = false;
        this.sampling = false;
        this.qualityOverride = false;
        writePosition = 0;
        sampleCount = 0;
        this.channelStart = new int[5];
        this.channelPos = new int[5];
        this.channelEnd = new int[5];
        this.channelY = new int[15];
        this.channelLastY = new int[15];
        this.valuePaint = new Paint();
        this.deviceManager = new EcgDataReader(context);
        this.surfaceHolder = getHolder();
        this.surfaceHolder.addCallback(this);
    }

    /**
     * Static entry point: it flips acquiring only once, when not already acquiring and sampleCount
     * has passed sampleLimit, and re-arms the one-time warning.
     */
    public static void markAcquisitionStart() {
        if (!acquiring && sampleCount > sampleLimit) {
            acquiring = true;
            notCollectingWarned = false;
        }
    }

    /**
     * Goes through message 0, so stopThreads and the analysis dialog run on the handler thread.
     */
    private void forceStopOnTimeout() {
        EcgLogger.logMessage("EcgDrawView", "TimeOverStopADForce, isManualStop = " + this.manualStop + ", recordSecond = " + this.recordSecond + ", acquisitionTime = " + EcgMainActivity.acquisitionTime);
        uiHandler.sendEmptyMessage(0);
    }

    // 每帧同一时间位置的各通道波形依次绘制，不同显示模式（1 列/2 列/4 列 等）分别处理
    private void drawSegment(int displayMode, int pos) {
        // For each column, drawSweep first erases a strip 25 px ahead of the pen, then each row
        // draws one point from lead*150000+pos. The pen then moves one pixel, wrapping to the
        // column start at its end.
        switch (displayMode) {
            case 0: // 单列显示：12 个通道上下排列
                // Mode 0 has no rhythm strip, so erasing from the template straight onto the frame
                // is enough.
                drawSweep(0, this.waveBitmap, this.surfaceCanvas);
                for (int lead = 0; lead < 12; lead++) {
                    drawSamplePoint(displayMode, lead, EcgHelper.trackExtremum(lead, lead * 150000 + pos, ecgSamples, this.sweepStep), this.surfaceCanvas, false, null);
                }
                this.channelPos[0]++;
                if (this.channelPos[0] >= this.channelEnd[0]) {
                    this.channelPos[0] = this.channelStart[0];
                }
                break;
            case 1: // 双列显示：分左右 6+6 通道
                for (int column = 0; column < 2; column++) {
                    drawSweep(column, this.waveBitmap, this.surfaceCanvas);
                    for (int i = 0; i < 6; i++) {
                        int lead = i + column * 6;
                        drawSamplePoint(column, lead, EcgHelper.trackExtremum(lead, lead * 150000 + pos, ecgSamples, this.sweepStep), this.surfaceCanvas, false, null);
                    }
                    this.channelPos[column]++;
                    if (this.channelPos[column] >= this.channelEnd[column]) {
                        this.channelPos[column] = this.channelStart[column];
                    }
                }
                break;
            case 2: // 双列 6+6 通道 + 1 条节律导联
                for (int column = 0; column < 2; column++) {
                    // In rhythm modes the lead strip is cleared in waveBitmapC and then copied
                    // onto the frame from waveBitmapB, so rhythm traces crossing that strip
                    // survive. Points are drawn on both the frame and the C cache.
                    drawSweep(column, this.waveBitmap, this.waveCanvasC);
                    drawSweep(column, this.waveBitmapB, this.surfaceCanvas);
                    for (int i = 0; i < 6; i++) {
                        int lead = i + column * 6;
                        drawSamplePoint(column, lead, EcgHelper.trackExtremum(lead, lead * 150000 + pos, ecgSamples, this.sweepStep), this.surfaceCanvas, true, this.waveCanvasC);
                    }
                    this.channelPos[column]++;
                    if (this.channelPos[column] >= this.channelEnd[column]) {
                        this.channelPos[column] = this.channelStart[column];
                    }
                }
                // Same idea in reverse: the rhythm strip is cleared in waveBitmapB and the frame
                // copy comes from waveBitmapC, keeping the lead traces.
                drawSweep(2, this.waveBitmap, this.waveCanvasB);
                drawSweep(2, this.waveBitmapC, this.surfaceCanvas);
                // Row 12 gives the baseline and last y, while the samples come from lead
                // leadOrder[0].
                drawSamplePoint(2, 12, EcgHelper.trackExtremum(12, this.leadOrder[0] * 150000 + pos, ecgSamples, this.sweepStep), this.surfaceCanvas, true, this.waveCanvasB);
                this.channelPos[2]++;
                if (this.channelPos[2] >= this.channelEnd[2]) {
                    this.channelPos[2] = this.channelStart[2];
                }
                break;
            case 3: // 4 列 × 3 通道
                for (int column = 0; column < 4; column++) {
                    drawSweep(column, this.waveBitmap, this.surfaceCanvas);
                    for (int i = 0; i < 3; i++) {
                        int lead = i + column * 3;
                        drawSamplePoint(column, lead, EcgHelper.trackExtremum(lead, lead * 150000 + pos, ecgSamples, this.sweepStep), this.surfaceCanvas, false, null);
                    }
                    this.channelPos[column]++;
                    if (this.channelPos[column] >= this.channelEnd[column]) {
                        this.channelPos[column] = this.channelStart[column];
                    }
                }
                break;
            case 4: // 4 列 × 3 通道 + 1 条节律导联
                for (int column = 0; column < 4; column++) {
                    drawSweep(column, this.waveBitmap, this.waveCanvasC);
                    drawSweep(column, this.waveBitmapB, this.surfaceCanvas);
                    for (int i = 0; i < 3; i++) {
                        int lead = i + column * 3;
                        drawSamplePoint(column, lead, EcgHelper.trackExtremum(lead, lead * 150000 + pos, ecgSamples, this.sweepStep), this.surfaceCanvas, true, this.waveCanvasC);
                    }
                    this.channelPos[column]++;
                    if (this.channelPos[column] >= this.channelEnd[column]) {
                        this.channelPos[column] = this.channelStart[column];
                    }
                }
                drawSweep(4, this.waveBitmap, this.waveCanvasB);
                drawSweep(4, this.waveBitmapC, this.surfaceCanvas);
                drawSamplePoint(4, 12, EcgHelper.trackExtremum(12, this.leadOrder[0] * 150000 + pos, ecgSamples, this.sweepStep), this.surfaceCanvas, true, this.waveCanvasB);
                this.channelPos[4]++;
                if (this.channelPos[4] >= this.channelEnd[4]) {
                    this.channelPos[4] = this.channelStart[4];
                }
                break;
            case 5: // 4 列 × 3 通道 + 3 条节律导联
                for (int column = 0; column < 4; column++) {
                    drawSweep(column, this.waveBitmap, this.waveCanvasC);
                    drawSweep(column, this.waveBitmapB, this.surfaceCanvas);
                    for (int i = 0; i < 3; i++) {
                        int lead = i + column * 3;
                        drawSamplePoint(column, lead, EcgHelper.trackExtremum(lead, lead * 150000 + pos, ecgSamples, this.sweepStep), this.surfaceCanvas, true, this.waveCanvasC);
                    }
                    this.channelPos[column]++;
                    if (this.channelPos[column] >= this.channelEnd[column]) {
                        this.channelPos[column] = this.channelStart[column];
                    }
                }
                drawSweep(4, this.waveBitmap, this.waveCanvasB);
                drawSweep(4, this.waveBitmapC, this.surfaceCanvas);
                // Rows 12 to 14 take their samples from leads leadOrder[1] to [3].
                for (int i = 1; i < 4; i++) {
                    int row = i + 11;
                    drawSamplePoint(4, row, EcgHelper.trackExtremum(row, this.leadOrder[i] * 150000 + pos, ecgSamples, this.sweepStep), this.surfaceCanvas, true, this.waveCanvasB);
                }
                this.channelPos[4]++;
                if (this.channelPos[4] >= this.channelEnd[4]) {
                    this.channelPos[4] = this.channelStart[4];
                }
            default:
                break;
        }
    }

    /**
     * Cuts a horizontal strip into count equal icons and centres each one in a width x height
     * bitmap; index count gets the stop icon. Example: strip 600 wide, count 6, width 1080 gives
     * icons 100 wide at x offset 490. An icon larger than the cell uses offset 0.
     */
    private Bitmap[] buildButtonBitmaps(int width, int height, int count, String fileName) {
        Bitmap[] bitmaps = new Bitmap[count + 1];
        Bitmap strip = EcgHelper.loadBitmap(fileName);
        int iconWidth = strip.getWidth() / count;
        int iconHeight = strip.getHeight();
        int spareX = width - iconWidth;
        int offsetX = spareX > 0 ? spareX / 2 : 0;
        int spareY = height - iconHeight;
        int offsetY = spareY > 0 ? spareY / 2 : 0;
        for (int i = 0; i <= count; i++) {
            bitmaps[i] = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmaps[i]);
            Bitmap icon;
            if (i == count) {
                icon = EcgHelper.loadBitmap("ic_iot_ecg_btn_stop.png");
            } else {
                icon = Bitmap.createBitmap(strip, iconWidth * i, 0, iconWidth, iconHeight);
            }
            canvas.drawBitmap(icon, offsetX, offsetY, null);
        }
        return bitmaps;
    }

    /**
     * displayColor nonzero picks the dark palette, zero the light one. Sound flags come from
     * "IsOpenedSound" (default true). Speed is fixed at 1, gain uses defaultGain unless it is -1,
     * and the filters are fixed at 18, 7 and 0. Runs on AcquisitionThread.
     */
    private void getConfigurationParams() {
        if (EcgMainActivity.displayColor != 0) {
            this.labelColor = Color.rgb(150, 150, 150);
            this.labelTextColor = Color.rgb(190, 190, 190);
            this.textColor = Color.rgb(215, 219, 228);
            this.screenColor = Color.rgb(30, 35, 49);
            this.backgroundColor = Color.rgb(43, 49, 66);
            // -16776961 is Color.BLUE; -1 below is Color.WHITE and -16711936 Color.GREEN.
            this.waveColor = -16776961;
            this.recordColor = Color.rgb(43, 255, 66);
            this.bpmColor = Color.rgb(43, 255, 66);
            this.gridColorMajor = Color.rgb(55, 63, 85);
            this.gridColorFine = Color.rgb(48, 55, 73);
        } else {
            this.labelColor = Color.rgb(210, 210, 210);
            this.labelTextColor = Color.rgb(153, 153, 153);
            this.textColor = -1;
            this.screenColor = Color.rgb(248, 96, 49);
            this.backgroundColor = -1;
            this.waveColor = -16776961;
            this.recordColor = Color.rgb(1, 163, 18);
            this.bpmColor = -16711936;
            this.gridColorMajor = Color.rgb(199, 199, 199);
            this.gridColorFine = Color.rgb(229, 229, 229);
        }

        // loadDisplayMetrics scales marker positions in place, only on its first call.
        loadDisplayMetrics();
        this.displayMode = EcgHelper.prefs.getInt("DisplayMode", 1);
        boolean soundOpened = EcgHelper.prefs.getBoolean("IsOpenedSound", true);
        soundOnFlag = soundOpened;
        this.soundOn = soundOpened;
        this.soundOnSaved = soundOpened;
        this.speedIndex = 1;
        if (EcgMainActivity.defaultGain == -1) {
            this.gainIndex = 0;
        } else {
            gainIndex = EcgMainActivity.defaultGain;
        }
        this.filterParam1 = 18;
        this.filterParam2 = 7;
        this.filterType = 0;
        // Scale and step must be derived after the indices above are set; drawLabels derives them
        // again on every refresh.
        this.amplitudeScale = EcgHelper.toFlagsB(this.gainIndex);
        this.sweepStep = EcgHelper.toFlagsA(this.speedIndex);
        this.textPaint.setTextSize(18.0F);
        this.textPaint.setAntiAlias(true);
        this.wavePaint.setAntiAlias(true);
        this.wavePaint.setDither(true);
        this.valuePaint.setColor(Color.GREEN);
        this.valuePaint.setTextAlign(Paint.Align.RIGHT);
        this.valuePaint.setTextSize(30.0F);
        this.valuePaint.setAntiAlias(true);
        this.valuePaint.setFakeBoldText(true);
        this.textPaint.setColor(this.textColor);
        this.wavePaint.setColor(this.waveColor);
        // Applies the filter settings and keeps the returned threshold that markAcquisitionStart
        // compares with sampleCount.
        this.sampleLimit = ECG_Analysis.ReSetFilterParam(this.filterParam1, this.filterParam2, this.filterType);
    }

    // 按 25 像素网格计算绘图区、标题栏文字位置与按钮图
    private void computeLayout(int width, int height, int buttonHeight) {
        // The grid is cut to a multiple of 25 and centred. Leftover height goes to the title bar:
        // width 1080 gives 1075 and margin 2; height 700 gives a title bar of 25 + 75 = 100 and a
        // 600 px plot (24 squares).
        int gridWidth = width / 25 * 25;
        int marginX = (width - gridWidth) / 2;
        int topMargin = height - height / 25 * 25;
        topMargin += 75;
        this.columnWidth = width / 4;
        // With a 100 px title bar: top row 47, lower row 67, third rows 28 and 58, bottom row 90.
        this.labelRowTopY = topMargin / 2 - 3;
        this.labelRowBottomY2 = topMargin / 2 + 17;
        int step = topMargin / 3;
        this.labelRow1Y = step - 5;
        this.labelRow2Y = step * 2 - 8;
        this.labelRowBottomY = topMargin - 10;

        this.headerRect[0] = 0;
        this.headerRect[1] = 0;
        // With columnWidth 270 the header spans x 0 to 540 and the footer x 540 to 1080, both the
        // full title bar height.
        this.headerRect[2] = this.columnWidth * 2;
        this.headerRect[3] = topMargin;

        this.footerRect[0] = this.headerRect[2];
        this.footerRect[1] = 0;
        this.footerRect[2] = width;
        this.footerRect[3] = topMargin;

        this.plotRect = new Rect(marginX, topMargin, marginX + gridWidth, height);
        // Six strip icons plus the stop icon, all as wide as the screen.
        this.buttonBitmaps = buildButtonBitmaps(width, buttonHeight, 6, "ic_iot_ecg_btn_normal.png");
        // Message 3 resets the button bar background and hides the stop button on the UI thread.
        this.uiHandler.sendEmptyMessage(3);
    }

    /**
     * Builds the status screen background: screen colour with an image scaled into everything
     * below the 75 px title area. displayBitmap starts as a copy for drawStatusText to compose on.
     */
    private void createWaveBitmap(int width, int height) {
        this.gridBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(this.gridBitmap);
        canvas.drawColor(this.screenColor);

        Bitmap bitmapWave = EcgHelper.loadBitmap("ic_iot_ecg_gray.png");
        EcgHelper.loadBitmap("ic_iot_ecg_white.png");
        Bitmap waveScaled = Bitmap.createScaledBitmap(bitmapWave, width, height - 75, true);
        canvas.drawBitmap(waveScaled, 0.0F, 75.0F, null);

        this.displayBitmap = Bitmap.createBitmap(this.gridBitmap);
    }

    /**
     * The guard makes the in-place scaling happen once; a second call would scale again. Example
     * at 1080 x 600: x 202 becomes about 393.8, y 250 becomes 250 x 525 / 264 + 75, about 572, and
     * the radius about 13.2.
     */
    private void loadDisplayMetrics() {
        if (this.markersScaled) {
            return;
        }
        this.markersScaled = true;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((EcgMainActivity) this.context).getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float xRatio = (float) displayMetrics.widthPixels / 554.0F;
        float yRatio = (float) (displayMetrics.heightPixels - 75) / 264.0F;
        for (int i = 0; i < 10; i++) {
            this.markerPositions[i][0] *= xRatio;
            this.markerPositions[i][1] *= yRatio;
            this.markerPositions[i][1] += 75.0F;
        }
        this.markerRadius *= (float) displayMetrics.widthPixels / 1024.0F;
    }

    private void createGridBitmap(int width, int height) {
        // 生成网格背景 Bitmap（方格 + 导联名与参数标签）
        this.waveBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        Canvas canvas = new Canvas(this.waveBitmap);
        // Background first, then the screen colour over the title bar out to footerRect's right
        // edge, so the grid and labels sit on top.
        canvas.drawColor(this.backgroundColor);

        paint.setColor(this.screenColor);
        canvas.drawRect(new Rect(0, 0, this.footerRect[2], this.plotRect.top), paint);

        paint.setColor(this.gridColorFine);
        // Fine lines every 5 px skip multiples of 25; the major lines that follow are drawn at 25
        // px steps and include the right and bottom edges.
        for (int x = this.plotRect.left; x < this.plotRect.right; x += 5) {
            if ((x - this.plotRect.left) % 25 != 0) {
                canvas.drawLine(x, this.plotRect.top, x, this.plotRect.bottom, paint);
            }
        }

        for (int y = this.plotRect.top; y < this.plotRect.bottom; y += 5) {
            if ((y - this.plotRect.top) % 25 != 0) {
                canvas.drawLine(this.plotRect.left, y, this.plotRect.right, y, paint);
            }
        }

        paint.setColor(this.gridColorMajor);
        for (int x = this.plotRect.left; x <= this.plotRect.right; x += 25) {
            canvas.drawLine(x, this.plotRect.top, x, this.plotRect.bottom, paint);
        }

        for (int y = this.plotRect.top; y <= this.plotRect.bottom; y += 25) {
            canvas.drawLine(this.plotRect.left, y, this.plotRect.right, y, paint);
        }

        paint.setColor(this.labelTextColor);
        paint.setTextSize(18.0F);
        paint.setAntiAlias(true);
        // Besides the labels, this fills channelStart, channelPos, channelEnd and channelY for the
        // mode, so the grid must be rebuilt whenever displayMode changes.
        drawChannelLabels(this.displayMode, this.plotRect, paint, canvas);
        paint.setColor(this.labelColor);
        drawUnits(paint, canvas);

        // The live frame and both caches start as copies of the clean template.
        this.surfaceBitmap = Bitmap.createBitmap(this.waveBitmap);
        this.waveBitmapC = Bitmap.createBitmap(this.waveBitmap);
        this.waveBitmapB = Bitmap.createBitmap(this.waveBitmap);
        this.waveCanvasC = new Canvas(this.waveBitmapC);
        this.waveCanvasB = new Canvas(this.waveBitmapB);
        this.surfaceCanvas = new Canvas(this.surfaceBitmap);
    }

    private void showAnalysisError() {
        // Event 3 saves the XML and its dismiss listener finishes with outputBaseName.
        waitForEvent(backText, 3, -1);
    }

    private void finishWithFile(String fileName) {
        // Result code -1 is Activity.RESULT_OK; the path travels under the "XMLFileName" extra.
        Intent intent = new Intent();
        intent.putExtra("XMLFileName", fileName);
        ((EcgMainActivity) context).setResult(-1, intent);
        ((EcgMainActivity) context).exitActivity();
    }

    private void resetDisplay(int displayMode, boolean clearData) {
        // The mode number is also the highest column index it uses (mode 2 uses 0 to 2, mode 4
        // uses 0 to 4), except mode 5, which uses 0 to 4, hence the decrement.
        int maxRow = displayMode;
        if (maxRow == 5) {
            maxRow--;
        }
        for (int row = 0; row <= maxRow; row++) {
            this.channelPos[row] = this.channelStart[row];
        }

        // Clearing zeroes both ring indices and all counters, stamps recordDateTime, unblanks
        // drawing and lets AcquisitionThread push frames.
        if (clearData) {
            this.sweepPixel = 0;
            this.noSignalMillis = 0;
            writePosition = 0;
            sampleCount = 0;
            this.recordSecond = 0;
            ECG_Analysis.analysis_HR = 0;
            recordDateTime = EcgHelper.currentDate(false) + " " + EcgHelper.currentTime(false);
            this.blank = false;
            this.sampling = true;
        }
    }

    // 将 12 通道采样数据 + 导联分析结果写入 XML
    private boolean saveReport(String xmlFileName) {
        // Every value comes from the shared analysis state and the patient fields, so the analysis
        // must finish before this runs.
        EcgReportWriter reportWriter = new EcgReportWriter();

        reportWriter.version = 2;
        reportWriter.leadSet = 12;
        reportWriter.notchFilter = EcgHelper.powerFreqLabel(this.filterType);
        reportWriter.highPassFilter = EcgHelper.filterLabel(this.filterParam1);
        reportWriter.lowPassFilter = EcgHelper.highPassLabel(this.filterParam2);
        reportWriter.patientId = EcgMainActivity.patientId;
        reportWriter.patientName = EcgMainActivity.patientName;
        reportWriter.age = EcgMainActivity.patientAge;
        reportWriter.checkDateTime = recordDateTime;
        reportWriter.gender = EcgMainActivity.patientGender;

        reportWriter.pStart = ECG_Analysis.domLine[0];
        reportWriter.pEnd = ECG_Analysis.domLine[1];
        reportWriter.qrsStart = ECG_Analysis.domLine[2];
        reportWriter.qrsEnd = ECG_Analysis.domLine[3];
        reportWriter.tEnd = ECG_Analysis.domLine[4];

        reportWriter.dmDataCount = ECG_Analysis.lengthParam;
        // qualityOverride forces quality 1 over the analysis value.
        reportWriter.waveQuality = qualityOverride ? 1 : ECG_Analysis.GetWaveQuality();

        for (int i = 0; i < 12; i++) {
            // channelNames gets the raw recorded span (analysisStart samples from analysisOffset,
            // wrapping in the ring); channelData gets lengthParam analysed samples per channel.
            reportWriter.channelNames[i] = formatSamples(i, this.analysisStart, ecgSamples, this.analysisOffset, false);
            reportWriter.channelData[i] = formatSamples(i, ECG_Analysis.lengthParam, ECG_Analysis.DomData, 0, true);
        }

        reportWriter.analysisState = ECG_Analysis.isAnalysisSucess ? 1 : 0;
        reportWriter.pExist = ECG_Analysis.PExist;
        reportWriter.recordSecond = this.recordSecond;
        reportWriter.rrInterval = 0;
        reportWriter.heartRate = ECG_Analysis.analysis_HR;
        reportWriter.prInterval = ECG_Analysis.PR_Interval;
        reportWriter.qrsDuration = ECG_Analysis.QRS_Duration;
        reportWriter.qtd = ECG_Analysis.QT_Interval;
        reportWriter.qtc = ECG_Analysis.QTc_Interval;
        reportWriter.pWidth = ECG_Analysis.PWidth;
        reportWriter.pAxis = ECG_Analysis.P_Axis;
        reportWriter.qrsAxis = ECG_Analysis.QRS_Axis;
        reportWriter.tAxis = ECG_Analysis.T_Axis;
        reportWriter.rv5sv1 = String.valueOf(ECG_Analysis.RV5SV1);
        reportWriter.rv5 = String.valueOf(ECG_Analysis.RV5);
        reportWriter.sv1 = String.valueOf(ECG_Analysis.SV1);

        if (ECG_Analysis.isAnalysisSucess) {
            // Classification names are built and split on "&" only after a successful analysis;
            // otherwise classificationTexts is left untouched.
            ECG_Analysis.analysis_Result = EcgHelper.joinResultNames(this.context);
            reportWriter.classificationTexts = ECG_Analysis.analysis_Result.split("&");
        }

        // The name is appended to xmlDir as is, so it may contain a subfolder; the save result is
        // returned.
        String xmlPath = EcgHelper.xmlDir + xmlFileName;
        return reportWriter.saveToFile(new File(xmlPath));
    }

    /**
     * Writes samples as space-separated integers with a trailing space; length 0 gives "". Raw
     * mode wraps once at 150000 within the lead, e.g. channel 2, offset 149998, length 4 reads
     * 449998, 449999, 300000 and 300001. Analysis mode reads channel*length onward with no wrap.
     */
    public static String formatSamples(int channel, int length, short[] samples, int offset, boolean isAnalysis) {
        StringBuilder sb = new StringBuilder(length * 4);
        int position;
        int idx;
        for (int i = 0; i < length; i++) {
            position = offset + i;
            if (isAnalysis) {
                idx = channel * length;
            } else {
                if (position >= 150000) {
                    position -= 150000;
                }
                idx = 150000 * channel;
            }
            sb.append((int) samples[position + idx]).append(" ");
        }
        return sb.toString();
    }

    private void startRestart() {
        // Turns the pacemaker on, then starts frames after five frame delays (80 ms at the default
        // 16).
        deviceManager.pacemakerOn();
        uiHandler.postDelayed(this.sampleRunnable, frameDelay * 5);
    }

    public void switchDisplayMode() {
        // Ignored once the recording time is reached. Frames stop, the mode cycles 0 to 5, is
        // stored with a synchronous commit, the grid and geometry are rebuilt, and data is cleared
        // before frames resume. A wait dialog (event 5) covers the restart.
        if (recordSecond < EcgMainActivity.acquisitionTime) {
            uiHandler.removeCallbacks(this.sampleRunnable);
            deviceManager.pacemakerOff();
            this.displayMode = (this.displayMode + 1) % 6;
            EcgHelper.prefs.edit().putInt("DisplayMode", this.displayMode).commit();
            createGridBitmap(getWidth(), getHeight());
            restart(true);
            deviceManager.pacemakerOn();
            uiHandler.postDelayed(this.sampleRunnable, frameDelay * 5);
            waitForEvent("正在切换显示模式， 请稍候...", 5, -1);
        }
    }

    public void restart(boolean resetFilter) {
        // Clearing acquiring means markAcquisitionStart must fire again; noise detection is
        // re-armed, so recording restarts only after a clean signal.
        acquiring = false;
        this.recording = false;
        this.waitingNoise = true;
        ECG_Analysis.SetNoiseDeteMark(true);
        if (resetFilter) {
            ECG_Analysis.ResetFilter();
        }
        this.wavePaint.setColor(this.waveColor);
        resetDisplay(this.displayMode, true);
        EcgDataReader.resetPositions();
    }

    public void switchParam(boolean switchGain) {
        // Cycles 0, 1, 2, 0. The refresh redraws labels with the new scale without clearing data
        // or pushing the frame.
        if (switchGain) {
            this.gainIndex = ++this.gainIndex % 3;
        } else {
            this.speedIndex = ++this.speedIndex % 3;
        }
        refresh(false, false);
    }

    public void startRecording() {
        // Counters restart at zero and the trace switches to recordColor so recorded data looks
        // different.
        this.recording = true;
        this.waitingNoise = false;
        this.connected = true;
        this.sweepPixel = 0;
        this.recordSecond = 0;
        this.wavePaint.setColor(this.recordColor);
    }

    public void drawLabels() {
        // Values are right-aligned left of their units; alignment goes back to LEFT so later users
        // of textPaint are not affected.
        this.textPaint.setTextAlign(Paint.Align.RIGHT);
        this.sweepStep = EcgHelper.toFlagsA(this.speedIndex);
        this.amplitudeScale = EcgHelper.toFlagsB(this.gainIndex);
        this.surfaceCanvas.drawText(EcgHelper.sweepLabel(this.speedIndex), this.headerRect[0] + this.columnWidth / 2 - 30, this.labelRowTopY, this.textPaint);
        this.surfaceCanvas.drawText(EcgHelper.speedLabel(this.gainIndex), this.headerRect[0] + this.columnWidth / 2 - 30, this.labelRowBottomY2, this.textPaint);
        this.surfaceCanvas.drawText(EcgHelper.powerFreqLabel(this.filterType), this.footerRect[0] - this.columnWidth / 3, this.labelRow1Y, this.textPaint);
        this.surfaceCanvas.drawText(EcgHelper.filterLabel(this.filterParam1), this.footerRect[0] - this.columnWidth / 3, this.labelRow2Y, this.textPaint);
        this.surfaceCanvas.drawText(EcgHelper.highPassLabel(this.filterParam2), this.footerRect[0] - this.columnWidth / 3, this.labelRowBottomY, this.textPaint);
        this.textPaint.setTextAlign(Paint.Align.LEFT);
    }

    public void drawUnits(Paint paint, Canvas canvas) {
        canvas.drawText(EcgHelper.speedTitle, this.headerRect[0], this.labelRowTopY, paint);
        canvas.drawText(EcgHelper.gainTitle, this.headerRect[0], this.labelRowBottomY2, paint);
        canvas.drawText(" mm/s", this.headerRect[0] + this.columnWidth / 2, this.labelRowTopY, paint);
        canvas.drawText(" mm/mV", this.headerRect[0] + this.columnWidth / 2, this.labelRowBottomY2, paint);
        canvas.drawText(EcgHelper.powerFreqTitle, this.headerRect[0] + this.columnWidth, this.labelRow1Y, paint);
        canvas.drawText(EcgHelper.filterTitle, this.headerRect[0] + this.columnWidth, this.labelRow2Y, paint);
        canvas.drawText(EcgHelper.highPassTitle, this.headerRect[0] + this.columnWidth, this.labelRowBottomY, paint);
        // Besides drawing, this leaves valuePaint in bpmColor, which drawHeartRate then uses for
        // the digits.
        this.valuePaint.setColor(this.labelTextColor);
        canvas.drawText("bpm", this.footerRect[0] + this.columnWidth / 2 + 30, this.labelRow2Y + 8, this.valuePaint);
        this.valuePaint.setColor(this.bpmColor);
        canvas.drawText(EcgHelper.recordTimeTitle, this.footerRect[0] + this.columnWidth, this.labelRow2Y + 8, paint);
        canvas.drawText(EcgHelper.recordTimeUnit, this.footerRect[2] - this.columnWidth / 3, this.labelRow2Y + 8, paint);
    }

    public void drawHeartRate(int heartRate, int seconds) {
        // Restores the right half of the title bar from the template, then draws the rate, or
        // "---" when it is 0 or less. Seconds are capped at 300 and zero-padded: 7 shows "007",
        // 412 shows "300". Only that rectangle is pushed.
        Rect halfRect = new Rect(this.footerRect[0], this.footerRect[1], this.footerRect[2], this.footerRect[3]);
        this.surfaceCanvas.drawBitmap(this.waveBitmap, halfRect, halfRect, null);
        this.valuePaint.setTextSize(40.0F);
        String heartText = (heartRate <= 0) ? "---" : Integer.toString(heartRate);
        this.surfaceCanvas.drawText(heartText, this.footerRect[0] + this.columnWidth / 3, this.labelRow2Y + 8, this.valuePaint);
        this.valuePaint.setTextSize(30.0F);
        int displaySeconds = (seconds > 300) ? 300 : seconds;
        this.surfaceCanvas.drawText(String.format("%03d", displaySeconds), this.footerRect[2] - this.columnWidth / 3 - 30, this.labelRow2Y + 8, this.valuePaint);
        drawBitmapToSurface(this.surfaceBitmap, halfRect);
    }

    public void drawSweep(int channel, Bitmap gridBitmap, Canvas canvas) {
        // Copies a strip 25 px ahead of the pen from the source bitmap, erasing the old trace
        // there. Past the end it wraps: start 75, end 540, pos 520 gives 80, width 1. Landing
        // exactly on the start (pos 515) moves it to 74 with width 2.
        int startX = this.channelPos[channel] + 25;
        int width;
        if (startX >= this.channelEnd[channel]) {
            startX = this.channelStart[channel] + (this.channelPos[channel] + 25 - this.channelEnd[channel]);
            int startBoundary = this.channelStart[channel];
            if (startX == startBoundary) {
                startX--;
                width = 2;
            } else {
                width = 1;
            }
        } else {
            startX = this.channelPos[channel] + 25;
            width = 1;
        }
        this.tmpRect.set(startX, this.plotRect.top, startX + width, this.plotRect.bottom);
        canvas.drawBitmap(gridBitmap, tmpRect, tmpRect, null);
    }

    public void drawStatusText(String text, boolean flag, int[] leadFlags) {
        // Composes the status screen from gridBitmap with centred text at y 47. With flag true,
        // leadFlags needs at least 9 entries; null is allowed only with flag false, as
        // AcquisitionThread passes. The whole surface is pushed.
        Canvas tempCanvas = new Canvas(this.displayBitmap);
        Paint statusPaint = new Paint();
        statusPaint.setColor(this.textColor);
        statusPaint.setTextAlign(Paint.Align.CENTER);
        statusPaint.setTextSize(30.0F);
        statusPaint.setAntiAlias(true);
        tempCanvas.drawBitmap(this.gridBitmap, 0.0F, 0.0F, null);
        tempCanvas.drawText(text, this.gridBitmap.getWidth() / 2, 47.0F, statusPaint);
        statusPaint.setColor(Color.GREEN);
        if (flag) {
            tempCanvas.drawCircle(this.markerPositions[0][0], this.markerPositions[0][1], this.markerRadius, statusPaint);
            for (int i = 1; i <= 9; i++) {
                if (leadFlags[i - 1] == 0) {
                    tempCanvas.drawCircle(this.markerPositions[i][0], this.markerPositions[i][1], this.markerRadius, statusPaint);
                }
            }
        }
        drawBitmapToSurface(this.displayBitmap, null);
    }

    // 绘制单个采样点：与上一点连线，超出绘图区的部分截到边界；值为 0x7FFF 时画红色竖线标记
    public void drawSamplePoint(int channel, int row, int rawValue, Canvas canvas, boolean useCache, Canvas cacheCanvas) {
        int fromY;
        int toY;
        // The marker is a 30 px red vertical line centred on the last y, drawn only when that y is
        // at or below the plot top; the colour then goes back to the current trace colour.
        if (rawValue == 0x7FFF) {
            if (this.channelLastY[row] >= this.plotRect.top) {
                this.wavePaint.setColor(Color.RED);
                fromY = this.channelLastY[row] - 15;
                toY = this.channelLastY[row] + 15;
                if (useCache) {
                    cacheCanvas.drawLine(this.channelPos[channel], fromY, this.channelPos[channel], toY, this.wavePaint);
                }
                canvas.drawLine(this.channelPos[channel], fromY, this.channelPos[channel], toY, this.wavePaint);
                this.wavePaint.setColor(this.recording ? this.recordColor : this.waveColor);
            }
            return;
        }

        // 每列起点只记录位置，不连线
        if (this.channelPos[channel] == this.channelStart[channel]) {
            // Integer division truncates toward zero; baseline 150, raw 300, scale 4 gives 150 -
            // 75 = 75 (screen y grows downward).
            this.channelLastY[row] = -rawValue / this.amplitudeScale + this.channelY[row];
            return;
        }

        int newY = -rawValue / this.amplitudeScale + this.channelY[row];
        int lastY = this.channelLastY[row];
        boolean skip = false;
        // Rising segment: it is skipped when it lies wholly outside the plot; otherwise the start
        // is clamped to bottom-1 or the end to top+1.
        if (newY < lastY) {
            if (lastY < this.plotRect.top || newY > this.plotRect.bottom) {
                skip = true;
                fromY = 0;
                toY = 0;
            } else if (newY >= this.plotRect.top) {
                if (lastY > this.plotRect.bottom) {
                    fromY = this.plotRect.bottom - 1;
                } else {
                    fromY = lastY;
                }
                toY = newY;
            } else {
                toY = this.plotRect.top + 1;
                fromY = lastY;
            }
        } else if (newY <= lastY) {
            if (newY >= this.plotRect.top && newY <= this.plotRect.bottom) {
                fromY = lastY;
                toY = newY;
            } else {
                fromY = 0;
                toY = 0;
            }
        } else if (lastY > this.plotRect.bottom || newY < this.plotRect.top) {
            fromY = 0;
            toY = 0;
        } else if (newY <= this.plotRect.bottom) {
            if (lastY < this.plotRect.top) {
                fromY = this.plotRect.top + 1;
            } else {
                fromY = lastY;
            }
            toY = newY;
        } else {
            toY = this.plotRect.bottom - 1;
            fromY = lastY;
        }

        if (!skip) {
            if (useCache) {
                cacheCanvas.drawLine(this.channelPos[channel] - 1, fromY, this.channelPos[channel], toY, this.wavePaint);
            }
            canvas.drawLine(this.channelPos[channel] - 1, fromY, this.channelPos[channel], toY, this.wavePaint);
        }
        // The unclipped y is kept, so the next segment continues from the true value and not from
        // the clamped one.
        this.channelLastY[row] = newY;
    }

    public void refresh(boolean clearData, boolean redrawAll) {
        // Needs initSize first, since it uses surfaceCanvas. Geometry is reset before the three
        // frames are restored from the template, and labels are drawn last, on top.
        resetDisplay(this.displayMode, clearData);
        this.surfaceCanvas.drawBitmap(this.waveBitmap, 0.0F, 0.0F, null);
        this.waveCanvasC.drawBitmap(this.waveBitmap, 0.0F, 0.0F, null);
        this.waveCanvasB.drawBitmap(this.waveBitmap, 0.0F, 0.0F, null);
        drawLabels();
        if (redrawAll) {
            drawHeartRate(-1, 0);
            drawBitmapToSurface(this.surfaceBitmap, null);
        }
    }

    // 根据显示模式计算各通道绘图区位置与文本标签，逐模式分别渲染
    public void drawChannelLabels(int displayMode, Rect rect, Paint paint, Canvas canvas) {
        // The 50 px gutter leaves room for names centred 25 px left of each column start, on the
        // row baseline.
        paint.setTextAlign(Paint.Align.CENTER);
        int startX = rect.left + 50;
        int rowHeight;

        if (displayMode == 0) {
            // Mode 0 splits the height into 24 half-rows and puts lead i at the odd half-row 2i+1:
            // a 600 px plot gives rows at top+25, top+75, and so on up to top+575.
            rowHeight = rect.height() / 24;
            this.channelPos[0] = startX;
            this.channelStart[0] = startX;
            this.channelEnd[0] = rect.right;
            for (int i = 0; i < 12; i++) {
                this.channelY[i] = rect.top + (i * 2 + 1) * rowHeight;
                canvas.drawText(EcgHelper.leadNames[i], this.channelStart[0] - 25, this.channelY[i], paint);
            }
        } else if (displayMode == 1 || displayMode == 2) {
            // Mode 2 uses 14 half-rows so the rhythm row fits at half-row 13: a 600 px plot gives
            // 42 px, six rows at 42 to 462 and rhythm at 546.
            rowHeight = rect.height() / (displayMode == 1 ? 12 : 14);
            for (int i = 0; i < 2; i++) {
                int columnX = rect.width() * i / 2 + startX;
                this.channelStart[i] = columnX;
                this.channelPos[i] = columnX;
                this.channelEnd[i] = rect.left + rect.width() * (i + 1) / 2;
                for (int j = 0; j < 6; j++) {
                    int idx = i * 6 + j;
                    this.channelY[idx] = rect.top + (j * 2 + 1) * rowHeight;
                    canvas.drawText(EcgHelper.leadNames[idx], this.channelStart[i] - 25, this.channelY[idx], paint);
                }
            }
            if (displayMode == 2) {
                this.channelStart[2] = startX;
                this.channelPos[2] = startX;
                this.channelEnd[2] = rect.right;
                this.channelY[12] = rect.top + rowHeight * 13;
                canvas.drawText(EcgHelper.leadNames[this.leadOrder[0]], this.channelStart[2] - 25, this.channelY[12], paint);
            }
        } else if (displayMode == 3 || displayMode == 4 || displayMode == 5) {
            // Half-rows: 6 for mode 3, 8 for mode 4 (rhythm at 7), 12 for mode 5 (rhythm rows at
            // 7, 9 and 11).
            if (displayMode == 3) {
                rowHeight = rect.height() / 6;
            } else if (displayMode == 4) {
                rowHeight = rect.height() / 8;
            } else {
                rowHeight = rect.height() / 12;
            }
            for (int i = 0; i < 4; i++) {
                // For a 1075 px plot at left 2, column 1 starts at 268 + 52 = 320 and ends at 2 +
                // 537 = 539.
                int columnX = rect.width() * i / 4 + startX;
                this.channelStart[i] = columnX;
                this.channelPos[i] = columnX;
                this.channelEnd[i] = rect.left + rect.width() * (i + 1) / 4;
                for (int j = 0; j < 3; j++) {
                    int idx = i * 3 + j;
                    this.channelY[idx] = rect.top + (j * 2 + 1) * rowHeight;
                    canvas.drawText(EcgHelper.leadNames[idx], this.channelStart[i] - 25, this.channelY[idx], paint);
                }
            }
            if (displayMode == 4) {
                this.channelStart[4] = startX;
                this.channelPos[4] = startX;
                this.channelEnd[4] = rect.right;
                this.channelY[12] = rect.top + rowHeight * 7;
                canvas.drawText(EcgHelper.leadNames[this.leadOrder[0]], this.channelStart[4] - 25, this.channelY[12], paint);
            } else if (displayMode == 5) {
                this.channelStart[4] = startX;
                this.channelPos[4] = startX;
                this.channelEnd[4] = rect.right;
                for (int k = 1; k < 4; k++) {
                    int idx = k + 11;
                    this.channelY[idx] = rect.top + ((k + 2) * 2 + 1) * rowHeight;
                    canvas.drawText(EcgHelper.leadNames[this.leadOrder[k]], this.channelStart[4] - 25, this.channelY[idx], paint);
                }
            }
        }
        paint.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * Width comes from the display and height from the view, so the view must already be laid out.
     * computeLayout runs first because the grid uses plotRect and the header rows. Clearing
     * initialized lets surfaceChanged refresh.
     */
    public void initSize(int buttonHeight) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((EcgMainActivity) this.context).getWindow().getWindowManager()
                .getDefaultDisplay().getMetrics(displayMetrics);
        computeLayout(displayMetrics.widthPixels, getHeight(), buttonHeight);
        createGridBitmap(displayMetrics.widthPixels, getHeight());
        this.initialized = false;
        refresh(true, true);
    }

    public void recycleBitmaps() {
        // Only the button bitmaps are recycled here.
        if (this.buttonBitmaps != null) {
            Bitmap[] bitmaps = this.buttonBitmaps;
            for (int index = 0; index < bitmaps.length; index++) {
                bitmaps[index].recycle();
            }
        }
    }

    /**
     * A null rect locks the whole surface. The bitmap is always drawn at the origin, so the rect
     * only limits what updates. Any Exception is swallowed after unlocking, for example when
     * lockCanvas returns null.
     */
    public void drawBitmapToSurface(Bitmap bitmap, Rect rect) {
        Canvas canvas = null;
        try {
            canvas = this.surfaceHolder.lockCanvas(rect);
            canvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
        } catch (Exception exception) {
            if (canvas != null) {
                this.surfaceHolder.unlockCanvasAndPost(canvas);
            }
            return;
        } catch (Throwable th) {
            if (canvas != null) {
                this.surfaceHolder.unlockCanvasAndPost(canvas);
            }
            throw th;
        }
        if (canvas != null) {
            this.surfaceHolder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * obj is set only when given and arg2 is never used. Posting through uiHandler lets
     * AcquisitionThread ask for UI work.
     */
    public void sendMessageWith(int what, int arg1, String obj) {
        Message message = new Message();
        message.what = what;
        message.arg1 = arg1;
        if (obj != null) {
            message.obj = obj;
        }
        this.uiHandler.sendMessage(message);
    }

    public void showConfirmDialog(Activity activity, String title, String message) {
        // Confirm stops sound 4 and retries the connection path (message 1); the second button
        // finishes the activity.
        CustomAlertDialog.showConfirmDialogCancelable(activity, title, message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceManager.stopSound(4);
                uiHandler.sendEmptyMessage(1);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        }, false);
    }

    /**
     * normalFinished true starts the analysis chain, and stopPacemaker turns the pacemaker off. It is
     * called from handler messages, surfaceDestroyed and destroy.
     */
    public synchronized void stopThreads(boolean normalFinished, boolean stopPacemaker) {
        EcgLogger.logMessage("EcgDrawView", "stop_Threads, normalFinished = " + normalFinished + ", exception = " + stopPacemaker);
        this.sampling = false;
        this.uiHandler.removeCallbacks(this.sampleRunnable);
        if (stopPacemaker)
            deviceManager.pacemakerOff();
        if (normalFinished) {
            // The ring is trimmed to a multiple of 12, then the span is taken back by recordSecond
            // x 500 samples. recordSecond 10 and writePosition 3007 give 3000, below 5000, so the
            // offset is 3000 + 150000 - 5000 = 148000.
            int secondSamples = this.recordSecond * 500;
            this.analysisStart = secondSamples;
            writePosition -= writePosition % 12;
            if (writePosition < secondSamples) {
                writePosition += 150000;
            }
            this.analysisOffset = writePosition - secondSamples;
            ECG_Analysis.initAnalysisValue();
            // Event 4 runs the analysis in waitRunnable; its dismiss leads to event 1, then event
            // 3, which saves the XML and finishes.
            waitForEvent(EcgHelper.analyzingHint, 4, -1);
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // initialized stays true from construction until initSize runs, so nothing is drawn here
        // before sizing.
        if (((EcgMainActivity) this.context).imageButtonLayout.getVisibility() == View.VISIBLE) {
            if (!this.initialized) {
                refresh(true, true);
            }
        } else if (View.GONE == ((EcgMainActivity) this.context).imageButtonLayout.getVisibility() &&
                !this.initialized) {
            // With the bar hidden and sizing done, the status screen is redrawn with the
            // pairedAddress format; with the bar visible, the refresh above clears data and
            // redraws everything.
            String pairedAddress = BluetoothEcgController.pairedAddress;
            sendMessageWith(4, 0, String.format(pairedAddress, deviceManager.statusText));
        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // One thread per surface: surfaceDestroyed drops the reference, so a recreated surface
        // starts a new thread and its setup runs again.
        if (this.acquisitionThread == null) {
            this.acquisitionThread = new AcquisitionThread();
            this.acquisitionThread.running = true;
            this.acquisitionThread.start();
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        if (this.acquisitionThread != null) {
            // The thread leaves its loop at its next check of running; stopThreads then halts
            // frames and the pacemaker without analysis.
            this.acquisitionThread.running = false;
            this.acquisitionThread = null;
        }
        EcgLogger.logMessage("EcgDrawView", "surfaceDestroyed, excute stop_Threads");
        stopThreads(false, true);
    }

    public boolean waitForEvent(String message, int eventId, int maxValue) {
        EcgLogger.logMessage("EcgDrawView", "waitEventEnd, eventId = " + eventId);
        // Stored before the dialog opens so waitRunnable and the dismiss listener both see this
        // event. maxValue is passed through (-1, or 10000 for event 1).
        this.eventId = eventId;
        return LoadingDialog.show(this.context, this.uiHandler, message, this.waitRunnable, null,
                new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        // Events 0 and 5 do nothing on dismiss. Event 2 starts sampling if the
                        // device is ready; otherwise, while the reader is not connected and the
                        // activity is not finishing, it records the failure and offers a USB or
                        // Bluetooth retry dialog, and in the remaining cases it finishes.
                        switch (EcgDrawView.this.eventId) {
                            case 4:
                                EcgDrawView.this.waitForEvent(EcgHelper.ecgBaseDir, 1, 10000);
                                return;
                            case 3:
                                EcgDrawView.this.finishWithFile(EcgDrawView.this.outputBaseName);
                                return;
                            case 2:
                                if (EcgDataReader.deviceReady) {
                                    EcgDrawView.this.startRestart();
                                    return;
                                }
                                if (!EcgDataReader.connected && !((EcgMainActivity) EcgDrawView.this.context).isFinishing()) {
                                    EcgHelper.recordDiscoveryFailure();
                                    if (EcgHelper.isConnectSettingOne()) {
                                        EcgDrawView.this.showConfirmDialog((EcgMainActivity) EcgDrawView.this.context, BluetoothEcgController.sessionKey, "无法找到USB心电设备，可能是您的手机或平板没有驱动，失败原因：\n1、请先在连接设置界面，检测USB驱动是否成功\n2、未使用原厂的USB线\n3、部分手机或pad需要开启OTA权限\n4、在找到了USB时，弹框授权时，您选择了‘取消’");
                                        return;
                                    }
                                    EcgDrawView.this.showConfirmDialog((EcgMainActivity) EcgDrawView.this.context, BluetoothEcgController.sessionKey, "连接蓝牙采集盒失败，失败原因：\n1、电源插的不紧导致的接触不良\n2、尽管电源灯是亮的，但电量可能已经不足\n3、首次连接可能需要多次才能连接上\n4、若以前连过其他设备，请先在‘设置优先连接的设备’中，‘删除所有’后重试\n5、可以尝试在手机系统的蓝牙设置中，找到‘ECGMAC’，进行手动连接，再重试\n6、尝试关闭手机蓝牙，再重新开启\n是否重新连接？\n7、在插有USB的情况下，是无法使用蓝牙的，请拔出USB线再试");
                                    return;
                                }
                                ((EcgMainActivity) EcgDrawView.this.context).finish();
                                return;
                            case 1:
                                EcgDrawView.this.showAnalysisError();
                                return;
                        }

                    }
                }, false, maxValue, 0);
    }

    public void destroy() {
        // Stops frames, the pacemaker and acquisition, and clears the static deviceReady so the
        // next connection waits again.
        stopThreads(false, true);
        this.deviceManager.pacemakerOff();
        this.deviceManager.stopAcquisition();
        EcgDataReader.deviceReady = false;
    }

    public void dismissDialog() {
        // Only dismisses while LoadingDialog reports busy; any failure is printed and ignored.
        if (LoadingDialog.busy) {
            try {
                LoadingDialog.getDialog().dismiss();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Runs on the thread from checkTimeOver: same buffer alignment and analysis as stopThreads and
     * event 4, then writes the XML as outputBaseName/fileBase.xml. saveReport adds xmlDir, which
     * matches the folder checkTimeOver created.
     */
    private void analyzeRecording() {
        int secondSamples = this.recordSecond * 500;
        this.analysisStart = secondSamples;
        writePosition -= writePosition % 12;
        if (writePosition < secondSamples) {
            writePosition += 150000;
        }
        this.analysisOffset = writePosition - secondSamples;
        ECG_Analysis.initAnalysisValue();

        int result;
        if (EcgHelper.sdkVersion() >= 21) {
            result = ECG_Analysis.AnalysisEcgDataEx(ECG_Analysis.result, ECG_Analysis.DomData,
                    ECG_Analysis.domLine, ecgSamples, this.recordSecond, EcgMainActivity.patientGender,
                    EcgMainActivity.patientAge, this.analysisOffset, 150000);
        } else {
            result = ECG_Analysis.AnalysisEcgData(ECG_Analysis.result, ECG_Analysis.DomData,
                    ECG_Analysis.domLine, ecgSamples, this.recordSecond, EcgMainActivity.patientGender,
                    EcgMainActivity.patientAge, this.analysisOffset, 150000);
        }
        if (result == 0) {
            ECG_Analysis.lengthParam = (int) ECG_Analysis.result[15];
            ECG_Analysis.isAnalysisSucess = true;
        } else {
            ECG_Analysis.lengthParam = 0;
            ECG_Analysis.isAnalysisSucess = false;
        }
        for (int i = 0; i < 15; i++) {
            ECG_Analysis.setAnalysisResultValue(i, ECG_Analysis.isAnalysisSucess ? ECG_Analysis.result[i] : 0.0F);
        }
        if (ECG_Analysis.isAnalysisSucess && ECG_Analysis.PExist == 0 && ECG_Analysis.PWidth == 0) {
            ECG_Analysis.domLine[1] = ((short) (ECG_Analysis.domLine[2] - 30));
            ECG_Analysis.domLine[0] = ((short) (ECG_Analysis.domLine[1] - 20));
        }
        String fileBase = EcgMainActivity.patientId + "_" + EcgHelper.currentDate(true) + EcgHelper.currentTime(true);
        fileBase += "_" + EcgMainActivity.patientName;
        String datPath = this.outputBaseName + "/" + fileBase + ".dat";
        String jpegPath = this.outputBaseName + "/" + fileBase + ".jpeg";
        String xmlPath = this.outputBaseName + "/" + fileBase + ".xml";
        if (ECG_Analysis.isAnalysisSucess) {
            ECG_Analysis.analysis_Result = EcgHelper.joinResultNames(this.context);
        }
        saveReport(xmlPath);
    }

    /**
     * Called every recording frame and logs each time. Once the limit is reached, the folder name
     * is fixed on first use, frames and the pacemaker stop, and a single analysis thread merges
     * the folder's segment files and finishes on the UI thread.
     */
    private void checkTimeOver() {
        EcgLogger.logMessage("EcgDrawView", "TimeOverStopAD, isManualStop = " + this.manualStop + ", recordSecond = " + this.recordSecond + ", acquisitionTime = " + EcgMainActivity.acquisitionTime);
        if (this.recordSecond >= EcgMainActivity.acquisitionTime) {
            if (TextUtils.isEmpty(this.outputBaseName)) {
                this.outputBaseName = EcgMainActivity.patientId + "_" + EcgHelper.currentDate(true) + EcgHelper.currentTime(true) + "_" + EcgMainActivity.patientName;
                FileUtils.createDir(EcgHelper.xmlDir + this.outputBaseName);
            }
            this.uiHandler.removeCallbacks(this.sampleRunnable);
            this.deviceManager.pacemakerOff();
            if (this.analysisSemaphore.tryAcquire()) {
                new Thread() {
                    public void run() {
                        analyzeRecording();
                        String mergedPath = EcgReportParser.mergeSegmentFiles(EcgHelper.xmlDir + outputBaseName);
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showBottomWithDuration(getContext(), "测量完成", 1);
                                finishWithFile(mergedPath);
                            }
                        });
                        // The permit is released after the finish is posted, not after it runs.
                        analysisSemaphore.release();
                    }
                }.start();
            }
        }
    }

    private int circularDistance(int writePos, int readPos) {
        // Example: write 100 and read 149990 give 110; equal indices give 0.
        if (writePos >= readPos)
            return writePos - readPos;
        return writePos + 150000 - readPos;
    }

    /**
     * Runs setup once, then loops every 1 ms while running. With sampling on, it plays the beat
     * sound when flagged, applies pending gain or speed changes, redraws the heart rate and pushes
     * the plot area from surfaceBitmap.
     */
    class AcquisitionThread extends Thread {
        public boolean running;

        public void run() {
            EcgDrawView.this.getConfigurationParams();
            EcgDrawView.this.createWaveBitmap(EcgDrawView.this.getWidth(), EcgDrawView.this.getHeight());
            EcgDrawView.this.drawStatusText("准备测心电", false, null);
            EcgDrawView.this.uiHandler.sendEmptyMessage(1);
            while (running) {
                if (EcgDrawView.this.sampling) {
                    // The flag byte is cleared before playing, so each mark gives at most one
                    // sound, and only while acquiring.
                    if (ECG_Analysis.playSoundMark.get(0) == 1) {
                        ECG_Analysis.playSoundMark.put(0, (byte) 0);
                        if (EcgDrawView.acquiring)
                            EcgDrawView.this.deviceManager.playSound(0);
                    }
                    if (pendingRedraw) {
                        pendingRedraw = false;
                        // switchGain picks which setting the redraw cycles: true for gain, false for
                        // speed.
                        EcgDrawView.this.switchParam(EcgDrawView.this.switchGain);
                        // The header is pushed separately because the plot push below covers only
                        // plotRect, and drawHeartRate only the right half.
                        EcgDrawView.this.drawBitmapToSurface(EcgDrawView.this.surfaceBitmap, new Rect(EcgDrawView.this.headerRect[0], EcgDrawView.this.headerRect[1], EcgDrawView.this.headerRect[2], EcgDrawView.this.headerRect[3]));
                    }
                    EcgDrawView.this.drawHeartRate(ECG_Analysis.GetHeartRate(), EcgDrawView.this.recordSecond);
                    EcgDrawView.this.drawBitmapToSurface(EcgDrawView.this.surfaceBitmap, plotRect);
                }
                EcgHelper.sleepMs(1);
            }
        }
    }
}
