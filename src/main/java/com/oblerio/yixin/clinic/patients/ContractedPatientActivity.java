/*
 * Shows the list of signed patients with the HAS_ACCEPT status, loaded in pages of 300 into the
 * list adapter and also kept in patientSigns, together with counters for pending applications,
 * renewals, history records and transfer requests. A keyword box, a tag filter dialog and face
 * recognition replace the list with search results from the server. While such results are shown,
 * pagingEnabled stops load-more from appending unfiltered pages, and applySearchFilter brings
 * patientSigns back once every condition is cleared. Each row takes its name, photo, gender and
 * age from the shared userDetails map, which loadUserDetails fills from cache and network. Local
 * broadcasts, chat messages and onResume reload the list and counters; the receiver registered in
 * onCreate is removed in onDestroy.
 */
package com.oblerio.yixin.clinic.patients;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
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

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.RefreshableListView;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.component.AsyncListAdapter;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.ChatMessage;
import com.oblerio.yixin.core.model.ChatRoom;
import com.oblerio.yixin.core.model.FilterHospitalMembSign;
import com.oblerio.yixin.core.model.HospitalMembSign;
import com.oblerio.yixin.core.model.SignedPatientTag;
import com.oblerio.yixin.core.model.TransferInfo;
import com.oblerio.yixin.core.model.UserDetailInfo;
import com.oblerio.yixin.core.persistence.NoEncryptCorePref;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * The activity is its own click listener only for the search icon; every other view gets an
 * anonymous listener in initViews.
 */
public class ContractedPatientActivity extends BaseContractPatientActivity implements View.OnClickListener {
    private com.oblerio.yixin.common.component.TitleBar titleBar;

    private TextView faceSearchView;
    private View contractApplyView;
    private View renewApplyView;
    private View historyApplyView;
    private View transferRecordView;
    private View statisticsView;
    private TextView contractApplyNumView;
    private TextView renewNumView;
    private TextView historyNumView;
    private TextView transferNumView;

    private View filterPatientView;
    private LinearLayout filterLabelLayout;
    private TextView filterLabelResultView;

    private RefreshableListView listView;
    private PatientListAdapter adapter;

    private LinearLayout noResultLayout;

    private LabelPopupWindow tagPopup;

    private BroadcastReceiver statusReceiver;

    private TextView filterNumView;
    private ImageView searchIconView;
    private EditText searchEditText;

    /**
     * Stays null until getPatientTags returns a non-empty list, so the first tap on the filter
     * fetches tags and later taps reuse them.
     */
    private List<SignedPatientTag> allTags = null;
    /**
     * Holds the dialog's selection state and is passed back into each new PatientTagDialog, so
     * earlier choices show as selected when the dialog reopens.
     */
    private TreeMap<Integer, Boolean> selectedTagMap;
    private List<SignedPatientTag> selectedTags;
    private PatientTagDialog filterDialog;
    /**
     * Page size for loadContractedPatients; a load-more requests this many records starting at the
     * adapter's current size.
     */
    private final int pageSize = 300;
    /**
     * Cleared by applySearchFilter and face search so that scrolling to the bottom of a filtered list only closes
     * the footer. Otherwise it would append unfiltered pages.
     */
    private boolean pagingEnabled = true;
    private LoadingDialog loadingDialog;
    /**
     * Every unfiltered page that loadContractedPatients fetched, in order; the adapter may be
     * showing search or face results instead, and applySearchFilter refills the adapter from this
     * list when no condition is left.
     */
    private List<HospitalMembSign> patientSigns = new ArrayList<>();
    /**
     * Only loadTransferCount, called once from onCreate, adds to this, counting transfer records
     * with status 1.
     */
    private int pendingTransferCount;

    private final int defaultPageSize = 100;

