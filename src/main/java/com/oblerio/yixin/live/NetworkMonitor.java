/*
 * Watches Android connectivity broadcasts and reports changes to two optional listeners, alongside
 * static helpers for one-off network checks. register attaches a receiver to the application
 * context for CONNECTIVITY_CHANGE, and unregister detaches it. On each broadcast the receiver
 * reads the Wi-Fi, mobile and active network states. It tells ConnectionListener about connect or
 * disconnect, using the disconnected flag to mark a reconnect. It then tells NetworkStateListener
 * which of Wi-Fi or mobile is connected.
 */
package com.oblerio.yixin.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

import com.oblerio.yixin.common.utils.Logger;

/**
 * @description: 获取网络状态变化
 */
public class NetworkMonitor {
    private static final String TAG = "NetworkMonitor";
    private NetworkStateListener stateListener;
    /**
     * The application context, not the caller's, so holding the receiver registration does not
     * keep an Activity alive.
     */
    private Context appContext;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing NetworkInfo for either type is treated as UNKNOWN, which counts as not
            // connected below.
            ConnectivityManager mConnMan = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
            NetworkInfo mWiFiNetworkInfo = mConnMan.getNetworkInfo(mConnMan.TYPE_WIFI);
            NetworkInfo mMobileNetworkInfo = mConnMan.getNetworkInfo(mConnMan.TYPE_MOBILE);
            NetworkInfo activeInfo = mConnMan.getActiveNetworkInfo();
            State mWiFiState = State.UNKNOWN;
            State mMobileState = State.UNKNOWN;

            if (mWiFiNetworkInfo != null) {
                mWiFiState = mWiFiNetworkInfo.getState();
            }

            if (mMobileNetworkInfo != null) {
                mMobileState = mMobileNetworkInfo.getState();
            }
            // With a usable active network, onReconnected gets true only if an earlier broadcast
            // had seen no active network. The flag is then reset.
            if (activeInfo != null && activeInfo.isConnectedOrConnecting()) {
                if (connectionListener != null) {
                    connectionListener.onReconnected(disconnected);
                    disconnected = false;
                }
            } else if (activeInfo == null) {
                if (connectionListener != null) {
                    // The flag changes only when a ConnectionListener is set, so without one,
                    // reconnects are never marked.
                    disconnected = true;
                    connectionListener.onDisconnected();
                }
            }

            // Fires on every broadcast that matches, not only on transitions. For example, Wi-Fi
            // DISCONNECTED with mobile CONNECTED calls onSwitchTo4G, and both CONNECTED calls
            // nothing.
            if (State.CONNECTED != mWiFiState && State.CONNECTED == mMobileState) {
                Logger.logDebug(TAG, "onWifiTo4G()");
                if (stateListener != null) {
                    stateListener.onSwitchTo4G();
                }
            } else if (State.CONNECTED == mWiFiState && State.CONNECTED != mMobileState) {
                if (stateListener != null) {
                    stateListener.onSwitchToWifi();
                }
            } else if (State.CONNECTED != mWiFiState && State.CONNECTED != mMobileState) {
                if (stateListener != null) {
                    stateListener.onAllDisconnected();
                }
            }
        }
    };
    /**
     * Holds the single connectivity action added in the constructor.
     */
    private IntentFilter intentFilter = new IntentFilter();
    private ConnectionListener connectionListener;
    private boolean disconnected;

    public NetworkMonitor(Context context) {
        appContext = context.getApplicationContext();
        // Registering this action string does not start delivery by itself; register must be
        // called.
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
    }

    public void setNetworkStateListener(NetworkStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setConnectionListener(ConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    /**
     * Exceptions are swallowed, so a failed registration leaves the monitor silent without notice.
     */
    public void register() {
        try {
            appContext.registerReceiver(receiver, intentFilter);
        } catch (Exception e) {
        }
    }

    /**
     * Unregistering a receiver that is not registered throws on Android; that exception is
     * swallowed here, so extra calls are harmless.
     */
    public void unregister() {
        try {
            appContext.unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }


    /**
     * True only when Wi-Fi or mobile reports CONNECTED and the active network is connected or
     * connecting.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager mConnMan = (ConnectivityManager) context.getApplicationContext().getSystemService(context.CONNECTIVITY_SERVICE);
        NetworkInfo mWiFiNetworkInfo = mConnMan.getNetworkInfo(mConnMan.TYPE_WIFI);
        NetworkInfo mMobileNetworkInfo = mConnMan.getNetworkInfo(mConnMan.TYPE_MOBILE);
        NetworkInfo activeInfo = mConnMan.getActiveNetworkInfo();
        State mWiFiState = State.UNKNOWN;
        State mMobileState = State.UNKNOWN;
        if (mWiFiNetworkInfo != null) {
            mWiFiState = mWiFiNetworkInfo.getState();
        }

        if (mMobileNetworkInfo != null) {
            mMobileState = mMobileNetworkInfo.getState();
        }

        return (State.CONNECTED == mWiFiState || State.CONNECTED == mMobileState)
                && null != activeInfo && activeInfo.isConnectedOrConnecting();
    }

    /**
     * True whenever the mobile network type reports CONNECTED, whatever its generation.
     */
    public static boolean is4GConnected(Context context) {
        ConnectivityManager mConnMan = (ConnectivityManager) context.getApplicationContext().getSystemService(context.CONNECTIVITY_SERVICE);
        NetworkInfo mMobileNetworkInfo = mConnMan.getNetworkInfo(mConnMan.TYPE_MOBILE);
        State mMobileState = State.UNKNOWN;
        if (mMobileNetworkInfo != null) {
            mMobileState = mMobileNetworkInfo.getState();
        }

        return (State.CONNECTED == mMobileState);
    }

    public interface ConnectionListener {
        /**
         * The flag is true when this connection follows a broadcast that saw no active network.
         */
        void onReconnected(boolean isReconnect);

        void onDisconnected();
    }

    public interface NetworkStateListener {
        /**
         * 网络变化
         */
        void onSwitchTo4G();

        void onSwitchToWifi();

        void onAllDisconnected();
    }
}
