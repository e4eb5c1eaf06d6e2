/*
 * Shows a map for a place passed in the launching Intent as a "longitude,latitude" string plus two
 * address texts, and can add a second marker at the device's own position. onCreate sets up the
 * MapView, and initMap registers a load listener that places the feed marker and fills the address
 * tip. The quick-location button asks for location permission and, once a fix arrives, places a
 * my-location marker. Both markers go through updateMarker, which keeps one MarkerOptions per
 * MarkerType in markerOptionsMap, redraws every stored marker when one moves, and moves the camera
 * to the marker just changed. The activity forwards its lifecycle callbacks to the MapView and
 * releases the location client in onDestroy.
 */
package com.oblerio.yixin.discover.feed;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.date.LocationHelper;
import com.oblerio.yixin.core.permission.PermissionCallback;
import com.oblerio.yixin.core.permission.PermissionsUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 地图页面
 */
public class FeedMapActivity extends SlideAnimActivity implements View.OnClickListener {
    /**
     * Null until the quick-location button is tapped or a code-1000 result arrives; each tap
     * replaces it with a new helper.
     */
    private  LocationHelper locationHelper;


    private MapView mapView;
    private TitleBar viewLocationDialog;

    private  AMap aMap;
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    /**
     * Holds one options object per marker type and also serves as the record of which markers
     * exist, which updateMarker uses to redraw them after aMap.clear().
     */
    private Map<MarkerType, MarkerOptions> markerOptionsMap = Collections.synchronizedMap(new HashMap<MarkerType, MarkerOptions>());

