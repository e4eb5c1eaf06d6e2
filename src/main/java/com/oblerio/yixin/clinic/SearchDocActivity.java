/*
 * Lets a doctor search other doctors by keyword, optionally narrowed by region and department, and
 * shows the results in a paged list. doSearch resets the paging state and sends the first request.
 * The list's load-more callback sends later requests, using the stored keyword, regionCode,
 * departmentId and the loadedCount offset. Each reply is moved to the UI thread and appended to
 * DoctorListAdapter. Intent extras choose what a picked doctor does: it is returned as a
 * peer-consult contact, a patient is transferred to it for a down trace, or its detail page opens.
 * A search-history popup appears while the keyword field is focused and empty.
 */
package com.oblerio.yixin.clinic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.peer.CreatePeerConsultActivity;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.RefreshableListView;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.component.AsyncListAdapter;
import com.oblerio.yixin.core.component.SearchHistoryPopup;
import com.oblerio.yixin.core.component.SearchHistoryView;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.DepartmentCatalog;
import com.oblerio.yixin.core.model.DocDetailInfo;
import com.oblerio.yixin.core.model.RegionModel;
import com.oblerio.yixin.core.model.SearchHistory;
import com.oblerio.yixin.core.model.ServiceType;
import com.oblerio.yixin.core.model.UserInfo;

import java.util.List;

/**
 * The activity is its own item-click listener for the result list, so onItemClick below handles
 * taps on result rows.
 */
public class SearchDocActivity extends SlideAnimActivity implements AdapterView.OnItemClickListener {
    /**
     * Created only in setupSearchInput, which is why hideHistory checks it for null before use.
     */
    private SearchHistoryPopup contactHistory;
    /**
     * Holds the text captured by the last doSearch; load-more requests reuse it even if the field
     * has been edited since.
     */
    private String keyword;
    private View cityRow;
    private View departmentRow;
    private TextView cityText;
    private TextView departmentText;
    private ImageView cityArrow;
    private ImageView departmentArrow;

    private DoctorListAdapter doctorAdapter;
    private EditText keywordEdit;
    private RefreshableListView resultListView;
    /**
     * pageSize is sent as the rows-per-page count. loadedCount is sent as the number of rows
     * already loaded. doSearch resets loadedCount to 0, and each non-empty reply adds its own
     * size. After two full pages of 10, the next request sends "20".
     */
    private int pageSize = 10;
    private int loadedCount = 0;
    /**
     * regionCode starts from the logged-in doctor's locally stored profile. departmentId becomes
     * null when the department with id -1 is picked. Both stay in effect for every later search
     * and page.
     */
    private String regionCode = null;
    private String departmentId = null;

    private SearchDocCityFilter regionPicker;
    private SearchDocDepartmentFilter departmentPicker;
    private RelativeLayout backButton;
    private ImageView cleanKeywordIcon;
    private ImageView searchIcon;
    private LoadingDialog loadingDialog;          //加载dialog
    private LinearLayout noResultView;
    private View choseCityDepartmentLayout;       //选择城市和科室view