    private PatientActionPopupWindow refreshCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contracted_patient);
        initTitleBar();
        initViews();
        // The first load is a refresh, so it starts at offset 0 and shows the loading dialog; the
        // remaining calls fill the counters and the face-search switch independently of it.
        loadContractedPatients(true);
        loadSignedPatients();
        registerStatusReceiver();
        loadTransferCount();
        loadFaceSearchVisibility();
    }

    private void initTitleBar() {
        titleBar = new com.oblerio.yixin.common.component.TitleBar(this);
        titleBar.setTitle("签约患者");
        titleBar.alignTitleLeft();
        titleBar.setRightIconVisible(true);
        titleBar.setRightIcon(mActivity.getResources().getDrawable(R.drawable.ic_activity_contact_add));
        // The right icon of the title bar opens the screen for adding a new signed patient.
        titleBar.setImageButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, AddContractedPatientActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Binds the header entries, filter row, list, search box and face-search toggle, and must run
     * before any load call because the callbacks use loadingDialog, adapter and the count views
     * set here.
     */
    private void initViews() {
        loadingDialog = LoadingDialog.create(mActivity);
        loadingDialog.setCancelable(true);

        faceSearchView = (TextView) findViewById(R.id.tv_face_search);
        contractApplyView = findViewById(R.id.view_contracted_apply);
        renewApplyView = findViewById(R.id.view_contracted_apply_renew);
        historyApplyView = findViewById(R.id.view_contracted_apply_history);
        transferRecordView = findViewById(R.id.view_transfer_apply_record);
        statisticsView = findViewById(R.id.view_contracted_apply_statistics);
        contractApplyNumView = (TextView) findViewById(R.id.tv_contract_apply_num);
        renewNumView = (TextView) findViewById(R.id.tv_contract_apply_renew_num);
        historyNumView = (TextView) findViewById(R.id.tv_contract_apply_history_num);
        transferNumView = (TextView) findViewById(R.id.tv_transfer_apply_record_num);
        filterPatientView = findViewById(R.id.view_filter_patient);
        filterLabelLayout = (LinearLayout) findViewById(R.id.view_filter_patient_label);
        filterLabelResultView = (TextView) findViewById(R.id.tv_filter_patient_label_result);
        // The chosen-tag row stays hidden until the tag dialog reports a non-empty result text.
        filterLabelLayout.setVisibility(View.GONE);

        listView = (RefreshableListView) findViewById(R.id.listview_contracted_patient);
        listView.setRefreshMode(1);

        noResultLayout = (LinearLayout) findViewById(R.id.iv_no_result);
        // 点击事件的设置
        contractApplyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mActivity, com.oblerio.yixin.clinic.patients.ContractApplySendedByDocTabActivity.class);
                ContractedPatientActivity.this.startActivity(intent);
            }
        });
        // 点击事件的设置
        renewApplyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.startExpContractPatientActivity(mActivity);
            }
        });
        // 点击事件的设置
        historyApplyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.startContractPatientHistroyActivity(mActivity);
            }
        });
        // 点击事件的设置
        transferRecordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, com.oblerio.yixin.clinic.patients.TransferPatientApplyReceivedByDocActivity.class);
                // Passes the number of patients loaded so far, which is smaller than the server
                // total when more pages remain.
                intent.putExtra("rawHospitalMembSize", patientSigns.size());
                startActivity(intent);
            }
        });
        // 点击事件的设置（不起作用）
        statisticsView.setOnClickListener(null);
        // 点击事件的设置
        filterPatientView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTagFilter();
            }
        });

        adapter = new PatientListAdapter(mActivity, listView);
        listView.setAdapter(adapter);

        filterNumView = (TextView) findViewById(R.id.tv_filter_patient_num);

        // A pull-down only stops the refresh indicator; the list is reloaded through broadcasts,
        // chat messages and the first load in onCreate.
        listView.setOnRefreshListener(new RefreshableListView.RefreshListener() {
            @Override
            public void onRefresh() {
                listView.stopRefresh();
            }

            @Override
            public void onLoading() {
                // With 300 rows already in the adapter, loadContractedPatients(false) asks for
                // offset 300 and 300 more records; while results are filtered the footer is simply
                // closed.
                if (pagingEnabled) {
                    listView.startLoading();
                    loadContractedPatients(false);
                } else {
                    listView.finishLoading(false);
                }
            }

            @Override
            public void onCancel() {

            }
        });

        searchIconView = (ImageView) findViewById(R.id.iv_icon_search);
        searchEditText = (EditText) findViewById(R.id.et_search_text);
        // 点击事件的设置
        searchIconView.setOnClickListener(this);
        // Returning true consumes every editor action, not just the search action, so the
        // keyboard's default handling never runs here.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    applySearchFilter();
                }
                return true;
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the box by hand resets the keyword search without pressing search; with
                // no tags selected, this restores the full list.
                if (s.length() == 0) {
                    applySearchFilter();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        faceSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's tag holds the Boolean written by setFaceSearchState. When it is true,
                // the click ends face-search mode and applySearchFilter refills the list from
                // patientSigns or reruns the keyword and tag search.
                if (faceSearchView.getTag() != null && (boolean) faceSearchView.getTag()) {
                    setFaceSearchState(false);
                    applySearchFilter();

                } else {
                    // Otherwise recognition is started; its result is handled in onActivityResult
                    // under request code 410.
                    ActivityUtils.startFaceRecognizeActivity(mActivity, new Bundle());
                }
            }
        });

        setFaceSearchState(false);
    }

    // 获取通知消息
    private void registerStatusReceiver() {
        // The receiver object is created only once, but it is registered again on each call.
        if (statusReceiver == null) {
            statusReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("com.oblerio.yixin.handle_signed_status_changed")) {
                        // A missing status reads as -1, which then counts as not accepted and
                        // skips the reload.
                        int status = intent.getIntExtra("handle_status", -1);
                        if (status == SignStatusSendedByDoc.HAS_ACCEPT.getStatus()) {
                            loadContractedPatients(true);
                        }
                        // Each status broadcast lowers the stored pending-application count by
                        // one, whatever the status, and the header entry is redrawn from the new
                        // value.
                        NoEncryptCorePref.getInstance(mActivity).decrementSignedServiceNotApplyCount();
                        refreshPendingCount();
                    } else if (intent.getAction().equals("com.oblerio.yixin.contract_patient_house_holder_changed")
                            || intent.getAction().equals("com.oblerio.yixin.contract_patient_name_changed")
                            || intent.getAction().equals("com.oblerio.yixin.contract_patient_label_changed")
                            || intent.getAction().equals("com.oblerio.yixin.contract_patient_transfer")) {
                        // Changes to a patient's household, name, labels or transfer all trigger a
                        // full reload from offset 0.
                        loadContractedPatients(true);
                    }

                }
            };

        }
        IntentFilter filter = new IntentFilter("com.oblerio.yixin.handle_signed_status_changed");
        filter.addAction("com.oblerio.yixin.contract_patient_house_holder_changed");
        filter.addAction("com.oblerio.yixin.contract_patient_name_changed");
        filter.addAction("com.oblerio.yixin.contract_patient_label_changed");
        filter.addAction("com.oblerio.yixin.contract_patient_transfer");
        // The receiver is registered with the app-local broadcast manager, so only broadcasts sent
        // through LocalBroadcastManager inside this app reach it.
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(statusReceiver,
                filter);
    }

    /**
     * Every text or tag search leaves face-search mode first, so face results never mix with
     * keyword or tag results.
     */
    private void applySearchFilter() {
        setFaceSearchState(false);

        // Until the first page has arrived there is nothing to restore or filter, so the call
        // returns and pagingEnabled keeps its current value.
        if (patientSigns == null || patientSigns.size() == 0) {
            return;
        }
        // Load-more no longer appends pages unless all conditions are cleared below.
        pagingEnabled = false;

        // Filtering is off only when the keyword is empty and no tag is selected; either condition
        // alone sends the query to the server.
        boolean noConditions = false;
        if (TextUtils.isEmpty(searchEditText.getText().toString())) {
            if (selectedTags == null || selectedTags.size() == 0) {
                noConditions = true;
            }
        }
        if (noConditions) {
            filterNumView.setVisibility(View.GONE);
            noResultLayout.setVisibility(View.GONE);
            if (patientSigns == null) {
                return;
            }
            // Resetting filterCount to 0 hides the per-family match badge that searchPatients
            // stamped on the rows.
            for (HospitalMembSign patient : patientSigns) {
                patient.setFilterCount(0);
            }
            pagingEnabled = true;
            adapter.clear();
            adapter.addAll(patientSigns);
            return;
        }
        searchPatients();
    }

    /**
     * Requests up to 10000 records with the HAS_SENDED status. The records themselves are not
     * used; on success only the pending-count label is redrawn from the stored count.
     */
    protected void loadSignedPatients() {
        com.oblerio.yixin.core.BusinessLogic.getHospitalMembSigns(String.valueOf(0), String.valueOf(10000)
                , String.valueOf(SignStatusSendedByDoc.HAS_SENDED.getStatus()), new ResultCallback<List<HospitalMembSign>>() {

                    @Override
                    public void onSuccess(List<HospitalMembSign> result) {
                        refreshPendingCount();
                    }

                    @Override
                    public void onFail(int code, String reason) {

                    }
                });
    }

    /**
     * A refresh starts at offset 0 and replaces both the adapter and patientSigns; a load-more
     * starts at the adapter's size and appends to both.
     */
    protected void loadContractedPatients(final boolean isRefresh) {
        if (isRefresh) {
            loadingDialog.show();
        }
        com.oblerio.yixin.core.BusinessLogic.getHospitalMembSigns(String.valueOf(isRefresh ? 0 : adapter.getData().size()), String.valueOf(pageSize)
                , String.valueOf(SignStatusSendedByDoc.HAS_ACCEPT.getStatus()), new ResultCallback<List<HospitalMembSign>>() {

                    @Override
                    public void onSuccess(List<HospitalMembSign> result) {
                        loadingDialog.dismiss();
                        listView.finishLoading(false);

                        // The title shows the server total from the first record, not the number
                        // of rows loaded.
                        updateTitleCount(result);

                        // 没有数据 adapter 也没数据
                        if ((result == null || result.isEmpty())
                                && (adapter.getData() == null || adapter.getData().isEmpty())) {
                            // The empty view appears only when the server returns nothing and
                            // nothing is shown yet; an empty load-more page keeps the existing
                            // rows.
                            noResultLayout.setVisibility(View.VISIBLE);
                            return;
                        }
                        noResultLayout.setVisibility(View.GONE);
                        // 没有数据 adapter 有数据
                        if (result == null || result.isEmpty()) {
                            if (!isRefresh) {
                                ToastUtils.showBottom(mActivity, "没有更多签约患者了");
                            }
                            return;
                        }

                        // Both lists are cleared together so patientSigns keeps matching the
                        // unfiltered pages in the adapter.
                        if (isRefresh) {
                            adapter.clear();
                            patientSigns.clear();
                        }

                        // The list returned by attachUnreadCounts replaces the page, and the same
                        // instances go into both the adapter and patientSigns.
                        result = attachUnreadCounts(result);
                        adapter.addAll(result);
                        patientSigns.addAll(result);

                        // Names, photos and ages are filled in later from userDetails, so rows
                        // first appear with blank text.
                        loadUserDetails(result);
                    }

                    @Override
                    public void onFail(int code, String reason) {
                        loadingDialog.dismiss();
                        listView.finishLoading(false);
                        ToastUtils.showBottom(mActivity, "获取签约患者失败，请稍后再试");

                    }
                });
    }

    /**
     * Reads totalCount from the first record, for example "57" giving the title 签约患者(57). An empty
     * result leaves the previous title in place, and a non-numeric value makes Integer.valueOf
     * throw.
     */
    private void updateTitleCount(List<HospitalMembSign> result) {
        if (result == null || result.isEmpty()) {
            return;
        }
        int count = 0;
        // 获取条数
        if (result != null && result.size() > 0) {
            String totalCount = result.get(0).getTotalCount();
            if (!TextUtils.isEmpty(totalCount)) {
                count = Integer.valueOf(totalCount);
            }
        }

        titleBar.setTitle("签约患者(" + count + ")");
    }

    /**
     * Keyed by aUserId and only ever added to, so details collected for earlier pages and searches
     * stay available to getView.
     */
    private Map<String, UserDetailInfo> userDetails = new HashMap<>();

    /**
     * Collects each distinct aUserId, takes what the cache already has, and fetches only the rest
     * over the network. For example, with ids a, b and c where the cache holds a and b, only c is
     * requested.
     */
    private void loadUserDetails(List<HospitalMembSign> patients) {
        if (patients == null) {
            return;
        }
        List<String> userIds = new ArrayList<>();
        for (int i = 0; i < patients.size(); i++) {
            HospitalMembSign patient = patients.get(i);
            if (patient != null && !userIds.contains(patient.getaUserId())) {
                userIds.add(patient.getaUserId());
            }
        }

        String[] ids = userIds.toArray(new String[0]);
        Map<String, UserDetailInfo> cachedDetails = com.oblerio.yixin.core.BusinessLogic.getCachedUserDetails(ids);
        // When the cache covers every id, the visible rows are redrawn and no request is sent.
        if (cachedDetails != null && userIds.size() != 0 && userIds.size() == cachedDetails.size()) {
            userDetails.putAll(cachedDetails);
            listView.invalidateViews();
            return;
        }

        List<String> leftIds = new ArrayList<>();
        if (cachedDetails != null) {
            userDetails.putAll(cachedDetails);
            for (String userId : userIds) {
                if (!cachedDetails.containsKey(userId)) {
                    leftIds.add(userId);
                }
            }
        } else {
            leftIds.addAll(userIds);
        }

        // The network request is skipped when the activity no longer exists, so the loading dialog
        // is never shown on a finished screen.
        if (!ActivityUtils.isActivityExist(mActivity)) {
            return;
        }
        loadingDialog.show();

        // On success the new entries are merged into userDetails and visible rows are redrawn; on
        // failure only the dialog closes, and those rows keep blank names.
        com.oblerio.yixin.core.BusinessLogic.loadUserDetailInfos(leftIds.toArray(new String[0]), new ResultCallback<Map<String, UserDetailInfo>>() {
            @Override
            public void onSuccess(Map<String, UserDetailInfo> result) {
                loadingDialog.dismiss();
                if (result != null) {
                    userDetails.putAll(result);
                    listView.invalidateViews();
                }
            }

            @Override
            public void onFail(int code, String reason) {
                loadingDialog.dismiss();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterStatusReceiver();

    }

    /**
     * Exceptions from unregistering are swallowed, so onDestroy completes even if the receiver is
     * null or was never registered.
     */
    private void unregisterStatusReceiver() {
        try {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(statusReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The keyboard is hidden before filtering so the result list is not covered.
            case R.id.iv_icon_search:
                CommonUtils.hideKeyboard(v);
                applySearchFilter();
                break;
            default:
                break;
        }

    }

    /**
     * Fetches tags on first use and then opens the dialog; an empty tag list shows a toast and
     * leaves allTags null, so the next tap tries again.
     */
    private void showTagFilter() {
        if (allTags != null) {
            showTagFilterDialog();
            return;
        }
        loadingDialog.show();
        com.oblerio.yixin.core.BusinessLogic.getPatientTags(new ResultCallback<List<SignedPatientTag>>() {

            @Override
            public void onSuccess(List<SignedPatientTag> result) {
                loadingDialog.dismiss();
                if (result == null || result.isEmpty()) {
                    ToastUtils.showBottom(mActivity, "标签为空");
                    return;
                }
                allTags = result;
                showTagFilterDialog();
            }

            @Override
            public void onFail(int code, String reason) {
                // A failed tag fetch only closes the loading dialog, with no message.
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * A new dialog is built on each call, seeded with the last tag map so earlier choices
     * reappear.
     */
    private void showTagFilterDialog() {
        if (!ActivityUtils.isActivityExist(mActivity)) {
            return;
        }
        filterDialog = new PatientTagDialog(mActivity, "患者分类筛选", allTags, selectedTagMap, new PatientTagDialog.TagChooseListener() {
            @Override
            public void onTagsChosen(TreeMap<Integer, Boolean> tagMap, List<SignedPatientTag> chosenTags, String chosenTagResult) {
                selectedTagMap = tagMap;
                selectedTags = chosenTags;

                // Selections are stored before filtering because applySearchFilter reads
                // selectedTags to decide between a server search and a restore.
                applySearchFilter();

                if (!TextUtils.isEmpty(chosenTagResult)) {
                    filterLabelLayout.setVisibility(View.VISIBLE);
                    filterLabelResultView.setText(chosenTagResult);
                } else {
                    filterLabelLayout.setVisibility(View.GONE);
                }
            }
        });
        filterDialog.show();
    }

    /**
     * Sends the current keyword and the ids of the selected tags, or null when none are selected,
     * to the server and replaces the adapter contents with the matches.
     */
    private void searchPatients() {
        loadingDialog.show();
        List<String> tagIds = null;
        if (selectedTags != null && selectedTags.size() > 0) {
            tagIds = new ArrayList<>();
            for (SignedPatientTag selectedTag : selectedTags) {
                tagIds.add("" + selectedTag.getId());
            }
        }

        com.oblerio.yixin.core.BusinessLogic.searchHospitalMembSigns(searchEditText.getText().toString(), tagIds, null, null,
                new ResultCallback<List<FilterHospitalMembSign>>() {

                    @Override
                    public void onSuccess(List<FilterHospitalMembSign> result) {
                        loadingDialog.dismiss();
                        // No match clears the list and shows a zero count together with the empty
                        // view.
                        if (result == null || result.isEmpty()) {
                            adapter.clear();
                            filterNumView.setVisibility(View.VISIBLE);
                            filterNumView.setText("有0个家庭满足条件");
                            noResultLayout.setVisibility(View.VISIBLE);
                            return;
                        }
                        List<HospitalMembSign> addSigns = new ArrayList<>();
                        int filterCount = 0;
                        // Each match carries a record and the number of patients in it that met
                        // the conditions. That number is written onto the record for the row badge
                        // and summed; for example, two families with 3 and 1 matches give
                        // 有2条家庭的4个患者满足条件.
                        for (FilterHospitalMembSign sign : result) {
                            sign.getRecord().setFilterCount(sign.getFilterCount());
                            addSigns.add(sign.getRecord());
                            filterCount = filterCount + sign.getFilterCount();
                        }
                        adapter.clear();
                        adapter.addAll(addSigns);
                        filterNumView.setVisibility(View.VISIBLE);
                        noResultLayout.setVisibility(View.GONE);
                        filterNumView.setText("有" + adapter.getData().size() + "条家庭的" + filterCount + "个患者满足条件");
                        // Search results may include patients not on any loaded page, so their
                        // details are looked up as well.
                        loadUserDetails(addSigns);
                    }

                    @Override
                    public void onFail(int code, String reason) {
                        loadingDialog.dismiss();
                        // The server's reason is shown when present, otherwise a default message.
                        ToastUtils.showBottom(mActivity, TextUtils.isEmpty(reason) ? "查询失败,请稍后再试" : reason);
                    }
                });
    }

    /**
     * Lists every tag name of a row in a dropdown anchored 70 dp to the left of the tapped view.
     */
    private void showTagPopup(View v, List<String> tagsList) {
        tagPopup = new LabelPopupWindow(mActivity, tagsList);
        tagPopup.setFocusable(true);
        tagPopup.showAsDropDown(v, DensityUtils.dp2px(mActivity, -70.0F), 0);
    }

    /**
     * Runs attachUnreadCounts again on whatever the adapter is showing, filtered or not, then
     * redraws the rows so the unread badges update.
     */
    @Override
    protected void onRefreshData() {
        attachUnreadCounts(adapter.getData());
        adapter.notifyDataSetChanged();
    }

    /**
     * Each return to this screen redraws the pending and transfer counts from stored values and
     * asks the server again for the history and renewal totals.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshPendingCount();
        refreshTitleCount();
        loadHistoryCount();
        loadRenewCount();
    }

    /**
     * Only messages that carry a signed-service status in their extra data reload the patient
     * list.
     */
    @Override
    protected void onHybridMessageArrived(ChatMessage message) {
        super.onHybridMessageArrived(message);
        String signedServiceStatus = message.getSignedServiceStatusFromExtData();
        if (!TextUtils.isEmpty(signedServiceStatus)) {
            loadContractedPatients(true);
        }
    }

    /**
     * The pending count is kept in preferences and changed by the status receiver, so this label
     * needs no request.
     */
    private void refreshPendingCount() {
        int pendingCount = NoEncryptCorePref.getInstance(mActivity).getSignedServiceNotApplyCount();
        if (pendingCount > 0) {
            contractApplyNumView.setText(pendingCount + "条待确认");
            contractApplyNumView.setTextColor(mActivity.getResources().getColor(R.color.common_orange));
        } else {
            contractApplyNumView.setText("");
        }
    }

    /**
     * Binds one contracted-patient row per HospitalMembSign, taking personal details from
     * userDetails and labels, unread count and filter count from the record itself.
     */
    private class PatientListAdapter extends AsyncListAdapter<HospitalMembSign> {

        public PatientListAdapter(Context ctx, AbsListView lv) {
            super(ctx, lv);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            // Rows are recycled; the ViewHolder stored in the view's tag avoids looking the child
            // views up again.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_item_contracted_patient, null);
                holder = new PatientListAdapter.ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (PatientListAdapter.ViewHolder) convertView.getTag();
            }
            convertView.setId(position);

            // Every click listener below is set again on each bind, so a recycled row always acts
            // on the record it currently shows.
            final HospitalMembSign hospitalMembSign = getItem(position);
            UserDetailInfo detailInfo = userDetails.get(hospitalMembSign.getaUserId());
            // Without cached details the name, gender and age are blanked so a recycled row does
            // not keep another patient's text.
            if (detailInfo != null) {
                holder.headImageView.setImageURI(detailInfo.getBasicInfo().getAccountImage());

                if (!TextUtils.isEmpty(detailInfo.getGender() + "")) {
                    holder.sexView.setText(AppHelper.getGenderText(detailInfo.getGender()));
                } else {
                    holder.sexView.setText("");
                }

                if (!TextUtils.isEmpty(detailInfo.getBirthday())) {
                    // The birthday is converted by AppHelper.toTimestamp and shown in the age
                    // field; an empty result blanks the field.
                    String timeStamp = AppHelper.toTimestamp(detailInfo.getBirthday());
                    if (!TextUtils.isEmpty(timeStamp)) {
                        holder.ageView.setText(timeStamp);
                    } else {
                        holder.ageView.setText("");
                    }
                } else {
                    holder.ageView.setText("");
                }
                holder.nameView.setText(detailInfo.getBasicInfo().getAccountName());
            } else {
                holder.nameView.setText("");
                holder.sexView.setText("");
                holder.ageView.setText("");
            }

            // A null tag list hides the label and more-labels views, while an empty list keeps the
            // label visible with empty text.
            if (hospitalMembSign.getSignedTagList() != null) {
                holder.labelView.setVisibility(View.VISIBLE);
                // With several tags, only the first name goes into the label and the full list
                // opens from the more-labels button.
                if (hospitalMembSign.getSignedTagList().size() > 1) {
                    holder.moreLabelLayout.setVisibility(View.VISIBLE);
                    final List<String> tags = new ArrayList<>();
                    StringBuilder singleTag = new StringBuilder();
                    // 标签的文字显示
                    for (int i = 0; i < hospitalMembSign.getSignedTagList().size(); i++) {
                        if (i <= 0) {
                            singleTag.append(hospitalMembSign.getSignedTagList().get(i).getTagName());
                            continue;
                        }

                    }
                    for (int i = 0; i < hospitalMembSign.getSignedTagList().size(); i++) {
                        tags.add(hospitalMembSign.getSignedTagList().get(i).getTagName());
                    }
                    holder.labelView.setText(singleTag.toString());
                    holder.moreLabelLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showTagPopup(v, tags);
                        }
                    });
                } else {
                    holder.moreLabelLayout.setVisibility(View.GONE);
                    // One tag appears as its name; the join would separate several names with two
                    // spaces, but this branch only gets zero or one tag.
                    StringBuilder tags = new StringBuilder();
                    for (int i = 0; i < hospitalMembSign.getSignedTagList().size(); i++) {
                        tags.append(hospitalMembSign.getSignedTagList().get(i).getTagName());
                        if (i < hospitalMembSign.getSignedTagList().size() - 1) {
                            tags.append("  ");
                        }
                    }
                    holder.labelView.setText(tags.toString());
                }
            } else {
                holder.labelView.setVisibility(View.GONE);
                holder.moreLabelLayout.setVisibility(View.GONE);
            }

            holder.itemTopView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtils.startFriendInfoDetailActivity(mActivity, hospitalMembSign.getaUserId(), AccountType.USER.ordinal(), 0);
                }
            });

            // 点击看到家庭成员界面
            holder.familyMemberLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFamilyMemberDetail(getItem(position));
                }
            });
            // 在线聊天点击
            holder.onlineChatLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String sessionId = ChatMessageUtils.buildSignedServiceSessionId(hospitalMembSign.getSignedId());
                    openHybridBus(sessionId);
                }
            });

            // Unread counts above 99 show as 99+; for example 120 shows 99+ and 5 shows 5.
            if (hospitalMembSign.getUnreadMessage() == 0) {
                holder.newMsgView.setVisibility(View.GONE);
            } else {
                holder.newMsgView.setVisibility(View.VISIBLE);
                // 显示 99+
                String unreadMsg = hospitalMembSign.getUnreadMessage() > 99 ? "99+" : String.valueOf(hospitalMembSign.getUnreadMessage());
                holder.newMsgView.setText(unreadMsg);
            }

            // A filterCount of 0, the value after loading or restoring, hides the badge;
            // searchPatients sets it to the number of matching members.
            if (hospitalMembSign.getFilterCount() == 0) {
                holder.filterCountView.setVisibility(View.GONE);
            } else {
                holder.filterCountView.setVisibility(View.VISIBLE);
                holder.filterCountView.setText("" + hospitalMembSign.getFilterCount());
            }

            holder.traceRecordLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTraceRecord(hospitalMembSign);
                }
            });

            return convertView;
        }

        /**
         * Holds the child views of one inflated row, found once when the row is created.
         */
        public class ViewHolder {

            private View itemTopView;
            private SimpleDraweeView headImageView;
            private TextView nameView;
            private TextView sexView;
            private TextView ageView;
            private TextView labelView;
            private LinearLayout moreLabelLayout;
            private LinearLayout familyMemberLayout;
            private LinearLayout onlineChatLayout;
            private TextView newMsgView;
            private LinearLayout traceRecordLayout;
            private TextView filterCountView;


            public ViewHolder(View convertView) {

                itemTopView = convertView.findViewById(R.id.rl_top_patient_info);
                headImageView = (SimpleDraweeView) convertView.findViewById(R.id.iv_head_img);
                nameView = (TextView) convertView.findViewById(R.id.tv_name);
                sexView = (TextView) convertView.findViewById(R.id.tv_sex);
                ageView = (TextView) convertView.findViewById(R.id.tv_age);
                labelView = (TextView) convertView.findViewById(R.id.tv_patient_label);
                moreLabelLayout = (LinearLayout) convertView.findViewById(R.id.ll_more_patient_label);
                familyMemberLayout = (LinearLayout) convertView.findViewById(R.id.ll_contract_family_member_view);
                onlineChatLayout = (LinearLayout) convertView.findViewById(R.id.ll_online_chat_view);
                traceRecordLayout = (LinearLayout) convertView.findViewById(R.id.ll_trace_record_view);
                newMsgView = (TextView) convertView.findViewById(R.id.contracted_patient_list_item_trace_onlinenew_msg);
                filterCountView = (TextView) convertView.findViewById(R.id.tv_filtered_contract_family_member_num);

            }

        }
    }

    /**
     * Opens the family-member screen with the patient's account id, tag list, signing id and
     * confirm time; the tag list is cast to Serializable to fit in the intent.
     */
    private void openFamilyMemberDetail(HospitalMembSign patient) {
        Intent intent = new Intent(mActivity, ContractFamilyMemberActivity.class);
        intent.putExtra("addedPatientAccountId", patient.getaUserId());
        intent.putExtra("tagList", (Serializable) patient.getSignedTagList());
        intent.putExtra("signId", patient.getSignedId());
        intent.putExtra("createTime", patient.getConfirmTime());
        startActivity(intent);
    }

    /**
     * Opens the trace-and-treat screen for this patient's account and signing id.
     */
    private void openTraceRecord(HospitalMembSign patient) {
        Intent intent = new Intent(mActivity, TraceAndTreatDocTabActivity.class);
        intent.putExtra("accountId", patient.getaUserId());
        intent.putExtra("signId", patient.getSignedId());
        startActivity(intent);
    }

    /**
     * Counts transfer records with status 1, colours and fills the transfer entry, and stores the
     * count in preferences, where refreshTitleCount reads it.
     */
    private void loadTransferCount() {
        com.oblerio.yixin.core.BusinessLogic.fetchTransferInfos(new ResultCallback<List<TransferInfo>>() {

            @Override
            public void onSuccess(List<TransferInfo> transferInfos) {
                if (transferInfos != null) {
                    for (TransferInfo info : transferInfos) {
                        if (info.getStatus() == 1)
                            pendingTransferCount++;
                    }
                }
                if (pendingTransferCount > 0) {
                    transferNumView.setTextColor(mActivity.getResources().getColor(R.color.common_orange));
                } else {
                    transferNumView.setTextColor(mActivity.getResources().getColor(R.color.edit_hint));
                }
                // A count of 0 leaves the entry blank instead of showing zero records.
                if (pendingTransferCount <= 0) {
                    transferNumView.setText("");
                } else {
                    transferNumView.setText(pendingTransferCount + "条转交申请记录");
                }
                NoEncryptCorePref.getInstance(mActivity).setTransferSignedPatientCount(pendingTransferCount);
            }

            @Override
            public void onFail(int errorCode, String errorInfo) {

            }
        });
    }

    /**
     * Draws the transfer count last stored in preferences as a badge on the title bar, skipped
     * once the activity is finishing.
     */
    private void refreshTitleCount() {
        if (this.isFinishing()) {
            return;
        }
        int transferCount = NoEncryptCorePref.getInstance(mActivity)
                .getTransferSignedPatientCount();
        titleBar.setRight2Count(transferCount);
        if (refreshCallback != null) {
            refreshCallback.updateBadge();
        }
    }

    private void loadHistoryCount() {
        // Asks for one HAS_EXP record only to read the server total from it; the records
        // themselves are not shown here.
        com.oblerio.yixin.core.BusinessLogic.getHospitalMembSigns(String.valueOf(0), String.valueOf(1)
                , String.valueOf(SignStatusSendedByDoc.HAS_EXP.getStatus()), new ResultCallback<List<HospitalMembSign>>() {

                    @Override
                    public void onSuccess(List<HospitalMembSign> result) {
                        showHistoryCount(result);
                    }

                    @Override
                    public void onFail(int code, String reason) {

                    }
                });
    }

    /**
     * Reads totalCount from the first record; for example "4" gives 4条历史记录. An empty result leaves
     * the label unchanged, while a total of 0 clears it.
     */
    private void showHistoryCount(List<HospitalMembSign> result) {
        if (this.isFinishing()) {
            return;
        }
        if (result == null || result.isEmpty()) {
            return;
        }
        int count = 0;
        // 获取条数
        if (result != null && result.size() > 0) {
            String totalCount = result.get(0).getTotalCount();
            if (!TextUtils.isEmpty(totalCount)) {
                count = Integer.valueOf(totalCount);
            }
        }

        if (count <= 0) {
            historyNumView.setText("");
        } else {
            historyNumView.setText(count + "条历史记录");
        }
    }

    /**
     * Like loadHistoryCount, it requests a single record so that showRenewCount can read the total
     * of expired signings.
     */
    private void loadRenewCount() {
        com.oblerio.yixin.core.BusinessLogic.fetchExpiredSigns(String.valueOf(0), String.valueOf(1)
                , String.valueOf(SignStatusSendedByDoc.HAS_ACCEPT.getStatus()), new ResultCallback<List<HospitalMembSign>>() {

                    @Override
                    public void onSuccess(List<HospitalMembSign> result) {
                        showRenewCount(result);
                    }

                    @Override
                    public void onFail(int code, String reason) {

                    }
                });
    }

    /**
     * Shows the total of signings waiting for renewal the same way, with 条待续签 after the number,
     * and blanks the label when the total is 0 or less.
     */
    private void showRenewCount(List<HospitalMembSign> result) {
        if (this.isFinishing()) {
            return;
        }
        if (result == null || result.isEmpty()) {
            return;
        }
        int count = 0;
        // 获取条数
        if (result != null && result.size() > 0) {
            String totalCount = result.get(0).getTotalCount();
            if (!TextUtils.isEmpty(totalCount)) {
                count = Integer.valueOf(totalCount);
            }
        }

        if (count <= 0) {
            renewNumView.setText("");
        } else {
            renewNumView.setText(count + "条待续签");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored for every request code.
        if (data == null || resultCode != RESULT_OK) {
            return;
        }
        // This result carries a file path in filePath, which must point to an existing file before
        // it is uploaded.
        if (requestCode == 410) {
            String filePath = data.getStringExtra("filePath");
            if (TextUtils.isEmpty(filePath) || !(new File(filePath)).exists()) {
                ToastUtils.showBottom(mActivity, "脸部图片获取错误");
                return;
            }
            // A separate dialog with its own message is used here, which hides the loadingDialog
            // field inside this branch.
            final LoadingDialog loadingDialog = LoadingDialog.create(mActivity);
            loadingDialog.setMessage("正在查询信息...");
            loadingDialog.show();
            com.oblerio.yixin.core.BusinessLogic.requestJsonWithKey(filePath, new ResultCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {
                    // The response lists matched user ids as one string under aUserIds, which is
                    // passed unchanged to the record query.
                    String strIds = result.optString("aUserIds");
                    adapter.clear();
                    // The list is emptied and paging stopped before the ids are checked, so an
                    // empty match leaves an empty list in face-search mode until the toggle is
                    // tapped.
                    pagingEnabled = false;
                    setFaceSearchState(true);
                    if (!TextUtils.isEmpty(strIds)) {
                        com.oblerio.yixin.core.BusinessLogic.fetchHospitalMembSigns("0", "10000"
                                , "3", strIds, new ResultCallback<List<HospitalMembSign>>() {
                                    @Override
                                    public void onSuccess(List<HospitalMembSign> result) {
                                        loadingDialog.dismiss();
                                        // Face results go only into the adapter, not patientSigns,
                                        // so clearing face search can bring back the earlier full
                                        // list.
                                        adapter.addAll(result);
                                    }

                                    @Override
                                    public void onFail(int errorCode, String errorInfo) {
                                        loadingDialog.dismiss();
                                        ToastUtils.showBottom(mActivity, "" + errorInfo);
                                    }
                                });
                    } else {
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onFail(int errorCode, String errorMsg) {
                    loadingDialog.dismiss();
                    ToastUtils.showBottom(mActivity, "" + errorMsg);
                }
            });
        } else if (data.hasExtra("channelId")) {
            // A result with a channel id clears that chat room's unread and mention markers and
            // saves the room before the badges are recalculated.
            String channelId = data.getStringExtra("channelId");
            ChatRoom room = com.oblerio.yixin.core.BusinessLogic.getChatRoom(channelId);
            if (room != null) {
                room.clearUnreadMessageCount();
                room.setAtUnreadMessage("");
                com.oblerio.yixin.core.BusinessLogic.saveChatRoom(room);
            }

            onRefreshData();
        }
    }

    /**
     * Stores the mode as the view's Boolean tag, which the click handler reads, and switches the
     * text, colour and icon to match.
     */
    private void setFaceSearchState(boolean isSearch) {
        faceSearchView.setTag(isSearch);
        if (isSearch) {
            faceSearchView.setText("清除识别结果");
            faceSearchView.setTextColor(Color.parseColor("#ffFc7c42"));
            faceSearchView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_face_recognize_search_clear), null, null, null);
        } else {
            faceSearchView.setText("人脸识别搜索");
            faceSearchView.setTextColor(getResources().getColor(R.color.yuge_blue));
            faceSearchView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_face_recognize_search), null, null, null);
        }
    }

    /**
     * The server decides whether face search is offered; if the query fails, the view keeps the
     * visibility it has in the layout.
     */
    private void loadFaceSearchVisibility() {
        com.oblerio.yixin.core.BusinessLogic.queryFaceSearchSwitch(new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                faceSearchView.setVisibility(result ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFail(int code, String reason) {

            }
        });
    }
}
