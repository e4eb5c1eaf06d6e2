/*
 * Finds a Bluetooth LE pulse oximeter, connects to it over GATT, subscribes to its measurement
 * characteristic and turns each notification into SpO2, pulse-rate and PI strings for the screen's
 * handler. Control runs from startScan through scanCallback and isTargetDevice, which stores the
 * device, then connectHandler message 1 opens the GATT link. gattCallback starts service discovery
 * once connected, and connectHandler message 4 enables notifications. Progress goes to mainHandler
 * as codes 17 (scan timeout), 18 (connected), 19 (disconnected) and 22 (reading). The static
 * connected flag is shared with the activity, and a partial wake lock is held from construction
 * until release().
 */
package com.oblerio.yixin.iot.oximeter.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.core.date.DateUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class OximeterBluetoothController {

    private static final String TAG = "OximeterBluetoothController";

    private Activity activity;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * The matched oximeter, set by isTargetDevice and cleared by disconnectGatt; while it is
     * non-null, startScan reconnects to it without scanning.
     */
    private BluetoothDevice device;
    private BluetoothManager bluetoothManager;
    private BluetoothGatt gatt;
    //true once the oximeter has been found during the scan
    private boolean deviceFound = false;
    private PowerManager.WakeLock wakeLock;
    /**
     * Receives every status and measurement message; connectHandler is used only for this class's
     * internal steps.
     */
    private Handler mainHandler;

    public OximeterBluetoothController(Activity activity, Handler mainHandler) {
        this.activity = activity;
        this.mainHandler = mainHandler;
        initBluetooth();
        acquireWakeLock();
    }

    /**
     * With no remembered device, starts a fresh scan and arms a 30 s (30 * 1000 ms) timeout;
     * otherwise it only requests a connection, and only when not already connected.
     */
    public void startScan() {
        if (device == null) {
            deviceFound = false;
            bluetoothAdapter.startLeScan(scanCallback);
            mainHandler.postDelayed(scanTimeoutTask, 30 * 1000);
        } else {
            if (!connected) {
                connectHandler.sendEmptyMessage(1);
            }
        }
    }

    public void stopScan() {
        if (bluetoothAdapter != null) {
            bluetoothAdapter.stopLeScan(scanCallback);
        }
    }

    public void disconnect() {
        disconnectGatt();
    }

    /**
     * Matches any device whose name contains "oximeter" in any letter case. A match has side
     * effects: it marks the scan successful, cancels the timeout and stores the device for
     * connectDevice.
     */
    private boolean isTargetDevice(BluetoothDevice device) {
        if (device != null) {
            String deviceName = device.getName();
            boolean isTargetDevice = deviceName != null && deviceName.toLowerCase().contains("oximeter");
            if (isTargetDevice) {
                deviceFound = true;
                mainHandler.removeCallbacks(scanTimeoutTask);
                this.device = device;
                return true;
            }
        }
        return false;
    }

    private void initBluetooth() {
        bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
    }

    /**
     * Any earlier GATT client is closed before a new one is opened, so only one connection object
     * is alive at a time. autoConnect is false, so a direct connection is attempted at once.
     * device must already be set, which the message-1 paths ensure.
     */
    private boolean connectDevice() {
        Logger.logDebug(TAG, "connectDevice = " + gatt);
        if (bluetoothAdapter == null) {
            return false;
        }
        if (gatt != null) {
            gatt.close();
        }
        gatt = device.connectGatt(activity, false, gattCallback);
        return true;
    }

    /**
     * Clearing device forces the next startScan to scan again, and message 19 makes the activity
     * upload the collected readings.
     */
    private void disconnectGatt() {
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
        connected = false;
        device = null;
        mainHandler.sendEmptyMessage(19);
    }

    /**
     * Cancels every pending step (scan, timeout, queued connect) before disconnecting. The GATT
     * client is left open here; release() closes it afterwards.
     */
    private void stopConnection() {
        bluetoothAdapter.stopLeScan(scanCallback);
        mainHandler.removeCallbacks(scanTimeoutTask);
        connectHandler.removeMessages(1);
        if (gatt != null) {
            gatt.disconnect();
            connected = false;
        }
    }

    /**
     * A partial wake lock keeps the CPU running with the screen off, so notifications keep
     * arriving while the app is in the background.
     */
    private void acquireWakeLock() {
        PowerManager manager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        wakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, OximeterBluetoothController.class.getName());
        if (wakeLock != null) {
            wakeLock.acquire();
        }
    }

    /**
     * Static, so the activity reads it directly; it is true between the connected callback and
     * disconnectGatt or stopConnection.
     */
    public static boolean connected;

    /**
     * Used in enableNotifications as the UUID of the characteristic to subscribe to, looked up in
     * every discovered service.
     */
    public static String serviceUuid = "0000fff6-0000-1000-8000-00805f9b34fb";

    BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice bluetoothDevice, int i, byte[] bytes) {
            if (bluetoothDevice == null) {
                return;
            }
            String name = bluetoothDevice.getName();
            if (TextUtils.isEmpty(name)) {
                return;
            }
            // Devices with no name are dropped above, so only named devices reach the name match.
            boolean foundTargetDevice = isTargetDevice(bluetoothDevice);
            if (foundTargetDevice) {
                Logger.logDebug(TAG, "find target device = " + bluetoothDevice.getName());
                // Scanning stops before connecting, since one matched device is all that is
                // needed.
                bluetoothAdapter.stopLeScan(scanCallback);
                connectHandler.sendEmptyMessage(1);
            }
        }
    };

    // Reports to mainHandler: 22 = measurement, 18 = connected; disconnects go through disconnectGatt()
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // The notification is turned into a hex string and read by character offsets, two per
            // byte; only packets whose first byte is fe are treated as readings.
            byte[] value = characteristic.getValue();
            String strValue = CommonUtils.bytesToHexString(value);
            Logger.logDebug(TAG, "strValue = " + strValue);
            if (strValue.startsWith("fe")) {
                // Byte 3 is SpO2, byte 4 pulse rate, byte 5 the whole part of PI and byte 6 its
                // fraction after DateUtils.padTwoDigits. For bytes fe 08 56 61 48 02 0c, spo2 is
                // 0x61 = 97, pr is 0x48 = 72, and pi is "2." followed by the padded 12.
                String spo2Value = String.valueOf(Integer.parseInt(strValue.substring(6, 8), 16));
                String prValue = String.valueOf(Integer.parseInt(strValue.substring(8, 10), 16));
                String piFirst = String.valueOf(Integer.parseInt(strValue.substring(10, 12), 16));
                String piSecond = DateUtils.padTwoDigits(Integer.parseInt(strValue.substring(12, 14), 16));
                Map<String, String> monitorInfoMap = new HashMap<>();
                monitorInfoMap.put("spo2", spo2Value);
                monitorInfoMap.put("pr", prValue);
                monitorInfoMap.put("pi", piFirst + "." + piSecond);
                mainHandler.obtainMessage(22, monitorInfoMap).sendToTarget();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Message 18 tells the activity the link is up; data flows only after discovery and
            // the descriptor write that follow.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mainHandler.sendEmptyMessage(18);
                connected = true;
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                disconnectGatt();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Handing the step to connectHandler runs enableNotifications on that handler's thread
            // instead of the Bluetooth callback thread.
            connectHandler.sendEmptyMessage(4);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {

        }
    };

    private Runnable scanTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // Acts only when no device matched in the 30 s; a match removes this task in
            // isTargetDevice.
            if (!deviceFound) {
                bluetoothAdapter.stopLeScan(scanCallback);
                mainHandler.sendEmptyMessage(17);
            }
        }
    };

    // 1 = connect to the found device, 4 = services discovered
    Handler connectHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    connectDevice();
                    break;
                case 4:
                    enableNotifications();
                    break;
            }
        }
    };

    /**
     * setCharacteristicNotification only enables local delivery. Writing ENABLE_NOTIFICATION_VALUE
     * to the 0x2902 client configuration descriptor asks the device to start sending. gatt must be
     * non-null, which holds when discovery has just completed on it.
     */
    public void enableNotifications() {
        List<BluetoothGattService> serviceList = gatt.getServices();
        if (serviceList != null) {
            for (BluetoothGattService gattService : serviceList) {
                BluetoothGattCharacteristic cx = gattService.getCharacteristic(UUID.fromString(serviceUuid));
                if (cx == null) continue;
                gatt.setCharacteristicNotification(cx, true);
                BluetoothGattDescriptor descriptor = cx.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                }
            }
        }
    }

    /**
     * Order matters: stopConnection cancels pending work and disconnects, then the client is
     * closed and the wake lock released; nulling both makes a second call skip them.
     */
    public void release() {
        stopConnection();
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }
}
