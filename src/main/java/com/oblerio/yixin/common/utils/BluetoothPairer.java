/*
 * Starts bonding with a Bluetooth device by looking up createBond on the given class through
 * reflection and invoking it on the device. It returns the unboxed Boolean result and throws any
 * reflection error to the caller.
 */
package com.oblerio.yixin.common.utils;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * 发起蓝牙配对
 */
public class BluetoothPairer {

    public static boolean bondDevice(Class<?> deviceClass, BluetoothDevice device) throws Exception {
        Method createBond = deviceClass.getMethod("createBond");
        return (Boolean) createBond.invoke(device);
    }
}
