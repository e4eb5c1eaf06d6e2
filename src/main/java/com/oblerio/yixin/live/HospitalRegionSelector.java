/*
 * Lets the user choose who can see a live session: either a hospital found by a name search, or a
 * province, city and district picked from popup lists. The constructor binds the views and
 * listeners, applies an optional entry (a hospital ID or a region code) to preset the controls,
 * and then requests the server's region configuration. The configuration's level decides which
 * region tiers stay fixed and which can be picked. The two check boxes act as an exclusive pair
 * that writes visibleRangeType, and the item listeners write the shared code fields. Callers read
 * the result through getVisibleRange, getSelectedRegionCode and getSearchKeyword.
 */
package com.oblerio.yixin.live;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.R;
import com.oblerio.yixin.clinic.PopupMenu;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.model.HospitalDetailInfo;
import com.oblerio.yixin.core.model.RegionModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 地区和医院选择器
 */
public class HospitalRegionSelector {
    /**
     * The listeners keep regionCheckBox and hospitalCheckBox exclusive. Each listener reacts only
     * to becoming checked, so unchecking the other box does not loop back.
     */
    private CheckBox regionCheckBox;
    private CheckBox hospitalCheckBox;
    private EditText searchEditText;
    private ImageView searchIcon;
    private View regionLayout;
    private View hospitalSearchLayout;

    private TextView provinceText;
    private TextView cityText;
    private TextView districtText;

    private LinearLayout provinceContainer;
    private LinearLayout cityContainer;
    private LinearLayout districtContainer;

    private PopupMenu provincePicker;
    private PopupMenu cityPicker;
    private PopupMenu districtPicker;
    private PopupMenu hospitalPicker;

    private Activity activity;

    //可见范围类型：1：医院，2：地区
    private String visibleRangeType = "2";

    /**
     * Holds the region configuration from the server and stays null until loadRegionData succeeds.
     * While it is null, every region container click and the region branch of
     * getSelectedRegionCode return early.
     */
    private RegionModel regionConfig;

    //当前选中地区编码
    private String provinceCode, cityCode, districtCode;
    //当前选中医院ID
    private int hospitalAccountId;

    //入口类型：1：医院，2：地区
    private String entryType;
    //入口类型的值：医院ID或者地区编码
    private String entryValue;

    /**
     * Views and listeners must exist before the entry is applied, because the setChecked calls
     * below fire the check box listeners, which switch the visible layout and close popups. If
     * entryType or entryValue is empty, nothing is preset here and the server configuration later
     * supplies the defaults.
     */
    public HospitalRegionSelector(Activity activity, String entryType, String entryValue, String hospitalKeyword) {
        this.activity = activity;
        initViews();
        if (TextUtils.isEmpty(entryType) || TextUtils.isEmpty(entryValue)) {
            //如果从指定地点选择入口进入，那么要按照该入口进行显示，否则按照默认配置显示
        } else {
            this.entryType = entryType;
            this.entryValue = entryValue;
            //可见范围类型
            this.visibleRangeType = entryType;

            if (TextUtils.equals("1", entryType)) {
                //从指定医院这一边进来的
                hospitalCheckBox.setChecked(true);
                regionCheckBox.setChecked(false);

                searchEditText.setText(hospitalKeyword);

                // A hospital entry carries the account ID as entryValue. A non-numeric value makes
                // Integer.valueOf throw NumberFormatException.
                hospitalAccountId = Integer.valueOf(entryValue);

            } else {
                //从指定地区这一边进来的
                hospitalCheckBox.setChecked(false);
                regionCheckBox.setChecked(true);

                // A region entry carries a region code. The name path it maps to is split on '-',
                // and the number of segments decides how many tiers are preset. For example, a
                // two-part name fills the province and city labels, and, when the code path also
                // has two parts, provinceCode and cityCode.
                String regionName = AppHelper.getRegionNameByCode(activity, entryValue);
                if (!TextUtils.isEmpty(regionName)) {
                    String[] names = regionName.split("-");
                    if (names.length == 1) {
                        //获取地区名称
                        provinceText.setText(names[0]);
                        //获取地区编码
                        provinceCode = entryValue;
                    } else if (names.length == 2) {
                        //获取地区名称
                        provinceText.setText(names[0]);
                        cityText.setText(names[1]);
                        //获取地区编码
                        String regionCode = AppHelper.getRegionCodePath(activity, entryValue);
                        // Codes are set only when the code path has the same depth as the name
                        // path. A mismatched lookup leaves the codes null while the labels still
                        // show the names.
                        if (regionCode != null && regionCode.split("-").length == 2) {
                            provinceCode = regionCode.split("-")[0];
                            cityCode = regionCode.split("-")[1];
                        }
                    } else if (names.length == 3) {
                        //获取地区名称
                        provinceText.setText(names[0]);
                        cityText.setText(names[1]);
                        districtText.setText(names[2]);
                        //获取地区编码
                        String regionCode = AppHelper.getRegionCodePath(activity, entryValue);
                        if (regionCode != null && regionCode.split("-").length == 3) {
                            provinceCode = regionCode.split("-")[0];
                            cityCode = regionCode.split("-")[1];
                            districtCode = regionCode.split("-")[2];
                        }
                    }
                }
            }
        }
        // Requested last, so that showRegionConfig can tell from entryType and entryValue whether
        // a region entry has already set the codes.
        loadRegionData();
    }

