package com.oblerio.yixin.clinic.patients;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.RefreshableListView;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.component.AsyncListAdapter;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.ChatRoom;
import com.oblerio.yixin.core.model.FilterHospitalMembSign;
import com.oblerio.yixin.core.model.HospitalMembSign;
import com.oblerio.yixin.core.model.SignedPatientTag;
import com.oblerio.yixin.core.model.UserDetailInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ContractPatientHistoryActivity extends BaseContractPatientActivity implements View.OnClickListener{

    private RefreshableListView refreshListView;
    private PatientListAdapter patientAdapter;
    private LinearLayout emptyView;
    private EditText searchEditText;
    private LoadingDialog loadingDialog;
    private TitleBar titleBar = null;
    private ImageView clearSearchIcon;
    private ImageView searchIcon;

    private LinearLayout filterLabelLayout;
    private TextView filterLabelText;
    private PatientTagDialog filterDialog;
    private List<SignedPatientTag> allTags = null;
    private TreeMap<Integer, Boolean> selectedTagStates;
    private List<SignedPatientTag> selectedTags;
    private TextView filterCountText;

    private boolean unfiltered = true;
    private final int pageSize = 300;
    private List<HospitalMembSign> patientList = new ArrayList<>();
    private Map<String, UserDetailInfo> userInfoMap = new HashMap<>();
    private View filterLayout;
    private LabelPopupWindow tagPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contracted_patient_history);

        initTitleBar();
        initViews();
        loadPatients(true);
    }

    private void initTitleBar() {
        titleBar = new TitleBar(this);
        titleBar.setTitle("历史签约");
        titleBar.alignTitleLeft();
    }

    private void initViews() {
        loadingDialog = LoadingDialog.create(mActivity);
        loadingDialog.setCancelable(true);

        filterLayout = findViewById(R.id.view_filter_patient);

        filterLabelLayout = (LinearLayout) findViewById(R.id.view_filter_patient_label);
        filterLabelText = (TextView) findViewById(R.id.tv_filter_patient_label_result);
        filterLabelLayout.setVisibility(View.GONE);


        refreshListView = (RefreshableListView) findViewById(R.id.listview_contracted_patient);
        refreshListView.setRefreshMode(1);
        emptyView = (LinearLayout) findViewById(R.id.iv_no_result);

        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTagFilter();
            }
        });
        patientAdapter = new PatientListAdapter(mActivity, refreshListView);
        refreshListView.setAdapter(patientAdapter);

        filterCountText = (TextView)findViewById(R.id.tv_filter_patient_num);
        refreshListView.setOnRefreshListener(new RefreshableListView.RefreshListener() {

            @Override
            public void onRefresh() {
                refreshListView.stopRefresh();
            }

            @Override
            public void onLoading() {
                if(unfiltered) {
                    refreshListView.startLoading();
                    loadPatients(false);
                } else {
                    refreshListView.finishLoading(false);
                }
            }

            @Override
            public void onCancel() {
            }
        });

        clearSearchIcon = (ImageView) findViewById(R.id.iv_icon_clean_keyword);
        searchIcon = (ImageView) findViewById(R.id.iv_icon_search);
        searchEditText = (EditText) findViewById(R.id.et_search_text);
        clearSearchIcon.setOnClickListener(this);
        searchIcon.setOnClickListener(this);

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH ) {
                    applySearchFilter();
                }
                return true;
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    applySearchFilter();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });




    }

    private void applySearchFilter() {
        if (null == patientList || patientList.size() == 0) {
            return;
        }

        // switch to filter state
        unfiltered = false;
        // reset filter
        if (TextUtils.isEmpty(searchEditText.getText().toString())  &&
                (null == selectedTags || selectedTags.size() == 0)) {
            filterCountText.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            if (null != patientList) {
                for (HospitalMembSign sign : patientList) {
                    sign.setFilterCount(0);
                }
                patientAdapter.clear();
                patientAdapter.addAll(patientList);
            }
        } else {
            searchPatients();
        }
    }

    protected void loadPatients(final boolean deleteOld) {
        if (deleteOld) {
            loadingDialog.show();
        }
        BusinessLogic.getHospitalMembSigns(String.valueOf(deleteOld ? 0 : patientAdapter.getData().size()), String.valueOf(pageSize),
                String.valueOf(SignStatusSendedByDoc.HAS_EXP.getStatus()), new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        onPatientsLoaded((List<HospitalMembSign>) result);
                    }

                    public void onPatientsLoaded(List<HospitalMembSign> result) {
                        loadingDialog.dismiss();
                        refreshListView.finishLoading(false);
                        updateTitleCount(result);
                        if ((result == null || result.isEmpty()) && (null == patientAdapter.getData() || patientAdapter.getData().isEmpty())) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            if (result == null || result.isEmpty()) {
                                if (!deleteOld) {
                                    ToastUtils.showBottom(mActivity, "没有更多签约患者了");
                                }
                            } else {
                                if (deleteOld) {
                                    patientAdapter.clear();
                                    patientList.clear();
                                }

                                List<HospitalMembSign> records = attachUnreadCounts(result);
                                patientAdapter.addAll(records);
                                patientList.addAll(records);
                                loadUserDetails(records);
                            }
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        loadingDialog.dismiss();
                        refreshListView.finishLoading(false);
                        ToastUtils.showBottom(mActivity, "获取签约患者失败，请稍后再试");
                    }
                });
    }

    private void updateTitleCount(List<HospitalMembSign> result) {
        if (result != null && !result.isEmpty()) {
            int count = 0;
            if (null != result && result.size() > 0) {
                String totalCount = result.get(0).getTotalCount();
                if (!TextUtils.isEmpty(totalCount)) {
                    count = Integer.valueOf(totalCount);
                }
            }
            titleBar.setTitle("历史签约(" + count + ")");
        }
    }

    private void loadUserDetails(List<HospitalMembSign> signed) {
        if (null == signed) {
            return;
        }
        List<String> userIds = new ArrayList<>();
        for (int i = 0; i < signed.size(); i++) {
            HospitalMembSign sign = signed.get(i);
            if (null != sign && !userIds.contains(sign.getaUserId())) {
                userIds.add(sign.getaUserId());
            }
        }
        Map<String, UserDetailInfo> cachedUserData = BusinessLogic.getCachedUserDetails(userIds.toArray(new String[0]));
        if (null != cachedUserData && userIds.size() != 0 && userIds.size() == cachedUserData.size()) {
            userInfoMap.putAll(cachedUserData);
            refreshListView.invalidateViews();
            return;
        }

        List<String> missedUserIds = new ArrayList<>();
        if (null != cachedUserData) {
            userInfoMap.putAll(cachedUserData);
            for (String id : userIds) {
                if (!cachedUserData.containsKey(id)) {
                    missedUserIds.add(id);
                }
            }
        }

        if (!ActivityUtils.isActivityExist(mActivity)) {
            return;
        }

        loadingDialog.show();
        BusinessLogic.loadUserDetailInfos(missedUserIds.toArray(new String[0]), new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                onUserDetailsLoaded((Map<String, UserDetailInfo>)result);
            }

            public void onUserDetailsLoaded(Map<String, UserDetailInfo> result) {
                loadingDialog.dismiss();

                if (null != result) {
                    userInfoMap.putAll(result);
                    refreshListView.invalidateViews();
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_icon_clean_keyword:
                //清空关键字
                searchEditText.setText("");
                break;
            case R.id.iv_icon_search:
                //根据关键字搜索
                CommonUtils.hideKeyboard(v);
                applySearchFilter();
                break;

            default:
                break;
        }
    }

    private void showTagFilter() {
        if (null != allTags) {
            showFilterDialog();
        } else {
            loadingDialog.show();
            BusinessLogic.getSignedPatientTags(new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    onTagsLoaded((List<SignedPatientTag>)result);
                }

                public void onTagsLoaded(List<SignedPatientTag> result) {
                    loadingDialog.dismiss();
                    if (result != null && !result.isEmpty()) {
                        allTags = result;
                        showFilterDialog();
                    } else {
                        ToastUtils.showBottom(mActivity, "标签为空");
                    }
                }

                @Override
                public void onFail(int errorCode, String errorMsg) {
                    loadingDialog.dismiss();
                }
            });
        }
    }

    private void showFilterDialog() {
        if (!ActivityUtils.isActivityExist(mActivity)) {
            return;
        }

        filterDialog = new PatientTagDialog(mActivity, "患者分类筛选", allTags, selectedTagStates, new PatientTagDialog.TagChooseListener() {
            @Override
            public void onTagsChosen(TreeMap<Integer, Boolean> tagArray, List<SignedPatientTag> tags, String label) {
                selectedTagStates = tagArray;
                selectedTags = tags;
                applySearchFilter();
                if (!TextUtils.isEmpty(label)) {
                    filterLabelLayout.setVisibility(View.VISIBLE);
                    filterLabelText.setText(label);
                } else {
                    filterLabelLayout.setVisibility(View.GONE);
                }
            }

        });
        filterDialog.show();
    }


    private void searchPatients() {
        loadingDialog.show();
        List<String> tagIds = null;
        if (null != selectedTags && selectedTags.size() > 0){
            tagIds = new ArrayList<>();
            for(SignedPatientTag tag : selectedTags) {tagIds.add(tag.getId()+"");}
        }
        BusinessLogic.searchHospitalMembSigns(searchEditText.getText().toString(),
                tagIds, String.valueOf(SignStatusSendedByDoc.HAS_EXP.getStatus()), null, new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        onFilterResult((List<FilterHospitalMembSign>)result);
                    }

                    public void onFilterResult(List<FilterHospitalMembSign> result) {
                        loadingDialog.dismiss();
                        if (result != null && !result.isEmpty()) {
                            int count = 0;
                            List<HospitalMembSign> records = new ArrayList<>();
                            for (FilterHospitalMembSign sign : result) {
                                sign.getRecord().setFilterCount(sign.getFilterCount());
                                records.add(sign.getRecord());
                                count += sign.getFilterCount();
                            }

                            patientAdapter.clear();
                            patientAdapter.addAll(records);
                            filterCountText.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            filterCountText.setText("有"+patientAdapter.getData().size() + "条家庭的" + count + "个患者满足条件");
                            loadUserDetails(records);
                        } else {
                            patientAdapter.clear();
                            filterCountText.setVisibility(View.VISIBLE);
                            filterCountText.setText("有0个家庭满足条件");
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        loadingDialog.dismiss();
                        ToastUtils.showBottom(mActivity, TextUtils.isEmpty(errorMsg) ? "查询失败,请稍后再试" : errorMsg);
                    }
                });
    }

    private void showTagPopup(View v, List<String> tags){
        tagPopupWindow = new LabelPopupWindow(mActivity, tags);
        tagPopupWindow.setFocusable(true);
        // 显示窗口
        tagPopupWindow.showAsDropDown(v, DensityUtils.dp2px(mActivity, -70.0F), 0); //设置layout在PopupWindow中显示的位置
    }

    @Override
    protected void onRefreshData() {
        attachUnreadCounts(patientAdapter.getData());
        patientAdapter.notifyDataSetChanged();
    }

    private void openFamilyMembers(HospitalMembSign sign) {
        Intent intent = new Intent(mActivity, ContractFamilyMemberActivity.class);
        intent.putExtra("addedPatientAccountId", sign.getaUserId());
        intent.putExtra("tagList", (Serializable) sign.getSignedTagList());
        intent.putExtra("signId", sign.getSignedId());
        intent.putExtra("createTime", sign.getConfirmTime());
        startActivity(intent);
    }

    private void openTraceRecord(HospitalMembSign sign) {
        Intent intent = new Intent(mActivity, TraceAndTreatDocTabActivity.class);
        intent.putExtra("accountId", sign.getaUserId());
        intent.putExtra("signId", sign.getSignedId());
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != data && resultCode == RESULT_OK && data.hasExtra("channelId")) {
            ChatRoom room = BusinessLogic.getChatRoom(data.getStringExtra("channelId"));
            if(null != room) {
                room.clearUnreadMessageCount();
                room.setAtUnreadMessage("");
                BusinessLogic.saveChatRoom(room);
            }
            onRefreshData();
        }

    }


    private class PatientListAdapter extends AsyncListAdapter<HospitalMembSign> {
        public PatientListAdapter(Context context, AbsListView listView) {
            super(context, listView);
        }

        @Override
        public View getView(final int position, View contentView, ViewGroup parentView) {
            ViewHolder holder = null;
            if (contentView == null) {
                contentView = LayoutInflater.from(mContext).inflate(R.layout.listview_item_contracted_patient, null);
                holder = new ViewHolder(contentView);
                contentView.setTag(holder);
            } else {
                holder = (ViewHolder) contentView.getTag();
            }

            contentView.setId(position);

            final HospitalMembSign item = getItem(position);
            UserDetailInfo msg = userInfoMap.get(item.getaUserId());
            if (null != msg) {
                holder.headImage.setImageURI(msg.getBasicInfo().getAccountImage());
                if(!TextUtils.isEmpty(String.valueOf(msg.getGender()))){
                    holder.sexText.setText(AppHelper.getGenderText(msg.getGender()));
                }else{
                    holder.sexText.setText("");
                }
                if (!TextUtils.isEmpty(msg.getBirthday())) {
                    String timestamp = AppHelper.toTimestamp(msg.getBirthday());
                    if(!TextUtils.isEmpty(timestamp)) {
                        holder.ageText.setText(timestamp);
                    }else{
                        holder.ageText.setText("");
                    }
                } else {
                    holder.ageText.setText("");
                }
                holder.nameText.setText(msg.getBasicInfo().getAccountName());
            } else {
                holder.nameText.setText("");
                holder.sexText.setText("");
                holder.ageText.setText("");
            }
            
            if (item.getSignedTagList() != null) {
                holder.tagText.setVisibility(View.VISIBLE);
                if (item.getSignedTagList().size() > 1) {
                    holder.moreTagButton.setVisibility(View.VISIBLE);
                    final List<String> tagNames = new ArrayList<>();
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < item.getSignedTagList().size() && i <= 0; i++) {
                        sb.append(item.getSignedTagList().get(i).getTagName());
                    }
                    for (int i = 0; i < item.getSignedTagList().size(); i++) {
                        tagNames.add(item.getSignedTagList().get(i).getTagName());
                    }
                    holder.tagText.setText(sb.toString());

                    holder.moreTagButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showTagPopup(v, tagNames);
                        }
                    });

                } else {
                    holder.moreTagButton.setVisibility(View.GONE);

                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < item.getSignedTagList().size(); i++) {
                        sb.append(item.getSignedTagList().get(i).getTagName());
                        if(i < item.getSignedTagList().size()-1) {
                            sb.append("  ");
                        }
                    }
                    holder.tagText.setText(sb.toString());
                }
            } else {
                holder.tagText.setVisibility(View.GONE);
                holder.moreTagButton.setVisibility(View.GONE);
            }

            holder.topInfoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtils.startFriendInfoDetailActivity(mActivity, item.getaUserId(), AccountType.USER.ordinal(), 0);
                }
            });
            holder.familyMemberLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFamilyMembers(getItem(position));
                }
            });

            holder.onlineChatLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String sid = ChatMessageUtils.buildSignedServiceSessionId(item.getSignedId());
                    openHybridBus(sid);
                }
            });

            //设置未读数
            if(item.getUnreadMessage() == 0){
                holder.unreadText.setVisibility(View.GONE);
            } else {
                holder.unreadText.setVisibility(View.VISIBLE);
                String atCountText = String.valueOf(item.getUnreadMessage());
                if(item.getUnreadMessage() > 99) {
                    atCountText = "99+";
                }
                holder.unreadText.setText(atCountText);
            }

            if (item.getFilterCount() == 0) {
                holder.filteredCountText.setVisibility(View.GONE);
            } else {
                holder.filteredCountText.setVisibility(View.VISIBLE);
                holder.filteredCountText.setText("" + item.getFilterCount());
            }

            holder.traceRecordLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTraceRecord(item);
                }
            });
            return contentView;
        }

        public class ViewHolder {
            private View topInfoLayout;
            private SimpleDraweeView headImage; //头像
            private TextView nameText; //姓名
            private TextView sexText; //性别
            private TextView ageText; //年龄
            private TextView tagText; //患者标签
            private LinearLayout moreTagButton; //更多标签

            private LinearLayout familyMemberLayout;//家庭成员
            private LinearLayout onlineChatLayout;//在线沟通部分
            private LinearLayout traceRecordLayout;//追踪及治疗记录
            private TextView unreadText; //未读消息数
            private TextView filteredCountText;

            public ViewHolder(View baseView) {
                topInfoLayout = baseView.findViewById(R.id.rl_top_patient_info) ;
                headImage = (SimpleDraweeView) baseView.findViewById(R.id.iv_head_img);
                nameText = (TextView) baseView.findViewById(R.id.tv_name);
                sexText = (TextView) baseView.findViewById(R.id.tv_sex);

                ageText = (TextView) baseView.findViewById(R.id.tv_age);

                tagText = (TextView) baseView.findViewById(R.id.tv_patient_label);
                moreTagButton = (LinearLayout) baseView.findViewById(R.id.ll_more_patient_label);

                familyMemberLayout = (LinearLayout) baseView.findViewById(R.id.ll_contract_family_member_view);
                onlineChatLayout = (LinearLayout) baseView.findViewById(R.id.ll_online_chat_view);
                traceRecordLayout = (LinearLayout) baseView.findViewById(R.id.ll_trace_record_view);
                unreadText = (TextView) baseView.findViewById(R.id.contracted_patient_list_item_trace_onlinenew_msg);
                filteredCountText = (TextView) baseView.findViewById(R.id.tv_filtered_contract_family_member_num);
            }
        }

    }
}