    /**
     * Created on the main thread, so the delayed history popup posted through it runs there too.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_doc);
        setupViews();
    }

    private void initSeniorSearchButton() {
        findViewById(R.id.ll_senior_search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The incoming intent is reused when present, so its mode extras also reach the
                // senior search screen.
                Intent intent = getIntent();
                if (intent == null) {
                    intent = new Intent(mActivity, SeniorSearchDocActivity.class);
                } else {
                    intent.setClass(mActivity, SeniorSearchDocActivity.class);
                }
                // The request code 323 is the one onActivityResult checks for.
                startActivityForResult(intent, 323);
            }
        });
    }

    private void setupViews() {
        // bindHeaderViews must come first because the listeners set below use backButton,
        // cleanKeywordIcon, searchIcon and keywordEdit. initResultList must run before the refresh
        // listener is attached. The pickers only need to exist before the region or department
        // rows can be clicked.
        bindHeaderViews();
        initSeniorSearchButton();
        initResultList();
        initRegionAndDepartmentRows();
        initRegionPicker();
        initDepartmentPicker();
        setupSearchInput();

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SearchDocActivity.this.finish();
            }
        });
        cleanKeywordIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text makes the TextWatcher in setupSearchInput show the history
                // popup again.
                keywordEdit.setText("");
            }
        });

        resultListView.setOnRefreshListener(new RefreshableListView.RefreshListener() {
            public void onRefresh() {
                // A pull-to-refresh only stops the refresh indicator; it never reloads the data.
                resultListView.stopRefresh();
            }

            public void onLoading() {
                // Load more asks for the next page with the filters and keyword of the last
                // search, offset by loadedCount. The same loading status 1 is also sent by
                // doSearch.
                int loadingStatus = 1;
                resultListView.startLoading();
                requestDoctorList(regionCode, departmentId, keyword,
                        String.valueOf(loadingStatus), String.valueOf(pageSize), String.valueOf(loadedCount));
            }

            public void onCancel() {
            }
        });

        //搜索
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePickers();
                doSearch();
            }
        });
        keywordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hidePickers();
                    doSearch();
                }
                // Returning true for every action consumes all editor actions, including those
                // other than search.
                return true;
            }
        });
    }

    private void bindHeaderViews() {
        backButton = (RelativeLayout) findViewById(R.id.rl_back_btn);
        cleanKeywordIcon = (ImageView) findViewById(R.id.iv_icon_clean_keyword);
        noResultView = (LinearLayout) findViewById(R.id.iv_no_result);
        // The dialog is shown by doSearch and dismissed in both the success and failure callbacks
        // of requestDoctorList.
        loadingDialog = LoadingDialog.create(mActivity);
        keywordEdit = (EditText) findViewById(R.id.et_search_text);
        searchIcon = (ImageView) findViewById(R.id.iv_icon_search);
    }

    private void setupSearchInput() {
        // The popup is bound to the doctor-search history type, the same type used by
        // saveSearchHistory and showHistory.
        contactHistory = new SearchHistoryPopup(mActivity, SearchHistory.SearchType.SearchDoc);
        keywordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Showing the history is delayed by 200 ms after focus arrives, through the
                    // main-thread handler.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showHistory();
                        }
                    }, 200);
                }
            }
        });
        keywordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field shows the history, and any typed character hides it.
                if (s.length() == 0) {
                    showHistory();
                } else {
                    hideHistory();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        contactHistory.setOnContractListItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hidePickers();
                // The peer-consult mode is checked first and wins if both extras are set. In
                // neither mode, tapping a history contact only closes the pickers.
                if (isFromCreateDownTracePeerConsult()) {
                    hideHistory();
                    returnPeerConsultContact(contactHistory.getContracts().get(position));
                } else if (isTransmittingDownTrace()) {
                    transmitDownTrace(contactHistory.getContracts().get(position));
                }
            }
        });
        contactHistory.setKeywordListener(new SearchHistoryView.KeywordListener() {
            @Override
            public void onKeywordClick(String keyword) {
                hideHistory();
                hidePickers();
                // An empty keyword is ignored. The cursor is placed at the end, and doSearch then
                // reads the new text back from the field.
                if (!TextUtils.isEmpty(keyword)) {
                    keywordEdit.setText(keyword);
                    keywordEdit.setSelection(keyword.length());
                    doSearch();
                }
            }
        });
    }

    private void initRegionAndDepartmentRows() {
        choseCityDepartmentLayout = findViewById(R.id.ll_chose_city_department);
        cityRow = findViewById(R.id.rl_chose_city);
        departmentRow = findViewById(R.id.rl_chose_department);
        cityText = (TextView) findViewById(R.id.tv_city);
        departmentText = (TextView) findViewById(R.id.tv_department);
        cityArrow = (ImageView) findViewById(R.id.iv_down_arrow_city);
        departmentArrow = (ImageView) findViewById(R.id.iv_down_arrow_department);

        //设置当前登录用户城市
        DocDetailInfo docDetailInfo = BusinessLogic.getDocDetailInfoFromLocal(SessionStore.getAccountId(mActivity));
        // regionCode and the label are set separately. A stored profile with a code but no region
        // name keeps the code while the label reads "全部区域". With no profile, regionCode stays
        // null.
        if (docDetailInfo != null) {
            regionCode = docDetailInfo.getRegionCode();
        }
        if (docDetailInfo != null && !TextUtils.isEmpty(docDetailInfo.getRegionName())) {
            cityText.setText(docDetailInfo.getRegionName());
        } else {
            cityText.setText("全部区域");
        }

        cityRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only one picker is open at a time: the department picker is closed first, then
                // the city picker and its arrow are toggled. The department row mirrors this.
                if (departmentPicker.getRootVisibility() == View.VISIBLE) {
                    departmentPicker.setRootVisibility(View.GONE);
                    updateDepartmentArrow(0);
                }
                if (regionPicker.getRootVisibility() == View.VISIBLE) {
                    regionPicker.setRootVisibility(View.GONE);
                    updateCityArrow(0);
                } else {
                    regionPicker.setRootVisibility(View.VISIBLE);
                    updateCityArrow(1);
                }
            }
        });
        departmentRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (regionPicker.getRootVisibility() == View.VISIBLE) {
                    regionPicker.setRootVisibility(View.GONE);
                    updateCityArrow(0);
                }
                if (departmentPicker.getRootVisibility() == View.VISIBLE) {
                    departmentPicker.setRootVisibility(View.GONE);
                    updateDepartmentArrow(0);
                } else {
                    departmentPicker.setRootVisibility(View.VISIBLE);
                    updateDepartmentArrow(1);
                }
            }
        });
    }

    /**
     * 更新科室arrow及文字样式
     *
     * @param type 0：未被点击；1：已被点击
     */
    private void updateDepartmentArrow(int type) {
        // Any value other than 1 resets the text colour and the arrow to the closed style.
        if (type == 1) {
            departmentText.setTextColor((getResources().getColor(R.color.common_chosed_by_search)));
            departmentArrow.setBackgroundResource(R.drawable.ic_common_up_arrow);
        } else {
            departmentText.setTextColor((getResources().getColor(R.color.text_black)));
            departmentArrow.setBackgroundResource(R.drawable.ic_common_down_arrow_selectable);
        }
    }

