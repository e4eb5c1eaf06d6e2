/*
 * Shows live pulse oximeter readings and records each session's range to the health log. The start
 * button checks that Bluetooth is on and asks for location permission, then either starts a scan
 * or, when already connected, disconnects through OximeterBluetoothController. The controller
 * reports through measureHandler: readings refresh the three value views and add positive values
 * to per-metric lists. A disconnect uploads the minimum and maximum of each non-empty list. Back
 * is blocked while connected, and onDestroy releases the controller, stopping Bluetooth and its
 * wake lock.
 */
package com.oblerio.yixin.iot.oximeter.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.HealthLogType;
import com.oblerio.yixin.core.permission.PermissionCallback;
import com.oblerio.yixin.core.permission.PermissionsUtil;
import com.oblerio.yixin.healthlog.HealthLogActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OximeterMainActivity extends SlideAnimActivity {

    private TitleBar titleBar;

    private OximeterBluetoothController bluetoothController;

    private LoadingDialog loadingDialog;
    private TextView startButton;
    private TextView bluetoothTipsView;

    /**
     * Holds only the latest reading; it is cleared and refilled for each message 22.
     */
    Map<HealthLogType, String> resultMap = new HashMap<>();

    private TextView spo2Text;
    private TextView prbmpText;
    private TextView piText;

    /**
     * Readings collected for the session and uploaded as min/max on disconnect; each list is
     * emptied only when its own upload succeeds.
     */
    private List<Integer> spo2Values = new ArrayList<>();
    private List<Integer> prValues = new ArrayList<>();
    private List<Float> piValues = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oximeter_main);
        initTitleBar();
        initViews();
        // measureHandler is passed in so every controller message is handled on this activity's
        // main thread.
        bluetoothController = new OximeterBluetoothController(this, measureHandler);
    }

    /**
     * The right-hand title button opens the health log for the signed-in account.
     */
    private void initTitleBar() {
        titleBar = new TitleBar(mActivity);
        titleBar.setTitle("血氧实时数据");
        titleBar.alignTitleLeft();
        titleBar.setRightTextVisibility(View.VISIBLE);
        titleBar.setRightText("健康记录");
        titleBar.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, HealthLogActivity.class);
                intent.putExtra("accountId", SessionStore.getAccountId(mActivity));
                intent.putExtra("docToHisPatient", false);
                startActivity(intent);
            }
        });
        titleBar.setBackButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While a device is connected, back only shows a dialog, so leaving requires pressing stop
        // first; measuring can continue in the background via Home.
        if (OximeterBluetoothController.connected) {
            final AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setMessage("按手机Home键可以转为后台持续测量，如果确实要要退出此次测量，请先点击停止按钮");
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog2, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            super.onBackPressed();
        }
    }

    private void initViews() {
        loadingDialog = LoadingDialog.create(mActivity);
        loadingDialog.setCancelable(true);
        startButton = findViewById(R.id.start_measure_oximeter);
        bluetoothTipsView = findViewById(R.id.tv_bluetooth_tips);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMeasure();
            }
        });
        spo2Text = findViewById(R.id.tv_spo2_value);
        prbmpText = findViewById(R.id.tv_prbmp_value);
        piText = findViewById(R.id.tv_pi_value);
    }

    private void showTip(String tip) {
        bluetoothTipsView.setText(tip);
        ToastUtils.showBottom(mActivity, tip);
    }

    /**
     * The same button starts and stops: connected decides whether permission leads to a scan or a
     * disconnect.
     */
    private void startMeasure() {

        if (!ensureBluetoothEnabled()) {
            ToastUtils.showBottom(mActivity, "请先开启蓝牙");
            return;
        }

        PermissionsUtil.requestPermission(mActivity,
                "定位权限使用说明",
                "示例应用想使用手机的定位权限，用于蓝牙设备的连接功能",
                new PermissionCallback() {
                    @Override
                    public void permissionGranted(String[] permissions) {
                        if (!OximeterBluetoothController.connected) {
                            bluetoothController.startScan();
                            loadingDialog.setMessage("正在连接蓝牙设备...");
                            // Cancelling the connecting dialog stops the scan.
                            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    bluetoothController.stopScan();
                                    ToastUtils.showBottom(mActivity, "蓝牙连接已取消");
                                }
                            });
                            loadingDialog.show();
                        } else {
                            bluetoothController.disconnect();
                        }
                    }

                    @Override
                    public void permissionDenied(String[] permissions) {

                    }
                },
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION});
    }

    /**
     * Tries to switch Bluetooth on and blocks the calling thread while it waits. It returns false
     * when there is no adapter or the state is not STATE_ON within the wait; an interrupt ends the
     * wait and it still returns true.
     */
    public static boolean ensureBluetoothEnabled() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            // device has no Bluetooth
            return false;
        }
        if (!mBluetoothAdapter.isEnabled()) {  //检测蓝牙是否开启，如果没开启，则主动开启蓝牙
            try {
                mBluetoothAdapter.enable();
                long startTime = System.currentTimeMillis();
                // The state is polled every 500 ms and the wait ends once more than 2000 ms have
                // passed: checks at about 0, 500, 1000, 1500 and 2000 ms, then false at about 2500
                // ms.
                while (mBluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {
                    if (System.currentTimeMillis() - startTime > 2000) {
                        return false;
                    }
                    Thread.sleep(500);
                }
                // A short pause after the adapter reports STATE_ON, before the caller continues.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the controller so scanning, the GATT link and the wake lock do not outlive the
        // screen.
        bluetoothController.release();
    }

    // Messages sent by OximeterBluetoothController:
    // 22 = new measurement, 17 = scan timeout, 18 = connected, 19 = disconnected
    private Handler measureHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages can still arrive after finish() while the controller is active; they are
            // ignored then so no views are touched.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 22:
                    Map<String, String> monitorData = (Map<String, String>) msg.obj;
                    String spo2 = monitorData.get("spo2");
                    String pr = monitorData.get("pr");
                    String pi = monitorData.get("pi");
                    Logger.logDebug("OximeterMainActivity", "spo2 = " + spo2 + ", pr = " + pr + ", pi = " + pi);
                    resultMap.clear();
                    resultMap.put(HealthLogType.SPO2, spo2);
                    resultMap.put(HealthLogType.PRBMP, pr);
                    resultMap.put(HealthLogType.PI, pi);
                    updateResultViews();
                    // Only values above zero are kept, so empty readings do not pull the uploaded
                    // minimum down to 0.
                    if (!TextUtils.isEmpty(spo2) && Integer.parseInt(spo2) > 0) {
                        spo2Values.add(Integer.parseInt(spo2));
                    }
                    if (!TextUtils.isEmpty(pr) && Integer.parseInt(pr) > 0) {
                        prValues.add(Integer.parseInt(pr));
                    }
                    if (!TextUtils.isEmpty(pi) && Float.parseFloat(pi) > 0) {
                        piValues.add(Float.parseFloat(pi));
                    }
                    break;
                // Code 17 is the 30 s scan timeout; the connecting dialog is dismissed so the user
                // can try again.
                case 17:
                    showTip("30秒未找到蓝牙设备，请确认设备及手机蓝牙均已开启");
                    loadingDialog.dismiss();
                    break;
                case 18:
                    showTip("设备已连接, 等待检测数据");
                    startButton.setText("结束测量");
                    loadingDialog.dismiss();
                    break;
                // Every disconnect, whether from the device or the stop button, triggers the
                // upload of the collected values.
                case 19:
                    showTip("蓝牙已断开，点击「开始测量」重新开始测量");
                    startButton.setText("开始测量");
                    uploadResults();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sends one upload per metric with its list's minimum and maximum, stamped with the upload
     * time. For spo2Values [97, 95, 98], maxValue is 98 and minValue is 95. The three requests are
     * independent, so one metric can succeed while another fails.
     */
    private void uploadResults() {
        // The progress dialog depends only on the PI list, because only the PI callbacks dismiss
        // it.
        if (!piValues.isEmpty()) {
            loadingDialog.setMessage("数据上传中，请等待...");
            loadingDialog.show();
        }
        if (!spo2Values.isEmpty()) {
            HashMap<String, Object> measureValues = new HashMap<>();
            int spo2MinValue = Collections.min(spo2Values);
            int spo2MaxValue = Collections.max(spo2Values);
            measureValues.put("maxValue", spo2MaxValue);
            measureValues.put("minValue", spo2MinValue);
            BusinessLogic.uploadOximeterHealthLog(HealthLogType.SPO2.getmMetricsId(),
                    DateUtils.formatDateTime(System.currentTimeMillis()),
                    SessionStore.getAccountId(mActivity), null,
                    measureValues, new ResultCallback() {
                        @Override
                        public void onSuccess(Object object) {
                            // Clearing on success alone means a failed upload keeps its values,
                            // and they are merged into the next session's range.
                            clearSpo2Values((JSONObject) object);
                        }

                        public void clearSpo2Values(JSONObject jsonObject) {
                            spo2Values.clear();
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            ToastUtils.showBottom(mActivity, "");
                        }
                    });
        }
        if (!prValues.isEmpty()) {
            HashMap<String, Object> measureValues = new HashMap<>();
            int prMinValue = Collections.min(prValues);
            int prMaxValue = Collections.max(prValues);
            measureValues.put("maxValue", prMaxValue);
            measureValues.put("minValue", prMinValue);
            BusinessLogic.uploadOximeterHealthLog(HealthLogType.PRBMP.getmMetricsId(),
                    DateUtils.formatDateTime(System.currentTimeMillis()),
                    SessionStore.getAccountId(mActivity), null,
                    measureValues, new ResultCallback() {
                        @Override
                        public void onSuccess(Object object) {
                            clearPrValues((JSONObject) object);
                        }

                        public void clearPrValues(JSONObject jsonObject) {
                            prValues.clear();
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            ToastUtils.showBottom(mActivity, "");
                        }
                    });
        }
        // PI values are floats, so min and max here are float values.
        if (!piValues.isEmpty()) {
            HashMap<String, Object> measureValues = new HashMap<>();
            float piMinValue = Collections.min(piValues);
            float piMaxValue = Collections.max(piValues);
            measureValues.put("maxValue", piMaxValue);
            measureValues.put("minValue", piMinValue);
            BusinessLogic.uploadOximeterHealthLog(HealthLogType.PI.getmMetricsId(),
                    DateUtils.formatDateTime(System.currentTimeMillis()),
                    SessionStore.getAccountId(mActivity), null,
                    measureValues, new ResultCallback() {
                        @Override
                        public void onSuccess(Object object) {
                            clearPiValues((JSONObject) object);
                        }

                        // Success of the PI upload is the one that closes the dialog and shows the
                        // success toast.
                        public void clearPiValues(JSONObject jsonObject) {
                            piValues.clear();
                            loadingDialog.dismiss();
                            ToastUtils.showBottom(mActivity, "数据上传成功");
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            ToastUtils.showBottom(mActivity, "");
                            loadingDialog.dismiss();
                        }
                    });
        }
    }

    /**
     * Values that are empty or zero are not shown, so the view keeps the last non-zero reading.
     * Text turns blue inside the range and red outside it: SpO2 94 to 100, pulse 60 to 100, PI 1
     * to 100.
     */
    private void updateResultViews() {
        if (resultMap.isEmpty()) {
            return;
        }
        String spo2Value = resultMap.get(HealthLogType.SPO2);
        if (!TextUtils.isEmpty(spo2Value) && !TextUtils.equals("0", spo2Value)) {
            spo2Text.setText(spo2Value);
            // For example SpO2 "97" is shown in blue, and "92" in red.
            if (Integer.parseInt(spo2Value) >= 94 && Integer.parseInt(spo2Value) <= 100) {
                spo2Text.setTextColor(getResources().getColor(R.color.yuge_blue));
            } else {
                spo2Text.setTextColor(getResources().getColor(R.color.common_red));
            }
        }
        String prValue = resultMap.get(HealthLogType.PRBMP);
        if (!TextUtils.isEmpty(prValue) && !TextUtils.equals("0", prValue)) {
            prbmpText.setText(prValue);
            if (Integer.parseInt(prValue) >= 60 && Integer.parseInt(prValue) <= 100) {
                prbmpText.setTextColor(getResources().getColor(R.color.yuge_blue));
            } else {
                prbmpText.setTextColor(getResources().getColor(R.color.common_red));
            }
        }
        String piValue = resultMap.get(HealthLogType.PI);
        // PI is built as whole part, point and fraction, so zero can appear as any of these three
        // strings. Each one is skipped.
        if (!TextUtils.isEmpty(piValue) && !TextUtils.equals("0", piValue) && !TextUtils.equals("0.0", piValue) && !TextUtils.equals("0.00", piValue)) {
            piText.setText(piValue);
            // A PI of "0.85" passes the zero checks but is below 1, so it is shown in red.
            if (Float.parseFloat(piValue) >= 1 && Float.parseFloat(piValue) <= 100) {
                piText.setTextColor(getResources().getColor(R.color.yuge_blue));
            } else {
                piText.setTextColor(getResources().getColor(R.color.common_red));
            }
        }
    }

}
