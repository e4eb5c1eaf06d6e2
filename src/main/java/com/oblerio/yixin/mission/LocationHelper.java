/*
 * Wraps an AMap location client for a one-shot location request and passes its result to a
 * LocationCallback. The constructor builds the client with default options and attaches the
 * listener, so startLocation can be called straight away. setGpsFirst and setSensorMode change the
 * shared option object and push it back to the client. A result with error code 0 goes to
 * onLocationChanged; any other result, or a null one, goes to onLocationError with a hint from the
 * error table. Other helpers check the fine-location permission and the GPS provider, and open
 * system settings screens, which needs the context to be an Activity.
 */
package com.oblerio.yixin.mission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.oblerio.yixin.common.utils.AppInfo;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public class LocationHelper {

    /**
     * User-facing hint for each location error code; codes missing from the table get the fallback
     * text in getErrorMessage.
     */
    private static Map<Integer,String> ERROR_MESSAGES = new HashMap<>();
    static {
        ERROR_MESSAGES.put(2,"请重新尝试。");
        ERROR_MESSAGES.put(4,"请检查设备网络是否通畅");
        ERROR_MESSAGES.put(6,"无法正常获取到位置信息，请连接WiFi后重试");
        ERROR_MESSAGES.put(12,"请在设备的设置中开启app的定位权限。");
        ERROR_MESSAGES.put(13,"建议开启设备的WIFI模块，并将设备中插入一张可以正常工作的SIM卡，或者检查GPS是否开启；如果以上都内容都确认无误，请您检查App是否被授予定位权限。");
        ERROR_MESSAGES.put(14,"GPS无法定位室内位置，建议持设备到相对开阔的露天场所再次尝试。");
        ERROR_MESSAGES.put(18,"建议手机关闭飞行模式，并打开WIFI开关");
        ERROR_MESSAGES.put(19,"建议手机插上sim卡，打开WIFI开关");
    }

    private AMapLocationClient locationClient=null;

    private AMapLocationClientOption clientOption=null;

    private Context context;

    private LocationCallback callback;

    /**
     * 异步获取定位结果
     */
    private AMapLocationListener locationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation location) {
            // A null location is reported as error code -1, which is not in the table, so it gets
            // the fallback message; nothing is delivered while callback is null.
            if(location != null && location.getErrorCode()==0){//定位成功
                if(callback!=null){
                    callback.onLocationChanged(location);
                }
            }else{
                if(callback!=null){
                    int errorCode = location != null ? location.getErrorCode() : -1;
                    callback.onLocationError(errorCode,getErrorMessage(errorCode));
                }
            }
        }
    };

    /**
     * The settings methods cast this context to Activity, so pass an Activity when they are used.
     */
    public LocationHelper(Context context, LocationCallback callback){
        this.context = context;
        this.callback = callback;
        initClient();
    }

    private void initClient(){
        locationClient = new AMapLocationClient(context);
        clientOption = createDefaultOption();

        //设置定位参数
        locationClient.setLocationOption(clientOption);
        // 设置定位监听
        locationClient.setLocationListener(locationListener);
    }

    /**
     * Rewrites the shared option and re-applies it to the client; after stopLocation the option is
     * null and the call is ignored.
     */
    public void setGpsFirst(boolean gpsFirst){
        if(clientOption != null){
            clientOption.setGpsFirst(gpsFirst);
            locationClient.setLocationOption(clientOption);
        }
    }

    /**
     * true switches to device-sensor mode, false restores the high-accuracy mode used by the
     * default options.
     */
    public void setSensorMode(boolean sensorMode){
        if(clientOption != null){
            if(sensorMode){
                clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
            }else{
                clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            }
            locationClient.setLocationOption(clientOption);
        }
    }

    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption createDefaultOption(){
        // The client makes a single request (setOnceLocation) with the latest-result option also
        // on; the HTTP timeout is 30000 ms, which is 30 s.
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setGpsFirst(true);
        option.setHttpTimeOut(30000);
        option.setOnceLocation(true);
        option.setOnceLocationLatest(true);
        return option;
    }

    /**
     * 停止定位
     */
    public void stopLocation(){
        // The client is destroyed and the listener reference dropped, which ends callback delivery
        // for this helper.
        destroyClient();
        locationListener = null;
    }

    /**
     * 销毁定位
     */
    private void destroyClient() {
        // The null check makes repeated stop calls harmless; client and option are cleared
        // together, which lets the setters test only clientOption.
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
            clientOption = null;
        }
    }

    /**
     * 开始异步定位
     */
    public void startLocation() {
        // The result arrives later through locationListener, not as a return value.
        locationClient.startLocation();
    }

    /**
     * 是否获取了定位权限
     */
    public boolean hasLocationPermission() {
        // Only the fine-location permission is checked; the result is logged before it is
        // returned.
        boolean hasPerm = CommonUtils.hasPermission(context,android.Manifest.permission.ACCESS_FINE_LOCATION);
        Logger.logDebug("checkIfLocationPermission","hasLocationPermission->"+hasPerm);
        return hasPerm;
    }

    /**
     * 进入到应用设置页,让用户手动设置定位权限
     */
    public void openAppSettings(){
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Opens the details page for this app's package; request code 100 is what the Activity's
        // onActivityResult receives.
        intent.setData(Uri.fromParts("package", AppInfo.packageName, null));
        try {
            ((Activity)context).startActivityForResult(intent,100);
        }catch (Exception e){

        }
    }

    /**
     * 根据定位错误码返回对应的错误描述
     */
    public String getErrorMessage(int errorCode) {
        // Example: code 14 returns its table entry, while -1 or any other unmapped code returns
        // the default text below.
        if(ERROR_MESSAGES.containsKey(errorCode)){
            return ERROR_MESSAGES.get(errorCode);
        }else {
            return "请更换网络后重新尝试";
        }
    }

    /**
     * gps定位是否启用
     */
    public boolean isGpsEnabled(){
        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        // The result depends on the GPS provider alone: true when it is enabled, whatever the
        // network provider's state.
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if(gps){
            return true;
        }
        return false;
    }

    /**
     * 跳转到系统定位设置页，让用户手动开启定位
     */
    public void openLocationSettings(){
        // Request code 1000 tells this screen's result apart from the app-settings screen (100) in
        // onActivityResult.
        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        ((Activity)context).startActivityForResult(intent,1000);
    }


    /**
     * Implemented by the caller; for each result the listener delivers, exactly one of these two
     * methods is called.
     */
    public interface LocationCallback {
        /**
         * 位置信息变更
         */
        void onLocationChanged(AMapLocation location);

        /**
         * 定位错误
         */
        void onLocationError(int errorCode,String errorMessage);
    }
}