    /**
     * 更新城市进行arrow及文字样式
     *
     * @param type 0：未被点击；1：已被点击
     */
    private void updateCityArrow(int type) {
        if (type == 1) {
            cityText.setTextColor((getResources().getColor(R.color.common_chosed_by_search)));
            cityArrow.setBackgroundResource(R.drawable.ic_common_up_arrow);
        } else {
            cityText.setTextColor((getResources().getColor(R.color.text_black)));
            cityArrow.setBackgroundResource(R.drawable.ic_common_down_arrow_selectable);
        }
    }

    private void initRegionPicker() {
        // The picker is created once. Choosing a region updates the label, regionCode and arrow,
        // then starts a new search right away, which only shows a toast if the keyword is empty.
        if (regionPicker == null) {
            regionPicker = new SearchDocCityFilter(mActivity);
            regionPicker.setRegionSelectListener(new SearchDocCityFilter.RegionSelectListener() {
                @Override
                public void onRegionSelected(String name, RegionModel region) {
                    cityText.setText(name);
                    regionCode = region.getRegionCode();
                    updateCityArrow(0);
                    doSearch();
                }
            });
        }
    }

    private void initDepartmentPicker() {
        if (departmentPicker == null) {
            departmentPicker = new SearchDocDepartmentFilter(mActivity);
            departmentPicker.setDepartmentSelectListener(new SearchDocDepartmentFilter.DepartmentSelectListener() {
                @Override
                public void onDepartmentSelected(String name, DepartmentCatalog department) {
                    departmentText.setText(name);
                    updateDepartmentArrow(0);
                    // The id -1 maps to a null departmentId, so no department id is sent. Any
                    // other id is sent as its decimal string.
                    departmentId = department.getId() == -1 ? null : String.valueOf(department.getId());
                    doSearch();
                }
            });
        }
    }

