package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Stand-in for the location SDK's client: no network positioning. startLocation reports the
 * device's last known fix (GPS, else network), or error code 12 when there is none.
 */
public class AMapLocationClient {
    private final Context context;
    private AMapLocationClientOption option;
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * Reports a single fix and ignores the option, so interval and once-location settings change
     * nothing. The real client keeps reporting until stopped, unless it is set to locate once.
     */
    public void startLocation() {
        Location last = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager != null) {
                last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (last == null) {
                    last = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            }
        } catch (SecurityException e) {
            last = null;
        }
        AMapLocation result;
        if (last != null) {
            result = new AMapLocation(last);
        } else {
            result = new AMapLocation(LocationManager.NETWORK_PROVIDER);
            result.setErrorCode(12);
        }
        if (listener != null) {
            listener.onLocationChanged(result);
        }
    }

    public void onDestroy() {
        listener = null;
    }
}
