/*
 * Lists provinces and forwards the user's later city choice to the screen that opened this one.
 * The list comes either from locally stored region data or from a network request, depending on
 * the "isFromOffline" extra. Either source feeds showRegions, which parses the JSON once into the
 * shared regions list and adapter. Tapping a province opens CityListActivity for result with
 * request code 200 and passes on the province's code, name and the offline flag. When that screen
 * returns RESULT_OK, its Intent is handed back unchanged and this screen finishes.
 */
package com.oblerio.yixin.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.ActivityBase;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.model.RegionModel;
import com.oblerio.yixin.core.request.RegionsByProvinceRequest;

import java.util.List;

import org.json.JSONArray;

public class ProvinceListActivity extends ActivityBase {

	private ListView 		listView = null;
	/**
	 * Filled only by the first successful showRegions call; while it is null, the item click
	 * handler ignores taps.
	 */
	private List<RegionModel> 		regions = null;
	/**
	 * Chooses local data over the network request, and is also passed on to the city screen.
	 */
	private boolean        	isFromOffline = false;
	private RegionAdapter adapter;
	private LoadingDialog loadingHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_province_list);
		setupTitleBar();
				
		if(getIntent() != null) {
			isFromOffline = getIntent().getBooleanExtra("isFromOffline", false);
		}
    	loadingHelper = LoadingDialog.create(mActivity);		
		listView = (ListView)findViewById(R.id.province_list);
		
		// The header row takes list position 0, so every province row sits one position after its
		// index in regions.
		View headerView = LayoutInflater.from(mActivity).inflate(R.layout.view_common_top_gray, null);
		listView.addHeaderView(headerView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(regions == null) return;
				
				// position 0 is the header view
				if(position > 0) {
					// Example: tapping position 3 selects regions.get(2), the third province.
					RegionModel region = regions.get(position - 1);
					String          regionCode = region.getRegionCode();
					Intent intent = new Intent(mActivity, CityListActivity.class);
					intent.putExtra("extra_regioncode", regionCode);
					intent.putExtra("extra_provincename", region.getRegionName());
					intent.putExtra("isFromOffline", isFromOffline);
					// Request code 200 is the value onActivityResult checks before forwarding the
					// city result.
					startActivityForResult(intent, 200);
				}
			}
		});
		
		if(isFromOffline) {
			JSONArray arr = AppHelper.loadRegions(mActivity);
			// A null array from the local source is treated as failure: a toast is shown and the
			// list stays without an adapter.
			if(arr == null) {
				ToastUtils.showBottomResource(mActivity, R.string.tips_common_failed);
			} else {
				showRegions(arr);
			}
		} else {
	    	requestRegions(new ResultCallback(){
				@Override
				public void onSuccess(Object returnValue) {
					JSONArray arr = (JSONArray)returnValue;
					// Only reached when the request reported errCode 0, as routed by
					// requestRegions.
					onLoaded(arr);
				}

				@Override
				public void onFail(int errCode, String errMsg) {
	                // The loading dialog is dismissed on both the success and failure paths.
	                loadingHelper.dismiss();
	                ToastUtils.showBottomResource(mActivity, R.string.tips_common_failed);
				}
	    		
	    		private void onLoaded(JSONArray arr) {
	                loadingHelper.dismiss();
	                showRegions(arr);
	    		}
	    	});
		}
	}
	
	private void showRegions(JSONArray arr) {
        // Parsing and adapter creation happen only on the first call. A later call reattaches the
        // existing adapter without reading arr again.
        if(adapter == null) {
        	// Converts the org.json array to text and has fastjson parse it into RegionModel
        	// objects.
        	regions = JSON.parseArray(arr.toString(), RegionModel.class);
        	adapter = new RegionAdapter(mActivity, regions);
        }
		listView.setAdapter(adapter);		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(200 == requestCode) {
			if (resultCode == RESULT_OK) {
				String regionCode = data.getStringExtra("extra_regioncode");
				String cityName = data.getStringExtra(("extra_cityname"));
				// Passes the city screen's Intent back as it is, so the caller gets every extra
				// that screen set, such as extra_regioncode and extra_cityname. Any result other
				// than RESULT_OK leaves this list open.
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}
	
	private void setupTitleBar() {
		TitleBar titleBar = new TitleBar(this);
		titleBar.setTitle("选择省份");
		titleBar.alignTitleLeft();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	/**
	 * Adapts the network callback to the generic ResultCallback. errCode 0 calls onSuccess with
	 * the JSON array; any other code calls onFail with that code and message. A null callback
	 * makes both outcomes no-ops.
	 */
	private void requestRegions(final ResultCallback callback) {
		RegionsByProvinceRequest req = new RegionsByProvinceRequest(mActivity, new com.oblerio.yixin.common.network.ResultCallback<JSONArray>(){

			@Override
			public void onResult(int errCode, String errMsg, JSONArray data) {				
				if(errCode == 0) {
					if(callback != null) {
						callback.onSuccess(data);
					}
				} else {
					if(callback != null) {
						callback.onFail(errCode, errMsg);
					}
				}
			}
		});
		// The request is started with an empty argument array; the request object carries no other
		// parameters here.
		req.execute(new String[0]);
	}
	
	@Override
	public void onActionArrived(int action, String bundle) {
		super.onActionArrived(action, bundle);
	}

	/**
	 * Shows each RegionModel as one row with just its region name.
	 */
	private class RegionAdapter extends ListDataAdapter<RegionModel> {
		public RegionAdapter(Context context, List<RegionModel> list) {
			super(context, list);
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = mInflater.inflate(R.layout.listview_item_region, null);
			TextView textView = (TextView)convertView.findViewById(R.id.tv_single_item);
			// ListView wraps an adapter when a header is present, so the position here already
			// excludes the header and indexes the region list directly.
			textView.setText(getItem(position).getRegionName());
			return convertView;
		}
	}
}
