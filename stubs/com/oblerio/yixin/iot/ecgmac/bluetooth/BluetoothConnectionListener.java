// Stand-in for the ECG recorder's Bluetooth link library (can't be had): connection events of a device.
package com.oblerio.yixin.iot.ecgmac.bluetooth;

public interface BluetoothConnectionListener {
    void onDeviceFound(BluetoothIBridgeDevice device);

    void onDiscoveryFinished();

    void onDeviceConnected(BluetoothIBridgeDevice device);

    void onConnectFailed(BluetoothIBridgeDevice device, String message);

    void onDeviceDisconnected(BluetoothIBridgeDevice device, String message);

    void onConnectionError(BluetoothIBridgeDevice device, String message);
}