    private void initResultList() {
        resultListView = (RefreshableListView) findViewById(R.id.list_view_search_doc_result);
        resultListView.setRefreshMode(1);
        resultListView.setLoadMoreThreshold(0);
        doctorAdapter = new DoctorListAdapter(mActivity, resultListView);
        resultListView.setAdapter(doctorAdapter);
        resultListView.setOnItemClickListener(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful senior-search result with data counts. Its contact is forwarded
        // unchanged as this activity's own result, so the original caller receives it directly.
        if (requestCode == 323 && resultCode == RESULT_OK && data != null) {
            returnSelectedContact((UserInfo) data.getSerializableExtra("selected_contact"));
        }
    }

    /**
     * 返回选择的联系人
     */
    private void returnSelectedContact(UserInfo contact) {
        Intent data = new Intent();
        data.putExtra("selected_contact", contact);
        setResult(RESULT_OK, data);
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Hides the popup if it is still showing when the activity is destroyed.
        hideHistory();
    }

    @Override
    public void onActionArrived(int actionId, String errorMsg) {
        super.onActionArrived(actionId, errorMsg);
    }

    /**
     * @param regionCode     地区编码
     * @param departmentId   科室Id
     * @param searchKey      搜索内容
     * @param loadingStatus  加载状态
     * @param loadingPageNum 每页条数
     * @param loadInfoNum    已加载条数
     */
    private void requestDoctorList(String regionCode, String departmentId, String searchKey,
                                   String loadingStatus, String loadingPageNum, String loadInfoNum) {
        // Both outcomes are moved to the UI thread with runOnUiThread before any view is touched.
        BusinessLogic.fetchHospitalMembersByRegion(regionCode, departmentId, searchKey,
                loadingStatus, loadingPageNum, loadInfoNum, new ResultCallback() {
                    @Override
                    public void onSuccess(Object info) {
                        showDoctors((List<DocDetailInfo>) info);
                    }

                    private void showDoctors(final List<DocDetailInfo> doctors) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                resultListView.finishLoading(false);
                                loadingDialog.dismiss();
                                // An empty reply for the first page shows the no-result view and
                                // also the "没有更多内容了" toast. An empty reply for a later page shows
                                // only the toast.
                                if ((doctors == null || doctors.isEmpty()) && loadedCount == 0) {
                                    noResultView.setVisibility(View.VISIBLE);
                                    choseCityDepartmentLayout.setVisibility(View.VISIBLE);
                                }
                                if (doctors != null && doctors.size() > 0) {
                                    if (loadedCount == 0) {
                                        noResultView.setVisibility(View.GONE);
                                        choseCityDepartmentLayout.setVisibility(View.VISIBLE);
                                    }
                                    doctorAdapter.addAll(doctors);
                                    doctorAdapter.notifyDataSetChanged();
                                    // The offset grows by the actual number of rows returned, so a
                                    // short last page of 4 after 20 rows makes it 24.
                                    loadedCount += doctors.size();
                                } else {
                                    ToastUtils.showBottom(mActivity, "没有更多内容了");
                                }
                            }
                        });

                    }

