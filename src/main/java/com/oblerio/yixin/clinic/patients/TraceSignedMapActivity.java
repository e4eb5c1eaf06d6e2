/*
 * Shows a sign-in position on an AMap 2D map next to a clinic or home position, and lets the user
 * record a new clinic or home position. The `markers` map holds one `MarkerOptions` per
 * `MarkerType`, and the visible map is always rebuilt from it: `aMap.clear()` followed by
 * `addMarker` for each entry. The title bar root layout's tag holds a Boolean mode flag. In edit
 * mode the markers are hidden, a fixed centre indicator is shown, and each camera stop
 * reverse-geocodes the map centre. Saving sends the camera target as "longitude,latitude" and then
 * moves the matching marker there.
 */
package com.oblerio.yixin.clinic.patients;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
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
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.DocDetailInfo;
import com.oblerio.yixin.core.request.HomeInfoRequest;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TraceSignedMapActivity extends SlideAnimActivity implements View.OnClickListener{

    private AMap aMap;

    private MapView mapView;

    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;

    private TitleBar titleBar;

    private ImageView indicatorImage;

    private String locationText;

    /**
     * One entry per marker type: putting a type that is already present replaces its options, so
     * the map never holds more than three entries. The iteration order is HashMap order, not enum
     * order.
     */
    private Map<MarkerType,MarkerOptions>markers = Collections.synchronizedMap(new HashMap<TraceSignedMapActivity.MarkerType, MarkerOptions>());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // `mapView.onCreate` must run before `getMap()` in `initMap`. `initTitleBar` comes last
        // because its `setEditMode(false)` needs both `indicatorImage` from `initViews` and `aMap`
        // from `initMap`.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trace_signed_map);
        mapView = (MapView) findViewById(R.id.trace_signed_map);
        mapView.onCreate(savedInstanceState);
        initViews();
        initMap();
        initTitleBar();
    }

    private void initViews() {
        indicatorImage = (ImageView) findViewById(R.id.trace_signed_map_indicator);

        ImageView quickLocation = (ImageView)findViewById(R.id.trace_signed_map_quick_location);
        quickLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recentres on the sign-in marker without changing zoom, and does nothing until
                // that marker has been stored.
                MarkerOptions markerOptions = markers.get(MarkerType.SIGNED);
                if(markerOptions == null){
                    return;
                }
                LatLng latLng = markerOptions.getPosition();
                CameraUpdate update = CameraUpdateFactory.changeLatLng(latLng);
                aMap.moveCamera(update);
            }
        });

        // Built once from the intent and reused whenever the view returns to browse mode.
        locationText = "签到位置\n"+getIntentAddress();
    }

    private void loadClinicLocation(){
        // Runs only when the intent carries a doctor account id. A failed fetch is ignored and
        // leaves no clinic marker.
        String targetAccountId = getDoctorAccountId();
        if(TextUtils.isEmpty(targetAccountId)){
            return;
        }
        BusinessLogic.fetchDocDetailInfo(targetAccountId, new ResultCallback() {
            public void onDetailLoaded(DocDetailInfo docDetailInfo){
                showClinicMarker(docDetailInfo);
            }
            @Override
            public void onSuccess(Object result) {
                DocDetailInfo detailInfo = (DocDetailInfo) result;
                onDetailLoaded(detailInfo);
            }

            @Override
            public void onFail(int errorCode, String errorDesc) {

            }
        });
    }

    private void showClinicMarker(DocDetailInfo detailInfo){
        // `ext01` holds "longitude,latitude". It is parsed by `parseLatLng`, and the result goes
        // through `updateMarker`, which also refits the camera.
        if(detailInfo != null && !TextUtils.isEmpty(detailInfo.getExt01())){
            updateMarker(MarkerType.CLINIC, parseLatLng(detailInfo.getExt01()));
        }
    }

    private void initTitleBar(){
        titleBar = new TitleBar(mActivity);
        titleBar.setTitle("签到地图");
        titleBar.setRightTextVisibility(View.VISIBLE);
        setEditMode(false);
        titleBar.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //当前模式:true，待编辑;false，浏览模式
                boolean isEditMode = (Boolean)titleBar.getRootLayout().getTag();
                if(isEditMode){
                    saveLocation();
                }else{
                    // Entering edit mode clears the markers. The address for the current centre is
                    // then fetched at once, because no camera stop may follow until the user moves
                    // the map.
                    setEditMode(true);
                    fetchAddress(aMap.getCameraPosition().target);
                }
            }
        });
    }

    private void initMap(){
        // Guarded so listeners and the location client are set up once per activity instance.
        if (aMap == null) {
            aMap = mapView.getMap();
            initLocationClient();
            aMap.getUiSettings().setZoomControlsEnabled(false);//隐藏默认的放大缩小图标
            aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
                @Override
                public void onMapLoaded() {
                    // The sign-in marker goes in first, then the tips text. Clinic and home load
                    // asynchronously, and each later call to `updateMarker` redraws everything and
                    // refits the camera to include them.
                    updateMarker(MarkerType.SIGNED,getIntentLocation());
                    setTipsText(locationText);
                    loadClinicLocation();
                    loadHomeLocation();
                }
            });

            aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(final Marker marker) {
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
                    LatLng latlng = cameraPosition.target;
                    fetchAddress(latlng);
                }
            });
        }

    }

    public void fetchAddress(LatLng latlng) {
        // The query is built longitude first, then latitude, as strings.
        BusinessLogic.queryAddress(String.valueOf(latlng.longitude),String.valueOf(latlng.latitude),new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                onAddressLoaded((String)result);
            }

            @Override
            public void onFail(int errorCode, String errorDesc) {

            }

            public void onAddressLoaded(String address){
                //当前模式:true，待编辑;false，浏览模式
                boolean isEditMode = (Boolean)titleBar.getRootLayout().getTag();
                if(isEditMode){
                    // A "[]" result means no address and blanks the tips. Any other result is
                    // prefixed "诊所位置" for doctors or "家庭位置" for other accounts.
                    if(address != null && address.equals("[]")){
                        address = "";
                    }else{
                        address = (AccountType.isDoctor()?"诊所位置\n":"家庭位置\n")+address;
                    }
                    setTipsText(address);
                }else{
                    setTipsText(locationText);
                }
            }
        });
    }
    /**
     * 移动镜头使所有标记都在可视范围内，再缩小一级
     */
    private void zoomToMarkers(){
        // The bounds cover every stored position, including ones not currently drawn. The padding
        // argument is the count of markers on screen, in pixels; for example, 3 drawn markers give
        // 3 px of padding. The extra `zoomOut` then leaves a one-level margin.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        List<Marker> mapScreenMarkers = aMap.getMapScreenMarkers();
        Collection<MarkerOptions> signedMarkers = markers.values();
        for (MarkerOptions markerOption : signedMarkers) {
            LatLng latLng = markerOption.getPosition();
            builder.include(latLng);
        }
        LatLngBounds bounds = builder.build();
        CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds,mapScreenMarkers.size());
        aMap.moveCamera(update);
        aMap.moveCamera(CameraUpdateFactory.zoomOut());
    }

    private Marker addMarker(MarkerType type,LatLng latLng){
        // A fresh options object is created each time and replaces the stored one. A null position
        // falls back to the sign-in location from the intent.
        MarkerOptions markerOption = createMarkerOptions();
        markerOption.position(latLng==null?getIntentLocation():latLng);
        markerOption.icon(BitmapDescriptorFactory.fromResource(type.getResId()));
        // For an existing key this `put` only swaps the value and does not change the map's
        // structure, so `updateMarker` and `redrawMarkers` can call it while iterating `entrySet`.
        markers.put(type,markerOption);
        return aMap.addMarker(markerOption);
    }

    private void updateMarker(MarkerType type,LatLng latLng){
        MarkerOptions markerOptions = markers.get(type);
        // The first position for a type is simply added. Later positions clear the whole map and
        // redraw every stored marker, changing only the entry of the given type.
        if(markerOptions == null){
            addMarker(type,latLng);
        }else{
            aMap.clear();
            Iterator<Map.Entry<MarkerType,MarkerOptions>> iterator = markers.entrySet().iterator();
            while(iterator.hasNext()){
                Map.Entry<MarkerType,MarkerOptions> entry = iterator.next();
                if(entry.getKey() == type){
                    entry.getValue().position(latLng);
                }
                addMarker(entry.getKey(),entry.getValue().getPosition());
            }
        }
        // Runs in both branches, so every marker change refits the camera.
        zoomToMarkers();
    }

    private void clearMap(){
        aMap.clear();
    }

    private void redrawMarkers(){
        // Redraws from `markers` alone; markers added to `aMap` by any other means are lost.
        aMap.clear();
        Iterator<Map.Entry<MarkerType,MarkerOptions>> iterator = markers.entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry<MarkerType,MarkerOptions> entry = iterator.next();
            addMarker(entry.getKey(),entry.getValue().getPosition());
        }
    }

    private MarkerOptions createMarkerOptions(){
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.draggable(false);
        // The icon is anchored 14% from its left edge and at half its height, rather than at the
        // default anchor.
        markerOption.anchor(0.14f,0.5f);
        return markerOption;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 创建定位客户端
     */
    private void initLocationClient(){
        // The client is created and configured here and released in `onDestroy`.
        locationClient = new AMapLocationClient(this);
        locationOption = createLocationOption();
        locationClient.setLocationOption(locationOption);
    }

    /**
     * 创建定位参数
     */
    private AMapLocationClientOption createLocationOption(){
        AMapLocationClientOption option = new AMapLocationClientOption();
        // High-accuracy mode without GPS priority, a 30 s HTTP timeout, a 2 s interval between
        // fixes, and cached locations allowed.
        option.setLocationMode(AMapLocationMode.Hight_Accuracy);
        option.setGpsFirst(false);
        option.setHttpTimeOut(30000);
        option.setInterval(2000);
        option.setLocationCacheEnable(true);
        return option;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // `MapView` must receive each of these lifecycle calls from the host activity.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Runs after the map is destroyed. It is safe to call repeatedly because it nulls the
        // client.
        destroyLocationClient();
    }

    private void setEditMode(boolean editable){
        indicatorImage.setImageResource(AccountType.isDoctor()?R.drawable.ic_trace_signed_map_clinic_position_added:R.drawable.ic_trace_signed_map_home_position_added);

        if(editable){
            // Edit mode hides all markers so only the centre indicator marks the chosen point.
            // Browse mode redraws them from `markers`.
            clearMap();
            titleBar.setRightText(AccountType.isDoctor() ? "保存诊所位置" : "保存家庭位置");
            indicatorImage.setVisibility(View.VISIBLE);
            findViewById(R.id.trace_signed_map_gesture_layout).setVisibility(View.VISIBLE);
        }else{
            redrawMarkers();
            titleBar.setRightText(AccountType.isDoctor() ? "录入诊所位置" : "录入家庭位置");
            indicatorImage.setVisibility(View.GONE);
            findViewById(R.id.trace_signed_map_gesture_layout).setVisibility(View.GONE);
        }
        // The flag is stored last and is the only record of the mode: the title button,
        // `onAddressLoaded` and `onBackPressed` all read it back.
        titleBar.getRootLayout().setTag(editable);
    }

    /**
     * 销毁当前定位客户端
     */
    private void destroyLocationClient(){
        // The null check makes a second call a no-op.
        if(locationClient != null){
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    private LatLng parseLatLng(String locationExt){
        if(!TextUtils.isEmpty(locationExt)){
            String[]latlngstr = locationExt.split(",");
            if(latlngstr.length>1){
                // The string is in "longitude,latitude" order, so the parts are swapped for
                // `LatLng`. For example, "116.4,39.9" gives `LatLng(39.9, 116.4)`. Fewer than two
                // parts, or an empty string, give null. Non-numeric parts throw
                // `NumberFormatException`.
                return new LatLng(Double.parseDouble(latlngstr[1]),Double.parseDouble(latlngstr[0]));
            }
        }
        return null;
    }

    private LatLng getIntentLocation(){
        Intent intent = getIntent();
        if(intent != null && intent.hasExtra("locationInfo")){
            String location = intent.getStringExtra("locationInfo");
            if(!TextUtils.isEmpty(location)){
                String[]locationStr = location.split(",");
                // `locationInfo` is "longitude,latitude" or "longitude,latitude,address". With
                // three or more parts the text after the last comma is cut off before parsing. For
                // example, "116.4,39.9,Gate A" becomes "116.4,39.9".
                if(locationStr.length > 2){//包含地址 MarkerType中存在仅仅使用的经纬度
                    location = location.substring(0, location.lastIndexOf(","));
                    return parseLatLng(location);
                }else{
                    return parseLatLng(location);
                }
            }
        }
        return null;
    }

    private String getIntentAddress(){
        Intent intent = getIntent();
        if(intent != null && intent.hasExtra("locationInfo")){
            String location = intent.getStringExtra("locationInfo");
            if(!TextUtils.isEmpty(location)){
                String[]locationStr = location.split(",");
                if(locationStr.length > 2){
                    // Only the third comma-separated part is returned, so an address that contains
                    // commas is cut at its first comma.
                    return locationStr[2];
                }else{
                    return null;
                }
            }
        }
        return null;
    }

    private String getPatientAccountId(){
        Intent intent  = getIntent();
        if(intent != null && intent.hasExtra("targetPatientAccountId")){
            return intent.getStringExtra("targetPatientAccountId");
        }
        return null;
    }

    private String getDoctorAccountId(){
        Intent intent = getIntent();
        if(intent != null && intent.hasExtra("targetDoctorAccountId")){
            return intent.getStringExtra("targetDoctorAccountId");
        }
        return null;
    }

    private void setTipsText(String tips){
        TextView tipsText = (TextView)findViewById(R.id.trace_signed_map_tips);
        tipsText.setText(tips);
    }

    private void saveLocation(){
        // Saving needs a camera position, because the saved point is the map centre under the
        // indicator, not the device location.
        if(aMap == null|| aMap.getCameraPosition() == null){
            ToastUtils.showBottom(mActivity, "无法获取位置，请确认允许获取地理位置的权限是否开启");
            return;
        }

       final LoadingDialog dialog = LoadingDialog.create(mActivity);
        dialog.setCancelable(true);
        dialog.show();

        final LatLng latLng = aMap.getCameraPosition().target;
        Map<String,String> requestParams = new HashMap<String,String>();
        // Written as "longitude,latitude", the same order `parseLatLng` reads back.
        requestParams.put("ext01",latLng.longitude+","+latLng.latitude);
        // Doctors save a clinic position through `updateHospitalMember`; all other accounts save a
        // home position through `submitMapRequest`.
        if(AccountType.isDoctor()){
            BusinessLogic.updateHospitalMember(requestParams,new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    onSaved((JSONObject) result);
                }

                @Override
                public void onFail(int errorCode, String errorDesc) {
                    dialog.dismiss();
                    ToastUtils.showBottom(mActivity, "" + errorDesc);
                }

                public void onSaved(JSONObject result){
                    dialog.dismiss();
                    ToastUtils.showBottom(mActivity, "保存成功");
                    // Leaving edit mode redraws the old markers first, then `updateMarker` moves
                    // or adds the clinic marker and refits the camera.
                    setEditMode(false);
                    updateMarker(MarkerType.CLINIC,latLng);
                }
            });
        }else{
            BusinessLogic.submitMapRequest(requestParams, new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    onSaved((JSONObject) result);
                }

                @Override
                public void onFail(int errorCode, String errorDesc) {
                    ToastUtils.showBottom(mActivity, "" + errorDesc);
                    dialog.dismiss();
                }

                public void onSaved(JSONObject result){
                    setEditMode(false);
                    ToastUtils.showBottom(mActivity, "保存成功");
                    dialog.dismiss();
                    // Like the doctor branch, the home marker is added the first time and moved on
                    // later saves.
                    updateMarker(MarkerType.HOME, latLng);
                }
            });
        }

    }

    private void loadHomeLocation(){
        // Runs only when the intent carries a patient account id. Any failure is left to
        // `HomeInfoRequest`'s callback defaults, and this code adds no handling of its own.
        String targetAccountId = getPatientAccountId();
        if(TextUtils.isEmpty(targetAccountId)){
            return;
        }
        new HomeInfoRequest(mActivity,new com.oblerio.yixin.common.network.ResultCallback<JSONObject>(){
            @Override
            public void onSuccess(JSONObject obj) {
                String exist = obj.optString("exist");
                // A home position is used only when "exist" is "1" and the home object has a
                // non-empty `ext01`.
                if(!TextUtils.isEmpty(exist) && "1".equals(exist)){
                    JSONObject home = obj.optJSONObject("home");
                    String ext01 = home.optString("ext01");//家庭位置，格式为 "经度,纬度"
                    if(!TextUtils.isEmpty(ext01)){
                        updateMarker(MarkerType.HOME, parseLatLng(ext01));
                    }
                }
            }
        }).execute(targetAccountId);
    }

    @Override
    public void onBackPressed() {
        boolean isEditMode = (Boolean)titleBar.getRootLayout().getTag();
        // In edit mode, Back returns to browse mode and restores the sign-in tips instead of
        // closing the screen.
        if(isEditMode){
            setEditMode(false);
            redrawMarkers();
            setTipsText(locationText);
        }else{
            super.onBackPressed();
        }
    }

    /**
     * Each marker kind has a numeric index (1–3) and the icon drawn for it. Exactly one options
     * entry per kind can live in `markers`.
     */
    public enum MarkerType{
        SIGNED(1,R.drawable.ic_trace_signed_map_signed_position),
        CLINIC(2,R.drawable.ic_trace_signed_map_clinic_position),
        HOME(3,R.drawable.ic_trace_signed_map_home_position);

        private int index;
        private int resId;

        private MarkerType(int index,int resId){
            this.index = index;
            this.resId = resId;
        }

        /**
         * 获取当前标记类型的标记索引
         */
        public int getIndex(){
            return index;
        }

        /**
         * 获取当前标记类型的标记图标资源
         */
        public int getResId(){
            return this.resId;
        }

        /**
         * 根据标记索引获取标记类型
         */
        public static MarkerType getMarkerTypeByIndex(int index){
            // A linear search over the three constants that returns null for any index other than
            // 1, 2 or 3.
            MarkerType[] markerTypes = MarkerType.class.getEnumConstants();
            for (MarkerType type : markerTypes) {
                if(type.getIndex() == index){
                    return type;
                }
            }
            return null;
        }
    }
}
