/*
 * Sorts the current connection into one class code from the active NetworkInfo. getNetworkClass
 * makes every decision: no connected network gives NONE, Wi-Fi gives WIFI, any other non-mobile
 * transport gives OTHER, and a mobile connection is grouped by its radio subtype into 2G, 3G, 4G
 * or 5G, with unlisted subtypes giving UNKNOWN. Each is... helper compares against one code, so
 * each call queries ConnectivityManager afresh. The enable helpers switch Wi-Fi on where the
 * platform allows and otherwise open a system settings screen.
 */
package com.oblerio.yixin.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 网络状态
 */
public class NetworkUtils {

    /**
     * Codes returned by getNetworkClass. UNKNOWN (-1) only comes from a connected mobile network
     * whose subtype is not listed, never from a missing network, which is NONE (0).
     */
    public static final int NETWORK_CLASS_UNKNOWN = -1;
    public static final int NETWORK_CLASS_NONE = 0;
    public static final int NETWORK_CLASS_WIFI = 1;
    public static final int NETWORK_CLASS_2G = 2;
    public static final int NETWORK_CLASS_3G = 3;
    public static final int NETWORK_CLASS_4G = 4;
    public static final int NETWORK_CLASS_5G = 5;
    public static final int NETWORK_CLASS_OTHER = 6;

    /**
     * Null when the connectivity service is unavailable or nothing is active; both callers below
     * treat null as not connected.
     */
    private static NetworkInfo getActiveInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * Looks only at the connected state, so Wi-Fi, mobile and other transports all count.
     */
    public static boolean isAnyNetworkConnected(Context context) {
        NetworkInfo info = getActiveInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        return getNetworkClass(context) == NETWORK_CLASS_WIFI;
    }

    public static boolean isNetworkTypeNone(Context context) {
        return getNetworkClass(context) == NETWORK_CLASS_NONE;
    }

    public static boolean isNetworkTypeUnknown(Context context) {
        return getNetworkClass(context) == NETWORK_CLASS_UNKNOWN;
    }

    public static boolean isNetworkTypeOther(Context context) {
        return getNetworkClass(context) == NETWORK_CLASS_OTHER;
    }

    /**
     * 当前网络的类别：无网络、WiFi、2G/3G/4G/5G、其他(以太网等)或未知的移动网络
     */
    public static int getNetworkClass(Context context) {
        NetworkInfo info = getActiveInfo(context);
        // A network that exists but is not yet connected counts as none, the same as no network.
        if (info == null || !info.isConnected()) {
            return NETWORK_CLASS_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_CLASS_WIFI;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NETWORK_CLASS_OTHER;
        }
        // Grouping example: HSPA+ (NETWORK_TYPE_HSPAP) lands in 3G, LTE is 4G and NR is 5G; any
        // subtype not listed, including NETWORK_TYPE_UNKNOWN, returns UNKNOWN.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORK_CLASS_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NETWORK_CLASS_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NETWORK_CLASS_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return NETWORK_CLASS_5G;
            default:
                return NETWORK_CLASS_UNKNOWN;
        }
    }

    public static void enableWifi(Activity activity) {
        // The application context is used so the WifiManager is not tied to this activity.
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // When there is no WifiManager or setWifiEnabled reports false, the user is sent to the
        // Wi-Fi settings screen to switch it on there.
        if (wifiManager == null || !wifiManager.setWifiEnabled(true)) {
            activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }
    }

    public static void enableMobileData(Activity activity) {
        // Only opens a system settings screen; mobile data is not switched on by code.
        activity.startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
    }
}
