/*
 * Lists the cities of one region, given by region code in the launching intent, and returns the
 * chosen one to the caller. When isFromOffline is set, cities come from bundled data through
 * AppHelper; otherwise they come from a QueryRegionsRequest. Two region codes are answered locally
 * with a one-item list and no request. The other paths end in showCities, which turns the JSON
 * array into RegionModel objects that back both the adapter and the click handler. A tap returns
 * the city's region code, its name and the province name passed in, with RESULT_OK.
 */
package com.oblerio.yixin.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.ActivityBase;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.model.RegionModel;
import com.oblerio.yixin.core.request.QueryRegionsRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class CityListActivity extends ActivityBase {

    private ListView cityListView = null;
    private LoadingDialog loadingDialog;
    private CityListAdapter cityAdapter;
    private String provinceName;
    /**
     * Shared by the adapter and the click handler. It is null until cities load, so rows and
     * clicks index the same list.
     */
    private List<RegionModel> regions = null;
    private String regionCode;
    private boolean isFromOffline = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_list);
        initTitleBar();

        if (getIntent() != null) {
            isFromOffline = getIntent().getBooleanExtra("isFromOffline", false);
        }

        loadingDialog = LoadingDialog.create(mActivity);
        cityListView = (ListView) findViewById(R.id.city_list);
        regionCode = getIntent().getStringExtra("extra_regioncode");
        provinceName = getIntent().getStringExtra("extra_provincename");

        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps before any cities are loaded are ignored. Afterwards, position indexes
                // regions directly because the adapter was built from that same list.
                if (null != regions) {
                    RegionModel region = regions.get(position);
                    String regionCode = region.getRegionCode();
                    Intent intent = new Intent();
                    intent.putExtra("extra_regioncode", regionCode);
                    intent.putExtra("extra_cityname", region.getRegionName());
                    // The province name received on launch is passed back, so the caller gets
                    // province and city together.
                    intent.putExtra("extra_provincename", provinceName);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
        if (isFromOffline) {
            // No request is made here; a null array from the local data is reported as a failure
            // toast.
            JSONArray citiesArray = AppHelper.getCitiesByRegionCode(mActivity, regionCode);
            if (citiesArray == null) {
                ToastUtils.showBottomResource(mActivity, R.string.tips_common_failed);
            } else {
                showCities(citiesArray);
            }
        } else {
            loadCities(new ResultCallback() {
                @Override
                public void onSuccess(Object object) {
                    showCities((JSONArray) object);
                }

                // Not an override. It dismisses the dialog, then calls the activity's showCities
                // through the qualified this, since an unqualified call would resolve to this same
                // method.
                public void showCities(JSONArray citiesArray) {
                    loadingDialog.dismiss();

                    CityListActivity.this.showCities(citiesArray);
                }

                @Override
                public void onFail(int statusCode, String statusMsg) {
                    loadingDialog.dismiss();

                    ToastUtils.showBottomResource(mActivity, R.string.tips_common_failed);
                }
            });
        }
    }

    /**
     * Parsing happens only on the first call. Once cityAdapter exists, a later array is ignored
     * and the existing adapter is set again.
     */
    private void showCities(JSONArray citiesArray) {
        if (cityAdapter == null) {
            regions = JSON.parseArray(citiesArray.toString(), RegionModel.class);
            cityAdapter = new CityListAdapter(mActivity, regions);
        }
        cityListView.setAdapter(cityAdapter);
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle("选择城市");
        titleBar.alignTitleLeft();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void loadCities(final ResultCallback callback) {
        // The two fixed codes bypass the network and do not invoke callback; the one-item list is
        // set on the view directly.
        if ("810000".equals(regionCode)) {
            RegionModel region = new RegionModel();
            region.setRegionName("中国香港");
            region.setRegionCode("810000");
            regions = new ArrayList<RegionModel>();
            regions.add(region);
            cityAdapter = new CityListAdapter(mActivity, regions);
            cityListView.setAdapter(cityAdapter);
        } else if ("710000".equals(regionCode)) {
            RegionModel region = new RegionModel();
            region.setRegionName("中国台湾");
            region.setRegionCode("710000");
            regions = new ArrayList<RegionModel>();
            regions.add(region);
            cityAdapter = new CityListAdapter(mActivity, regions);
            cityListView.setAdapter(cityAdapter);
        } else {
            new QueryRegionsRequest(mActivity, new ResultCallback<JSONArray>() {
                @Override
                public void onResult(int statusCode, String statusMessage, JSONArray data) {
                    // Status 0 counts as success and passes the array on; any other status goes to
                    // onFail with the server's message.
                    if (statusCode == 0) {
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFail(statusCode, statusMessage);
                        }
                    }
                }
            }).execute(regionCode);
        }
    }

    @Override
    public void onActionArrived(int messageType, String action) {
        super.onActionArrived(messageType, action);
    }

    private class CityListAdapter extends ListDataAdapter<RegionModel> {

        public CityListAdapter(Context context, List<RegionModel> list) {
            super(context, list);
            // Sets the inflater field inherited from ListDataAdapter, which getView uses to build
            // each row.
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = mInflater.inflate(R.layout.listview_item_region, null);
            TextView cityText = (TextView) view.findViewById(R.id.tv_single_item);
            ImageView rightArrow = (ImageView) view.findViewById(R.id.iv_right_arrow);
            // The arrow is hidden in every row, and each row shows only the region name.
            rightArrow.setVisibility(View.GONE);
            RegionModel regionModel = getItem(position);
            String regionName = regionModel.getRegionName();
            cityText.setText(regionName);
            return view;
        }
    }
}
