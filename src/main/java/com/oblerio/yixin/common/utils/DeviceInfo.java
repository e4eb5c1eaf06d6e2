/*
 * Static device facts: Build values captured when the class loads, SDK level and manufacturer
 * checks, the Android ID and MD5 hashes of it, the first non-loopback IPv4 address, and screen
 * sizes delegated to DensityUtils. getEncryptedDeviceId and getUniqueDeviceKey both hash the
 * Android ID, but the second appends manufacturer and model first, so the two differ for the same
 * device.
 */
package com.oblerio.yixin.common.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * 设备信息
 */
public class DeviceInfo {

    public static final int sdkInt = Build.VERSION.SDK_INT;
    public static final String osVersion = Build.VERSION.RELEASE;
    public static final String manufacturer = Build.MANUFACTURER;
    public static final String model = Build.MODEL;

    public static String getSdkVersion() {
        return String.valueOf(sdkInt);
    }

    public static boolean isHoneycombOrLater() {
        return sdkInt >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isIcsOrLater() {
        return sdkInt >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean isPreJellyBean43() {
        return sdkInt < Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * True only for Samsung devices whose model is null or empty.
     */
    public static boolean isSamsungEmptyModel() {
        return "samsung".equalsIgnoreCase(manufacturer) && TextUtils.isEmpty(model);
    }

    public static boolean isOppo() {
        return "oppo".equalsIgnoreCase(manufacturer);
    }

    /**
     * 进程是否运行在 64 位虚拟机上
     */
    public static boolean isVmFlagSet() {
        return Process.is64Bit();
    }

    public static String getAndroidId(ContentResolver resolver) {
        String id = Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);
        // A null from Settings becomes an empty string, so callers and the MD5 helpers never get
        // null.
        return id == null ? "" : id;
    }

    /**
     * 设备标识的 MD5，不上传原始标识
     */
    public static String getEncryptedDeviceId(Context context) {
        return Md5.md5Hex(getAndroidId(context.getContentResolver()));
    }

    public static String getUniqueDeviceKey(Context context) {
        return Md5.md5Hex(getAndroidId(context.getContentResolver()) + manufacturer + model);
    }

    /**
     * 本机第一个非回环的 IPv4 地址，没有时为空串
     */
    public static String getLocalIpAddress(Context context) {
        try {
            // Interfaces and addresses are scanned in the order the system returns them; any
            // exception, including one from a null interface list, ends the scan and returns the
            // empty string.
            for (java.net.NetworkInterface ni : java.util.Collections.list(java.net.NetworkInterface.getNetworkInterfaces())) {
                for (java.net.InetAddress address : java.util.Collections.list(ni.getInetAddresses())) {
                    // IPv6 and loopback addresses are skipped, and the first match wins, so on a
                    // device with several active interfaces the result depends on listing order.
                    if (!address.isLoopbackAddress() && address instanceof java.net.Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Logger.logError("DeviceInfo", e.toString());
        }
        return "";
    }

    public static int getScreenWidth(Context context) {
        return DensityUtils.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return DensityUtils.getScreenHeight(context);
    }
}
