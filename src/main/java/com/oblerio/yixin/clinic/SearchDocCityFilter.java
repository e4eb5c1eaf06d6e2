/*
 * Drives a two-level region picker inside an activity's layout: a province list, and a city list
 * that fills when a province is tapped. The constructor wires both click handlers and starts an
 * asynchronous region load. When the data arrives on the UI thread, it puts an "all regions" entry
 * first, binds the province list and restores the selection from the locally stored doctor
 * details. Both adapters read selectedProvinceIndex and selectedCityIndex to highlight rows, so
 * these fields must be set before notifyDataSetChanged. Tapping the "all regions" row or any city
 * hides the root view and reports the choice to the listener.
 */
package com.oblerio.yixin.clinic;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.model.DocDetailInfo;
import com.oblerio.yixin.core.model.RegionModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 城市过滤器
 */
public class SearchDocCityFilter
{
    /***
     * 底层布局对象
     */
    View rootView;
    /****
     * 省份布局listview
     */
    private ListView provinceList;
    /***
     * 省份适配器
     */
    private ProvinceAdapter provinceAdapter;
    /***
     * 城市布局listview
     */
    private ListView cityList;
    /***
     * 城市适配器
     */
    private CityAdapter cityAdapter;
    /***
     * 选中的省份索引
     */
    private int selectedProvinceIndex=-1;
    /***
     * 选中的城市索引
     */
    private int selectedCityIndex=-1;
    /***
     * 省份数据源
     */
    private List<RegionModel> provinces;
    /****
     * 城市数据源
     */
    private List<RegionModel> cities;

    /***
     * 加载对话框
     */
    private LoadingDialog loadingDialog;

    /***
     * activity
     */
    private Activity activity;

    /**
     * Raw load result, read under two keys: "parentRegionList" for provinces and "regionList" for
     * every city. It stays null until a load succeeds with a non-empty map.
     */
    private Map<String,List<RegionModel>> regionMap = null;
    /***
     * 城市选中监听接口
     */
    public interface RegionSelectListener
    {
        /**
         * Receives the display name and the chosen model; for the "all regions" row the model's
         * region code is null.
         */
        void onRegionSelected(String selectedCity,RegionModel region);
    }

    /**
     * region选中监听器
     */
    private RegionSelectListener listener;

