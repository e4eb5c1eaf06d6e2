/*
 * Drives a Bluetooth ECG device through a small state machine. startConnection creates a
 * BluetoothIBridgeManager, registers this object for its data and connection callbacks, and then
 * connects. It connects either to a given address or, for "none", runs discovery and pairs the
 * first device found. After connecting, the controller sits in modeOne, where the device's reply
 * either finishes setup directly or starts a modeTwo key handshake. On success the state drops to
 * baseState, and each later data packet is copied into EcgDataReader's shared ring buffer.
 * Readiness and failure are reported through the static EcgDataReader.deviceReady and connectFlag
 * fields, and a new manager is only created after releaseManager has cleared the old one.
 */
package com.oblerio.yixin.iot.ecgmac.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.ecgmac.ecgtab.ECG_Analysis;
import com.oblerio.yixin.iot.ecgmac.bluetooth.BluetoothConnectionListener;
import com.oblerio.yixin.iot.ecgmac.bluetooth.BluetoothIBridgeDevice;
import com.oblerio.yixin.iot.ecgmac.bluetooth.BluetoothIBridgeManager;

import java.security.SecureRandom;

public class BluetoothEcgController implements BluetoothIBridgeManager.BluetoothDataListener,
        BluetoothConnectionListener {

    /**
     * State values: modeOne waits for the device's answer to the sync command and modeTwo waits
     * for the echoed key block; baseState below means setup is over and incoming bytes are ECG
     * data.
     */
    private final int modeOne = 1;
    private final int modeTwo = 2;
    /**
     * Command bytes are sent one at a time through sendByte; cmdReply is also the first reply byte
     * that moves modeOne into the key handshake.
     */
    private final byte cmdSync = -86;
    private final byte cmdProbe = -120;
    private final byte cmdSetup = 67;
    private final byte cmdPacemakerOn = -37;
    private final byte cmdPacemakerOff = -52;
    private final byte cmdStop = 102;
    private final byte cmdReply = 80;
    private BluetoothIBridgeManager bridgeManager = null;
    /**
     * Nothing in this class assigns btAdapter, so it has to be set before enableBluetooth or
     * pairDevice runs.
     */
    public static BluetoothAdapter btAdapter;
    /**
     * Set true on each give-up path (bad address, failed discovery, retries used up, alternate
     * connect failures); cleared when startConnection or EcgDataReader.playSoundFile begins a new
     * attempt.
     */
    public static boolean connectFlag = false;
    /**
     * Toggles on each onConnectFailed so that only every other failure raises connectFlag; connect
     * and disconnect events clear it.
     */
    private boolean retryPending = false;
    private BluetoothIBridgeDevice bridgeDevice = null;
    /**
     * Each row names two positions in an 8-byte block, and output byte i is half the byte at the
     * first position plus half the byte at the second. The same table builds keyBuffer and the
     * reply in verifyKeyBlock.
     */
    private final int[][] shuffleTable = new int[][]{{7, 6}, {2, 3}, {6, 2},
            {3, 1}, {5, 0}, {0, 7}, {4, 4}, {1, 5}};
    private final int blockSize = 8;
    public static String selectedAddress;
    public static String deviceAddress;
    public static String sessionKey;
    public static String reserved;
    public static String deviceName;
    public static String deviceSerial;
    public static String firmwareVersion;
    /**
     * Prompts filled by EcgMainActivity.initStrings; pairedAddress is the lead-off pattern.
     */
    public static String pairedAddress, lastAddress, lastStatus;
    public static String noSignalHint = "未收到心电设备的数据，请检查设备后重试";
    /**
     * Selects how onDataReceived treats incoming bytes.
     */
    private int state;
    private final int baseState = 0;
    /**
     * Retry counters for the two handshake stages; each stage gives up after 10 retries, and
     * startConnection resets both.
     */
    private int stateOneRetries = 0;
    private int stateTwoRetries = 0;
    public boolean discoveryActive = false;
    public boolean deviceFound = false;
    /**
     * Expected echo for the current handshake, filled by startHandshake and compared in
     * verifyKeyBlock.
     */
    private byte[] keyBuffer = new byte[blockSize];
    private final SecureRandom random = new SecureRandom();

    /**
     * Turns the adapter on if it is off and polls every 500 ms until it reports STATE_ON,
     * returning false after 10 seconds. A further 200 ms pause follows success, and an interrupt
     * ends the wait early but still returns true.
     */
    public static boolean enableBluetooth() {

        BluetoothAdapter bt = btAdapter;
        if (!bt.isEnabled()) {
            try {
                bt.enable();
                long t1 = System.currentTimeMillis();
                while (bt.getState() != BluetoothAdapter.STATE_ON) {
                    long t2 = System.currentTimeMillis();
                    if ((t2 - t1) > 1000 * 10) {
                        return false;
                    }
                    Thread.sleep(500);
                }
                Thread.sleep(200);
            } catch (InterruptedException e) {

                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Sends cmdStop before dropping the link so the device stops streaming; the manager is
     * released even when no device was held.
     */
    public void disconnect() {
        if (bridgeDevice != null && bridgeDevice.g() && bridgeManager != null) {
            sendByte(cmdStop);
            bridgeManager.disconnectDevice(bridgeDevice);
            bridgeDevice = null;
        }
        try {
            releaseManager();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The address "none" starts a fresh discovery whose outcome arrives in onDeviceFound and
     * onDiscoveryFinished. A held device that passes g() is reused and only marks readiness, and
     * an invalid address fails at once through connectFlag. Otherwise a connect request is issued
     * and the result comes back through the connection callbacks.
     */
    public void connectTo(String deviceid) {
        if (deviceid.equalsIgnoreCase("none")) {
            bridgeManager.stopDiscovery();
            EcgHelper.sleepMs(100);
            deviceFound = false;
            discoveryActive = true;
            LoadingDialog.setMessage(selectedAddress);
            bridgeManager.startDiscovery();
            return;
        }
        if (bridgeDevice != null && bridgeDevice.g()
                && bridgeManager != null) {
            EcgDataReader.deviceReady = true;
            return;
        }
        if (deviceid == null || deviceid.equalsIgnoreCase("none")
                || !BluetoothAdapter.checkBluetoothAddress(deviceid)) {
            EcgDataReader.deviceReady = false;
            connectFlag = true;
            return;
        }

        bridgeDevice = BluetoothIBridgeDevice.a(deviceid);
        bridgeManager.connectDevice(bridgeDevice);
    }

    /**
     * Stores the found address in preferences as the paired device, starts bonding if there is no
     * bond and waits a second, then connects; deviceAddress must already hold the address set by
     * onDeviceFound.
     */
    public void pairDevice() {
        SharedPreferences.Editor editor = EcgHelper.prefs.edit();
        editor.putString("BlueTooth_Address", deviceAddress);
        editor.putBoolean("IsPairDevice", true);
        editor.commit();
        BluetoothDevice bondedDevice = btAdapter.getRemoteDevice(deviceAddress);
        if (bondedDevice.getBondState() == BluetoothDevice.BOND_NONE) {
            bondedDevice.createBond();
            EcgHelper.sleepMs(1000);
        }
        connectTo(deviceAddress);
    }

    /**
     * Handles every packet from the bridge according to state: in baseState the bytes are ECG
     * data, and in the two setup states they are handshake replies.
     */
    @Override
    public void onDataReceived(BluetoothIBridgeDevice device, byte[] data, int length) {
        switch (state) {
            case baseState:
                if (data == null || length <= 0) {
                    break;
                }
                // Copies into EcgDataReader.buffer as a ring, keeping only the last capacity bytes
                // of an oversized packet. Example with capacity 102400, writePos 102390 and 20
                // bytes: pos is 102390, 10 bytes go to the end, 10 go to the start, and writePos
                // becomes 10.
                int count = Math.min(length, data.length);
                int capacity = EcgDataReader.buffer.length;
                int skip = Math.max(0, count - capacity);
                int pos = (EcgDataReader.writePos + skip) % capacity;
                int remaining = count - skip;
                if (pos + remaining > capacity) {
                    int i = capacity - pos;
                    System.arraycopy(data, skip, EcgDataReader.buffer, pos, i);
                    System.arraycopy(data, skip + i, EcgDataReader.buffer, 0, remaining - i);
                } else {
                    System.arraycopy(data, skip, EcgDataReader.buffer, pos, remaining);
                }
                EcgDataReader.writePos = (EcgDataReader.writePos + count) % EcgDataReader.BUFFER_SIZE;
                break;
            case modeOne:
                if (length > 0) {
                    int i;
                    // A reply starting with cmdReply starts the key handshake, one starting with
                    // 82 or 84 finishes setup without it, and any other first byte marks the
                    // packet as unrecognised.
                    if (data[0] == cmdReply) {
                        i = 0;
                        startHandshake(modeTwo);
                    } else if (data[0] != 82 && data[0] != 84) {
                        i = 1;
                    } else {
                        i = 0;
                        ECG_Analysis.SetDataBuffer(2119, 4.107306985294118, (byte) 82);
                        state = baseState;
                        EcgDataReader.deviceReady = true;
                    }
                    // Only a single unrecognised byte (i equal to a length of 1) leads to
                    // resending the sync command; every other packet ends here.
                    if (i != length) {
                        return;
                    }

                    if (stateOneRetries >= 10) {
                        EcgDataReader.deviceReady = false;
                        connectFlag = true;
                        return;
                    } else {
                        setState(modeOne);
                        stateOneRetries++;
                    }
                } else if (length != 0) {
                    if (stateOneRetries >= 10) {
                        EcgDataReader.deviceReady = false;
                        connectFlag = true;
                    } else {
                        setState(modeOne);
                        stateOneRetries++;
                    }
                }
                break;
            case modeTwo:
                // A wrong or malformed echo restarts the handshake with a new random block, up to
                // 10 times.
                boolean success = this.verifyKeyBlock(data, length);
                if (!success) {
                    if (stateTwoRetries < 10) {
                        this.startHandshake(2);
                        stateTwoRetries++;
                    } else {
                        EcgDataReader.deviceReady = false;
                        connectFlag = true;
                    }
                }
                break;
            default:
                return;
        }
    }

    @Override
    public void onConnectFailed(BluetoothIBridgeDevice device, String message) {
        EcgDataReader.deviceReady = false;
        if (retryPending) {
            retryPending = false;
        } else {
            retryPending = true;
            connectFlag = true;
        }
    }

    /**
     * A new link always starts in modeOne by sending cmdStop and cmdSync.
     */
    @Override
    public void onDeviceConnected(BluetoothIBridgeDevice device) {
        retryPending = false;
        setState(modeOne);
    }

    /**
     * Losing the link clears readiness and releases the manager, so the next startConnection
     * builds a new one.
     */
    @Override
    public void onDeviceDisconnected(BluetoothIBridgeDevice device, String message) {
        retryPending = false;
        EcgDataReader.deviceReady = false;
        releaseManager();
    }

    /**
     * Takes the first device reported and stops discovery; pairing happens afterwards in
     * onDiscoveryFinished.
     */
    @Override
    public void onDeviceFound(BluetoothIBridgeDevice device) {
        if (device != null) {
            deviceAddress = device.d();
            EcgLogger.logMessage("BTOperation", "found device = " + deviceAddress + ", stop discovery"
                    + ", classic = " + EcgHelper.isClassicDiscovering());
            deviceFound = true;
            bridgeManager.stopDiscovery();
        }
    }

    /**
     * Acts only for a discovery started by connectTo("none"): a found device is paired and
     * connected, otherwise failure is reported.
     */
    @Override
    public void onDiscoveryFinished() {
        if (discoveryActive) {
            if (deviceFound) {
                deviceFound = false;
                discoveryActive = false;
                pairDevice();
            } else {
                EcgDataReader.deviceReady = false;
                connectFlag = true;
            }
        }
    }

    @Override
    public void onConnectionError(BluetoothIBridgeDevice device, String message) {
        EcgDataReader.deviceReady = false;
        releaseManager();
    }

    /**
     * Ring positions and dataPending are reset even when the device is already ready, in which
     * case nothing else happens. Otherwise state, flags and retry counters are reset, a manager is
     * created and registered only if none exists, and connectTo runs. Every path returns true.
     */
    public boolean startConnection(String pairedAddress, Context context) {
        enableBluetooth();
        EcgDataReader.dataPending = false;
        EcgDataReader.resetPositions();
        if (EcgDataReader.deviceReady) {
            return true;
        }
        state = modeOne;
        discoveryActive = false;
        connectFlag = false;
        stateTwoRetries = stateOneRetries = 0;
        EcgDataReader.deviceReady = false;
        if (bridgeManager == null) {
            bridgeManager = new BluetoothIBridgeManager(context);
            if (!bridgeManager.isBluetoothEnabled()) {
                bridgeManager.setBluetoothEnabled(true);
            }
            // Insecure connections are requested on SDK 10 and later.
            if (Build.VERSION.SDK_INT >= 10) {
                bridgeManager.setSecureConnection(false);
            } else {
                bridgeManager.setSecureConnection(true);
            }
            bridgeManager.registerDataListener(this);
            bridgeManager.registerConnectionListener(this);
        }
        connectTo(pairedAddress);
        return true;
    }

    /**
     * Accepts data only when size is a positive multiple of 8 and every 8-byte block equals
     * keyBuffer. On success it overwrites the first 8 bytes of data with shuffled halves of
     * keyBuffer, sends the whole array back, marks the device ready and switches to baseState.
     */
    public boolean verifyKeyBlock(byte[] data, int size) {
        boolean success = false;
        if (size < blockSize || size % blockSize != 0)
            return success;
        success = true;
        for (int i = 0; i < size / blockSize; i++) {
            for (int j = 0; j < blockSize; j++) {
                // The break leaves only the inner loop; success stays false, so later blocks
                // cannot undo a mismatch.
                if (keyBuffer[j] != data[i * blockSize + j]) {
                    success = false;
                    break;
                }
            }
        }
        if (success) {
            for (int i = 0; i < blockSize; i++) {
                data[i] = (byte) ((keyBuffer[shuffleTable[i][0]]) / 2
                        + (keyBuffer[shuffleTable[i][1]] / 2));
            }
            sendBytes(data);
            ECG_Analysis.SetDataBuffer(2119, 4.107306985294118, cmdReply);
            EcgDataReader.deviceReady = success;
            state = baseState;
        }
        return success;
    }

    /**
     * Unregisters both listeners before release; clearing the field lets startConnection create a
     * new manager.
     */
    public void releaseManager() {
        if (bridgeManager != null) {
            bridgeManager.unregisterConnectionListener(this);
            bridgeManager.unregisterDataListener(this);
            bridgeManager.release();
            bridgeManager = null;
        }
    }

    /**
     * State changes before cmdStop and cmdSync are sent, so the reply to cmdSync is handled under
     * the new state.
     */
    public void setState(int stateReq) {
        state = stateReq;
        sendByte(cmdStop);
        sendByte(cmdSync);
    }

    public void sendByte(byte valueByte) {
        byte[] valueBytes = new byte[1];
        valueBytes[0] = valueByte;
        sendBytes(valueBytes);
    }

    /**
     * Writes only while a manager and a device that passes g() are held; the 100 ms sleep runs
     * either way and spaces consecutive commands.
     */
    public void sendBytes(byte[] data) {
        if (bridgeManager != null && bridgeDevice != null && bridgeDevice.g()) {
            bridgeManager.send(bridgeDevice, data, data.length);
        }
        EcgHelper.sleepMs(100);
    }

    /**
     * Builds a random 8-byte block with values 0 to 127, derives the expected echo from it through
     * shuffleTable, then sends cmdStop, cmdSetup and the block. Example: temp[7] = 10 and temp[6]
     * = 21 give keyBuffer[0] = 5 + 10 = 15.
     */
    public void startHandshake(int handshakeState) {
        state = handshakeState;
        byte[] temp = new byte[blockSize];
        for (int i = 0; i < blockSize; i++) {
            temp[i] = (byte) random.nextInt(128);
        }

        for (int i = 0; i < blockSize; i++) {
            keyBuffer[i] = (byte) ((temp[shuffleTable[i][0]]) / 2
                    + (temp[shuffleTable[i][1]]) / 2);
        }
        sendByte(cmdStop);
        sendByte(cmdSetup);
        sendBytes(temp);
    }

    /**
     * Sends cmdPacemakerOn, sets pacemaker mode 2 in ECG_Analysis, then sends the byte -52, the
     * same value as cmdPacemakerOff.
     */
    public void setPacemaker() {
        sendByte(cmdPacemakerOn);
        ECG_Analysis.SetPacemaker(2);
        byte[] pm = new byte[1];
        pm[0] = (byte) -52;
        sendBytes(pm);
    }

    /**
     * Sends the byte 102, the same value as cmdStop; EcgDataReader.pacemakerOff uses it on the
     * Bluetooth path.
     */
    public void sendCommand102() {
        byte[] pm = new byte[1];
        pm[0] = (byte) 102;
        sendBytes(pm);
    }
}
