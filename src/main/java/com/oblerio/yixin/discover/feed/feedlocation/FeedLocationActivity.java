/*
 * Lets the user pick a location for a new feed post and hands the chosen PoiItem back to the
 * caller. onCreate reads any earlier choice from the intent, then asks for location permission and
 * starts locating. On a successful fix the list gets two built-in rows (hide location, current
 * city) plus the earlier choice, followed by pages of POIs within 2000 m sorted by distance.
 * Typing switches to keyword search in the same city, with the nearby rows saved in allPois so
 * clearing the text restores them. Both searches report to onPoiSearched, and tapping a row
 * returns it as "currentPOI" with RESULT_OK.
 */
package com.oblerio.yixin.discover.feed.feedlocation;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.RefreshableListView;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.date.LocationHelper;
import com.oblerio.yixin.core.permission.PermissionCallback;
import com.oblerio.yixin.core.permission.PermissionsUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 创建朋友圈 - 添加地点
 */
public class FeedLocationActivity extends SlideAnimActivity implements PoiSearch.OnPoiSearchListener {
    private LoadingDialog loadingDialog;
    private RefreshableListView listView;
    private PoiAdapter adapter;
    private EditText searchEdit;

    /**
     * Blocks overlapping load-more requests: onLoading sets it false, and it is set back to true
     * by onPoiSearched or by the no-more-pages branch.
     */
    private boolean canLoadMore = true;
    private LocationHelper locationHelper;

    //当前定位数据(初始化数据)
    private String city;
    /**
     * Used by both searches together with setCityLimit(true), so results stay inside the located
     * city.
     */
    private String cityCode;
    private double latitude;
    private double longitude;
    /**
     * The choice passed in by the caller. It gets the check mark and is removed from search
     * results, because buildInitialPois already lists it.
     */
    private PoiItem currentPoi;

    /**
     * The latest query. onPoiSearched keeps only replies whose query equals this one, so replies
     * to older keystrokes are dropped.
     */
    private PoiSearch.Query query;
    //周边搜索使用的POI类型
    private String poiTypeCodes = "010000|020000|030000|040000|050000|060000|070000|080000|090000|100000|110000|120000|130000|140000|150000|160000|170000|180000|190000|200000";
    /**
     * Paging for nearby search only. A pageCount of 0 means the count is not yet known. For
     * example, with pageCount 3, after replies for pages 1 to 3 nextPageNum is 4, which is greater
     * than 3, so loading stops.
     */
    private int nextPageNum = 1;
    private int pageCount = 0;

