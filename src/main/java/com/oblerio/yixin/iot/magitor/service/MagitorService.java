/*
 * A broadcast receiver drives each measurement: start opens a GATT connection, and stop or a
 * device disconnect ends it. The connection callback marks the run live in the static flags the
 * screens read. Service discovery then turns on notifications and opens a new record. Each
 * notified frame goes to EcgFrameParser, which reports blocks back through onBlock. onBlock feeds
 * detectBeats, which keeps the running heart rate and the 4-second rate list, then pushes samples
 * to Nat and broadcasts them. saveRecord closes the run, either writing the XML beside the samples
 * or deleting them.
 */
package com.oblerio.yixin.iot.magitor.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.iot.magitor.Nat;
import com.oblerio.yixin.iot.magitor.bean.ECGBlock;
import com.oblerio.yixin.iot.magitor.bean.ECGData;
import com.oblerio.yixin.iot.magitor.callback.BlockListener;
import com.oblerio.yixin.iot.magitor.util.EcgFrameParser;
import com.oblerio.yixin.iot.magitor.util.MagitorPaths;
import com.oblerio.yixin.iot.magitor.util.MagitorPrefs;
import com.oblerio.yixin.iot.magitor.util.TimeFormatter;
import com.oblerio.yixin.iot.magitor.uuid.MagitorUuids;

/**
 * 马格维特心电监护服务：收到开始测量广播后，通过蓝牙连接扫码或绑定的设备（连上后记为绑定设备），订阅心电
 * 数据通知，把每帧解析成心电块后连同心率、信号强度实时广播给测量界面，采样经 Nat 记在记录路径下；收到停止
 * 广播或设备断开时结束本次测量，有效数据满一分钟时在账号的记录目录下存下记录（历史记录列出的 .xml，与采样
 * 同名）并打开结果界面，不满一分钟时删去采样。
 */
public class MagitorService extends Service implements BlockListener {
    private static final String TAG = "MagitorService";

    /** 正在测量 */
    public static boolean isRunning = false;
    /** 本次测量已因设备断开而结束，停止时不再提示 */
    public static boolean skipStopHint = false;
    /** 本次测量收到的心电块数 */
    public static int validDataCount = 0;

    /** 采样率：每秒 250 点，每块 50 点 */
    private static final int SAMPLE_RATE = 250;
    /** 记录里的心率每 4 秒一个 */
    private static final int RATE_INTERVAL = 4;

    /**
     * The current GATT link, null when there is none; closeGatt is the only place that closes it.
     */
    private BluetoothGatt gatt;
    /** 本次测量开始时间，"yyyy-MM-dd-HH-mm-ss"，也是记录的文件名 */
    private String startTime;
    /**
     * Comma-separated heart rates, one per four seconds, that go into the report; startRecord
     * resets it.
     */
    private StringBuilder heartRates = new StringBuilder();
    private int heartRateCount;
    /** 记下的心率中的最大、最小值及总和 */
    private int rateMax;
    private int rateMin;
    private int rateSum;
    private short heartRate;
    /**
     * Stays at the top level, 4, until the first RSSI read returns.
     */
    private int signalLevel = 4;
    /** 心搏检测：已收采样数、上个心搏位置、阈值及当前窗口（2 秒）的最大最小值 */
    private int sampleIndex;
    private int lastBeat;
    private int threshold;
    private int windowMax;
    private int windowMin;
    private boolean aboveThreshold;
    private EcgFrameParser frameParser = new EcgFrameParser(this);

