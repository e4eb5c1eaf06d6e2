package com.amap.api.location;

/** Stand-in for the location SDK's request settings: holds what the app sets. */
public class AMapLocationClientOption {
    /**
     * These values are only stored. The client in this stub reads none of them.
     */
    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private boolean gpsFirst;
    private long httpTimeOut;
    private long interval;
    private boolean onceLocation;
    private boolean onceLocationLatest;
    private boolean locationCacheEnable = true;

    public void setLocationMode(AMapLocationMode mode) {
        this.locationMode = mode;
    }

    public void setGpsFirst(boolean gpsFirst) {
        this.gpsFirst = gpsFirst;
    }

    public void setHttpTimeOut(long ms) {
        this.httpTimeOut = ms;
    }

    public void setInterval(long ms) {
        this.interval = ms;
    }

    public void setOnceLocation(boolean once) {
        this.onceLocation = once;
    }

    public void setOnceLocationLatest(boolean latest) {
        this.onceLocationLatest = latest;
    }

    public void setLocationCacheEnable(boolean enable) {
        this.locationCacheEnable = enable;
    }

    public enum AMapLocationMode {
        Battery_Saving, Device_Sensors, Hight_Accuracy
    }
}
