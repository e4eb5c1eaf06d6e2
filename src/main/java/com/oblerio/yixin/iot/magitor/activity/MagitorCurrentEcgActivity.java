/*
 * Runs the live ECG screen for a Bluetooth heart monitor and drives the measurement service only
 * through broadcasts: it sends start, stop and cancel actions and listens for connect, disconnect,
 * data and loading actions. Received broadcasts are turned into messages for uiHandler, which
 * updates the layouts, signal and battery icons, heart rate and elapsed time on the main thread.
 * The connected, stopped and startWorking flags, together with the static
 * MagitorService.isRunning, decide whether the start button starts or stops a run and when the
 * one-second timer counts. Setup first downloads an image resource pack, because DrawableFactory
 * needs its path before any image loads. Only after that does it start the service, load images
 * and either pick a hospital or request location permission, which can start a run on its own.
 */
package com.oblerio.yixin.iot.magitor.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.ContextPopupMenu;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.okhttp.callback.DownloadCallback;
import com.oblerio.yixin.common.task.LibDynamicLoader;
import com.oblerio.yixin.common.utils.BitmapUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.model.SystemConfigEnum;
import com.oblerio.yixin.core.permission.PermissionCallback;
import com.oblerio.yixin.core.permission.PermissionsUtil;
import com.oblerio.yixin.iot.magitor.util.DrawableFactory;
import com.oblerio.yixin.iot.magitor.util.MagitorPrefs;
import com.oblerio.yixin.iot.magitor.util.TimeFormatter;
import com.oblerio.yixin.iot.magitor.service.MagitorService;
import com.oblerio.yixin.iot.magitor.view.ECGDrawSurface;
import com.oblerio.yixin.iot.magitor.view.MapBackgroundView;
import com.oblerio.yixin.mission.LocationHelper;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MagitorCurrentEcgActivity extends SlideAnimActivity implements OnClickListener {

    private static final String TAG = "MagitorCurrentEcgActivity";
    private TextView fastOperText;
    private RelativeLayout hintLayout;
    private ImageView startButton;
    private LinearLayout markLayout = null;
    private RelativeLayout realHeartLayout;
    private MapBackgroundView mapView;
    private ECGDrawSurface ecgSurface;
    private TextView heartRateText;
    private TitleBar titleBar;

    /**
     * 已经运行的时间
     */
    private int runTime = 0;
    /**
     * 设备信号强度
     */
    private int signalstatu = 100;
    private ProgressDialog progressDialog;

    private ImageView batteryImage;
    private ImageView signalImage;
    private TextView realtimeText;
    private boolean startWorking = false;
    /**
     * Latest sample block from the data broadcast; it is handed straight to ecgSurface on the
     * receiving thread rather than through uiHandler.
     */
    private double[] ecgData;
    /**
     * 设备电池电量
     */
    private int devicebat = 100;
    /**
     * 资源包
     */
    private String fileName = "iot_magitor_620";

    /**
     * Data broadcasts received since the last display refresh; message 5 resets it to zero when it
     * refreshes.
     */
    private int receiverTime = 0;

    private LoadingDialog loadingDialog;

    /**
     * 接收Service 发过来的蓝牙服务等Intent
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent inte) {
            String action = inte.getAction();
            Logger.logDebug(TAG, "onReceive, action = " + action);
            // The action string spelling must match what the sender broadcasts and the filter in
            // registerActionReceiver exactly, or the broadcast is never delivered here.
            if (action.equals("com.oblerio.yixin.magitor_ACTION_BULE_CONNECT")) {
                // 蓝牙连接上后发一个Message
                uiHandler.sendEmptyMessage(2);
            } else if (action.equals("com.oblerio.yixin.magitor_ACTION_BLUE_DISCONNECT")) {
                // 蓝牙断开后发一个Message
                uiHandler.sendEmptyMessage(3);
                boolean isShowToast = inte.getBooleanExtra("isShowToast", false);
                if (isShowToast) {
                    // 要显示Toast,显示断开信息
                    ToastUtils.showBottomWithDuration(mActivity, "手机与设备之间的连接已断开，请重连", 1);
                }

            } else if (action.equals("com.oblerio.yixin.magitor_ACTION_DEVICE_NOFOUND")) {
                // 附近没找到设备
                uiHandler.sendEmptyMessage(4);
            } else if (action.equals("com.oblerio.yixin.magitor_ACTION_ECGDATA_CHANGE")) {
                // 接收到心电数据,首次收到时开始计时
                if (MagitorCurrentEcgActivity.this.startWorking) {
                    MagitorCurrentEcgActivity.this.startWorking = false;
                    // Removing any pending tick before posting a new one keeps a single timer
                    // chain, so runTime cannot advance twice per second.
                    uiHandler.removeCallbacks(timerTask);
                    uiHandler.postDelayed(timerTask, 1000);
                }
                ecgData = inte.getDoubleArrayExtra("ECGDATA");
                signalstatu = inte.getIntExtra("DEVICERSSI", 100);

                /* 最新电量 */
                devicebat = inte.getIntExtra("DEVICEBAT", 0);
                receiverTime++;

                if (devicebat <= 10) {// 电量不超过10%
                    uiHandler.sendEmptyMessage(6);
                }

                ecgSurface.setEcgData(ecgData);
                // The whole intent goes along with the message so the handler can read the heart
                // rate on the main thread.
                uiHandler.obtainMessage(5, inte).sendToTarget();
            } else if (action.equals("com.oblerio.yixin.magitor_ACTION_START_RESULT_ACTIVITY")) {
                Intent intent = new Intent(MagitorCurrentEcgActivity.this, MagitorMeasureResultActivity.class);
                intent.putExtra("ecgdata", inte.getSerializableExtra("ecgdata"));
                startActivity(intent);
            } else if (action.equals("com.oblerio.yixin.iot.magitor.ACTION_DEVICE_CONNECTED")) {
                // Sent once the device is connected. It switches the button to its stop image and
                // arms the run timer.
                showConnectedState();
            } else if (action.equals("com.oblerio.yixin.iot.magitor.ACTION_SHOW_LOADING")) {
                if (isFinishing())
                    return;
                // The loading text depends on the mode stored by applyIntentExtras: monitor mode
                // uploads a file, otherwise the result is parsed locally.
                if (MagitorPrefs.getInstance(mActivity).isMonitorMode()) {
                    loadingDialog.setMessage("正在上传心电测量文件，文件较大，请耐心等待");
                } else {
                    loadingDialog.setMessage("正在解析测量结果，请稍候...");
                }
                loadingDialog.show();
            } else if (action.equals("com.oblerio.yixin.iot.magitor.ACTION_HIDE_LOADING")) {
                if (isFinishing())
                    return;
                loadingDialog.dismiss();

            }

        }

    };
    private BroadcastReceiver finishReceiver;

    /**
     * 接收耗时操作后返回UI操作
     */
    Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Messages that arrive after finish() are dropped so that no views or dialogs of a
            // closing activity are touched.
            if (isFinishing())
                return;
            super.handleMessage(msg);
            switch (msg.what) {
                // 蓝牙连接上了--显示实时心电区域
                case 2:
                    // Connect only swaps the layouts. The button image and the connected flag are
                    // set by showConnectedState or by updateMeasureState in message 5.
                    progressDialog.dismiss();
                    hintLayout.setVisibility(View.INVISIBLE);
                    realHeartLayout.setVisibility(View.VISIBLE);
                    break;
                // 手机与设备断开--恢复初始状态
                case 3:
                    progressDialog.dismiss();
                    startButton.setImageBitmap(DrawableFactory.loadImage("start_button.png"));
                    ecgSurface.clearSurface();
                    connected = false;
                    hintLayout.setVisibility(View.VISIBLE);
                    realHeartLayout.setVisibility(View.INVISIBLE);
                    break;
                // 搜索设备数为0
                case 4:
                    connected = false;
                    startButton.setImageBitmap(DrawableFactory.loadImage("start_button.png"));
                    ToastUtils.showBottomWithDuration(mActivity, "附近未搜索到设备！", 1);
                    progressDialog.dismiss();
                    break;
                case 5:
                    Intent data = (Intent) msg.obj;
                    short heartrate = data.getShortExtra("HEATRATE", (short) 0);
                    // Refreshing on every packet is avoided. The display updates when a nonzero
                    // heart rate arrives or on every fifth packet otherwise. For example, with
                    // heart rate 0 throughout, packets 1 to 4 only draw the wave, and packet 5
                    // refreshes the icons and time and resets the count.
                    if (receiverTime >= 5 || heartrate != 0) {
                        receiverTime = 0;
                        progressDialog.dismiss();
                        // Re-reads MagitorService.isRunning so the button and layouts follow the
                        // service while data flows.
                        updateMeasureState();
                        switch (signalstatu) {
                            case 1:
                                signalImage.setImageBitmap(DrawableFactory.loadImage("signal_1.png"));
                                break;
                            case 2:
                                signalImage.setImageBitmap(DrawableFactory.loadImage("signal_2.png"));
                                break;
                            case 3:
                                signalImage.setImageBitmap(DrawableFactory.loadImage("signal_3.png"));
                                break;
                            case 4:
                                signalImage.setImageBitmap(DrawableFactory.loadImage("signal_4.png"));
                                break;

                        }
                        // Maps each 10 percent band to one image, counting down from the top. A
                        // value of 35 matches the <40 branch and shows battery_7. A value of 100
                        // or more matches no branch, so the icon keeps its previous image.
                        if (devicebat < 10) {
                            batteryImage.setImageBitmap(DrawableFactory.loadImage("battery_10.png"));

                        } else if (devicebat < 20) {
                            batteryImage.setImageBitmap(DrawableFactory.loadImage("battery_9.png"));

                        } else if (devicebat < 30) {
                            batteryImage.setImageBitmap(DrawableFactory.loadImage("battery_8.png"));

                        } else if (devicebat < 40) {
                            batteryImage.setImageBitmap(DrawableFactory.loadImage("battery_7.png"));

                        } else if (devicebat < 50) {
                            batteryImage.setImageBitmap(DrawableFactory.loadImage("battery_6.png"));

                        } else if (devicebat < 60) {
                            batteryImage.setImageBitmap(DrawableFactory.loadImage("battery_5.png"));

                        } else if (devicebat < 70) {
                            batteryImage.setImageBitmap(DrawableFactory.loadImage("battery_4.png"));

                        } else if (devicebat < 80) {
                            batteryImage.setImageBitmap(DrawableFactory.loadImage("battery_3.png"));

                        } else if (devicebat < 90) {
                            batteryImage.setImageBitmap(DrawableFactory.loadImage("battery_2.png"));

                        } else if (devicebat < 100) {
                            batteryImage.setImageBitmap(DrawableFactory.loadImage("battery_1.png"));

                        }
                        String stringTime = TimeFormatter.formatDuration(runTime);
                        realtimeText.setText(stringTime);
                        // A zero heart rate leaves the last shown value in place instead of
                        // printing 0.
                        if (heartrate > 0)
                            heartRateText.setText(String.valueOf(heartrate));

                    }
                    break;

                default:
                    break;
            }
        }

        ;
    };

    /**
     * Adds one second to runTime and reschedules itself every second until stopped becomes true.
     * onDestroy removes it with all other handler callbacks.
     */
    Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            if (!stopped) {
                runTime++;
                uiHandler.postDelayed(timerTask, 1000);
            }
        }
    };

    /**
     * Set when the user stops a run and cleared by showConnectedState. It ends the timerTask chain
     * at its next tick.
     */
    private boolean stopped = false;
    /**
     * True while a run is active. It decides whether toggleMeasurement stops or starts, and it
     * blocks changing the hospital during a run.
     */
    private boolean connected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order below matters: the prefs written by applyIntentExtras are read by
        // initTitleBar, and the views from bindViews must exist before any broadcast or download
        // callback uses them.
        setContentView(R.layout.activity_magitor_current_ecg);
        applyIntentExtras();
        initTitleBar();
        bindViews();
        registerActionReceiver();
        downloadResources();
        registerFinishReceiver();
    }
	
	/**
	 * Copies the launch extras into MagitorPrefs so the rest of the screen and other components
	 * read the mode from prefs. A missing MAC is stored as an empty string, which later makes
	 * hasHospitalCode return false.
	 */
	private void applyIntentExtras() {
	    Intent intent = getIntent();
	    if (intent == null) return;
	    String mac = intent.getStringExtra("magitor_qr_mac");
	    if (TextUtils.isEmpty(mac)) mac = "";
	    MagitorPrefs.getInstance(mActivity).setTargetQrMac(mac);
	    boolean isMonitor = intent.getBooleanExtra("isMonitorMode", false);
	    MagitorPrefs.getInstance(mActivity).setMonitorMode(isMonitor);
	    boolean isMarathon = intent.getBooleanExtra("isMarathon", false);
	    MagitorPrefs.getInstance(mActivity).setMonitorMarathon(isMarathon);
	}

	/**
	 * Sets the title from the stored mode. Only monitor mode without marathon makes the title
	 * tappable to choose a hospital, and the tap is refused while connected.
	 */
	private void updateTitleBar() {
	    if (MagitorPrefs.getInstance(mActivity).isMonitorMode()) {
	        if (MagitorPrefs.getInstance(mActivity).isMonitorMarathon()) {
	            // 马拉松监测
	            titleBar.setTitle("马拉松监测");
	        } else {
	            // 监测模式下的点按钮和标题
	            String hospitalName = MagitorPrefs.getInstance(mActivity).getHospitalName();
	            if (!TextUtils.isEmpty(hospitalName)) {
	                titleBar.setTitle(hospitalName);
	            } else {
	                titleBar.setTitle("请选择医院");
	            }
	            titleBar.setPushIconLayoutVisibility(View.VISIBLE);
	            titleBar.setPushIcon(R.drawable.ic_common_down_arrow);
	            titleBar.setTitleTextOnClickListener(new OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                    if (connected) {
	                        ToastUtils.showBottom(mActivity, "请先停止测量后再选择医院");
	                    } else {
	                        fetchHospitalList();
	                    }
	                }
	            });
	        }
	    } else {
	        titleBar.setTitle("开始监测");
	    }
	}

	private void initTitleBar() {
	    // The title bar is built from the prefs that applyIntentExtras has just written, so
	    // calling this earlier would read values from an older launch.
	    titleBar = new TitleBar(mActivity);
	    updateTitleBar();
	    // The history entry appears only outside monitor mode.
	    if (!MagitorPrefs.getInstance(mActivity).isMonitorMode()) {
	        titleBar.setRightTextVisibility(View.VISIBLE);
	        titleBar.setRightText("历史记录");
	        titleBar.setButtonOnClickListener(new OnClickListener() {

	            @Override
	            public void onClick(View v) {
	                Intent intent = new Intent(mActivity, MagitorHistoryActivity.class);
	                startActivity(intent);
	            }
	        });
	    }
	    titleBar.setBackButtonOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            onBackPressed();
	        }
	    });
	}

	/**
	 * Handles the {@code com.oblerio.yixin.iot.magitor.ACTION_DEVICE_CONNECTED} broadcast.
	 */
	private void showConnectedState() {
	    // Shows the live area, sets the stop image and resets the displayed time and runTime to
	    // zero. Setting startWorking lets the next data packet start the timer.
	    hintLayout.setVisibility(View.INVISIBLE);
	    realHeartLayout.setVisibility(View.VISIBLE);
	    startButton.setImageBitmap(DrawableFactory.loadImage("stop_button.png"));
	    startWorking = true;
	    stopped = false;
	    realtimeText.setText("00:00:00");
	    runTime = 0;
	    Logger.logDebug(TAG, "handleMagitorDeviceConnected");
	    connected = true;
	}

    /**
     * 注册广播
     */
    private void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.oblerio.yixin.magitor_ACTION_BLUE_DISCONNECT");
        filter.addAction("com.oblerio.yixin.magitor_ACTION_BULE_CONNECT");
        filter.addAction("com.oblerio.yixin.magitor_ACTION_DEVICE_NOFOUND");
        filter.addAction("com.oblerio.yixin.magitor_ACTION_ECGDATA_CHANGE");
        filter.addAction("com.oblerio.yixin.magitor_ACTION_START_RESULT_ACTIVITY");
        filter.addAction("com.oblerio.yixin.iot.magitor.ACTION_DEVICE_CONNECTED");
        filter.addAction("com.oblerio.yixin.iot.magitor.ACTION_SHOW_LOADING");
        filter.addAction("com.oblerio.yixin.iot.magitor.ACTION_HIDE_LOADING");
        // From API 33 registerReceiver accepts an export flag. RECEIVER_NOT_EXPORTED keeps other
        // apps' broadcasts from reaching this receiver, while older versions use the two-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(actionReceiver, filter);
        }
    }

    private void unregisterActionReceiver() {
        unregisterReceiver(actionReceiver);
    }

    private void bindViews() {
        // The dialogs are created here because message handlers and callbacks call dismiss on them
        // and expect them to exist.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        loadingDialog = LoadingDialog.create(mActivity);
        loadingDialog.setMessage("正在解析测量结果，请稍候...");

        batteryImage = (ImageView) findViewById(R.id.magitor_image_battery);
        signalImage = (ImageView) findViewById(R.id.magitor_image_singnal);
        startButton = (ImageView) findViewById(R.id.magitor_image_start);
        fastOperText = (TextView) findViewById(R.id.magitor_text_fastoper);
        hintLayout = (RelativeLayout) findViewById(R.id.magitor_relative_hint);
        heartRateText = (TextView) findViewById(R.id.magitor_heart_rate);
        markLayout = (LinearLayout) findViewById(R.id.magitor_linear_mark);
        realHeartLayout = (RelativeLayout) findViewById(R.id.magitor_relative_realheart);
        // The live area stays hidden until a connect or a running service reveals it.
        realHeartLayout.setVisibility(View.INVISIBLE);
        mapView = (MapBackgroundView) findViewById(R.id.magitor_mapmin);
        ecgSurface = (ECGDrawSurface) findViewById(R.id.magitor_cardiograph3);
        realtimeText = (TextView) findViewById(R.id.magitor_tv_realtime);

        startButton.setOnClickListener(this);
        fastOperText.setOnClickListener(this);
        markLayout.setOnClickListener(this);

    }

    /**
     * Every image here comes from the downloaded pack, so this is only called after
     * DrawableFactory.basePath has been set in downloadResources.
     */
    private void loadImages() {
        findViewById(R.id.magitor_current_ecg_root).setBackgroundDrawable(
                BitmapUtils.bitmapToDrawable(DrawableFactory.loadImage("heart_background.png")));
        ImageView bluetoothImage = (ImageView) findViewById(R.id.magitor_current_ecg_bluetooh);
        ImageView bindImage = (ImageView) findViewById(R.id.magitor_current_ecg_bind);
        bluetoothImage.setImageBitmap(DrawableFactory.loadImage("bluetooth_icon.png"));
        bindImage.setImageBitmap(DrawableFactory.loadImage("bind_icon.png"));
        ImageView addImage = (ImageView) findViewById(R.id.magitor_linear_mark_image);
        addImage.setImageBitmap(DrawableFactory.loadImage("add_icon.png"));
        markLayout.setBackgroundDrawable(BitmapUtils.bitmapToDrawable(DrawableFactory.loadImage("add_button.png")));
        ImageView heartRateImage = (ImageView) findViewById(R.id.magitor_heart_rate_image);
        heartRateImage.setImageBitmap(DrawableFactory.loadImage("heart_icon.png"));
        batteryImage.setImageBitmap(DrawableFactory.loadImage("battery_1.png"));
        signalImage.setImageBitmap(DrawableFactory.loadImage("signal_4.png"));
        startButton.setImageBitmap(DrawableFactory.loadImage("start_button.png"));
    }

    /**
     * Scans up to 100 running services for a matching class name. When none matches it also starts
     * MagitorService and returns false, so calling it has a side effect even though the caller
     * ignores the result.
     */
    public boolean isServiceRunning(String ServiceName, Context mContext) {

        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> sList = activityManager.getRunningServices(100);
        for (ActivityManager.RunningServiceInfo info : sList) {

            Logger.logDebug(TAG, "isServiceRunning = " + info.service.getClassName());
            if (ServiceName.equals(info.service.getClassName()))
                return true;
        }
        AppHelper.startServiceCompat(this, new Intent(this, MagitorService.class));
        return false;
    }

    @Override
    public void onBackPressed() {
        // While the service measures, back shows a hint instead of leaving, so the run can only be
        // ended with the stop button.
        if (MagitorService.isRunning) {
            final AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setMessage("按手机Home键可以转为后台持续测量，如果确实要要退出此次测量，请先点击停止按钮");
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else
            super.onBackPressed();
    }

    /**
     * 点一下<开始监测>
     */
    private void toggleMeasurement() {
        // Monitor mode has preconditions. Marathon needs GPS on, and the dialog offers to open the
        // settings, while other monitor runs need a stored hospital id. Either failure returns
        // before the start or stop logic runs.
        if (MagitorPrefs.getInstance(mActivity).isMonitorMode()) {
            final LocationHelper locationHelper = new LocationHelper(mActivity, null);
            if (MagitorPrefs.getInstance(mActivity).isMonitorMarathon()) {
                if (!locationHelper.isGpsEnabled()) {
                    CustomAlertDialog.showDialogWithCancelable(mActivity, "提示", "该操作需要开启gps定位，确定开启gps?", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            locationHelper.openLocationSettings();
                        }
                    }, false);
                    return;
                }

            } else { // 如果没有上级医院
                if (TextUtils.isEmpty(MagitorPrefs.getInstance(mActivity).getHospitalId())) {
                    ToastUtils.showBottom(mActivity, "请先选择心电数据要传输到哪个医院");
                    return;
                }
            }
        }	
        // A connected run is stopped here: the timer is halted, the button goes back to start and
        // the service is told to stop.
        if (connected) {
            connected = false;
            stopped = true;
            startButton.setImageBitmap(DrawableFactory.loadImage("start_button.png"));
            sendBroadcast(new Intent("com.oblerio.yixin.iot.magitor.ACTION_STOT_ECG"));
            ecgSurface.clearSurface();
            // Unless the service sets skipStopHint, a short or poor run gets a warning, and the
            // short-run text takes priority. For example, runTime 45 shows the too-short text,
            // while runTime 120 with validDataCount 3 shows the invalid-data text.
            if (!MagitorService.skipStopHint && (runTime < 60 || MagitorService.validDataCount < 10)) {
                final AlertDialog dialog = new AlertDialog.Builder(this).create();
                if (runTime < 60) {
                    dialog.setMessage("您的有效测量时间过短，不会生成测量记录！");
                } else {
                    dialog.setMessage("无效的心电数据，请检查您的设备是否正确佩戴！");
                }

                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialog.dismiss();
                    }
                });
                dialog.show();

            }
        } else {
            // With Bluetooth off, enableBluetooth can block for over two seconds, so it runs on a
            // worker thread. The result is posted back, and toggleMeasurement runs again so that
            // all checks are repeated on the main thread.
            if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final boolean enabled = enableBluetooth();
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isFinishing())
                                    return;
                                if (!enabled) {
                                    ToastUtils.showBottom(mActivity, "请先开启蓝牙");
                                    return;
                                }
                                toggleMeasurement();
                            }
                        });
                    }
                }).start();
                return;
            }
            // Reached only when the adapter is already on, so this call returns true at once
            // without sleeping.
            if (!enableBluetooth()) {
                ToastUtils.showBottom(mActivity, "请先开启蓝牙");
                return;
            }
            ecgSurface.reset();
            heartRateText.setText("");
            sendBroadcast(new Intent("com.oblerio.yixin.iot.magitor.ACTION_START_ECG"));
            // The button keeps the start image until ACTION_DEVICE_CONNECTED makes
            // showConnectedState switch it to stop.
            startButton.setImageBitmap(DrawableFactory.loadImage("start_button.png"));
            progressDialog.setTitle("蓝牙连接提示：");
            progressDialog.setMessage("正在连接设备！");
            progressDialog.setCancelable(true);
            // Cancelling the connect dialog tells the service to stop searching for the device.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    Intent stopfinddevice = new Intent("com.oblerio.yixin.iot.magitor.ACTION_CANCEL_FIND_DEVICE");
                    sendBroadcast(stopfinddevice);
                }
            });
            progressDialog.show();
        }
    }

    /***
     * 监听点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap on the start button both starts and stops a run, depending on the connected
            // flag.
            case R.id.magitor_image_start:
                toggleMeasurement();
                break;
            case R.id.magitor_text_fastoper:
                // A configured help URL opens in a web page. When no URL is set, the built-in
                // quick-operation screen opens instead.
                String magitorHelpUrl = BusinessLogic.getSystemConfigFromLocal(SystemConfigEnum.MagitorHelp);
                if (TextUtils.isEmpty(magitorHelpUrl)) {
                    startActivity(new Intent(this, MagitorFastOperateActivity.class));
                } else {
                    ActivityUtils.gotoMagitorHelpWebViewActivity(mActivity, magitorHelpUrl);
                }
                break;
            default:
                break;
        }

    }

    /**
     * 打开蓝牙
     *
     * @return 蓝牙是否已开启
     */
    public static boolean enableBluetooth() {
        // 打开蓝牙，等待2s之内蓝牙打开成功
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Polls every 500 ms and gives up once more than 2000 ms have passed. If the state reaches
        // ON after about 1 s, it waits another 200 ms and returns true. If it never reaches ON, it
        // returns false after about 2.5 s. An interrupt ends the wait and the method still returns
        // true.
        if (!bluetoothAdapter.isEnabled()) {
            try {
                bluetoothAdapter.enable();
                long nStartT = System.currentTimeMillis();
                while (bluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {
                    if (System.currentTimeMillis() - nStartT > 2000) {
                        return false;
                    }
                    Thread.sleep(500);
                }
                Thread.sleep(200);
            } catch (final InterruptedException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing all callbacks and messages also ends the timerTask chain and any pending
        // permission-triggered starts on uiHandler.
        uiHandler.removeCallbacksAndMessages(null);
        unregisterActionReceiver();
        unregisterFinishReceiver();
        // Clearing the MAC makes hasHospitalCode false for any later permission result, so no
        // automatic start follows.
        MagitorPrefs.getInstance(mActivity).setTargetQrMac("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-syncs with the service, which may have kept measuring in the background while the
        // screen was hidden.
        updateMeasureState();
        // The wave grid spacing is taken from the background map view, so the drawn trace lines up
        // with its grid.
        ecgSurface.setGridPixel(mapView.getMapSpace());
        Logger.logDebug(TAG, "onResumeMapspace = " + mapView.getMapSpace());
        Logger.logDebug(TAG, "onResume = " + MagitorService.isRunning);
        ecgSurface.reset();
    }

    private void updateMeasureState() {
        // The service's static isRunning flag is the source of truth here and overwrites the local
        // connected flag.
        if (MagitorService.isRunning) {
            connected = true;
            startButton.setImageBitmap(DrawableFactory.loadImage("stop_button.png"));
            hintLayout.setVisibility(View.INVISIBLE);
            realHeartLayout.setVisibility(View.VISIBLE);
        } else {
            connected = false;
            startButton.setImageBitmap(DrawableFactory.loadImage("start_button.png"));
            hintLayout.setVisibility(View.VISIBLE);
            realHeartLayout.setVisibility(View.INVISIBLE);
        }
    }
	
	private void downloadResources() {
	    // Each later step depends on the pack: basePath must be set before loadImages or any
	    // DrawableFactory.loadImage call. If the download fails, only a toast is shown and no
	    // service or image setup happens.
	    LibDynamicLoader loader = new LibDynamicLoader(mActivity, fileName, true);
	    loader.load(mActivity, new DownloadCallback() {
	        @Override
	        public void onSuccess(String tag, File file) {
	            DrawableFactory.basePath = file.getParent() + "/" + fileName;
	            // Starts MagitorService if it is not already running.
	            isServiceRunning("com.oblerio.yixin.iot.magitor.service.MagitorService", mActivity);
	            loadImages();
	            ensureHospitalSelected();
	        }
	
	        @Override
	        public void onFail(String tag, String message) {
	            ToastUtils.showBottom(mActivity, message);
	        }
	
	        @Override
	        public void onProgressChanged(String tag, long currentDownloadSize, long totalSize) {
	            // do nothing
	        }
	    });
	}

	/**
	 * In monitor mode without marathon and with no stored hospital, the hospital list is fetched
	 * and location permission is not requested on this path. Every other case goes straight to the
	 * permission request.
	 */
	private void ensureHospitalSelected() {
	    if (MagitorPrefs.getInstance(mActivity).isMonitorMode()) {
	        if (!MagitorPrefs.getInstance(mActivity).isMonitorMarathon()) {
	            if (TextUtils.isEmpty(MagitorPrefs.getInstance(mActivity).getHospitalId())) {
	                fetchHospitalList();
	            } else {
	                requestLocationPermission();
	            }
	
	        } else {
	            requestLocationPermission();
	        }
	    } else {
	        requestLocationPermission();
	    }
	
	}

    private void fetchHospitalList() {
        // The shared loadingDialog is reused with a query message, and the response or failure
        // dismisses it.
        loadingDialog.setMessage("正在查询上级医院...，请稍候");
        loadingDialog.show();
        BusinessLogic.fetchMarathonHospitals(new ResultCallback() {
            @Override
            public void onSuccess(Object response) {
                JSONObject jsonObject = (JSONObject) response;
                parseHospitalList(jsonObject);
            }

            private void parseHospitalList(JSONObject jsonObject) {
                loadingDialog.dismiss();
                // Reads name and code from each dataList entry. A missing or empty list shows a
                // toast and opens no picker.
                JSONArray array = jsonObject.optJSONArray("dataList");
                List<HospitalInfo> hosList = new ArrayList<HospitalInfo>();
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject hosObject = array.optJSONObject(i);
                        HospitalInfo hospitalInfo = new HospitalInfo();
                        hospitalInfo.setHosHisName(hosObject.optString("hosHisName"));
                        hospitalInfo.setHosHisCode(hosObject.optString("hosHisCode"));
                        hosList.add(hospitalInfo);
                    }
                    // 显示选择医院
                    showHospitalPicker(hosList);
                } else {
                    ToastUtils.showBottom(mActivity, "没有上级医院");
                }

            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                loadingDialog.dismiss();
                ToastUtils.showBottom(mActivity, "" + errorMessage);
            }
        });
    }

    /**
     * 显示选择医院选择框
     *
     * @param hosList
     */
    private void showHospitalPicker(final List<HospitalInfo> hosList) {
        final ContextPopupMenu menu = new ContextPopupMenu(mActivity);
        // Names are added in list order, so the picker position indexes hosList directly.
        List<String> strArr = new ArrayList<String>();
        for (HospitalInfo hos : hosList) {
            strArr.add(hos.getHosHisName());
        }
        menu.setTitle("请选择上级医院");
        menu.setTitleVisibility(View.VISIBLE);
        menu.setItems(strArr.toArray(new String[]{}));
        menu.setOnItemClickListener(new ContextPopupMenu.MenuItemClickListener() {
            @Override
            public void onItemClick(String itemString, int itemPos) {
                String hosHisCode = hosList.get(itemPos).getHosHisCode();
                confirmHospitalTransfer(itemString, hosHisCode);
                menu.dismiss();
            }
        });
        menu.show();
    }

    /**
     * 确认自己选择的医院,并记录hospitalCode
     *
     * @param hosHisName
     * @param hosHisCode
     */
    private void confirmHospitalTransfer(final String hosHisName, final String hosHisCode) {
        String transferMessage = String.format("您选择了\"%s\"，将向该医院传输心电数据，是否继续？", hosHisName);
        CustomAlertDialog.showStringConfirmDialog(mActivity, "温馨提示", transferMessage, "继续", new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code and name are stored only on confirm, and updateTitleBar then shows the
                // chosen name. Cancel changes nothing.
                MagitorPrefs.getInstance(mActivity).setHospitalId(hosHisCode);
                MagitorPrefs.getInstance(mActivity).setHospitalName(hosHisName);
                updateTitleBar();
            }
        }, "取消", new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Returns true when a target QR MAC is stored, that is, when the screen was launched with a
     * device MAC.
     */
    private boolean hasHospitalCode() {
        return !TextUtils.isEmpty(MagitorPrefs.getInstance(mActivity).getTargetQrMac());
    }

    private void requestLocationPermission() {
        PermissionsUtil.requestPermission(mActivity, "定位权限使用说明", "晨光健康想使用手机的定位权限，用于硬件的连接功能", new PermissionCallback() {
            @Override
            public void permissionGranted(String[] permissions) {
                // On grant, a run starts automatically one second later, but only for a launch
                // that carried a MAC. Denial does nothing.
                if (hasHospitalCode()) {
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            toggleMeasurement();
                        }
                    }, 1000);
                }

            }

            @Override
            public void permissionDenied(String[] permissions) {
            }
        }, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION});
    }

    private void registerFinishReceiver() {
        // The receiver is created once and reused if this method runs again.
        if (finishReceiver == null) {
            finishReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    finish();
                }
            };
        }
        // A local broadcast that the resource download was cancelled closes this screen.
        IntentFilter filter = new IntentFilter("lib_download_canceled");
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(finishReceiver, filter);
    }

    private void unregisterFinishReceiver() {
        // Exceptions from unregistering are swallowed, so onDestroy carries on even if the
        // receiver was never registered.
        try {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(finishReceiver);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        notifyActivityStop();
    }

    /* 广播通知页面已停止 */
    protected void notifyActivityStop() {
        // Broadcast on every onStop, including when the user leaves with Home while a run
        // continues.
        Intent intent = new Intent("com.oblerio.yixin.iot.magitor.common.ACTIVITY_STOP");
        sendBroadcast(intent);
    }

    /**
     * Holds one dataList entry, pairing the display name with the code that is stored as the
     * hospital id.
     */
    private class HospitalInfo implements Serializable {
        private String hosHisName;
        private String hosHisCode;

        public String getHosHisName() {
            return hosHisName;
        }

        public void setHosHisName(String hosHisName) {
            this.hosHisName = hosHisName;
        }

        public String getHosHisCode() {
            return hosHisCode;
        }

        public void setHosHisCode(String hosHisCode) {
            this.hosHisCode = hosHisCode;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 1000 are handled. A toast confirms success only when GPS
        // is now on, and nothing is shown otherwise.
        if (requestCode == 1000) {
            LocationHelper locationHelper = new LocationHelper(mActivity, null);
            if (locationHelper.isGpsEnabled()) {
                ToastUtils.showBottom(mActivity, "GPS已经成功开启");
            }
        }
    }

}