    /**
     * 0 means nearby mode and 1 means keyword mode. It decides which search onLoading runs and
     * whether onPoiSearched advances nearby paging.
     */
    private int searching = 0;
    private List<PoiItem> allPois = new ArrayList<>();
    /**
     * Keyword paging has no page-count limit; onLoading just increments this value.
     */
    private int currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_location);
        initTitle();
        initViews();
        checkPermissionAndLocate();
    }

    private void initTitle() {
        TitleBar mTitleBar = new TitleBar(this);
        mTitleBar.setTitle("所在位置");
        mTitleBar.alignTitleLeft();
    }

    private void initViews() {
        initCurrentPoi();
        loadingDialog = LoadingDialog.create(mActivity);
        loadingDialog.setCancelable(true);

        searchEdit = findViewById(R.id.feed_location_search_edit_text);
        listView = findViewById(R.id.feed_location_list_view);
        listView.setRefreshMode(1);
        listView.setLoadMoreThreshold(0);
        adapter = new PoiAdapter(mActivity);
        listView.setAdapter(adapter);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each non-empty change restarts keyword search at page 1 and replaces query.
                if (charSequence != null && !TextUtils.isEmpty(charSequence.toString())) {
                    searchKeyword(1);
                }
                // Empty text goes back to nearby mode and shows the snapshot taken when keyword
                // search began.
                if (charSequence == null || charSequence.length() == 0) {
                    searching = 0;
                    adapter.clear();
                    adapter.addAll(allPois);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        listView.setOnRefreshListener(new RefreshableListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh does nothing except end the indicator.
                listView.stopRefresh();
            }

            @Override
            public void onLoading() {
                if (!canLoadMore) {
                    return;
                }
                listView.startLoading();
                canLoadMore = false;
                if (searching == 0) {
                    // Stops only after the page count is known and exceeded; otherwise the next
                    // nearby page is requested.
                    if (pageCount != 0 && nextPageNum > pageCount) {
                        listView.setLoading(false);
                        listView.setLoadMoreEnabled(false);
                        canLoadMore = true;
                        ToastUtils.showBottom(mActivity, "没有更多了");
                    } else {
                        searchNearby();
                    }
                } else {
                    currentPage++;
                    searchKeyword(currentPage);
                }
            }

            @Override
            public void onCancel() {
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The incoming intent is reused as the result, so any extras it carried go back to
                // the caller as well.
                PoiItem item = (PoiItem) adapter.getData().get(position - 1);//前面有个空的（头部） 所以减一
                Intent resultIntent = getIntent();
                resultIntent.putExtra("currentPOI", item);
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });
    }

    private void initCurrentPoi() {
        if (getIntent().getParcelableExtra("currentPOI") != null) {
            currentPoi = (PoiItem) getIntent().getParcelableExtra("currentPOI");
        } else {
            currentPoi = null;
        }
    }

    /**
     * The loading dialog is shown here and dismissed on denial or by either location callback.
     */
    private void checkPermissionAndLocate() {
        locationHelper = new LocationHelper(mActivity);
        locationHelper.enableBatterySaving();
        loadingDialog.show();
        PermissionCallback permissionCallback = new PermissionCallback() {
            @Override
            public void permissionGranted(String[] permissions) {
                locationHelper.startLocation(new LocationListener());
            }

            @Override
            public void permissionDenied(String[] permissions) {
                loadingDialog.dismiss();
                ToastUtils.showBottom(mActivity, "请允许示例应用的定位权限");
            }
        };
        String title = "定位权限使用说明";
        String description = "示例应用想使用手机的定位权限，用于后续与定位相关的功能";
        String[] permissions = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };
        PermissionsUtil.requestPermissions(mActivity, title, description, permissionCallback, permissions);
    }

    /**
     * Used for the first fix and again in onActivityResult after returning from settings.
     */
    private class LocationListener implements LocationHelper.LocationCallback {
        @Override
        public void onSuccessLocation(AMapLocation aMapLocation) {
            loadingDialog.dismiss();
            city = aMapLocation.getCity();
            cityCode = aMapLocation.getCityCode();
            latitude = aMapLocation.getLatitude();
            longitude = aMapLocation.getLongitude();
            // Built-in rows are added before the first nearby search so they sit at the top of the
            // list.
            adapter.addAll(buildInitialPois());
            searchNearby();
        }

        @Override
        public void onFailedLocation() {
            loadingDialog.dismiss();
            // If GPS is off, a dialog offers to open location settings. Otherwise the failure is
            // reported and the screen closes.
            if (!locationHelper.isGpsEnabled()) {
                CustomAlertDialog.showMessageDialog(mActivity, "提示", "定位失败，请打开手机GPS重试", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomAlertDialog.dismissAll();
                        locationHelper.openLocationSettings();
                    }
                });
            } else {
                ToastUtils.showBottom(mActivity, "定位失败，请重试");
                finish();
            }
        }
    }

    /**
     * The "-1" id marks the hide-location row, placed at (-1, -1), and "-2" marks the current city
     * at the fix. The earlier choice is appended third unless it is one of these two, which are
     * already present.
     */
    private List<PoiItem> buildInitialPois() {
        List<PoiItem> pois = new ArrayList<>();
        String distance = "";
        LatLonPoint latLonPoint = new LatLonPoint(-1, -1);
        PoiItem hiddenPoi = new PoiItem("-1", latLonPoint, "不显示位置", distance);
        LatLonPoint currentPoint = new LatLonPoint(latitude, longitude);
        PoiItem currentCityPoi = new PoiItem("-2", currentPoint, city, distance);
        pois.add(hiddenPoi);
        pois.add(currentCityPoi);
        if (currentPoi != null && !TextUtils.equals("-1", currentPoi.getPoiId())
                && !TextUtils.equals("-2", currentPoi.getPoiId())) {
            pois.add(currentPoi);
        }
        return pois;
    }

    private void searchNearby() {
        // An empty keyword plus the type codes turns this into a category search inside the circle
        // set below. Pages hold 30 items.
        query = new PoiSearch.Query("", poiTypeCodes, cityCode);
        query.setPageSize(30);//每页显示条数
        query.setPageNum(nextPageNum);//查询页码
        query.setCityLimit(true);//仅返回当前城市结果
        query.setDistanceSort(true); //按距离排序
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latitude, longitude), 2000));//根据经纬度搜周围（半径2000米范围）
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();// 异步搜索，搜索结果在 onPoiSearched 中回调
    }

    /**
     * On entry from nearby mode this snapshots the adapter into allPois before anything is
     * cleared. Page 1 clears the list; later pages append.
     */
    private void searchKeyword(int pagerNum) {
        String keyWord = searchEdit.getText().toString();
        if (TextUtils.isEmpty(keyWord)) {
            ToastUtils.showBottom(mActivity, "关键词不能为空");
            return;
        }
        if (searching == 0) {
            allPois.clear();
            allPois.addAll(adapter.getData());//这里保存原来数据，删除编辑框文字之后 重新请求时使用
        }
        currentPage = pagerNum;
        if (pagerNum == 1) {
            adapter.clear();
        }
        searching = 1;
        query = new PoiSearch.Query(keyWord, "", cityCode);
        query.setPageSize(30);
        query.setPageNum(pagerNum);
        query.setCityLimit(true);
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();// 异步搜索，搜索结果在 onPoiSearched 中回调
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        listView.setLoading(false);
        canLoadMore = true;
        // The code treats 1000 as success and any other code as failure. Either way the loading
        // state was already reset above, so a failed page can be retried.
        if (rCode == 1000) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                // Replies to superseded queries are ignored without a message.
                if (result.getQuery().equals(query)) {// 是否是同一条
                    // Only nearby replies move paging on, so nextPageNum rises once per accepted
                    // nearby page.
                    if (searching == 0) {
                        pageCount = result.getPageCount();//POI搜索到的页数
                        nextPageNum++;
                    }
                    List<PoiItem> poiItems = result.getPois();// 取得本页的poiitem数据
                    if (poiItems != null && poiItems.size() > 0) {
                        adapter.addAll(removeCurrentPoi(poiItems));
                    }
                }
            } else {
                ToastUtils.showBottom(mActivity, "查询为空，请重试");
            }
        } else {
            ToastUtils.showBottom(mActivity, "查询失败，请重试");
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    /**
     * Removes at most the first item whose id matches the earlier choice and returns the same
     * list. The break follows the removal at once, so the iterator is not advanced after the list
     * has changed.
     */
    private List<PoiItem> removeCurrentPoi(List<PoiItem> poiItems) {
        if (poiItems != null && !poiItems.isEmpty() && currentPoi != null) {
            Iterator<PoiItem> iterator = poiItems.iterator();
            while (iterator.hasNext()) {
                PoiItem poi = iterator.next();
                if (poi.getPoiId().equals(currentPoi.getPoiId())) {
                    poiItems.remove(poi);
                    break;
                }
            }
        }
        return poiItems;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends location updates started in checkPermissionAndLocate or onActivityResult.
        locationHelper.stopLocation();
    }

    /**
     * Every call fully rebinds the row, including visibility and colour, so recycled views never
     * keep another item's state.
     */
    private class PoiAdapter extends ListDataAdapter<PoiItem> {
        public PoiAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_view_item_create_feed_location, null);
            }
            ImageView selectedIcon = convertView.findViewById(R.id.iv_selected_icon);
            TextView poiNameTv = convertView.findViewById(R.id.tv_poi_name);
            TextView poiAddressTv = convertView.findViewById(R.id.tv_poi_address);

            PoiItem poiItem = (PoiItem) getItem(position);
            poiNameTv.setText(poiItem.getTitle());
            // The address is set even when hidden; it joins province, city, district and snippet.
            if (TextUtils.isEmpty(poiItem.getSnippet())) {
                poiAddressTv.setVisibility(View.GONE);
            } else {
                poiAddressTv.setVisibility(View.VISIBLE);
            }
            String address = poiItem.getProvinceName() + poiItem.getCityName() + poiItem.getAdName() + poiItem.getSnippet();
            poiAddressTv.setText(address);

            // The hide-location row is drawn in its own colour so it stands apart from real
            // places.
            if (TextUtils.equals("-1", poiItem.getPoiId())) {
                poiNameTv.setTextColor(Color.parseColor("#007197"));
            } else {
                poiNameTv.setTextColor(FeedLocationActivity.this.getResources().getColor(R.color.common_black));
            }

            // The check mark is matched by POI id, so it also appears on a search result with the
            // same id.
            if (currentPoi != null && TextUtils.equals(poiItem.getPoiId(), currentPoi.getPoiId())) {
                selectedIcon.setVisibility(View.VISIBLE);
            } else {
                selectedIcon.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1000 is treated as the return from location settings. GPS is checked again,
        // and locating is retried with a new listener.
        if (requestCode == 1000) {//从定位设置界面回来
            if (!locationHelper.isGpsEnabled()) {//再次检测没有 打开 （不成功）
                ToastUtils.showBottomWithDuration(mActivity, "请打开GPS，否则无法定位", Toast.LENGTH_LONG);
            } else {
                locationHelper.requestLocation(new LocationListener());
            }
        }
    }

}