    /**
     * Read once from the Intent in initLocationViews; null when the extra is missing or empty, and
     * shown only after the map has loaded.
     */
    private String locationAddress;
    private String locationAddressDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_map);
        mapView = findViewById(R.id.feed_map);
        // The MapView gets its create call with the saved state before initMap asks it for the
        // map.
        mapView.onCreate(savedInstanceState);

        // The address fields must be read before initMap, because the map-loaded listener shows
        // them.
        initLocationViews();
        initMap();
        initLocationTip();
    }


    private void initLocationViews() {
        ImageView quickLocation = findViewById(R.id.feed_map_quick_location);
        quickLocation.setVisibility(View.VISIBLE);
        quickLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLocation();
            }
        });
        locationAddress = getLocationAddress();
        locationAddressDetail=getLocationAddressDetail();
    }


    private void initLocationTip() {
        viewLocationDialog = new TitleBar(mActivity);
        viewLocationDialog.setTitle("查看位置");
        viewLocationDialog.alignTitleLeft();
    }

    private void requestLocation() {
        // A fresh helper is built on every tap, with battery saving turned on before any location
        // run starts.
        locationHelper = new LocationHelper(mActivity);
        locationHelper.enableBatterySaving();

        // Fine and coarse location are requested together. A grant starts one location run with a
        // new result handler, and a denial only shows a toast.
        PermissionsUtil.requestPermissions(mActivity, "定位权限使用说明", "示例应用想使用手机的定位权限，用于后续与定位相关的功能",
                new PermissionCallback() {
                    @Override
                    public void permissionGranted(String[] permissions) {
                        locationHelper.startLocation(new LocationResultHandler());
                    }

                    @Override
                    public void permissionDenied(String[] permissions) {
                        ToastUtils.showBottom(mActivity, "请允许示例应用的定位权限");
                    }
                }, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
    }

    /**
     * Turns a location result into map state: a fix becomes the MY_LOCATION marker, and a failure
     * either sends the user to the GPS settings or closes the page.
     */
    private class LocationResultHandler implements LocationHelper.LocationCallback {
        @Override
        public void onSuccessLocation(AMapLocation aMapLocation) {
            // 定位返回
            LatLng myLocation = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            updateMarker(MarkerType.MY_LOCATION, myLocation);
        }

        @Override
        public void onFailedLocation() {
            // When GPS is off, the dialog leads to the settings page, and the return is handled in
            // onActivityResult under code 1000.
            if (!locationHelper.isGpsEnabled()) {
                CustomAlertDialog.showMessageDialog(mActivity, "提示", "定位失败，请打开手机GPS重试", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomAlertDialog.dismissAll();
                        // 跳转GPS设置页
                        locationHelper.openLocationSettings();
                    }
                });
            } else {
                ToastUtils.showBottom(mActivity, "定位失败，请重试");
                // GPS is on but locating still failed, so the map page is closed after the toast.
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1000 is handled here; every other result goes no further than the
        // superclass.
        if (requestCode == 1000) {
            // locationHelper is rebuilt here when it is missing, for example after the activity
            // was recreated. If GPS is still off the user is only told;
            // otherwise location is requested again.
            if (locationHelper == null) {
                locationHelper = new LocationHelper(mActivity);
                locationHelper.enableBatterySaving();
            }
            if (!locationHelper.isGpsEnabled()) {
                ToastUtils.showBottomWithDuration(mActivity, "请打开GPS，否则无法定位", Toast.LENGTH_LONG);
            } else {
                locationHelper.requestLocation(new LocationResultHandler());
            }
        }
    }

    private void initMap() {
        // The guard makes the map set up only once, even if this is called again.
        if (aMap == null) {
            aMap = mapView.getMap();

            // The client built here is released by destroyLocationClient in onDestroy.
            initLocationClient();

            aMap.getUiSettings().setZoomControlsEnabled(false);
            // Runs once the map has loaded. If the Intent coordinate is missing or malformed,
            // updateMarker returns without placing a marker, but the address texts are still
            // shown.
            aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {

                @Override
                public void onMapLoaded() {
                    updateMarker(MarkerType.FEED_LOCATION, getLocationCoordinate());
                    showAddress(locationAddress,locationAddressDetail);
                }
            });

            // Both callbacks return null, so no custom view is supplied for marker info windows.
            aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker marker) {
                    return null;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    return null;
                }
            });


            aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {

                }

                @Override
                public void onCameraChangeFinish(CameraPosition cameraPosition) {

                }
            });

        }
    }

    /**
     * 将地图视图移至当前类型的标记
     */
    private void fitCameraToMarker(MarkerType currentType, LatLng coordinate) {
        // The bounds include only the stored position of currentType, so they cover a single point
        // and the camera centres on that marker. The padding argument is the number of markers on
        // screen, for example 2 pixels with both markers shown, and zoomOut then steps out one
        // level.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        final List<Marker> mapScreenMarkers = aMap.getMapScreenMarkers();

        // This entry is never null here, because updateMarker calls this only after the type has
        // been added or already existed.
        builder.include(markerOptionsMap.get(currentType).getPosition());

        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), mapScreenMarkers.size()));
        aMap.moveCamera(CameraUpdateFactory.zoomOut());
    }

    /**
     * 添加标记点
     */
    private Marker addMarker(MarkerType type, LatLng latlng) {
        // A null latlng falls back to the Intent coordinate, which may itself be null.
        MarkerOptions markerOptions = createMarkerOptions();
        markerOptions.position(latlng == null ? getLocationCoordinate() : latlng);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(type.getResId()));

        // The entry for the type is replaced. For an existing key this is not a structural change
        // to the HashMap, so updateMarker can call this while it iterates the entry set.
        markerOptionsMap.put(type, markerOptions);
        return aMap.addMarker(markerOptions);
    }

    /**
     * A null coordinate is ignored. The first time a type is seen it is only added. After that,
     * every marker is cleared and each stored type is added again, with currentType moved to the
     * new coordinate. For example, a second location fix clears the map and then adds the feed
     * marker at its stored position and the my-location marker at the new one.
     */
    private void updateMarker(MarkerType currentType, LatLng coordinate) {
        if (coordinate == null) {
            return;
        }
        if (markerOptionsMap.get(currentType) == null) {
            addMarker(currentType, coordinate);
        } else {
            // clear() removes every overlay, so the loop below must add every type again, not just
            // the one that moved.
            aMap.clear();

            for (Map.Entry<MarkerType, MarkerOptions> entry : markerOptionsMap.entrySet()) {
                if (entry.getKey() == currentType) {
                    entry.getValue().position(coordinate);
                }
                addMarker(entry.getKey(), entry.getValue().getPosition());
            }
        }

        fitCameraToMarker(currentType, coordinate);
    }

    /**
     * 创建MarkerOptions
     */
    private MarkerOptions createMarkerOptions() {
        MarkerOptions options = new MarkerOptions();

        options.draggable(false);
        // The anchor is given as fractions of the icon's width and height and sets which point of
        // the icon sits on the coordinate.
        options.anchor(0.140f, 0.5f);

        return options;
    }

    /**
     * 初始化定位
     */
    private void initLocationClient() {
        locationClient = new AMapLocationClient(this);
        locationOption = createLocationOption();
        locationClient.setLocationOption(locationOption);
    }

    /**
     * Builds the client settings: high-accuracy mode without waiting for GPS first, a 30000 ms
     * network timeout, a 2000 ms interval between requests, and cached locations allowed.
     */
    private AMapLocationClientOption createLocationOption() {
        AMapLocationClientOption locationOption = new AMapLocationClientOption();

        // 高精度模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationOption.setGpsFirst(false);
        // 设置网络请求超时时间
        locationOption.setHttpTimeOut(30000);
        // 两次定位请求间间隔
        locationOption.setInterval(2000);

        locationOption.setLocationCacheEnable(true);
        return locationOption;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView follows the activity's resume and pause so that map rendering starts and
        // stops with the page.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        mapView.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();//销毁地图

        // The map is destroyed first, and then the location client is released.
        destroyLocationClient();
    }

    @Override
    public void onClick(View v) {

    }

    private void destroyLocationClient() {
        // The null check makes repeated calls do nothing after the first release.
        if (locationClient != null) {
            locationClient.onDestroy();// 定位销毁
            locationClient = null;
            locationOption = null;
        }
    }


    @SuppressWarnings("all")
    public enum MarkerType {
        FEED_LOCATION(1, R.drawable.icon_feed_location_in_map),
        MY_LOCATION(2, R.drawable.icon_feed_location_in_map);

        private int index;
        private int resId;

        MarkerType(int i, int id) {
            this.index = i;
            this.resId = id;
        }

        public int getIndex() {
            return index;
        }

        public int getResId() {
            return resId;
        }

        public static MarkerType getMarkerTypeByIndex(int index) {
            MarkerType[] statuses = MarkerType.class.getEnumConstants();
            for (MarkerType status : statuses) {
                if (status.getIndex() == index) {
                    return status;
                }
            }
            return null;
        }
    }

    /**
     * 将经纬度（字符串形式）转换为LatLng对象
     */
    private LatLng parseLatLng(String latLng) {
        // The first part is read as longitude and the second as latitude: "120.1,30.2" gives
        // LatLng(30.2, 120.1). A string without a comma gives null, and non-numeric parts make
        // parseDouble throw NumberFormatException.
        LatLng latLngObj = null;
        if (!TextUtils.isEmpty(latLng)) {
            String[] split = latLng.split(",");
            if (split.length > 1) {
                latLngObj = new LatLng(Double.parseDouble(split[1]), Double.parseDouble(split[0]));
            }
        }
        return latLngObj;
    }

    /**
     * 获取传入Activity的位置信息（经纬度格式）
     */
    private LatLng getLocationCoordinate() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("location_coordinate")) {
            String locationCoordinate = intent.getStringExtra("location_coordinate");
            // Exactly two comma-separated parts are required, so "1,2,3" yields null instead of
            // being parsed.
            if (!TextUtils.isEmpty(locationCoordinate) && locationCoordinate.split(",").length == 2) {
                return parseLatLng(locationCoordinate);
            }
        }

        return null;
    }

    /**
     * 获取传入Activity的位置信息(真实地址)
     */
    private String getLocationAddress() {
        // An extra that is present but empty is treated the same as a missing one and gives null.
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("location_address")) {
            String locationAddress = intent.getStringExtra("location_address");
            if (!TextUtils.isEmpty(locationAddress)) {
                return locationAddress;
            }
        }

        return null;
    }

    /**
     *获取传入Activity的位置信息（提示地址）
     */
    private String getLocationAddressDetail(){
        Intent intent=getIntent();
        if (intent != null && intent.hasExtra("location_addressDetail")){
            String locationAddressDetail=intent.getStringExtra("location_addressDetail");
            if (!TextUtils.isEmpty(locationAddressDetail)){
                return locationAddressDetail;
            }
        }
        return null;
    }

    /**
     * A null address leaves the TextView empty. Tapping the tip moves the camera back to the feed
     * marker by passing the Intent coordinate to updateMarker again.
     */
    private void showAddress(final String address, final String addressDetail) {
        final View locationTip = findViewById(R.id.feed_map_location_tips);

        TextView mapAddress = findViewById(R.id.feed_map_map_address);
        TextView mapDetailAddress = findViewById(R.id.feed_map_map_detail_address);

        mapAddress.setText(address);
        mapDetailAddress.setText(addressDetail);

        locationTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateMarker(MarkerType.FEED_LOCATION, getLocationCoordinate());
            }
        });
    }
}
