package com.oblerio.yixin.iot.magitor.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.iot.magitor.bean.ECGBlock;
import com.oblerio.yixin.iot.magitor.callback.BlockListener;
import com.oblerio.yixin.iot.magitor.util.EcgFrameParser;
import com.oblerio.yixin.iot.magitor.util.MagitorPrefs;
import com.oblerio.yixin.iot.magitor.uuid.MagitorUuids;

/**
 * 马格维特心电监护服务：收到开始测量广播后，通过蓝牙连接扫码或绑定的设备，订阅心电数据通知，
 * 把每帧解析成心电块后实时广播给测量界面；收到停止广播或设备断开时结束本次测量。
 */
public class MagitorService extends Service implements BlockListener {
    private static final String TAG = "MagitorService";

    /** 正在测量 */
    public static boolean isRunning = false;
    /** 本次测量已因设备断开而结束，停止时不再提示 */
    public static boolean skipStopHint = false;
    /** 本次测量收到的心电块数 */
    public static int validDataCount = 0;

    private BluetoothGatt gatt;
    private EcgFrameParser frameParser = new EcgFrameParser(this);

    private BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.oblerio.yixin.iot.magitor.ACTION_START_ECG".equals(action)) {
                connect();
            } else if ("com.oblerio.yixin.iot.magitor.ACTION_STOT_ECG".equals(action)) {
                isRunning = false;
                closeGatt();
            } else if ("com.oblerio.yixin.iot.magitor.ACTION_CANCEL_FIND_DEVICE".equals(action)) {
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
                sendBroadcast(new Intent("com.oblerio.yixin.magitor_ACTION_BULE_CONNECT"));
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // 测量中断开：本次测量结束，停止按钮不再提示
                if (isRunning) {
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
            if (data != null) {
                g.setCharacteristicNotification(data, true);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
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
        isRunning = false;
        closeGatt();
    }

    /**
     * 连接扫码得到的设备，没有时连接已绑定的设备
     */
    private void connect() {
        MagitorPrefs prefs = MagitorPrefs.getInstance(this);
        String mac = TextUtils.isEmpty(prefs.getTargetQrMac()) ? prefs.getBindDevice() : prefs.getTargetQrMac();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            sendBroadcast(new Intent("com.oblerio.yixin.magitor_ACTION_DEVICE_NOFOUND"));
            return;
        }
        closeGatt();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        Logger.logDebug(TAG, "connect " + mac);
        gatt = device.connectGatt(this, false, gattCallback);
    }

    private void closeGatt() {
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
    }

    /**
     * 每个心电块广播一次：心电数据、电量及信号强度
     */
    @Override
    public void onBlock(ECGBlock ecgBlock) {
        validDataCount++;
        int[] ecg = ecgBlock.getECG();
        double[] data = new double[ecg.length];
        for (int i = 0; i < ecg.length; i++) {
            data[i] = ecg[i];
        }
        Intent intent = new Intent("com.oblerio.yixin.magitor_ACTION_ECGDATA_CHANGE");
        intent.putExtra("ECGDATA", data);
        intent.putExtra("DEVICEBAT", ecgBlock.getBatlevel());
        sendBroadcast(intent);
    }
}
