/*
 * Runs a doctor search driven by four cascading filters: region, hospital level, hospital and
 * department. Each filter is a popup menu shown below a tappable row. Regions load once at
 * creation. Picking a level fetches hospitals. Picking a hospital fetches its departments and the
 * first page of its doctors. Picking a department fetches that department's members. Each pick
 * clears every filter after it and empties the doctor list, so the selected ids stay 0 below the
 * newest choice. DoctorListCallback shares pageOffset, loadingMore and hospitalSearchMode with the
 * list's load-more handler; these decide which request pages further and whether a page replaces
 * or extends the list. Tapping a doctor either returns it to the caller or opens its profile.
 */
package com.oblerio.yixin.clinic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.peer.CreatePeerConsultActivity;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.RefreshableListView;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.AsyncListAdapter;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.DepartmentDetailInfo;
import com.oblerio.yixin.core.model.DocDetailInfo;
import com.oblerio.yixin.core.model.HospitalDetailInfo;
import com.oblerio.yixin.core.model.HospitalLevel;
import com.oblerio.yixin.core.model.RegionModel;
import com.oblerio.yixin.core.model.ServiceType;
import com.oblerio.yixin.core.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 高级搜索接口
 *
 */
public class SeniorSearchDocActivity extends SlideAnimActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Shows the doctor results. Row taps are read as position minus one, so position 0 never maps
     * to a doctor.
     */
    private RefreshableListView listView;
    private DoctorListAdapter doctorAdapter;
    private LoadingDialog loadingDialog;
    private LinearLayout noResultView;

    /**
     * Rows that open the filter popups. The city and level rows listen from the start. The
     * hospital and department rows get a listener only once their result callbacks have items.
     */
    private RelativeLayout cityLayout;
    private RelativeLayout hospitalLevelLayout;
    private RelativeLayout hospitalLayout;
    private RelativeLayout departmentLayout;

    private TextView cityText;
    private TextView hospitalLevelText;
    private TextView hospitalText;
    private TextView departmentText;

    private ImageView cityArrow;
    private ImageView hospitalLevelArrow;
    private ImageView hospitalArrow;
    private ImageView departmentArrow;

    /**
     * One popup per filter. Each item click listener reads the tapped position back into the
     * matching list below, so every popup must be filled from that same list in the same order.
     */
    private PopupMenu cityPopup;
    private PopupMenu hospitalLevelPopup;
    private PopupMenu hospitalPopup;
    private PopupMenu departmentPopup;

    /**
     * Current filter picks. 0 means nothing chosen, and every fetch condition tests them against
     * 0.
     */
    private int selectedLevel;
    private int selectedHospitalId;
    private int selectedDepartmentId;

    private List<RegionModel> regions = new ArrayList<RegionModel>();
    private List<HospitalLevel> hospitalLevels = new ArrayList<HospitalLevel>();
    private List<HospitalDetailInfo> hospitals = new ArrayList<HospitalDetailInfo>();
    private List<DepartmentDetailInfo> departments = new ArrayList<DepartmentDetailInfo>();

    /**
     * Set from the chosen region. The fetch conditions reject only the value "0".
     */
    private String regionCode = "";// 地区code
    private String keyword = "";// 关键字
    private String sortKey = "";// 排序关键字

    /**
     * pageOffset counts the doctors already shown and is sent as the offset of the next page.
     * pageSize is the page length asked for. hospitalSearchMode is true after a hospital pick and
     * false after a department pick; it tells the load-more handler which request to repeat.
     * loadingMore tells DoctorListCallback whether to append or replace.
     */
    private int pageOffset = 0;
    private int pageSize = 10;
    private int totalCount = 0;

    // 按地区 医院查找
    private boolean hospitalSearchMode = false;

    // 是否是加载更多
    private boolean loadingMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_senior_search_doc);
        // Order matters: initViews creates the popups and the loading dialog that
        // initHospitalLevels and loadRegions then fill and show.
        initTitleBar();
        initViews();
        initHospitalLevels();
        loadRegions();
    }

    /**
     * Builds a title bar with an empty title aligned to the left.
     */
    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle("");
        titleBar.alignTitleLeft();
    }

    /**
     * Binds all filter views and creates the popups and loading dialog. It then wires list paging
     * plus each popup's item and dismiss listeners. Only the city and level rows get the activity
     * as click listener here.
     */
    private void initViews() {
        initListView();

        noResultView = (LinearLayout) this.findViewById(R.id.iv_no_result);

        // Cancelable, so the user can close it early. The callbacks still call dismiss when the
        // request ends.
        loadingDialog = LoadingDialog.create(mActivity);
        loadingDialog.setCancelable(true);

        cityPopup = new PopupMenu(mActivity);
        hospitalLevelPopup = new PopupMenu(mActivity);
        hospitalPopup = new PopupMenu(mActivity);
        departmentPopup = new PopupMenu(mActivity);

        // 点击条件
        cityLayout = (RelativeLayout) this.findViewById(R.id.rl_city);
        hospitalLevelLayout = (RelativeLayout) this.findViewById(R.id.rl_hospital_level);
        hospitalLayout = (RelativeLayout) this.findViewById(R.id.rl_hospital);
        departmentLayout = (RelativeLayout) this.findViewById(R.id.rl_department);

        // 显示条件
        cityText = (TextView) this.findViewById(R.id.tv_city);
        hospitalLevelText = (TextView) this.findViewById(R.id.tv_hospital_level);
        hospitalText = (TextView) this.findViewById(R.id.tv_hospital);
        departmentText = (TextView) this.findViewById(R.id.tv_department);

        // 条件图标
        cityArrow = (ImageView) this.findViewById(R.id.iv_down_arrow_city);
        hospitalLevelArrow = (ImageView) this.findViewById(R.id.iv_down_arrow_hospital_level);
        hospitalArrow = (ImageView) this.findViewById(R.id.iv_down_arrow_hospital);
        departmentArrow = (ImageView) this.findViewById(R.id.iv_down_arrow_department);

        // Pull-to-refresh ends at once without reloading. Only the load-more path fetches.
        listView.setOnRefreshListener(new RefreshableListView.RefreshListener() {
            @Override
            public void onRefresh() {
                listView.stopRefresh();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onLoading() {
                // Set before the request so DoctorListCallback appends the page and advances
                // pageOffset instead of replacing the list.
                loadingMore = true;
                listView.startLoading();
                
                // Repeats the request of the latest pick at the current pageOffset. In hospital
                // mode it pages the hospital's doctors while no department is chosen; otherwise it
                // pages the chosen department's members. If the condition fails, nothing is
                // requested.
                if (hospitalSearchMode) {
                    if (!"0".equals(regionCode) && selectedLevel != 0 && selectedHospitalId != 0
                            && selectedDepartmentId == 0) {
                        // 目前尚未选择科室（按地区 地区code 医院id 拉取医生）
                        BusinessLogic.fetchDocsOfHospital(String.valueOf(1),
                                String.valueOf(selectedHospitalId), String.valueOf(pageOffset),
                                String.valueOf(pageSize), new DoctorListCallback());
                    }
                } else {
                    if (!"0".equals(regionCode) && selectedLevel != 0 && selectedHospitalId != 0
                            && selectedDepartmentId != 0) {
                        // 已经选择科室
                        BusinessLogic.fetchHospitalMembers(String.valueOf(1),
                                String.valueOf(selectedDepartmentId), String.valueOf(pageOffset),
                                String.valueOf(pageSize), new DoctorListCallback());
                    }
                }
            }
        });

        cityPopup.setOnItemClickListener(new RegionItemClickListener());
        hospitalLevelPopup.setOnItemClickListener(new HospitalLevelItemClickListener());
        hospitalPopup.setOnItemClickListener(new HospitalItemClickListener());
        departmentPopup.setOnItemClickListener(new DepartmentItemClickListener());

        // Each dismiss listener restores the row's normal text colour and down arrow whenever its
        // popup closes, by a pick or otherwise. onClick repeats the same reset when a row toggles
        // its popup shut.
        cityPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                cityText.setTextColor(getResources().getColor(R.color.text_time));
                cityArrow
                        .setBackgroundResource(R.drawable.ic_common_down_arrow_selectable);
            }
        });

        hospitalLevelPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                hospitalLevelText.setTextColor(getResources().getColor(R.color.text_time));
                hospitalLevelArrow
                        .setBackgroundResource(R.drawable.ic_common_down_arrow_selectable);
            }
        });

        hospitalPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                hospitalText.setTextColor(getResources().getColor(R.color.text_time));
                hospitalArrow
                        .setBackgroundResource(R.drawable.ic_common_down_arrow_selectable);
            }
        });

        departmentPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                departmentText.setTextColor(getResources().getColor(R.color.text_time));
                departmentArrow
                        .setBackgroundResource(R.drawable.ic_common_down_arrow_selectable);
            }
        });

        // The hospital and department rows are hooked up later, in HospitalListCallback and
        // DepartmentListCallback, once there are items to pick.
        cityLayout.setOnClickListener(this);
        hospitalLevelLayout.setOnClickListener(this);
    }

    private void initListView() {
        listView = (RefreshableListView) this.findViewById(R.id.list_view_search_doc_result);
        listView.setLoadMoreThreshold(1);
        listView.setRefreshMode(1);
        // 设置适配器
        doctorAdapter = new DoctorListAdapter(mActivity, listView);
        listView.setAdapter(doctorAdapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Renders DocDetailInfo rows with recycled views. The callbacks clear and fill its data list
     * directly, then call notifyDataSetChanged.
     */
    private class DoctorListAdapter extends AsyncListAdapter<DocDetailInfo> {

        public DoctorListAdapter(Context context, AbsListView listView) {
            super(context, listView);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when no view is recycled. The holder is kept in the view's tag, so the
            // lookups in DoctorViewHolder run once per row view.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listview_item_doctor, null);
            }
            DoctorViewHolder holder = holderOf(convertView);
            holder.bind(getItem(position));
            return convertView;
        }

        private DoctorViewHolder holderOf(View convertView) {
            Object holder = convertView.getTag();
            // A missing tag, or a tag of another type, is replaced by a new holder so the cast
            // below cannot fail.
            if (holder == null || !(holder instanceof DoctorViewHolder)) {
                holder = new DoctorViewHolder(convertView);
                convertView.setTag(holder);
            }
            return (DoctorViewHolder) holder;
        }

        /**
         * 每一个项目里面的ViewHolder
         */
        public class DoctorViewHolder {
            private SimpleDraweeView avatarView = null; // 头像
            private TextView nameText = null;
            private TextView hospitalText = null;
            private TextView professionalText = null;
            private TextView departmentText = null;
            private View peerConsultLayout;
            private TextView peerConsultText;
            private TextView downTraceText;


            public DoctorViewHolder(View convertView) {
                this.avatarView = (SimpleDraweeView) convertView.findViewById(R.id.iv_head_img);
                this.nameText = (TextView) convertView.findViewById(R.id.tv_docname);
                this.hospitalText = (TextView) convertView.findViewById(R.id.tv_hospital);
                this.professionalText = (TextView) convertView
                        .findViewById(R.id.tv_doc_professional);
                this.departmentText = (TextView) convertView.findViewById(R.id.tv_departmemt);
                this.peerConsultLayout = convertView.findViewById(R.id.rl_peer_consult);
                this.peerConsultText = (TextView) convertView.findViewById(R.id.tv_peer_consult);
                this.downTraceText = (TextView) convertView.findViewById(R.id.tv_down_trace);
            }

            /**
             * Overwrites every text and listener on each call because the view may be recycled.
             * The avatar listener captures this row's info, so a reused view opens the doctor it
             * now shows.
             */
            public void bind(final DocDetailInfo info) {
                avatarView.setImageURI(info.getBasicInfo().getImageUrl());
                nameText.setText(info.getName());
                hospitalText.setText(info.getHospitalNameForDoc());
                professionalText.setText(info.getProfressionalNameForDoc());
                departmentText.setText(info.getDepartmentNameForDoc());

                avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openDoctorInfo(info.getBasicInfo());
                    }
                });

                bindConsultButtons(info);
            }

            /**
             * Patient accounts only get the consult row hidden. For other accounts the peer
             * consult and down trace texts get their service labels and start their flows with
             * this row's account id.
             */
            private void bindConsultButtons(final DocDetailInfo info) {
                if (AccountType.isUser()) {
                    // 病人没有咨询按钮
                    peerConsultLayout.setVisibility(View.GONE);
                } else {
                    // 医生可以会诊和转诊
                    peerConsultLayout.setVisibility(View.GONE);
                    peerConsultText.setText(ServiceType.PEER.getName());
                    peerConsultText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The peer consult screen gets only the doctor's account id, under the
                            // "accountId" extra.
                            Intent intent = new Intent(mActivity, CreatePeerConsultActivity.class);
                            intent.putExtra("accountId", info.getBasicInfo().getAccountId());
                            startActivity(intent);
                        }
                    });
                    downTraceText.setText(ServiceType.DOWN_TRACE.getName());
                    downTraceText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityUtils.startCreateDownTraceActivity(mActivity,
                                    info.getBasicInfo().getAccountId(), info.getBasicInfo().getAccountType());
                        }
                    });
                }
            }

        }
    }

    /**
     * Fixes the order of the level popup. HospitalLevelItemClickListener indexes hospitalLevels by
     * the tapped position, so the popup must get this exact list. ALLLEVEL is added last.
     */
    private void initHospitalLevels() {
        hospitalLevels.add(HospitalLevel.THIRDLEVEL);
        hospitalLevels.add(HospitalLevel.SECONDLEVEL);
        hospitalLevels.add(HospitalLevel.FIRSTLEVEL);
        hospitalLevels.add(HospitalLevel.SIXTHLEVEL);
        hospitalLevels.add(HospitalLevel.FIFTHLEVEL);
        hospitalLevels.add(HospitalLevel.FOURTHLEVEL);
        hospitalLevels.add(HospitalLevel.BASICLEVEL);
        hospitalLevels.add(HospitalLevel.PRIVATELEVEL);
        hospitalLevels.add(HospitalLevel.NOLEVEL);
        hospitalLevels.add(HospitalLevel.ALLLEVEL);

        hospitalLevelPopup.setItems(hospitalLevels);
    }

    /**
     * Shows the dialog and asks once for all regions. Success is applied inside runOnUiThread
     * before any view or list is touched. Failure dismisses the dialog and shows the message.
     */
    private void loadRegions() {
        loadingDialog.show();
        BusinessLogic.fetchRegions(new ResultCallback() {

            @Override
            public void onSuccess(Object object) {
                List<RegionModel> items = (List<RegionModel>)object;
                showRegions(items);
            }

            public void showRegions(final List<RegionModel> items){
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        // 更新数据并通知在UIThread中处理
                        regions.clear();
                        regions.addAll(items);
                        cityPopup.setItems(regions);
                    }
                });
            }

            @Override
            public void onFail(int errorCode, String message) {
                loadingDialog.dismiss();
                ToastUtils.showBottom(mActivity, message);
            }
        });
    }

    @Override
    public void onClick(View button) {
        // Each row toggles its popup. If it is showing, the row closes it and restores the normal
        // colour and down arrow. Otherwise it highlights the row, shows the up arrow and opens the
        // popup below an anchor row.
        switch (button.getId()) {
            case R.id.rl_city: {
                if (cityPopup.isShowing()) {
                    cityPopup.dismiss();
                    cityText.setTextColor(getResources().getColor(R.color.text_time));
                    cityArrow
                            .setBackgroundResource(R.drawable.ic_common_down_arrow_selectable);

                } else {
                    cityText.setTextColor(getResources().getColor(R.color.common_chosed_by_search));
                    cityArrow.setBackgroundResource(R.drawable.ic_common_up_arrow);
                    cityPopup.showBelow(cityLayout);
                }
                break;
            }

            case R.id.rl_hospital_level: {
                if (hospitalLevelPopup.isShowing()) {
                    hospitalLevelPopup.dismiss();
                    hospitalLevelText.setTextColor(getResources().getColor(R.color.text_time));
                    hospitalLevelArrow
                            .setBackgroundResource(R.drawable.ic_common_down_arrow_selectable);

                } else {
                    hospitalLevelText.setTextColor(getResources().getColor(
                            R.color.common_chosed_by_search));
                    hospitalLevelArrow.setBackgroundResource(R.drawable.ic_common_up_arrow);
                    hospitalLevelPopup.showBelow(hospitalLevelLayout);
                }
                break;
            }

            case R.id.rl_hospital: {
                // Result callbacks set these rows unclickable when no items come back, so an empty
                // hospital or department list never opens. Their later setOnClickListener call
                // makes the row clickable again.
                if (hospitalLayout.isClickable()) {
                    if (hospitalPopup.isShowing()) {
                        hospitalPopup.dismiss();
                        hospitalText.setTextColor(getResources().getColor(R.color.text_time));
                        hospitalArrow
                                .setBackgroundResource(R.drawable.ic_common_down_arrow_selectable);

                    } else {
                        hospitalText.setTextColor(getResources().getColor(
                                R.color.common_chosed_by_search));
                        hospitalArrow.setBackgroundResource(R.drawable.ic_common_up_arrow);
                        hospitalPopup.showBelow(hospitalLevelLayout);
                    }
                }
                break;
            }

            case R.id.rl_department: {
                if (departmentLayout.isClickable()) {
                    if (departmentPopup.isShowing()) {
                        departmentPopup.dismiss();
                        departmentText.setTextColor(getResources().getColor(R.color.text_time));
                        departmentArrow
                                .setBackgroundResource(R.drawable.ic_common_down_arrow_selectable);

                    } else {
                        departmentText.setTextColor(getResources().getColor(
                                R.color.common_chosed_by_search));
                        departmentArrow.setBackgroundResource(R.drawable.ic_common_up_arrow);
                        departmentPopup.showBelow(hospitalLayout);
                    }
                }
                break;
            }
        }
    }

    /**
     * Stores the region code and name. It then clears level, hospital and department picks, texts,
     * popup items and selections, and empties the doctor list. Nothing is fetched until a level is
     * picked.
     */
    class RegionItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            cityPopup.dismiss();
            cityPopup.setSelectedIndex(position);
            regionCode = regions.get(position).getRegionCode();
            cityText.setText(regions.get(position).getRegionName());
            cityText.setTextColor(getResources().getColor(R.color.text_time));
            cityArrow.setBackgroundResource(R.drawable.ic_common_down_arrow_selectable);

            // 清空医院级别
            hospitalLevelText.setText("");
            selectedLevel = 0;
            // 清空医院
            hospitalText.setText("");
            hospitalText.setTextColor(getResources().getColor(R.color.chose_role_text_notchose));
            selectedHospitalId = 0;
            hospitals.clear();
            hospitalPopup.clearItems();
            // 清空科室
            departmentText.setText("");
            departmentText
                    .setTextColor(getResources().getColor(R.color.chose_role_text_notchose));
            selectedDepartmentId = 0;
            departments.clear();
            departmentPopup.clearItems();

            hospitalLevelPopup.clearSelection();
            hospitalPopup.clearSelection();
            departmentPopup.clearSelection();

            doctorAdapter.getData().clear();
            doctorAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores the level, then clears the hospital and department picks, their popups and the doctor
     * list. It then asks for hospitals of the chosen region and level.
     */
    class HospitalLevelItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            hospitalLevelPopup.dismiss();
            hospitalLevelPopup.setSelectedIndex(position);
            selectedLevel = hospitalLevels.get(position).getLevel();
            hospitalLevelText.setText(hospitalLevels.get(position).getLevelName());
            hospitalLevelText.setTextColor(getResources().getColor(R.color.text_time));
            hospitalLevelArrow
                    .setBackgroundResource(R.drawable.ic_common_down_arrow_selectable);

            // 清空医院
            hospitalText.setText("");
            hospitalText.setTextColor(getResources().getColor(R.color.chose_role_text_notchose));
            selectedHospitalId = 0;
            hospitals.clear();
            hospitalPopup.clearItems();
            // 清空科室
            departmentText.setText("");
            departmentText
                    .setTextColor(getResources().getColor(R.color.chose_role_text_notchose));
            selectedDepartmentId = 0;
            departments.clear();
            departmentPopup.clearItems();

            hospitalPopup.clearSelection();
            departmentPopup.clearSelection();

            doctorAdapter.getData().clear();
            doctorAdapter.notifyDataSetChanged();

            // ALLLEVEL is tested first, so it takes the all-hospitals request instead of the
            // per-level one. keyword and sortKey are sent as they stand; nothing in this class
            // changes them from empty.
            if (!"0".equals(regionCode) && selectedLevel == HospitalLevel.ALLLEVEL.getLevel()) {
                // 按地区 地区code 和 综合医院拉取
                BusinessLogic.fetchHospitals(String.valueOf(regionCode), keyword, sortKey,
                        new HospitalListCallback());
            } else if (selectedLevel != 0 && !"0".equals(regionCode)) {
                // 按地区 地区code 医院级别拉取
                BusinessLogic.fetchHospitalsByRegion(String.valueOf(regionCode),
                        String.valueOf(selectedLevel), keyword, sortKey, new HospitalListCallback());
            }
        }
    }

    /**
     * Stores the hospital's account id and clears the department pick and the doctor list. It then
     * makes two requests: the hospital's departments, and the first page of its doctors.
     */
    class HospitalItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            hospitalPopup.dismiss();
            hospitalPopup.setSelectedIndex(position);
            selectedHospitalId = hospitals.get(position).getAccountId();
            hospitalText.setText(hospitals.get(position).getHospitalName());
            hospitalText.setTextColor(getResources().getColor(R.color.text_time));
            hospitalArrow.setBackgroundResource(R.drawable.ic_common_down_arrow_selectable);

            // 清空科室
            departmentText.setText("");
            departmentText
                    .setTextColor(getResources().getColor(R.color.chose_role_text_notchose));
            selectedDepartmentId = 0;
            departments.clear();
            departmentPopup.clearItems();
            departmentPopup.clearSelection();

            doctorAdapter.getData().clear();
            doctorAdapter.notifyDataSetChanged();

            // Reset so the first page starts at offset 0, and so DoctorListCallback treats an
            // empty answer as no result rather than no more.
            pageOffset = 0;

            if (selectedHospitalId != 0 && !"0".equals(regionCode) && selectedLevel != 0) {
                // 拉取该医院的科室
                BusinessLogic.fetchDepartments(String.valueOf(selectedHospitalId),
                        new DepartmentListCallback());
            }
            // selectedDepartmentId was just set to 0, so this holds whenever the department
            // request above was sent.
            if (!"0".equals(regionCode) && (selectedLevel != 0)
                    && (selectedHospitalId != 0) && (selectedDepartmentId == 0)) {
                // 仅选择医院科室 可能返回的有医生
                loadingMore = false;
                loadingDialog.show();
                BusinessLogic.fetchDocsOfHospital(String.valueOf(1), String.valueOf(selectedHospitalId),
                        String.valueOf(pageOffset), String.valueOf(pageSize), new DoctorListCallback());
                // From here, load-more pages this hospital's doctors until a department is picked.
                hospitalSearchMode = true;
            }
        }
    }

    /**
     * Stores the department's account id and, unlike the other pickers, resets no earlier filter.
     * It restarts paging at 0, switches load-more to the department request and fetches the first
     * page of its members.
     */
    class DepartmentItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            departmentPopup.dismiss();
            departmentPopup.setSelectedIndex(position);
            departmentText.setText(departments.get(position).getDepartmentName());
            departmentText.setTextColor(getResources().getColor(R.color.text_time));
            departmentArrow.setBackgroundResource(R.drawable.ic_common_down_arrow_selectable);
            selectedDepartmentId = departments.get(position).getAccountId();

            pageOffset = 0;

            if (!"0".equals(regionCode) && (selectedLevel != 0) && (selectedHospitalId != 0)
                    && (selectedDepartmentId != 0)) {
                // 有科室之后拉取
                hospitalSearchMode = false;
                loadingMore = false;
                loadingDialog.show();
                BusinessLogic.fetchHospitalMembers(String.valueOf(1),
                        String.valueOf(selectedDepartmentId), String.valueOf(pageOffset),
                        String.valueOf(pageSize), new DoctorListCallback());
            }
        }
    }

    /**
     * 医生列表callback
     */
    private class DoctorListCallback implements ResultCallback {
        @Override
        public void onSuccess(Object object) {
            List<DocDetailInfo> docs = (List<DocDetailInfo>)object;
            showDoctors(docs);
        }

        /**
         * Runs on the UI thread. It ends the load-more spinner and the dialog first, then handles
         * the page. A first page that is null or empty shows the no-result view. A non-empty page
         * is appended when loadingMore is set (10 shown plus 7 new gives pageOffset 17) and
         * otherwise replaces the list. An empty page only shows a toast, leaving the list and
         * pageOffset as they were.
         */
        public void showDoctors(final List<DocDetailInfo> docs){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listView.finishLoading(false);
                    loadingDialog.dismiss();
                    // pageOffset is 0 only before any page of the current hospital or department
                    // pick has arrived, since both pickers reset it.
                    if ((docs == null || docs.isEmpty()) && pageOffset == 0) {
                        noResultView.setVisibility(View.VISIBLE);
                    }
                    if (docs != null && docs.size() > 0) {
                        if (pageOffset == 0) {
                            noResultView.setVisibility(View.GONE);
                        }
                        if (loadingMore) {
                            pageOffset += docs.size();
                            doctorAdapter.addAll(docs);
                        } else {
                            doctorAdapter.getData().clear();
                            doctorAdapter.addAll(docs);
                            pageOffset = docs.size();
                        }
                        doctorAdapter.notifyDataSetChanged();
                        // Posted so it runs after the list has taken the new data. The index is
                        // total minus page size plus one minus one, for example 20 - 9 - 1 = 10
                        // after appending 10 rows to 10.
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                if(docs.size()>0){
                                    listView.setSelection(doctorAdapter.getData().size()
                                            - (docs.size() - 1) - 1);
                                }
                            }
                        });
                    } else {
                        ToastUtils.showBottom(mActivity, "没有更多内容了");
                    }
                }
            });
        }

        /**
         * A failure leaves the list and pageOffset unchanged, so the next load-more asks for the
         * same offset again.
         */
        @Override
        public void onFail(int errorCode, String message) {
            listView.finishLoading(false);
            loadingDialog.dismiss();
            ToastUtils.showBottom(mActivity, message);
        }
    }

    /**
     * 获取科室列表
     */
    private class DepartmentListCallback implements ResultCallback {
        @Override
        public void onSuccess(Object object) {
            List<DepartmentDetailInfo> items = (List<DepartmentDetailInfo>)object;
            showDepartments(items);
        }

        /**
         * On the UI thread, a non-empty answer enables the department row, restores its colour and
         * arrow, and fills both the departments list and the popup with the same items so
         * positions match. An empty or null answer makes the row unclickable with a greyed arrow.
         */
        public void showDepartments(final List<DepartmentDetailInfo> items){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (items != null && items.size() > 0) {
                        // 科室可获取
                        departmentLayout.setOnClickListener((View.OnClickListener)mActivity);
                        departmentText.setTextColor(getResources()
                                .getColor(R.color.text_time));
                        departmentArrow.setBackgroundResource(R.drawable.ic_common_down_arrow_selectable);
                        // 更新科室
                        departments.clear();
                        departments.addAll(items);
                        departmentPopup.setItems(items);
                    } else {
                        departmentLayout.setClickable(false);
                        departmentArrow.setBackgroundResource(R.drawable.ic_common_down_arrow_unselectable);
                    }
                }
            });
        }

        @Override
        public void onFail(int errorCode, String message) {
            // Only shows the message. The department row keeps whatever state it had.
            ToastUtils.showBottom(mActivity, message);
        }
    }

    /**
     * 获取医院列表
     */
    private class HospitalListCallback implements ResultCallback {
        @Override
        public void onSuccess(Object object) {
            List<HospitalDetailInfo> items = (List<HospitalDetailInfo>)object;
            showHospitals(items);
        }

        /**
         * Same pattern as the department callback for hospitals. An empty answer also disables the
         * department row, since no hospital can be picked to load departments from.
         */
        public void showHospitals(final List<HospitalDetailInfo> items){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (items != null && items.size() > 0) {
                        // 医院可获取
                        hospitalLayout.setOnClickListener((View.OnClickListener)mActivity);
                        hospitalText.setTextColor(getResources().getColor(R.color.text_time));
                        hospitalArrow.setBackgroundResource(R.drawable.ic_common_down_arrow_selectable);
                        // 更新医院
                        hospitals.clear();
                        hospitals.addAll(items);
                        hospitalPopup.setItems(items);
                    } else {
                        hospitalLayout.setClickable(false);
                        hospitalArrow.setBackgroundResource(R.drawable.ic_common_down_arrow_unselectable);

                        departmentLayout.setClickable(false);
                        departmentArrow
                                .setBackgroundResource(R.drawable.ic_common_down_arrow_unselectable);
                    }
                }
            });
        }

        @Override
        public void onFail(int errorCode, String message) {
            // Only shows the message. The hospital row keeps whatever state it had.
            ToastUtils.showBottom(mActivity, message);
        }
    }

    /**
     * Position 0 is ignored, and other positions map to data index position minus one. When the
     * screen was opened to pick a contact, it returns that doctor's basic info as
     * "selected_contact" with RESULT_OK and closes. Otherwise it opens the doctor's profile.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 注意我在列表头部有一个header，所以在判断和获取的位置需要做处理
        if (position > 0 && isFromSelectContact()) {
            DocDetailInfo selectInfo = doctorAdapter.getData().get(position - 1);
            Intent intent = new Intent();
            intent.putExtra("selected_contact", selectInfo.getBasicInfo());
            this.setResult(Activity.RESULT_OK, intent);
            this.finish();
        } else if (position > 0) {
            openDoctorInfo(doctorAdapter.getData().get(position - 1).getBasicInfo());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActionArrived(int action, String data) {
        super.onActionArrived(action, data);
    }

    /**
     * Opens the profile from the account id and account type, passing 0 as the last argument. It
     * is used by both avatar taps and row taps.
     */
    public void openDoctorInfo(UserInfo info) {
        // jump to the user info
        ActivityUtils.startFriendInfoDetailActivity(this, info.getAccountId(), info.getAccountType(), 0);
    }

    /********************************** for select contact **********************************/

    private boolean isFromSelectContact() {
        // Returns false when there is no intent or the "is_from_select_contact" extra is absent.
        // It is read again on every row tap.
        Intent intent = this.getIntent();
        if (intent == null) {
            return false;
        }
        return intent.getBooleanExtra("is_from_select_contact", false);
    }
}
