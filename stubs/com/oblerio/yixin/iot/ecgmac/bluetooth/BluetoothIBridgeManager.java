// Stand-in for the ECG recorder's Bluetooth link library (can't be had). No radio is used: the devices in
// reachable answer discovery and connections, what the app sends is kept in sent, and receive() hands
// bytes from a device (a test or a try gives them) to the listeners of the live manager.
package com.oblerio.yixin.iot.ecgmac.bluetooth;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BluetoothIBridgeManager {

    public interface BluetoothDataListener {
        void onDataReceived(BluetoothIBridgeDevice device, byte[] data, int length);
    }

    /** Addresses of the devices in range. */
    public static final List<String> reachable = new ArrayList<String>();
    /** Everything the app sent, in order. */
    public static final List<byte[]> sent = new ArrayList<byte[]>();
    private static BluetoothIBridgeManager live;

    private final List<BluetoothDataListener> dataListeners = new ArrayList<BluetoothDataListener>();
    private final List<BluetoothConnectionListener> connectionListeners = new ArrayList<BluetoothConnectionListener>();
    private BluetoothIBridgeDevice connected;
    private boolean enabled = true;

    public BluetoothIBridgeManager(Context context) {
        live = this;
    }

    /** Bytes arriving from the connected device. */
    public static void receive(byte[] data) {
        BluetoothIBridgeManager m = live;
        if (m != null && m.connected != null) {
            for (BluetoothDataListener l : new ArrayList<BluetoothDataListener>(m.dataListeners)) {
                l.onDataReceived(m.connected, data, data.length);
            }
        }
    }

    /**
     * Returns the flag kept here (true until setBluetoothEnabled changes it), not the state of the
     * phone's Bluetooth adapter.
     */
    public boolean isBluetoothEnabled() {
        return enabled;
    }

    public void setBluetoothEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSecureConnection(boolean secure) {
    }

    public void registerDataListener(BluetoothDataListener l) {
        dataListeners.add(l);
    }

    public void unregisterDataListener(BluetoothDataListener l) {
        dataListeners.remove(l);
    }

    public void registerConnectionListener(BluetoothConnectionListener l) {
        connectionListeners.add(l);
    }

    public void unregisterConnectionListener(BluetoothConnectionListener l) {
        connectionListeners.remove(l);
    }

    /**
     * Found devices and the end of discovery reach the listeners at once, inside this call and on
     * the caller's thread, instead of arriving later from the radio as real Bluetooth discovery
     * does.
     */
    public void startDiscovery() {
        for (String address : new ArrayList<String>(reachable)) {
            for (BluetoothConnectionListener l : new ArrayList<BluetoothConnectionListener>(connectionListeners)) {
                l.onDeviceFound(BluetoothIBridgeDevice.a(address));
            }
        }
        for (BluetoothConnectionListener l : new ArrayList<BluetoothConnectionListener>(connectionListeners)) {
            l.onDiscoveryFinished();
        }
    }

    public void stopDiscovery() {
    }

    /**
     * The result reaches the listeners inside this call: it fails when the flag is off or the
     * address is missing from reachable.
     */
    public void connectDevice(BluetoothIBridgeDevice device) {
        boolean ok = enabled && reachable.contains(device.d());
        if (ok) {
            device.connected = true;
            connected = device;
        }
        for (BluetoothConnectionListener l : new ArrayList<BluetoothConnectionListener>(connectionListeners)) {
            if (ok) {
                l.onDeviceConnected(device);
            } else {
                l.onConnectFailed(device, "device not reachable");
            }
        }
    }

    public void disconnectDevice(BluetoothIBridgeDevice device) {
        device.connected = false;
        if (connected == device) {
            connected = null;
        }
        for (BluetoothConnectionListener l : new ArrayList<BluetoothConnectionListener>(connectionListeners)) {
            l.onDeviceDisconnected(device, "disconnected");
        }
    }

    public void send(BluetoothIBridgeDevice device, byte[] data, int length) {
        if (device.connected) {
            sent.add(java.util.Arrays.copyOf(data, length));
        }
    }

    public void release() {
        if (live == this) {
            live = null;
        }
        connected = null;
    }
}
