/*
 * Stores this device's settings through the EncryptedPreferences base class, in the file named by
 * getSharedPreferencesName. The settings are the bound and scanned device addresses, the monitor
 * and marathon modes, the hospital id and name, and a medical flag for each email. Getters fall
 * back to an empty string or false when a key was never written.
 */
package com.oblerio.yixin.iot.magitor.util;

import android.content.Context;

import com.oblerio.yixin.common.pref.EncryptedPreferences;

/**
 * 马格维特设备的偏好设置。
 */
public class MagitorPrefs extends EncryptedPreferences {
    private static MagitorPrefs instance;

    public MagitorPrefs(Context context) {
        super(context);
    }

    public static MagitorPrefs getInstance(Context context) {
        // The first call creates the shared instance with its context, and later calls return it
        // and ignore their own context; the constructor is public, so other instances can still be
        // made directly.
        if (instance == null) {
            instance = new MagitorPrefs(context);
        }
        return instance;
    }

    public String getBindDevice() {
        return getString("magitor_bind_device", "");
    }

    public void setBindDevice(String deviceMac) {
        putString("magitor_bind_device", deviceMac);
    }


    public String getTargetQrMac() {
        return getString("magitor_target_qr_mac", "");
    }

    public void setTargetQrMac(String deviceMac) {
        putString("magitor_target_qr_mac", deviceMac);
    }


    public boolean isMonitorMode() {
        return getBoolean("is_monitor_mode", false);
    }

    public void saveString(String param, String subDir) {
        // Writes under a key the caller chooses, so a key equal to one of the fixed keys in this
        // class replaces that setting.
        putString(param, subDir);
    }

    public String loadString(String param) {
        return getString(param, "");
    }

    public void setMonitorMode(boolean merge) {
        putBoolean("is_monitor_mode", merge);
    }

    public void setMonitorMarathon(boolean merge) {
        putBoolean("is_monitor_marathon", merge);
    }

    public boolean isMonitorMarathon() {
        return getBoolean("is_monitor_marathon", false);
    }

    public void setHospitalId(String hospitalId) {
        putString("ecg_magitor_hospital_id", hospitalId);
    }

    public String getHospitalId() {
        return getString("ecg_magitor_hospital_id", "");
    }

    public String getHospitalName() {
        return getString("ecg_magitor_hospital_name", "");
    }

    public void setHospitalName(String hospitalName) {
        putString("ecg_magitor_hospital_name", hospitalName);
    }


    /**
     * 设置病历标记
     */
    public void setMedicalFlag(String email, boolean monitor) {
        // The email is appended to the key, so each account keeps its own flag under
        // magitor_medical_flag_ followed by the email.
        putBoolean("magitor_medical_flag_"+email, monitor);
    }

    /**
     * 获取病历标记
     */
    public boolean isMedicalFlag( String email ) {
        return getBoolean("magitor_medical_flag_"+email, false);
    }


    @Override
    protected String getSharedPreferencesName() {
        return "yixin_iot_magitor";
    }
}
