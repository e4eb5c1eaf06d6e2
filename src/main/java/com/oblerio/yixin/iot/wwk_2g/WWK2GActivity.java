/*
 * Collects a fixed-length twelve-lead recording from a Bluetooth box and returns it as a report
 * file path. Pressing start builds a fresh bridge manager and connects. onDataReceived then cuts
 * the byte stream into 24-byte samples, stores them, and streams lead II, thinned by the
 * decimator, to the wave view. Once recordSecond seconds of samples are in, finishAcquisition runs
 * on the UI thread, splits them into channels, writes the report and finishes with RESULT_OK.
 * Connection failures instead release the manager and re-enable the start button.
 */
package com.oblerio.yixin.iot.wwk_2g;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.iot.ecgmac.bluetooth.BluetoothConnectionListener;
import com.oblerio.yixin.iot.ecgmac.bluetooth.BluetoothIBridgeDevice;
import com.oblerio.yixin.iot.ecgmac.bluetooth.BluetoothIBridgeManager;
import com.oblerio.yixin.iot.ecgmac.ui.EcgHelper;
import com.oblerio.yixin.iot.ecgmac.ui.LineReadView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 2G心电采集：经蓝牙连接上次使用的采集盒，按 500Hz 接收十二导联数据（每个采样点 12 个小端 16 位值），
 * 采满设定时长后写成心电 xml，并把文件名返回给调用方（XMLFileName）。
 */