    private View findView(int id) {
        return activity.findViewById(id);
    }

    private void initViews() {
        regionCheckBox = (CheckBox) findView(R.id.check_box_create_conference_live_region);
        hospitalCheckBox = (CheckBox) findView(R.id.check_box_create_conference_live_hospital);
        searchEditText = (EditText) findView(R.id.et_search_text);
        searchIcon = (ImageView) findView(R.id.iv_icon_search);
        regionLayout = findView(R.id.ll_select_region);
        hospitalSearchLayout = findView(R.id.rl_search_hospital);

        provinceContainer = (LinearLayout) findView(R.id.create_conference_live_selected_province);
        cityContainer = (LinearLayout) findView(R.id.create_conference_live_selected_city);
        districtContainer = (LinearLayout) findView(R.id.create_conference_live_selected_district);

        provinceText = (TextView) findView(R.id.tv_create_conference_live_selected_province);
        cityText = (TextView) findView(R.id.tv_create_conference_live_selected_city);
        districtText = (TextView) findView(R.id.tv_create_conference_live_selected_district);

        provincePicker = new PopupMenu(activity);
        cityPicker = new PopupMenu(activity);
        districtPicker = new PopupMenu(activity);
        hospitalPicker = new PopupMenu(activity);

        regionCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //选择“地区”可见
                    visibleRangeType = "2";
                    // Unchecking the hospital box here fires its listener with false, which does
                    // nothing. So only this listener changes visibleRangeType on the switch to
                    // region mode.
                    hospitalCheckBox.setChecked(false);
                    regionLayout.setVisibility(View.VISIBLE);
                    hospitalSearchLayout.setVisibility(View.GONE);
                    dismissHospitalPopup();
                }
            }
        });


        hospitalCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //选择“医院”为可见范围
                    visibleRangeType = "1";
                    dismissProvincePopup();
                    dismissCityPopup();
                    dismissDistrictPopup();
                    regionCheckBox.setChecked(false);
                    regionLayout.setVisibility(View.GONE);
                    hospitalSearchLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // The full province list from local data opens only when the configuration level is none
        // of 1, 2 or 3. At those levels this click does nothing, so the province stays the
        // configured one.
        provinceContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (regionConfig == null) return;

                //判断只能选择省
                if (!TextUtils.equals("1", regionConfig.getRegionLevel()) &&
                        !TextUtils.equals("2", regionConfig.getRegionLevel()) &&
                        !TextUtils.equals("3", regionConfig.getRegionLevel())) {
                    JSONArray provinceArray = AppHelper.loadRegions(activity);
                    if (provinceArray != null) {
                        // The local JSON array is reparsed into RegionModel items, which replace
                        // whatever list the picker held before.
                        List<RegionModel> provinceList = JSON.parseArray(provinceArray.toString(), RegionModel.class);
                        provincePicker.clearItems();
                        provincePicker.setItems(provinceList);
                        showProvincePopup();
                    }
                }
            }
        });

        cityContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (regionConfig == null) return;

                // Cities of the current provinceCode can be picked only at configuration level 1.
                // At any other level this click does nothing.
                if (TextUtils.equals("1", regionConfig.getRegionLevel())) {
                    JSONArray cityArray = AppHelper.getCitiesByRegionCode(activity, provinceCode);
                    if (cityArray != null) {
                        List<RegionModel> cityList = JSON.parseArray(cityArray.toString(), RegionModel.class);
                        cityPicker.clearItems();
                        cityPicker.setItems(cityList);
                        showCityPopup();
                    }
                }
            }
        });

        districtContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (regionConfig == null) return;
                // Districts of the current cityCode load only at levels 1 and 2. At level 1,
                // cityCode stays null until a city is picked, and that null is what gets passed to
                // getAreaList.
                if (TextUtils.equals("2", regionConfig.getRegionLevel()) ||
                        TextUtils.equals("1", regionConfig.getRegionLevel())) {
                    JSONArray districtArray = AppHelper.getAreaList(activity, cityCode);
                    if (districtArray != null) {
                        List<RegionModel> districtList = JSON.parseArray(districtArray.toString(), RegionModel.class);
                        districtPicker.clearItems();
                        districtPicker.setItems(districtList);
                        showDistrictPopup();
                    }
                }
            }
        });

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty keyword stops here with a toast, and no request is sent.
                if (TextUtils.isEmpty(searchEditText.getText().toString())) {
                    ToastUtils.showBottom(activity, "请输入医院关键词");
                    return;
                }
                CommonUtils.hideKeyboard(searchEditText);
                // The results arrive in HospitalSearchCallback, which fills hospitalPicker and
                // shows it below the search layout.
                BusinessLogic.fetchHospitalsByName(searchEditText.getText().toString(), "0", "500", new HospitalSearchCallback());
            }
        });

        provincePicker.setOnItemClickListener(new ProvinceItemClickListener());
        cityPicker.setOnItemClickListener(new CityItemClickListener());
        districtPicker.setOnItemClickListener(new DistrictItemClickListener());
        hospitalPicker.setOnItemClickListener(new HospitalItemClickListener());
    }


    /**
     * Each show helper anchors its picker below the matching view. Each dismiss helper acts only
     * on a picker that is showing, so the mode switches can call them whether or not a popup is
     * open.
     */
    private void showHospitalPopup() {
        if (hospitalPicker != null) {
            hospitalPicker.showBelowTall(hospitalSearchLayout);
        }
    }

    public void dismissHospitalPopup() {
        if (hospitalPicker != null && hospitalPicker.isShowing()) {
            hospitalPicker.dismiss();
        }
    }

    private void showProvincePopup() {
        if (provincePicker != null) {
            provincePicker.showBelowTall(provinceContainer);
        }
    }

    public void dismissProvincePopup() {
        if (provincePicker != null && provincePicker.isShowing()) {
            provincePicker.dismiss();
        }
    }

    private void showCityPopup() {
        if (cityPicker != null) {
            cityPicker.showBelowTall(cityContainer);
        }
    }

    public void dismissCityPopup() {
        if (cityPicker != null && cityPicker.isShowing()) {
            cityPicker.dismiss();
        }
    }

    private void showDistrictPopup() {
        if (districtPicker != null) {
            districtPicker.showBelowTall(districtContainer);
        }
    }

    public void dismissDistrictPopup() {
        if (districtPicker != null && districtPicker.isShowing()) {
            districtPicker.dismiss();
        }
    }


    /**
     * 从服务器获取医院地区配置信息
     */
    private void loadRegionData() {
        // Only a successful response is handled. On failure regionConfig stays null, so the region
        // containers do nothing and getSelectedRegionCode returns null in region mode.
        BusinessLogic.fetchRegionConfigs(new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                showRegionConfig((Map<String, RegionModel>) data);

            }

            @Override
            public void onFail(int errorCode, String errorInfo) {

            }

            // The map holds the configured tier under "config" and the tiers by level under "1",
            // "2" and "3". The entries up to the configured level must be present, because their
            // names and codes are read without null checks.
            public void showRegionConfig(Map<String, RegionModel> configMap) {
                if (configMap == null || configMap.get("config") == null) {
                    return;
                }
                regionConfig = configMap.get("config");

                // Defaults are written only when there was no entry, or when the entry was a
                // hospital, so codes set by a region entry in the constructor survive; && binds
                // tighter than ||. In every branch, each fixed tier's picker is reduced to the
                // single configured region.
                if (TextUtils.equals("3", regionConfig.getRegionLevel())) {
                    //区县级的地区配置信息
                    if (TextUtils.isEmpty(entryType) && TextUtils.isEmpty(entryValue) ||
                            TextUtils.equals("1", entryType)) {
                        //如果是从指定医院这里进入，或者是默认进入，那么显示默认配置信息
                        provinceText.setText(configMap.get("1").getRegionName());
                        cityText.setText(configMap.get("2").getRegionName());
                        districtText.setText(configMap.get("3").getRegionName());
                        // At level 3 the configuration itself is the district, so its code becomes
                        // districtCode, and the city and province codes come from keys 2 and 1.
                        districtCode = regionConfig.getRegionCode();
                        cityCode = configMap.get("2").getRegionCode();
                        provinceCode = configMap.get("1").getRegionCode();
                    }

                    //省、市、区县只能选择配置的地区
                    List<RegionModel> items = new ArrayList<>();
                    items.add(configMap.get("1"));
                    provincePicker.clearItems();
                    provincePicker.setItems(items);

                    items = new ArrayList<>();
                    items.add(configMap.get("2"));
                    cityPicker.clearItems();
                    cityPicker.setItems(items);

                    items = new ArrayList<>();
                    items.add(configMap.get("3"));
                    districtPicker.clearItems();
                    districtPicker.setItems(items);

                } else if (TextUtils.equals("2", regionConfig.getRegionLevel())) {
                    //市级的地区配置信息
                    if (TextUtils.isEmpty(entryType) && TextUtils.isEmpty(entryValue) ||
                            TextUtils.equals("1", entryType)) {
                        //如果是从指定医院这里进入，或者是默认进入，那么显示默认配置信息
                        provinceText.setText(configMap.get("1").getRegionName());
                        cityText.setText(configMap.get("2").getRegionName());
                        // At level 2 the configuration is the city; the district stays open to
                        // picking.
                        cityCode = regionConfig.getRegionCode();
                        provinceCode = configMap.get("1").getRegionCode();
                    }

                    //省、市只能选择配置的地区
                    List<RegionModel> items = new ArrayList<>();
                    items.add(configMap.get("1"));
                    provincePicker.clearItems();
                    provincePicker.setItems(items);

                    items = new ArrayList<>();
                    items.add(configMap.get("2"));
                    cityPicker.clearItems();
                    cityPicker.setItems(items);
                } else if (TextUtils.equals("1", regionConfig.getRegionLevel())) {
                    //省级的地区配置信息
                    if (TextUtils.isEmpty(entryType) && TextUtils.isEmpty(entryValue) ||
                            TextUtils.equals("1", entryType)) {
                        //如果是从指定医院这里进入，或者是默认进入，那么显示默认配置信息
                        provinceText.setText(configMap.get("1").getRegionName());
                        // At level 1 the configuration is the province; the city and district stay
                        // open to picking.
                        provinceCode = regionConfig.getRegionCode();
                    }

                    //省只能选择配置的地区
                    List<RegionModel> items = new ArrayList<>();
                    items.add(configMap.get("1"));
                    provincePicker.clearItems();
                    provincePicker.setItems(items);
                }
            }
        });
    }

    /**
     * 获取当前选中地区编码
     */
    public String getSelectedRegionCode() {
        // In hospital mode, returns the picked account ID as text (an ID of 1024 gives "1024"), or
        // null while the ID is still 0. In region mode, returns the deepest code the configuration
        // level allows. Level 3 always gives districtCode, and level 2 gives districtCode or else
        // cityCode. Any other level gives the first non-empty code of district, city and province,
        // so a province-only pick at level 1 returns provinceCode.
        if (TextUtils.equals("1", visibleRangeType)) {
            if (hospitalAccountId != 0) {
                return hospitalAccountId + "";
            }
            return null;
        } else if (TextUtils.equals("2", visibleRangeType)) {
            if (regionConfig == null) return null;

            if (TextUtils.equals("3", regionConfig.getRegionLevel())) {
                //返回最深层次的地区编码
                return districtCode;
            } else if (TextUtils.equals("2", regionConfig.getRegionLevel())) {
                //如果二级地址要精确到最底层地区
                if (TextUtils.isEmpty(districtCode)) {
                    return cityCode;
                }
                return districtCode;
            } else {
                if (!TextUtils.isEmpty(districtCode)) {
                    return districtCode;
                }
                if (!TextUtils.isEmpty(cityCode)) {
                    return cityCode;
                }
                if (!TextUtils.isEmpty(provinceCode)) {
                    return provinceCode;
                }
            }
        }
        return null;
    }

    /**
     * 获取可见范围类型
     */
    public String getVisibleRange() {
        // Returns null with a toast when neither box is checked. Otherwise it returns the mode
        // last written by the check box listeners or the constructor.
        if (!regionCheckBox.isChecked() && !hospitalCheckBox.isChecked()) {
            ToastUtils.showBottom(activity, "请选择可见范围");
            return null;
        }
        return visibleRangeType;
    }

    /**
     * 获取医院查询关键词
     */
    public String getSearchKeyword() {
        // Only hospital mode yields the typed keyword; region mode yields null.
        if (TextUtils.equals("1", visibleRangeType)) {
            return searchEditText.getText().toString();
        }

        return null;
    }


    /**
     * Receives the hospital name search; on failure, the server's message is shown as a toast.
     */
    private class HospitalSearchCallback implements ResultCallback {

        @Override
        public void onSuccess(Object data) {
            showHospitalResults((List<HospitalDetailInfo>) data);
        }

        @Override
        public void onFail(int errorCode, String errorInfo) {
            ToastUtils.showBottom(activity, errorInfo);
        }

        public void showHospitalResults(final List<HospitalDetailInfo> results) {
            // Views are touched only inside runOnUiThread, so the callback may arrive on any
            // thread. A null or empty list shows a toast instead of the popup.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (results != null && results.size() > 0) {
                        hospitalPicker.clearItems();
                        hospitalPicker.setItems(results);
                        showHospitalPopup();
                    } else {
                        ToastUtils.showBottom(activity, "没有查找到医院，请更换关键词");
                    }
                }
            });
        }
    }

    /**
     * Picking a province resets the city and district to their placeholder labels, clears their
     * codes and clears their picker selections. This way getSelectedRegionCode cannot return a
     * city or district under the previous province.
     */
    class ProvinceItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            provincePicker.dismiss();
            provincePicker.setSelectedIndex(position);
            RegionModel selectedRegion = (RegionModel) provincePicker.getItem(position);

            provinceText.setText(selectedRegion.getRegionName());
            cityText.setText("全部市");
            districtText.setText("全部区县");
            provinceCode = selectedRegion.getRegionCode();
            cityPicker.clearSelection();
            districtPicker.clearSelection();
            cityCode = null;
            districtCode = null;
        }
    }

    /**
     * Picking a city clears only the district and keeps provinceCode.
     */
    class CityItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            cityPicker.dismiss();
            cityPicker.setSelectedIndex(position);
            RegionModel selectedRegion = (RegionModel) cityPicker.getItem(position);

            cityText.setText(selectedRegion.getRegionName());
            districtText.setText("全部区县");
            cityCode = selectedRegion.getRegionCode();
            districtPicker.clearSelection();
            districtCode = null;
        }
    }

    /**
     * Picking a district is the deepest step, and it resets nothing.
     */
    class DistrictItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            districtPicker.dismiss();
            districtPicker.setSelectedIndex(position);
            RegionModel selectedRegion = (RegionModel) districtPicker.getItem(position);

            districtText.setText(selectedRegion.getRegionName());
            districtCode = selectedRegion.getRegionCode();
        }
    }


    /**
     * Stores the hospital's account ID for getSelectedRegionCode and shows its name with the
     * cursor at the end. The ID stays set until another hospital is picked, even if the text is
     * edited afterwards.
     */
    class HospitalItemClickListener implements AdapterView.OnItemClickListener {


        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            hospitalPicker.dismiss();
            hospitalPicker.setSelectedIndex(position);
            HospitalDetailInfo selectedHospital = (HospitalDetailInfo) hospitalPicker.getItem(position);

            hospitalAccountId = selectedHospital.getAccountId();
            searchEditText.setText(selectedHospital.getHospitalName());
            searchEditText.setSelection(selectedHospital.getHospitalName().length());
        }
    }
}
