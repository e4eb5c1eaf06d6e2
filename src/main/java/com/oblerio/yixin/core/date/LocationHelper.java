/*
 * Wraps an AMap location client in an Activity-bound helper that obtains location permission,
 * performs a single high-accuracy fix and reports the outcome through LocationCallback. The
 * constructor builds and configures the client at once. requestLocation checks or asks for
 * permission, then startLocation triggers the fix, and the result reaches locationListener, which
 * forwards it to whatever callback is stored. onActivityResult lets the host Activity retry with
 * the callback saved on denial, and stopLocation destroys the client and drops the callback.
 */
package com.oblerio.yixin.core.date;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.permission.PermissionCallback;
import com.oblerio.yixin.core.permission.PermissionsUtil;

public class LocationHelper {


    private Activity activity;

    /**
     * Read once per instance; it decides whether runtime permission requests are needed.
     */
    private int sdkVersion = Build.VERSION.SDK_INT;

    private LocationCallback callback;

    /**
     * An Activity is required because permission requests and startActivityForResult need one; the
     * client exists as soon as the constructor returns.
     */
    public LocationHelper(Activity ctx) {
        activity = ctx;
        initClient();
    }

    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption clientOption = null;

    /**
     * locationListener is set by its field initialiser, and initialisers run before the
     * constructor body, so it is already non-null when initClient registers it.
     */
    private void initClient() {
        locationClient = new AMapLocationClient(activity);
        clientOption = createClientOption();
        locationClient.setLocationOption(clientOption);
        locationClient.setLocationListener(locationListener);
    }

    /**
     * Configures a one-shot, high-accuracy request that does not prefer GPS, with a 30000 ms
     * network timeout and setOnceLocationLatest enabled.
     */
    private AMapLocationClientOption createClientOption() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setGpsFirst(false);
        option.setHttpTimeOut(30000);
        option.setOnceLocation(true);
        option.setOnceLocationLatest(true);
        return option;
    }

    /**
     * Changes the mode on the stored option and reapplies it; it needs both fields, which are null
     * after stopLocation.
     */
    public void enableBatterySaving() {
        clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        locationClient.setLocationOption(clientOption);
    }


    /**
     * Once this runs the client is gone, and startLocation or enableBatterySaving cannot be used
     * on this instance; a new helper is needed.
     */
    public void stopLocation() {
        destroyClient();
        callback = null;
    }

    private void destroyClient() {
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
            clientOption = null;
        }
    }

    public void requestLocation(final LocationCallback locationCallback) {
        // Below API 23, location permission is granted at install time, so location starts
        // immediately with only a reminder toast.
        if (sdkVersion < 23) {
            ToastUtils.showBottom(activity, "请确保示例应用获得定位权限");
            startLocation(locationCallback);
        } else {
            String[] perms = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            // From API 23 on, PermissionsUtil asks for fine and coarse location and shows a
            // rationale first.
            PermissionsUtil.requestWithRationale(activity, "定位权限使用说明", "示例应用想使用手机的定位权限，用于后续与定位相关的功能", new PermissionCallback() {
                @Override
                public void permissionGranted(String[] permissionsName) {
                    startLocation(locationCallback);
                }

                @Override
                public void permissionDenied(String[] permissionsName) {
                    ToastUtils.showBottom(activity, "请允许示例应用的定位权限");
                    // The callback is kept even on denial, so onActivityResult can start location
                    // with it once the permission has been granted.
                    callback = locationCallback;
                }
            }, perms);
        }
    }

    public void startLocation(LocationCallback locationCallback) {
        // A null argument keeps the previously stored callback; onActivityResult relies on this to
        // resume with the saved one.
        if (null != locationCallback) {
            callback = locationCallback;
        }
        locationClient.startLocation();
    }

    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Only request code 100 is handled, and the host Activity must forward its results here;
        // the retry depends only on fine-location permission being present.
        if (requestCode == 100) {
            if (!hasLocationPermission()) {
                ToastUtils.showBottom(activity, "未开启定位权限,定位失败");
            } else {
                startLocation(callback);
            }
        }
    }

    private boolean hasLocationPermission() {
        boolean hasIt = CommonUtils.hasPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        Logger.logDebug("checkIfLocationPermission", "hasLocationPermission->" + hasIt);
        return hasIt;
    }


    /**
     * Returns true only when the GPS provider is enabled.
     */
    public boolean isGpsEnabled() {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gps) {
            return true;
        }
        return false;
    }

    public void openLocationSettings() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // activity is declared as Activity, so this check only guards against null; the result
        // comes back to the Activity with request code 1000.
        if (activity instanceof Activity) {
            activity.startActivityForResult(intent, 1000);
        }
    }



    AMapLocationListener locationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // A null location, a non-zero error code, or a latitude or longitude of exactly 0
            // counts as failure. With no stored callback, the result is dropped silently.
            if (aMapLocation == null || aMapLocation.getErrorCode() != 0
                    || aMapLocation.getLatitude() == 0
                    || aMapLocation.getLongitude() == 0) {
                if (null != callback)
                    callback.onFailedLocation();
            } else {
                if (null != callback)
                    callback.onSuccessLocation(aMapLocation);
            }
        }

    };


    public interface LocationCallback {
        void onSuccessLocation(AMapLocation location);

        void onFailedLocation();
    }
}