    private BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.oblerio.yixin.iot.magitor.ACTION_START_ECG".equals(action)) {
                connect();
            } else if ("com.oblerio.yixin.iot.magitor.ACTION_STOT_ECG".equals(action)) {
                // Saving only while running keeps a stop that follows a disconnect from saving a
                // second time; the flag is cleared afterwards either way.
                if (isRunning) {
                    saveRecord();
                }
                isRunning = false;
                closeGatt();
            } else if ("com.oblerio.yixin.iot.magitor.ACTION_CANCEL_FIND_DEVICE".equals(action)) {
                // While a run is live, cancelling the device search leaves the connection open.
                if (!isRunning) {
                    closeGatt();
                }
            } else if ("com.oblerio.yixin.iot.magitor.common.ACTIVITY_STOP".equals(action)) {
                // 测量界面关闭且未在测量时结束服务，测量中则转为后台继续
                if (!isRunning) {
                    stopSelf();
                }
            }
        }
    };

    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                isRunning = true;
                skipStopHint = false;
                validDataCount = 0;
                // The connected address is stored as the bound device, so a later connect with no
                // scanned address goes back to it.
                MagitorPrefs.getInstance(MagitorService.this).setBindDevice(g.getDevice().getAddress());
                sendBroadcast(new Intent("com.oblerio.yixin.magitor_ACTION_BULE_CONNECT"));
                // Notifications can only be set up after discovery, so the record itself starts in
                // onServicesDiscovered.
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // 测量中断开：本次测量结束，停止按钮不再提示
                if (isRunning) {
                    // Order matters: saveRecord reads startTime and releases Nat before the flag
                    // clears, and skipStopHint then marks that the run has already ended.
                    saveRecord();
                    isRunning = false;
                    skipStopHint = true;
                }
                closeGatt();
                Intent intent = new Intent("com.oblerio.yixin.magitor_ACTION_BLUE_DISCONNECT");
                intent.putExtra("isShowToast", true);
                sendBroadcast(intent);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService service = g.getService(MagitorUuids.UUID_300);
            BluetoothGattCharacteristic data = service == null ? null : service.getCharacteristic(MagitorUuids.UUID_310);
            // If the service or the data characteristic is missing, no notifications are enabled
            // and no record is started.
            if (data != null) {
                g.setCharacteristicNotification(data, true);
                // Writing ENABLE_NOTIFICATION_VALUE to the standard client configuration
                // descriptor is what makes the device send notifications;
                // setCharacteristicNotification on its own only enables local delivery.
                BluetoothGattDescriptor cccd = data.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                if (cccd != null) {
                    cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    g.writeDescriptor(cccd);
                }
                startRecord();
                sendBroadcast(new Intent("com.oblerio.yixin.iot.magitor.ACTION_DEVICE_CONNECTED"));
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            // 界面按 1~4 格显示信号
            signalLevel = rssi >= -60 ? 4 : rssi >= -70 ? 3 : rssi >= -80 ? 2 : 1;
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // Each raw notification value goes to the parser, which was built with this service as
            // its block listener.
            frameParser.parseFrame(characteristic.getValue());
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.oblerio.yixin.iot.magitor.ACTION_START_ECG");
        filter.addAction("com.oblerio.yixin.iot.magitor.ACTION_STOT_ECG");
        filter.addAction("com.oblerio.yixin.iot.magitor.ACTION_CANCEL_FIND_DEVICE");
        filter.addAction("com.oblerio.yixin.iot.magitor.common.ACTIVITY_STOP");
        // On API 33 and later the receiver is registered as not exported, so only broadcasts from
        // this app reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(commandReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(commandReceiver, filter);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(commandReceiver);
        // Destroying the service clears the running flag and drops the link without calling
        // saveRecord.
        isRunning = false;
        closeGatt();
    }

    /**
     * 连接扫码得到的设备，没有时连接已绑定的设备
     */
    private void connect() {
        MagitorPrefs prefs = MagitorPrefs.getInstance(this);
        // A scanned QR address takes priority, with the bound device as the fallback;
        // checkBluetoothAddress rejects a null or malformed address, which ends in the not-found
        // broadcast.
        String mac = TextUtils.isEmpty(prefs.getTargetQrMac()) ? prefs.getBindDevice() : prefs.getTargetQrMac();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            sendBroadcast(new Intent("com.oblerio.yixin.magitor_ACTION_DEVICE_NOFOUND"));
            return;
        }
        // Closing any earlier link first keeps a single GATT client; autoConnect false asks for a
        // direct connection now.
        closeGatt();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        Logger.logDebug(TAG, "connect " + mac);
        gatt = device.connectGatt(this, false, gattCallback);
    }

    private void closeGatt() {
        if (gatt != null) {
            // Disconnects before closing; nulling the field makes repeated calls do nothing.
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
    }

    private void startRecord() {
        startTime = TimeFormatter.formatTimestamp(System.currentTimeMillis());
        heartRates.setLength(0);
        heartRateCount = 0;
        rateMax = 0;
        // The minimum starts at Integer.MAX_VALUE and the maximum at 0, so the first logged rate
        // sets both.
        rateMin = Integer.MAX_VALUE;
        rateSum = 0;
        heartRate = 0;
        sampleIndex = 0;
        // lastBeat of -1 means no beat yet. A threshold of Integer.MAX_VALUE means no beat can be
        // found until the first 2-second window closes at sample 500.
        lastBeat = -1;
        threshold = Integer.MAX_VALUE;
        windowMax = Integer.MIN_VALUE;
        windowMin = Integer.MAX_VALUE;
        String path = recordPath();
        // Creates the account folder before the sample file path is handed to Nat.
        new File(path).getParentFile().mkdirs();
        // 单通道，采样按原值记下：增益 1、模式 0、不滤波
        Nat.getInstance().init(path, (short) 1, SAMPLE_RATE, 1, 0, 0);
    }

    /** 本次测量的记录路径：采样记在这里，报告 xml 是它加 .xml */
    private String recordPath() {
        // Needs startTime to be set; saveRecord checks it before calling here.
        return MagitorPaths.magitorPath + File.separator + SessionStore.getAccountId(this) + File.separator + startTime;
    }

    /**
     * 有效数据满一分钟时写下记录（MAGICMED：测量起止时间、每 4 秒的心率及其最大、最小、平均值），并让测量界面打开结果界面
     */
    private void saveRecord() {
        // Nat is released on every path, including a run that is discarded.
        Nat.getInstance().release();
        // Each block counts as 50 samples at 250 per second, which is one fifth of a second; for
        // example, 300 blocks give 60 seconds, the shortest run that is kept.
        int seconds = validDataCount * 50 / SAMPLE_RATE;
        if (startTime == null || seconds < 60) {
            if (startTime != null) {
                new File(recordPath()).delete();
            }
            return;
        }
        // The end time is the start plus the counted data length, not the clock time at stop.
        long start = TimeFormatter.parseDateTime(startTime);
        String xml = "<MAGICMED><XMLInfo><Version>1</Version></XMLInfo><DataInfo><MeasureStartTime>"
                + TimeFormatter.toChineseDateTime(startTime) + "</MeasureStartTime><MeasureEndTime>"
                + TimeFormatter.toChineseDateTime(TimeFormatter.formatTimestamp(start + seconds * 1000L))
                + "</MeasureEndTime></DataInfo><HeartRate><Data>" + heartRates + "</Data><DataLen>" + heartRateCount
                + "</DataLen><Interval>" + RATE_INTERVAL + "</Interval></HeartRate><MeasureInfo><HR_Overall_Max>" + rateMax
                + "</HR_Overall_Max><HR_Overall_Min>" + rateMin + "</HR_Overall_Min><HR_Overall_Avg>" + rateSum / heartRateCount
                + "</HR_Overall_Avg>" + unanalysed() + "</MeasureInfo></MAGICMED>";
        String address = recordPath();
        // If the XML cannot be written, nothing is broadcast and startTime is kept.
        if (!FileUtils.copyStreamToFile(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), new File(address + ".xml"))) {
            return;
        }
        ECGData ecgData = new ECGData();
        ecgData.setECGDIAG_date(startTime);
        ecgData.setECGDATA_address(address);
        Intent intent = new Intent("com.oblerio.yixin.magitor_ACTION_START_RESULT_ACTIVITY");
        intent.putExtra("ecgdata", ecgData);
        sendBroadcast(intent);
        // Clearing startTime makes any later save call return right after releasing Nat.
        startTime = null;
    }

    /**
     * 房颤、停搏、心动过速与早搏的各项要厂商的心律分析，这里不做，都记为 0
     */
    private static String unanalysed() {
        StringBuilder items = new StringBuilder();
        for (String key : new String[]{"AF_Burden", "AF_Longest", "Pause_nEps", "Pause_Shortest", "Pause_Longest", "VT_nEps",
                "SVT_nEps", "VE_Triplet_Ratio", "VE_Isolated_Ratio", "VE_Couplet_Ratio", "SVE_Ratio"}) {
            items.append('<').append(key).append(">0</").append(key).append('>');
        }
        return items.toString();
    }

    /**
     * 心搏检测：采样从下方越过阈值（上个 2 秒窗口最小值加三分之二的幅度）且离上个心搏超过 0.3 秒时记一次心搏，
     * 两次心搏的间隔换算成每分钟心率
     */
    private void detectBeats(int[] ecg) {
        for (int value : ecg) {
            windowMax = Math.max(windowMax, value);
            windowMin = Math.min(windowMin, value);
            if (++sampleIndex % (2 * SAMPLE_RATE) == 0) {
                // The threshold sits two thirds of the way up the last window's range; for
                // example, a minimum of 100 and a maximum of 400 give 300. Windows are 500 samples
                // long, counted from the record start.
                threshold = windowMin + (windowMax - windowMin) * 2 / 3;
                windowMax = Integer.MIN_VALUE;
                windowMin = Integer.MAX_VALUE;
            }
            boolean above = value > threshold;
            // A beat is an upward crossing at least 76 samples, just over 0.3 s, after the last
            // beat, and the first beat only sets lastBeat. For example, beats 200 samples apart
            // give 60*250/200 = 75 per minute.
            if (above && !aboveThreshold && sampleIndex - lastBeat > SAMPLE_RATE * 3 / 10) {
                if (lastBeat >= 0) {
                    heartRate = (short) (60 * SAMPLE_RATE / (sampleIndex - lastBeat));
                }
                lastBeat = sampleIndex;
            }
            aboveThreshold = above;
        }
        // This is checked once per block, so a rate is logged only when a block ends on a multiple
        // of 1000 samples, which is every 20th block for 50-sample blocks. The logged value is the
        // latest rate, or 0 before two beats have been seen.
        if (sampleIndex % (RATE_INTERVAL * SAMPLE_RATE) == 0) {
            heartRates.append(heartRateCount++ == 0 ? "" : ",").append(heartRate);
            rateMax = Math.max(rateMax, heartRate);
            rateMin = Math.min(rateMin, heartRate);
            rateSum += heartRate;
        }
    }

    /**
     * 每个心电块广播一次：心电数据、心率、电量及信号强度
     */
    @Override
    public void onBlock(ECGBlock ecgBlock) {
        // validDataCount counts blocks, and saveRecord turns it into seconds.
        validDataCount++;
        int[] ecg = ecgBlock.getECG();
        detectBeats(ecg);
        Nat.getInstance().pushdata(ecg, 1, ecg.length, 1, 0);
        if (gatt != null) {
            // RSSI is only requested here; the result arrives later in onReadRemoteRssi, so each
            // broadcast carries the level from an earlier read.
            gatt.readRemoteRssi();
        }
        // Samples are copied into doubles for the broadcast extra, while heartRate is sent as a
        // short extra.
        double[] data = new double[ecg.length];
        for (int i = 0; i < ecg.length; i++) {
            data[i] = ecg[i];
        }
        Intent intent = new Intent("com.oblerio.yixin.magitor_ACTION_ECGDATA_CHANGE");
        intent.putExtra("ECGDATA", data);
        intent.putExtra("HEATRATE", heartRate);
        intent.putExtra("DEVICERSSI", signalLevel);
        intent.putExtra("DEVICEBAT", ecgBlock.getBatlevel());
        sendBroadcast(intent);
    }
}
