// Stand-in for the ECG recorder's Bluetooth link library (can't be had): one remote device by address.
package com.oblerio.yixin.iot.ecgmac.bluetooth;

public class BluetoothIBridgeDevice {
    private final String address;
    boolean connected;

    private BluetoothIBridgeDevice(String address) {
        this.address = address;
    }

    /** The device with this address. */
    public static BluetoothIBridgeDevice a(String address) {
        return new BluetoothIBridgeDevice(address);
    }

    /** Its address. */
    public String d() {
        return address;
    }

    /** Whether it is connected. */
    public boolean g() {
        return connected;
    }
}