                    @Override
                    public void onFail(int code, final String message) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                resultListView.finishLoading(false);
                                loadingDialog.dismiss();
                                ToastUtils.showBottom(mActivity, message);
                            }
                        });
                    }
                });
    }

    private void doSearch() {
        // The offset and the adapter data are cleared before the keyword is checked, so even a
        // rejected empty keyword empties the result list.
        loadedCount = 0;
        doctorAdapter.getData().clear();
        doctorAdapter.notifyDataSetChanged();
        keyword = keywordEdit.getText().toString();
        // getText().toString() does not return null here; the real check is for an empty string.
        if (keyword == null || "".equals(keyword)) {
            ToastUtils.showBottom(mActivity, "关键字不能为空");
        } else {
            CommonUtils.hideKeyboard(searchIcon);
            loadingDialog.show();
            int loadingStatus = 1;
            requestDoctorList(regionCode, departmentId, keyword, String.valueOf(loadingStatus), String.valueOf(pageSize), String.valueOf(loadedCount));
            // History is saved as soon as the request is sent, whether the request later succeeds
            // or fails.
            saveSearchHistory();
        }
    }

    //保存搜索历史
    private void saveSearchHistory() {
        SearchHistory searchHistory = new SearchHistory();
        // Reads the field again rather than the keyword field; both hold the same text at this
        // point.
        searchHistory.setKeyWord(keywordEdit.getEditableText().toString());
        searchHistory.setType(SearchHistory.SearchType.SearchDoc);
        BusinessLogic.addOrUpdateSearchHistory(searchHistory);
    }

    //隐藏城市和科室选择
    private void hidePickers() {
        if (regionPicker != null) {
            regionPicker.setRootVisibility(View.GONE);
        }
        if (departmentPicker != null) {
            departmentPicker.setRootVisibility(View.GONE);
        }
    }

    /**
     * The adapter supplies one row per DocDetailInfo. getView reuses rows through a holder kept in
     * each view's tag.
     */
    private class DoctorListAdapter extends AsyncListAdapter<DocDetailInfo> {
        public DoctorListAdapter(Context context, AbsListView listView) {
            super(context, listView);
        }

        public class DoctorViewHolder {
            private SimpleDraweeView avatarView = null;
            private TextView nameText = null;
            private TextView hospitalText = null;
            private TextView professionalText = null;
            private TextView departmentText = null;
            private View peerConsultLayout;
            private TextView peerConsultText;
            private TextView downTraceText;
            private ImageView recommendIcon;

            public DoctorViewHolder(View view) {
                this.avatarView = (SimpleDraweeView) view.findViewById(R.id.iv_head_img);
                this.nameText = (TextView) view.findViewById(R.id.tv_docname);
                this.hospitalText = (TextView) view.findViewById(R.id.tv_hospital);
                this.professionalText = (TextView) view.findViewById(R.id.tv_doc_professional);
                this.departmentText = (TextView) view.findViewById(R.id.tv_departmemt);
                this.peerConsultLayout = view.findViewById(R.id.rl_peer_consult);
                this.peerConsultText = (TextView) view.findViewById(R.id.tv_peer_consult);
                this.downTraceText = (TextView) view.findViewById(R.id.tv_down_trace);
                this.recommendIcon = (ImageView) view.findViewById(R.id.iv_recommand_tips);
            }

            public void bind(final DocDetailInfo doctor) {
                // The avatar opens the doctor's detail page in every mode. A row tap, by contrast,
                // depends on the mode.
                this.avatarView.setImageURI(ChatMessageUtils.getMediumImageUrl(doctor.getBasicInfo().getAccountImage()));
                this.avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openDoctorDetail(doctor.getBasicInfo());
                    }
                });
                this.nameText.setText(doctor.getName());
                this.hospitalText.setText(doctor.getHospitalNameForDoc());
                this.professionalText.setText(doctor.getProfressionalNameForDoc());
                this.departmentText.setText(doctor.getDepartmentNameForDoc());
                bindServiceButtons(doctor);
                // Shows the recommend icon when isRecentlyLoggedIn is true and hides it otherwise,
                // because recycled rows keep their old visibility.
                if (isRecentlyLoggedIn(doctor)) {
                    this.recommendIcon.setVisibility(View.VISIBLE);
                } else {
                    this.recommendIcon.setVisibility(View.GONE);

                }
            }

            //非普通用户才显示点对点会诊和下转
            private void bindServiceButtons(final DocDetailInfo doctor) {
                // The peer-consult and down-trace buttons appear only for non-user accounts, and
                // only when the screen is not acting as a contact picker in either mode.
                if (!AccountType.isUser() && !isFromCreateDownTracePeerConsult() && !isTransmittingDownTrace()) {
                    this.peerConsultLayout.setVisibility(View.VISIBLE);
                    this.peerConsultText.setText(ServiceType.PEER.getName());
                    this.peerConsultText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {  //点对点会诊
                            Intent intent = new Intent(mActivity, CreatePeerConsultActivity.class);
                            intent.putExtra("accountId", doctor.getBasicInfo().getAccountId());
                            // Stores the doctor's basic info locally before opening the
                            // peer-consult screen for that account id. The down-trace button does
                            // the same before starting its activity.
                            BusinessLogic.saveUserInfo(doctor.getBasicInfo());
                            startActivity(intent);
                        }
                    });
                    this.downTraceText.setText(ServiceType.DOWN_TRACE.getName());
                    this.downTraceText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //下转追踪
                            BusinessLogic.saveUserInfo(doctor.getBasicInfo());
                            ActivityUtils.startCreateDownTraceActivity(mActivity, doctor.getBasicInfo().getAccountId(), doctor.getBasicInfo().getAccountType());
                        }
                    });
                } else {
                    this.peerConsultLayout.setVisibility(View.GONE);
                }
            }

            /*
                * 最近登录时间在7天内显示推荐icon
                * 镇卫生院、乡卫生院的医生为30天
                * */
            private boolean isRecentlyLoggedIn(DocDetailInfo doctor) {
                // Township hospitals, matched by "镇卫生院" or "乡卫生院" in the hospital name, get a
                // 30-day window instead of 7 days. The L suffix keeps the product in long, because
                // 30 * 24 * 3600000 = 2,592,000,000 exceeds the int range. A township doctor last
                // seen 20 days ago gets the icon; another doctor gets it only within 604,800,000
                // ms.
                int availableDays = 7;
                if (doctor.getHospitalNameForDoc().contains("镇卫生院")
                        || doctor.getHospitalNameForDoc().contains("乡卫生院")) {
                    availableDays = 30;
                }

                String lastLoggedInTime = doctor.getBasicInfo().getLastestLoginTime();
                // A doctor with no recorded login time never gets the recommend icon.
                if (TextUtils.isEmpty(lastLoggedInTime)) {
                    return false;
                }

                long logInTimeInMillis = DateUtils.parseDateTimeMillis(lastLoggedInTime);
                if (System.currentTimeMillis() - logInTimeInMillis <= availableDays * 24 * 3600000L) {
                    return true;
                }

                return false;
            }
        }

        private DoctorViewHolder getViewHolder(View convertView) {
            DoctorViewHolder holder = null;
            Object holderObj = convertView.getTag();
            // A view whose tag is not a DoctorViewHolder gets a new holder, which is stored in the
            // tag so the row can be reused later.
            if (null == holderObj || !(holderObj instanceof DoctorViewHolder)) {
                holder = new DoctorViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (DoctorViewHolder) holderObj;
            }

            return holder;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;

            if (null == rowView) {
                // Inflated with a null parent, so only new rows are inflated; recycled rows skip
                // this step.
                rowView = mInflater.inflate(R.layout.listview_item_doctor, null);
            }
            DoctorViewHolder viewHolder = getViewHolder(rowView);
            viewHolder.bind(getItem(position));

            return rowView;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The shift by one makes the list's first row map to -1, which is ignored because it is
        // not a doctor. Any position at or beyond the data size returns early.
        position -= 1;
        if (position >= doctorAdapter.getData().size()) {
            return;
        }
        if (position >= 0) {
            // Picker modes come first: peer-consult returns the contact, transmit transfers the
            // patient, and only otherwise does the detail page open.
            if (isFromCreateDownTracePeerConsult()) {
                returnPeerConsultContact(doctorAdapter.getData().get(position).getBasicInfo());
            } else if (isTransmittingDownTrace()) {
                transmitDownTrace(doctorAdapter.getData().get(position).getBasicInfo());
            } else {
                openDoctorDetail(doctorAdapter.getData().get(position).getBasicInfo());
            }
        }
    }

    public void openDoctorDetail(UserInfo doctor) {
        ActivityUtils.startFriendInfoDetailActivity(this, doctor.getAccountId(), doctor.getAccountType(), 0);
    }

    /**
     * 点对点会诊前，选择联系人转到这个界面
     */
    private boolean isFromCreateDownTracePeerConsult() {
        Intent intent = getIntent();
        // The flag defaults to false, so a missing extra or a null intent means normal search
        // mode.
        return intent != null && intent.getBooleanExtra("is_from_create_down_trace_peer_consult", false);
    }

    protected boolean isTransmittingDownTrace() {
        // Transmit mode depends on a non-empty "transmit_down_trace" string. transmitDownTrace
        // later reads the same value as the feedback id.
        return getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("transmit_down_trace"));
    }

    /**
     * 在开始查询的时候就应该显示历史记录
     */
    private void showHistory() {
        // Skips the popup once the activity no longer exists. It also skips it when the popup is
        // already showing, to avoid showing it twice.
        if (!ActivityUtils.isActivityExist(mActivity)) {
            return;
        }

        if (contactHistory.isShowing()) {
            return;
        }

        final List<SearchHistory> histories = BusinessLogic.getSearchHistory(SearchHistory.SearchType.SearchDoc);
        List<UserInfo> contracts = contactHistory.getContracts();

        // When no contacts are loaded yet, a listener is registered and loading starts, and this
        // call returns. The popup then appears from the callback only if the loaded contacts or
        // the saved history are non-empty and the activity still exists.
        if (contracts == null || contracts.isEmpty()) {
            contactHistory.setContractsChangeListener(new SearchHistoryPopup.ContactsChangeListener() {
                @Override
                public void onContactsChanged(List<UserInfo> contacts) {
                    if ((histories == null || histories.isEmpty())
                            && (contacts == null || contacts.isEmpty())) {
                        return;
                    }

                    if (!ActivityUtils.isActivityExist(mActivity)) {
                        return;
                    }

                    contactHistory.refresh();
                    contactHistory.show(backButton);
                }
            });
            contactHistory.loadContracts();
            return;
        }

        // With contacts already loaded this check cannot pass, because an empty contact list took
        // the branch above.
        if ((histories == null || histories.isEmpty())
                && (contracts == null || contracts.isEmpty())) {
            return;
        }

        if (!ActivityUtils.isActivityExist(mActivity)) {
            return;
        }

        contactHistory.refresh();
        contactHistory.show(backButton);
    }

    /**
     * 创建点对点发起的搜索医生，返回点对点会诊参与人界面
     */
    private void returnPeerConsultContact(UserInfo contract) {
        Intent intent = new Intent();
        intent.putExtra("selected_contact", contract);
        // The caller's root view id is copied into the result only when the caller supplied it, so
        // the caller can tell which of its views asked.
        if (getIntent() != null && getIntent().hasExtra("select_contact_root_view_id")) {
            intent.putExtra("select_contact_root_view_id",
                    getIntent().getIntExtra("select_contact_root_view_id", -1));
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    private void transmitDownTrace(UserInfo contract) {
        final String feedbackId = getIntent().getStringExtra("transmit_down_trace");

        final String creatorId = getIntent().getStringExtra("transmit_down_trace_creator");
        // Handing the patient back to the doctor who started the down trace is refused with a long
        // toast.
        if (!TextUtils.isEmpty(creatorId) && creatorId.equals(contract.getAccountId())) {
            ToastUtils.showBottomWithDuration(mActivity, "无法转回给发起下转的医生", Toast.LENGTH_LONG);
            return;
        }

        // The hospital check runs only when the caller passed a hospital id other than -1 and the
        // chosen doctor's profile is stored locally. Otherwise that check is skipped.
        final int creatorHospitalId = getIntent().getIntExtra("transmit_down_trace_creator_hospital_id", -1);
        final DocDetailInfo contractDocInfo = BusinessLogic.getDocDetailInfoFromLocal(contract.getAccountId());
        if (creatorHospitalId != -1 && contractDocInfo != null && creatorHospitalId == contractDocInfo.getHospitalAccountId()) {
            ToastUtils.showBottomWithDuration(mActivity, "无法转回给发起下转的同医院的医生", Toast.LENGTH_LONG);
            return;
        }


        // On success the original intent is returned as the result and the popup is closed before
        // finishing. On failure a toast shows the message, and the screen stays open.
        AppHelper.transferPatient(mActivity, contract.getAccountId(), contract.getAccountName(), feedbackId, new ResultCallback() {

            @Override
            public void onSuccess(Object obj) {

                Intent intent = getIntent();
                setResult(RESULT_OK, intent);

                hideHistory();

                finish();
            }

            @Override
            public void onFail(int code, String errMsg) {
                ToastUtils.showBottom(mActivity, errMsg + "");
            }
        });
    }

    private void hideHistory() {
        if (contactHistory != null && contactHistory.isShowing()) {
            contactHistory.hide();
        }
    }
}
