/*
 * Carries a description of a device and an app as nine string properties, each read and written
 * through a plain getter and setter pair with no checks, trimming or defaults, so every field
 * stays null until its setter runs. The fixed serialVersionUID lets a serialized copy be read back
 * only when the stream carries the same value.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

public class DeviceAndAppInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String deviceType;

    private String appName;

    /**
     * Stored as text even when it holds a number, and strings order "10" before "9", so parse it
     * before comparing two versions.
     */
    private String appVersionCode;

    private String appVersionName;

    private String deviceConf;

    private String deviceManufacturer;

    private String deviceModel;

    private String imei;

    private String osVersion;

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppVersionCode() {
        return appVersionCode;
    }

    public void setAppVersionCode(String appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public String getDeviceConf() {
        return deviceConf;
    }

    public void setDeviceConf(String deviceConf) {
        this.deviceConf = deviceConf;
    }

    public String getDeviceManufacturer() {
        return deviceManufacturer;
    }

    public void setDeviceManufacturer(String deviceManufacturer) {
        this.deviceManufacturer = deviceManufacturer;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }
}