    /***
     * 构造函数
     * @param activity
     */
    public SearchDocCityFilter(Activity activity)
    {
        this.activity=activity;
        loadingDialog=LoadingDialog.create(activity);
        loadingDialog.setCancelable(true);
        // Views are looked up through the activity, so its content view must already hold these
        // ids when this constructor runs.
        rootView=activity.findViewById(R.id.search_doc_city_filter_root);
        provinceList=(ListView) activity.findViewById(R.id.listview_province);
        cityList=(ListView) activity.findViewById(R.id.listview_city);
        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a province resets the city index, so no row in the refilled city list
                // stays highlighted.
                selectedProvinceIndex=position;
                selectedCityIndex=-1;
                provinceAdapter.notifyDataSetChanged();
                // Row 0 is the "all regions" entry inserted on load, so tapping it ends the
                // selection at once without showing cities.
                if(position==0)
                {
                    cityList.setVisibility(View.INVISIBLE);
                    rootView.setVisibility(View.GONE);
                    if(listener!=null)
                        listener.onRegionSelected(provinceAdapter.getData().get(position).getRegionName(),provinceAdapter.getData().get(position));
                    return;
                }
                cityList.setVisibility(View.VISIBLE);
                // The buckets are rebuilt from regionMap on every tap by comparing each city with
                // each province; the tapped province's code then picks its city list.
                Map<String,List<RegionModel>> buckets = groupCitiesByProvince(regionMap);
                cities=buckets.get(provinceAdapter.getData().get(position).getRegionCode());
                // The city adapter is created once; later taps replace its contents in place, so
                // the ListView keeps the same adapter.
                if(cityAdapter==null)
                {
                    cityAdapter=new CityAdapter(SearchDocCityFilter.this.activity,cities);
                    cityList.setAdapter(cityAdapter);
                }
                else
                {
                    cityAdapter.getData().clear();
                    cityAdapter.addAll(cities);
                }
            }
        });
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index is set before notifying so that CityAdapter paints the tapped row as
                // selected.
                selectedCityIndex=position;
                cityAdapter.notifyDataSetChanged();
                rootView.setVisibility(View.GONE);
                String selectedCity=cityAdapter.getData().get(position).getRegionName();
                if(listener!=null)
                    listener.onRegionSelected(selectedCity,cityAdapter.getData().get(position));
            }
        });

        // This runs after both click handlers are set; until the callback binds an adapter the
        // lists have no rows, so neither handler can fire.
        loadRegions();
    }


    /***
     * 获取底层布局对象是否显示
     * @return
     */
    public int getRootVisibility()
    {
        return rootView.getVisibility();
    }

    /***
     * 设置底层布局对象是否显示
     * @param visibility
     */
    public void setRootVisibility(int visibility)
    {
        rootView.setVisibility(visibility);
    }

    /****
     * 设置选中监听器
     * @param listener
     */
    public void setRegionSelectListener(RegionSelectListener listener)
    {
        this.listener=listener;
    }

    /***
     * 加载regions
     */
    private void loadRegions()
    {
        //显示加载对话框
        loadingDialog.show();

        // Success hands all view work to runOnUiThread, since the callback is not assumed to
        // arrive on the main thread.
        BusinessLogic.fetchRegionsWithParents(new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                Map<String,List<RegionModel>> regions=(Map<String,List<RegionModel>>) data;
                onRegionsLoaded(regions);
            }

            /***
             * 地区数据加载完成
             * @param regions
             */
            public void onRegionsLoaded(final Map<String,List<RegionModel>> regions) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //结束对话框
                        loadingDialog.dismiss();
                        // A null or empty result leaves regionMap null and both lists unbound.
                        if(regions==null||regions.isEmpty())
                            return;
                        regionMap = regions;
                        RegionModel nationWide = buildAllRegionModel();
                        // The nationwide entry goes to index 0 of the province list taken from the
                        // map; the row-0 check in the province click handler relies on this.
                        provinces = regions.get("parentRegionList");
                        provinces.add(0,nationWide);
                        provinceAdapter=new ProvinceAdapter(activity,provinces);
                        // The adapter is bound before the restores below because they read its
                        // data. Province restore runs first because restoreCitySelection depends
                        // on the selectedProvinceIndex it leaves.
                        provinceList.setAdapter(provinceAdapter);
                        //恢复省份选择
                        restoreProvinceSelection();
                        //恢复城市选择
                        restoreCitySelection();
                    }
                });

            }

            @Override
            public void onFail(int errCode, String errMsg) {
                //结束对话框
                loadingDialog.dismiss();
                // On failure only a toast is shown; regionMap stays null and the lists stay empty.
                ToastUtils.showBottomResource(activity,R.string.tips_common_failed);
            }
        });
    }

    /***
     * 恢复省份选择状态
     */
    private void restoreProvinceSelection()
    {
        //本地信息
        DocDetailInfo info=BusinessLogic.getDocDetailInfoFromLocal(SessionStore.getAccountId(activity));
        // With no saved doctor details or no saved region code, the selection falls back to the
        // "all regions" row.
        if(info==null|| TextUtils.isEmpty(info.getRegionCode()))
        {
            selectedProvinceIndex=0;
            provinceAdapter.notifyDataSetChanged();
            provinceList.setSelection(selectedProvinceIndex);
            return;
        }

        String provinceRegionId=null;

        // The saved code is a city code, so it is looked up in the full city list to get its
        // parent province code. For example, a saved code "0101" whose city has parent "01" yields
        // provinceRegionId "01".
        List<RegionModel> allRegions = regionMap.get("regionList");
        for (RegionModel m:allRegions){
            if(info.getRegionCode().equals(m.getRegionCode())){
                provinceRegionId = m.getParentRegion();
                break;
            }
        }

        // If the saved code matches no city, selectedProvinceIndex stays -1 and no province is
        // highlighted.
        if(TextUtils.isEmpty(provinceRegionId))
            return;
        List<RegionModel> provinceRegions=provinceAdapter.getData();
        // Position 0 holds the "all regions" row, whose code is null, so a matched province is at
        // position 1 or later, the same position the adapter uses.
        for(int i=0;i<provinceRegions.size();i++)
        {
            if(provinceRegionId.equals(provinceRegions.get(i).getRegionCode()))
            {
                selectedProvinceIndex=i;
                provinceAdapter.notifyDataSetChanged();
                provinceList.setSelection(selectedProvinceIndex);
                break;
            }
        }
    }

    /***
     * 恢复城市选择
     */
    private void restoreCitySelection()
    {
        // There is nothing to restore when no province was matched.
        if(selectedProvinceIndex==-1)
            return;
        DocDetailInfo info=BusinessLogic.getDocDetailInfoFromLocal(SessionStore.getAccountId(activity));
        // With no saved code the province restore chose row 0, which has no cities, so the method
        // stops here.
        if(info==null|| TextUtils.isEmpty(info.getRegionCode()))
            return;
        cityList.setVisibility(View.VISIBLE);
        Map<String,List<RegionModel>> buckets = groupCitiesByProvince(regionMap);
        cities=buckets.get(provinceAdapter.getData().get(selectedProvinceIndex).getRegionCode());
        // Unlike the click handler, this always builds a new CityAdapter and replaces any earlier
        // one.
        cityAdapter=new CityAdapter(activity,cities);
        cityList.setAdapter(cityAdapter);
        String regionCode=info.getRegionCode();
        List<RegionModel> cityRegions=cityAdapter.getData();
        // The saved code is matched against the chosen province's cities. The matching position
        // becomes selectedCityIndex before the refresh, so that row is highlighted and scrolled
        // to.
        for(int i=0;i<cityRegions.size();i++)
        {
            if(regionCode.equals(cityRegions.get(i).getRegionCode()))
            {
                selectedCityIndex=i;
                cityAdapter.notifyDataSetChanged();
                cityList.setSelection(selectedCityIndex);
                break;
            }
        }
    }

    /***
     * 构建全部区域选择项
     * @return
     */
    private RegionModel buildAllRegionModel()
    {
        // This is the sentinel row: its null region code marks "all regions" and reaches the
        // listener unchanged.
        RegionModel nationWideRegionModel=new RegionModel();
        nationWideRegionModel.setRegionName("全部区域");
        nationWideRegionModel.setRegionCode(null);
        return nationWideRegionModel;
    }

    /***
     * 城市按所属省份分组
     * @param regionMap
     * @return
     */
    private Map<String,List<RegionModel>> groupCitiesByProvince(Map<String,List<RegionModel>> regionMap)
    {
        // Returns null when nothing has been loaded.
        if(regionMap==null||regionMap.isEmpty())
            return null;
        List<RegionModel> allCities=regionMap.get("regionList");
        List<RegionModel> provinceRegion =regionMap.get("parentRegionList");
        // Each province code maps to the cities whose parent equals it. With provinces P1 and P2
        // and cities A (parent P1), B (parent P1) and C (parent P2), the result is {P1:[A,B],
        // P2:[C]}. A province with no cities still gets an empty list.
        Map<String,List<RegionModel>> buckets=new HashMap();
        for(RegionModel p:provinceRegion)
        {
            List<RegionModel> cityList=new ArrayList();
            for(RegionModel city:allCities)
            {
                if(city.getParentRegion().equals(p.getRegionCode()))
                {
                    cityList.add(city);
                }
            }
            buckets.put(p.getRegionCode(),cityList);
        }
        return buckets;
    }

    /***
     * 省份列表适配器
     */
    private class ProvinceAdapter extends ListDataAdapter<RegionModel>
    {
        public ProvinceAdapter(Context context,List<RegionModel> datas)
        {
            super(context,datas);
            mInflater=LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh row instead of reusing convertView, so the highlight
            // always follows the current selectedProvinceIndex.
            convertView=mInflater.inflate(R.layout.listview_item_search_doc_province_filter,null);
            TextView tv=(TextView) convertView.findViewById(R.id.tv_province_name);
            tv.setText(getItem(position).getRegionName());
            //是否选中的是当前的位置
            if(selectedProvinceIndex==position)
            {
                // The selected row gets enabled orange text on white; other rows get the dialog
                // text color on a fixed background parsed from a hex string.
                tv.setEnabled(true);
                tv.setTextColor(mContext.getResources().getColor(R.color.common_orange));
                convertView.setBackgroundColor(mContext.getResources().getColor(R.color.common_white));
            }
            else
            {
                tv.setEnabled(false);
                tv.setTextColor(mContext.getResources().getColor(R.color.common_dialog_single_choice_content));
                convertView.setBackgroundColor(Color.parseColor("#F9F9F9"));
            }
            return convertView;
        }
    }

    /***
     * 城市列表适配器
     */
    private class CityAdapter extends ListDataAdapter<RegionModel>
    {
        public CityAdapter(Context context,List<RegionModel> datas)
        {
            super(context, datas);
            mInflater=LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on each call, so the highlight always follows
            // selectedCityIndex.
            convertView=mInflater.inflate(R.layout.listview_item_search_doc_city_filter,null);
            TextView tv=(TextView) convertView.findViewById(R.id.tv_city_name);
            tv.setText(getItem(position).getRegionName());
            //是否选中的是当前的位置
            if(selectedCityIndex==position)
            {
                // Only the text color marks the selected city; unlike province rows, the
                // background is left as the layout sets it.
                tv.setEnabled(true);
                tv.setTextColor(mContext.getResources().getColor(R.color.common_orange));
            }
            else
            {
                tv.setEnabled(false);
                tv.setTextColor(mContext.getResources().getColor(R.color.common_dialog_single_choice_content));
            }


            return convertView;
        }
    }
}