public class WWK2GActivity extends SlideAnimActivity implements BluetoothIBridgeManager.BluetoothDataListener,
        BluetoothConnectionListener {
    private static final int SAMPLE_RATE = 500;
    /**
     * Twelve leads of two bytes each make up one sample.
     */
    private static final int SAMPLE_BYTES = 24;

    private BluetoothIBridgeManager bridgeManager;
    private BluetoothIBridgeDevice device;
    private final List<int[]> samples = new ArrayList<int[]>();
    /**
     * Holds the bytes of a sample that is not yet complete and is kept across packets, so a sample
     * split over two packets is joined.
     */
    private final byte[] pending = new byte[SAMPLE_BYTES];
    private int pendingCount;
    private int recordSecond;
    private String checkDateTime;
    private TextView statusView;
    private Button startButton;
    private LineReadView waveView;
    private WaveDecimator decimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wwk2g);
        new TitleBar(mActivity).setTitle("心电采集");
        SettingsStore.init(this);
        // The helper's shared preferences are filled in only while still null, keeping any that
        // are already set.
        if (EcgHelper.prefs == null) {
            EcgHelper.prefs = getSharedPreferences("ECGTAB_CONFIG", Context.MODE_PRIVATE);
        }
        // The record length in seconds, 10 when the caller passes none; at 500 samples per second
        // the default target is 5000 samples.
        recordSecond = getIntent().getIntExtra("Acquisition_Time", 10);
        statusView = (TextView) findViewById(R.id.wwk2g_status);
        waveView = (LineReadView) findViewById(R.id.wwk2g_wave);
        startButton = (Button) findViewById(R.id.wwk2g_start);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAcquisition();
            }
        });
    }

    private void startAcquisition() {
        String mac = EcgHelper.latestMac();
        if (TextUtils.isEmpty(mac)) {
            ToastUtils.showBottom(mActivity, "请先在设置中选择心电采集盒");
            return;
        }
        // Clearing samples and pendingCount drops any earlier partial run, so bytes from a new
        // connection never join old ones.
        samples.clear();
        pendingCount = 0;
        decimator = new WaveDecimator(SAMPLE_RATE);
        // Lead II is shown at 150 points per second, taken from the 500 Hz input.
        decimator.setTargetRate(150);
        checkDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        startButton.setEnabled(false);
        statusView.setText("正在连接心电采集盒...");
        // Any earlier manager is released before a new one is built, so one connection feeds this
        // screen.
        releaseManager();
        bridgeManager = new BluetoothIBridgeManager(this);
        bridgeManager.registerDataListener(this);
        bridgeManager.registerConnectionListener(this);
        device = BluetoothIBridgeDevice.a(mac);
        bridgeManager.connectDevice(device);
    }

    @Override
    public void onDataReceived(BluetoothIBridgeDevice d, byte[] data, int length) {
        List<Integer> wave = new ArrayList<Integer>();
        // The loop stops taking bytes once recordSecond * 500 samples are stored, and the rest of
        // that packet is dropped.
        for (int i = 0; i < length && samples.size() < recordSecond * SAMPLE_RATE; i++) {
            pending[pendingCount++] = data[i];
            if (pendingCount == SAMPLE_BYTES) {
                pendingCount = 0;
                int[] leads = new int[12];
                for (int k = 0; k < 12; k++) {
                    // The samples are little-endian: the low byte is masked to 0..255, the high
                    // byte is shifted up, and the short cast keeps the sign. For example, 0x34,
                    // 0x12 gives 4660 and 0xFF, 0xFF gives -1.
                    leads[k] = (short) ((pending[2 * k] & 0xff) | (pending[2 * k + 1] << 8));
                }
                samples.add(leads);
                // 显示II导联
                for (int v : decimator.pushSample(leads[1])) {
                    wave.add(v);
                }
            }
        }
        final int[] points = new int[wave.size()];
        for (int i = 0; i < points.length; i++) {
            points[i] = wave.get(i);
        }
        final boolean full = samples.size() >= recordSecond * SAMPLE_RATE;
        // Views and finishing are touched only through runOnUiThread; points and full are captured
        // as finals for the posted runnable.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                waveView.setLinePoint2g(points);
                // Integer division makes the shown count move in whole seconds.
                statusView.setText("正在采集 " + samples.size() / SAMPLE_RATE + "/" + recordSecond + " 秒");
                if (full) {
                    finishAcquisition();
                }
            }
        });
    }

    private void finishAcquisition() {
        releaseManager();
        Map<String, String> patientInfo = new HashMap<String, String>();
        patientInfo.put("ID", getIntent().getStringExtra("Patient_ID"));
        patientInfo.put("Name", getIntent().getStringExtra("Patient_Name"));
        // Age and Gender fall back to 0 when the caller does not pass them.
        patientInfo.put("Age", String.valueOf(getIntent().getIntExtra("Age", 0)));
        patientInfo.put("Gender", String.valueOf(getIntent().getIntExtra("Gender", 0)));
        patientInfo.put("RecordSecond", String.valueOf(recordSecond));
        patientInfo.put("CheckDateTime", checkDateTime);
        Map<String, Map<String, String>> ecgData = new HashMap<String, Map<String, String>>();
        ecgData.put("ECG_PATIENT_INFO", patientInfo);
        // 没有分析引擎，不写分析参数与结论
        Map<String, StringBuffer> segmentList = new HashMap<String, StringBuffer>();
        // Each channel becomes a key Ch0, Ch1 and so on in channel order, with its values joined
        // by spaces and followed by a trailing space.
        List<int[]> channels = EcgReportWriter.splitChannels(samples);
        for (int ch = 0; ch < channels.size(); ch++) {
            StringBuffer sb = new StringBuffer();
            for (int v : channels.get(ch)) {
                sb.append(v).append(' ');
            }
            segmentList.put("Ch" + ch, sb);
        }
        String path = EcgReportWriter.writeEcgReport(ecgData, segmentList);
        Intent intent = new Intent();
        intent.putExtra("XMLFileName", path);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onDeviceConnected(BluetoothIBridgeDevice d) {
        statusView.setText("已连接，正在采集...");
    }

    @Override
    public void onConnectFailed(BluetoothIBridgeDevice d, String message) {
        stopWithError("连接心电采集盒失败，请检查设备后重试");
    }

    @Override
    public void onDeviceDisconnected(BluetoothIBridgeDevice d, String message) {
        // A disconnect after the target count has been reached is expected and is not reported.
        if (samples.size() < recordSecond * SAMPLE_RATE) {
            stopWithError("心电采集盒已断开，请重新采集");
        }
    }

    @Override
    public void onConnectionError(BluetoothIBridgeDevice d, String message) {
        stopWithError("心电采集盒连接异常，请重新采集");
    }

    @Override
    public void onDeviceFound(BluetoothIBridgeDevice d) {
    }

    @Override
    public void onDiscoveryFinished() {
    }

    /**
     * Resets the screen so the user can press start again; collected samples stay until the next
     * start clears them.
     */
    private void stopWithError(String message) {
        releaseManager();
        statusView.setText(message);
        startButton.setEnabled(true);
    }

    private void releaseManager() {
        if (bridgeManager != null) {
            // Listeners are removed before the device is disconnected and the manager is released;
            // nulling the field makes a second call do nothing.
            bridgeManager.unregisterDataListener(this);
            bridgeManager.unregisterConnectionListener(this);
            if (device != null && device.g()) {
                bridgeManager.disconnectDevice(device);
            }
            bridgeManager.release();
            bridgeManager = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseManager();
    }
}
