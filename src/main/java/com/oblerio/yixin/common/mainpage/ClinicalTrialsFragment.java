/*
 * Shows a searchable, filterable, paginated list of clinical trials, with a header row that holds
 * a search box and three filter buttons for disease, region and status. Each filter button toggles
 * its own popup. A pick in a popup stores the chosen id (and the name, for disease and region),
 * restyles the button and reloads from page 1. Scrolling to the bottom calls onLoading, which
 * fetches the next page and appends it. The canLoadMore flag keeps this to one request at a time.
 * loadData reads the page, the search text and every filter field when it sends each request, and
 * the callbacks choose whether to replace or append rows. Tapping a row, the banner or the record
 * and join entries opens a web view.
 */
package com.oblerio.yixin.common.mainpage;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.RefreshableListView;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.ClinicalTrialDiseaseTag;
import com.oblerio.yixin.core.model.ClinicalTrialInfo;
import com.oblerio.yixin.core.model.RegionModel;
import com.oblerio.yixin.discover.feed.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 临床试验页面
 */
public class ClinicalTrialsFragment extends BaseFragment implements View.OnClickListener {
    //全部
    private String allValue = "0";

    //为true时允许触底加载下一页
    private boolean canLoadMore = true;

    //临床试验列表
    private RefreshableListView listView;
    //数据为空时的标签
    private View noResultView;
    //临床试验列表适配器
    private TrialListAdapter adapter;

    /**
     * Set only by the region popup callback. Null until the first pick, and passed unchanged to
     * every search.
     */
    private String regionId;
    private String regionName;
    /**
     * Set only by the disease popup callback. Each request sends both the id and the display name.
     */
    private String diseaseId;
    private String diseaseName;
    /**
     * Set by the status popup callback. Unlike the other filters, no name is kept for it.
     */
    private String filterId;

    /**
     * Sits inside the header view, and its current text is read again on every load, including
     * load-more requests.
     */
    private EditText searchEditText;
    private LoadingDialog loadingDialog;

    //地区选择弹窗
    private RegionPickerPopup regionPopup;
    //地区数据
    private List<RegionModel> regionList = new ArrayList<>();
    //疾病选择弹窗
    private DiseaseSelectPopup diseasePopup;
    //更多筛选弹窗
    private StatusFilterPopup filterPopup;
    /**
     * These three layouts act as the filter buttons. The shared onClick tells them apart by view
     * id, and the popup callbacks restyle them.
     */
    private LinearLayout diseaseLayout;
    private LinearLayout regionLayout;
    private LinearLayout moreLayout;
    private TextView diseaseText;
    private TextView regionText;
    //“更多”标签
    private TextView moreText;
    //返回顶部图标
    private ImageView backTopImage;

    //个人填写试验记录入口
    private View recordView;
    //加入试验按钮
    private View joinMoreView;

    //列表头部，包含搜索框和筛选栏
    private View headerView;
    //以下三个Arrow用于筛选栏的变色操作
    private ImageView diseaseArrow;
    /**
     * Each arrow switches between the blue up arrow while its popup is being opened and the down
     * arrow once it is dismissed or a pick is made.
     */
    private ImageView regionArrow;
    private ImageView moreArrow;

    //每页的数据量
    private final String pageSize = "10";
    //当前页数
    private int page = 1;
    //搜索关键词
    private String keyword = null;

    /**
     * The title travels only in the argument bundle under the key "titleName". This class never
     * reads it back.
     */
    public static ClinicalTrialsFragment newInstance(String title) {
        ClinicalTrialsFragment clinicaltrialsFragment = new ClinicalTrialsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("titleName", title);
        clinicaltrialsFragment.setArguments(bundle);
        return clinicaltrialsFragment;
    }

    /**
     * Supplies the root layout resource, which the base fragment inflates before it calls
     * initView.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_clinical_trials;
    }

    @Override
    protected void initView(View view) {
        // Created here once and set cancelable, so the user can close it with back.
        loadingDialog = LoadingDialog.create(context);
        loadingDialog.setCancelable(true);
        listView = view.findViewById(R.id.activity_clinical_trial_list_view);

        // The header is inflated with no parent and joined to the list below. That makes it scroll
        // with the rows rather than stay fixed.
        headerView = LayoutInflater.from(context).inflate(R.layout.fragment_clinical_trials_header, null);
        listView.setRefreshMode(1);
        listView.setLoadMoreThreshold(0);
        // Starts with no data. Rows only appear once the first loadData callback fills the
        // adapter.
        adapter = new TrialListAdapter(context, null);
        // The header is added as not selectable. Its data is null, and it shifts every list
        // position by the header count.
        listView.addHeaderView(headerView, null, false);
        listView.setAdapter(adapter);
        // Click positions count header rows, so the header count is subtracted to find the adapter
        // index. With one header, position 1 maps to trial 0.
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            int headerViewsCount = listView.getHeaderViewsCount();
            ClinicalTrialInfo info = adapter.getItem(position - headerViewsCount);
            String gotoUrl = info.getGotoUrl();
            // When the server gives no target URL, a detail URL is built on the dynamic HTTPS base
            // with the trial id placed in the hash route.
            if (TextUtils.isEmpty(gotoUrl)) {
                gotoUrl = String.format(URLConfig.Protocal.DYNAMIC.getHttpsLcBaseUrl() + "/dist/index.html#/%s/showDetail", info.getId());
            }
            ActivityUtils.startCustomWebView(context, "", gotoUrl);
        });
        // Pull to refresh only stops the indicator and reloads nothing. Fresh loads come from
        // searches and filter picks.
        listView.setOnRefreshListener(new RefreshableListView.RefreshListener() {
            @Override
            public void onRefresh() {
                listView.stopRefresh();
            }

            @Override
            public void onLoading() {
                // The flag is cleared before the request and set back in every load-more branch of
                // loadData's callbacks, so only one next-page request can be pending.
                if (canLoadMore) {
                    listView.startLoading();
                    canLoadMore = false;//防止重复加载
                    loadData(true);//触底后加载下一页
                }
            }

            @Override
            public void onCancel() {

            }
        });
        noResultView = view.findViewById(R.id.iv_no_result);
        backTopImage = view.findViewById(R.id.iv_clinical_trials_live_top);
        recordView = view.findViewById(R.id.tv_clinical_trials_record);
        joinMoreView = view.findViewById(R.id.tv_clinical_trials_join_more);
        searchEditText = headerView.findViewById(R.id.et_search_keyword);
        diseaseLayout = headerView.findViewById(R.id.clinical_trials_disease_name);
        regionLayout = headerView.findViewById(R.id.clinical_trials_region);
        moreLayout = headerView.findViewById(R.id.clinical_trials_more);
        diseaseText = headerView.findViewById(R.id.tv_clinical_trials_disease_name);
        regionText = headerView.findViewById(R.id.tv_clinical_trials_region);
        moreText = headerView.findViewById(R.id.tv_clinical_trials_more);
        diseaseArrow = headerView.findViewById(R.id.iv_clinical_trials_disease_name_arrow);
        regionArrow = headerView.findViewById(R.id.iv_clinical_trials_region_arrow);
        moreArrow = headerView.findViewById(R.id.iv_clinical_trials_more_arrow);

        // The banner opens a fixed query-tool page in the custom web view with an empty title.
        view.findViewById(R.id.iv_clinical_trials_banner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityUtils.startCustomWebView(context, "", "https://trials.example/dist/index.html?yg_showTitle=1&yg_showShare=0#/queryTool");
            }
        });

        diseaseLayout.setOnClickListener(this);
        regionLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        // Only the search action starts a fresh page-1 load. Returning true marks every editor
        // action as handled, so other actions do nothing.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    loadData(false);
                }
                return true;
            }
        });
        // The region popup reports a level. Level 0 is the unlimited choice, and it clears the
        // label.
        regionPopup = new RegionPickerPopup(context);
        regionPopup.setRegionSelectListener(new RegionPickerPopup.RegionSelectListener() {
            @Override
            public void onRegionSelected(int level, String id, String name, RegionModel region) {
                // Both fields are assigned before the null check below. An early return therefore
                // still changes them, but it does not reload.
                regionId = id;
                regionName = name;
                if (level == 0) {
                    //选择不限
                    regionText.setText("");
                    regionText.setTextColor(getResources().getColor(com.oblerio.yixin.common.R.color.common_black));
                    regionArrow.setBackgroundResource(R.drawable.ic_common_down_arrow);
                    regionLayout.setBackgroundResource(com.oblerio.yixin.common.R.drawable.bg_common_round_corner_btn_dark_gray2);
                } else {
                    // For a real region the label shows the region model's own name, not the name
                    // argument.
                    if (regionId == null || region == null) return;
                    regionText.setText(region.getRegionName());
                    regionText.setTextColor(getResources().getColor(com.oblerio.yixin.common.R.color.common_black));
                    regionArrow.setBackgroundResource(R.drawable.ic_common_down_arrow);
                    regionLayout.setBackgroundResource(com.oblerio.yixin.common.R.drawable.bg_common_round_corner_btn_dark_gray2);
                }
                loadData(false);
            }
        });
        // On dismiss the button returns to black text, the down arrow and the gray background,
        // undoing the highlight that onClick applied.
        regionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                regionText.setTextColor(getResources().getColor(com.oblerio.yixin.common.R.color.common_black));
                regionArrow.setBackgroundResource(R.drawable.ic_common_down_arrow);
                regionLayout.setBackgroundResource(com.oblerio.yixin.common.R.drawable.bg_common_round_corner_btn_dark_gray2);
            }
        });

        // Like the region popup, level 0 means unlimited and clears the label.
        diseasePopup = new DiseaseSelectPopup(context);
        diseasePopup.setListener(new DiseaseSelectPopup.DiseaseSelectListener() {
            @Override
            public void onSelect(int level, String id, String name, String pathName) {
                diseaseId = id;
                diseaseName = name;
                if (level == 0) {
                    //选择不限
                    diseaseText.setText("");
                    diseaseText.setTextColor(getResources().getColor(com.oblerio.yixin.common.R.color.common_black));
                    diseaseArrow.setBackgroundResource(R.drawable.ic_common_down_arrow);
                    diseaseLayout.setBackgroundResource(com.oblerio.yixin.common.R.drawable.bg_common_round_corner_btn_dark_gray2);
                } else {
                    // An id of "0" or null at a non-zero level is treated as no pick and causes no
                    // reload. The fields above are already overwritten by then.
                    if (id == null || id.equals("0")) return;
                    // The label shows the full path name of the chosen disease, not just its own
                    // name.
                    diseaseText.setText(pathName);
                    diseaseText.setTextColor(getResources().getColor(com.oblerio.yixin.common.R.color.common_black));
                    diseaseArrow.setBackgroundResource(R.drawable.ic_common_down_arrow);
                    diseaseLayout.setBackgroundResource(com.oblerio.yixin.common.R.drawable.bg_common_round_corner_btn_dark_gray2);
                }
                loadData(false);
            }
        });
        diseasePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                diseaseText.setTextColor(getResources().getColor(com.oblerio.yixin.common.R.color.common_black));
                diseaseArrow.setBackgroundResource(R.drawable.ic_common_down_arrow);
                diseaseLayout.setBackgroundResource(com.oblerio.yixin.common.R.drawable.bg_common_round_corner_btn_dark_gray2);
            }
        });
        // Only the id is stored from this popup. A null pathName at a non-zero level returns
        // before the label changes or a reload starts.
        filterPopup = new StatusFilterPopup(context);
        filterPopup.setListener(new StatusFilterPopup.FilterListener() {
            @Override
            public void onFilterResult(int level, String id, String pathName) {
                filterId = id;
                if (level == 0) {
                    //选择不限
                    moreText.setText("");
                    moreText.setTextColor(getResources().getColor(com.oblerio.yixin.common.R.color.common_black));
                    moreArrow.setBackgroundResource(R.drawable.ic_common_down_arrow);
                    moreLayout.setBackgroundResource(com.oblerio.yixin.common.R.drawable.bg_common_round_corner_btn_dark_gray2);
                } else {
                    if (pathName == null) return;
                    moreText.setText(pathName);
                    moreText.setTextColor(getResources().getColor(com.oblerio.yixin.common.R.color.common_black));
                    moreArrow.setBackgroundResource(R.drawable.ic_common_down_arrow);
                    moreLayout.setBackgroundResource(com.oblerio.yixin.common.R.drawable.bg_common_round_corner_btn_dark_gray2);
                }
                loadData(false);
            }
        });
        filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                moreText.setTextColor(getResources().getColor(com.oblerio.yixin.common.R.color.common_black));
                moreArrow.setBackgroundResource(R.drawable.ic_common_down_arrow);
                moreLayout.setBackgroundResource(com.oblerio.yixin.common.R.drawable.bg_common_round_corner_btn_dark_gray2);
            }
        });

        // Selecting position 0 jumps to the very top, which is the header row, so the search box
        // and filters come back into view.
        backTopImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listView.setSelection(0);
            }
        });
        recordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The account id slot is filled with an empty string. The user type is "1" for
                // user accounts and "2" for all others.
                String recodeWeb = String.format("https://trials.example/dist/index.html?canLogout=0&accountId=%s&uType=%s#/recordList", "", AccountType.isUser() ? "1" : "2");

                ActivityUtils.startCustomWebView(context, "", recodeWeb);
            }
        });
        joinMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityUtils.startCustomWebView(context, "", "https://trials.example/dist/index.html?yg_showTitle=0#/fillF");

            }
        });
        // The first load runs once setup is done. It asks for page 1 with the empty search text
        // and all filters still null.
        loadData(false);
    }

    /**
     * The base fragment's no-argument hook does nothing here. All loading goes through the private
     * loadData(boolean).
     */
    @Override
    public void loadData() {

    }

    /**
     * 加载数据
     */
    private void loadData(boolean isLoadMore) {
        // The page advances before the request for load-more, and any other load starts again at
        // 1. Example: with pages 1 and 2 shown, page is 2, so the next load-more asks for 3.
        if (isLoadMore) {
            page += 1;
        } else {
            page = 1;
        }
        // The keyword comes from the live text, not from the last submitted search. Text edited
        // without pressing search still applies on the next load-more.
        keyword = searchEditText.getText().toString();
        // The page number goes out as a string, and the first argument is an empty string.
        BusinessLogic.searchClinicalTrials("", String.valueOf(page), keyword, regionId, regionName, diseaseId, diseaseName, filterId, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // The callback result is cast with no check, so it must be a list of
                // ClinicalTrialInfo or null.
                List<ClinicalTrialInfo> trials = (List<ClinicalTrialInfo>) result;
                if (trials != null && !trials.isEmpty()) {
                    noResultView.setVisibility(View.GONE);
                    // Load-more ends the footer spinner, allows the next load and appends. A fresh
                    // load replaces all rows instead.
                    if (isLoadMore) {
                        listView.finishLoading(false);
                        canLoadMore = true;
                        adapter.addAll(trials);
                    } else {
                        adapter.clear();
                        adapter.addAll(trials);
                    }
                } else {
                    // An empty next page shows a toast and allows loading again, but page keeps
                    // its new value. Example: after an empty page 3, page stays 3, so the next
                    // load-more asks for 4.
                    if (isLoadMore) {
                        listView.finishLoading(false);
                        canLoadMore = true;
                        ToastUtils.showBottom(context, "");
                    } else {
                        // An empty fresh search clears the rows and shows the no-result view. A
                        // later non-empty fresh result hides it again.
                        adapter.clear();
                        noResultView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                // Only load-more rolls page back after a failure, so the same page is asked for
                // next time. A failed fresh load leaves page at 1 and keeps the old rows.
                if (isLoadMore) {
                    listView.finishLoading(false);
                    canLoadMore = true;
                    page -= 1;
                }
                ToastUtils.showBottom(context, errorMessage);
            }
        });
    }

    /**
     * Hides the keyboard first, so a search-in-progress keyboard does not cover the popups. It
     * then toggles the popup that belongs to the tapped button.
     */
    @Override
    public void onClick(View view) {
        CommonUtils.hideKeyboard(searchEditText);
        int id = view.getId();
        if (id == R.id.clinical_trials_disease_name) {
            diseaseLayout.setBackgroundResource(com.oblerio.yixin.common.R.drawable.bg_common_round_corner_btn_blue_with_blue_frame);
            // Each branch gives the button the blue-framed background first, before it checks
            // whether the popup is showing.
            if (diseasePopup.isShowing()) {
                diseasePopup.dismiss();
                diseaseText.setTextColor(getResources().getColor(com.oblerio.yixin.common.R.color.common_black));
                diseaseArrow.setBackgroundResource(R.drawable.ic_common_down_arrow);
            } else {
                diseaseText.setTextColor(getResources().getColor(R.color.common_yuge_blue));
                diseaseArrow.setBackgroundResource(R.drawable.ic_common_up_arrow_blue);
                //延迟弹出，在按钮组的正下方显示
                diseaseArrow.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        diseasePopup.show(diseaseLayout);
                    }
                }, 250);
            }
        } else if (id == R.id.clinical_trials_region) {
            regionLayout.setBackgroundResource(com.oblerio.yixin.common.R.drawable.bg_common_round_corner_btn_blue_with_blue_frame);
            // The region popup exposes isPopupShowing and dismissPopup in place of isShowing and
            // dismiss.
            if (regionPopup.isPopupShowing()) {
                regionPopup.dismissPopup();
                regionText.setTextColor(getResources().getColor(com.oblerio.yixin.common.R.color.common_black));
                regionArrow.setBackgroundResource(R.drawable.ic_common_down_arrow);
            } else {
                regionText.setTextColor(getResources().getColor(R.color.common_yuge_blue));
                regionArrow.setBackgroundResource(R.drawable.ic_common_up_arrow_blue);
                //延迟弹出，在按钮组的正下方显示
                regionArrow.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        regionPopup.show(regionLayout);
                    }
                }, 250);
            }
        } else if (id == R.id.clinical_trials_more) {
            moreLayout.setBackgroundResource(com.oblerio.yixin.common.R.drawable.bg_common_round_corner_btn_blue_with_blue_frame);
            if (filterPopup.isShowing()) {
                filterPopup.dismiss();
                moreText.setTextColor(getResources().getColor(com.oblerio.yixin.common.R.color.common_black));
                moreArrow.setBackgroundResource(R.drawable.ic_common_down_arrow);

            } else {
                // Opening the status popup turns its label blue and points its arrow up, matching
                // the other two buttons.
                moreText.setTextColor(getResources().getColor(R.color.common_yuge_blue));
                moreArrow.setBackgroundResource(R.drawable.ic_common_up_arrow_blue);
                //延迟弹出，在按钮组的正下方显示
                moreArrow.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        filterPopup.show(regionLayout);
                    }
                }, 250);
            }
        }
    }

    /**
     * 临床试验列表页面适配器
     */
    private class TrialListAdapter extends ListDataAdapter<ClinicalTrialInfo> {

        /**
         * Takes the initial data list, which is null here, and hands it to ListDataAdapter.
         */
        public TrialListAdapter(Context context, List<ClinicalTrialInfo> data) {
            super(context, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Recycles row views. A new row is inflated with no parent only when no old view is
            // offered.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listview_item_clinical_trial, null);
            }
            holder = getHolder(convertView);
            holder.bind(getItem(position));
            return convertView;
        }

        /**
         * The holder is cached in the row's tag, so findViewById runs only once for each inflated
         * row.
         */
        protected ViewHolder getHolder(View convertView) {
            ViewHolder holder = null;
            Object tag = convertView.getTag();
            if (tag != null) {
                holder = (ViewHolder) tag;
            } else {
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            return holder;
        }

        /**
         * Holds the six views of one trial row so they can be bound again cheaply.
         */
        public class ViewHolder {

            private TextView projectNameText;
            private TextView drugNameText;
            private TextView indicationText;
            private TextView numberText;
            private ImageView stateImage;
            private TextView statusText;

            public ViewHolder(View convertView) {
                projectNameText = convertView.findViewById(R.id.tv_clinical_trial_project_name);
                drugNameText = convertView.findViewById(R.id.tv_clinical_trial_drug_name);
                indicationText = convertView.findViewById(R.id.tv_indication_name);
                numberText = convertView.findViewById(R.id.tv_clinical_trial_number_name);
                stateImage = convertView.findViewById(R.id.view_left_color_state);
                statusText = convertView.findViewById(R.id.tv_indication_status);
            }

            /**
             * Writes every field into the row. Recycled rows carry values from an earlier trial,
             * so anything left unset here stays stale.
             */
            public void bind(ClinicalTrialInfo trial) {
                drugNameText.setText(trial.getMedicineName());
                String diseaseInfo = "";
                // A null or empty tag list gives empty indication text.
                if (trial.getDiseaseTags() == null || trial.getDiseaseTags().isEmpty()) {
                    diseaseInfo = "";
                } else {
                    for (ClinicalTrialDiseaseTag disease : trial.getDiseaseTags()) {
                        diseaseInfo += disease.getName() + "";
                    }
                    diseaseInfo = diseaseInfo.substring(0, diseaseInfo.length() - 1);
                }
                indicationText.setText(diseaseInfo);
                // The recruit count is turned into text by string concatenation.
                numberText.setText(trial.getRecuitCount() + "");
                String status = "";
                // States 1 to 4 each set the text color and the left drawable. Any other state
                // sets only empty text, so a recycled row keeps its previous color and drawable.
                if (trial.getState() == 1) {
                    status = "";
                    statusText.setTextColor(Color.parseColor("#ffffca79"));
                    stateImage.setImageDrawable(getResources().getDrawable(R.drawable.bg_gradient_orange_round_rect));

                } else if (trial.getState() == 2) {
                    status = "";
                    statusText.setTextColor(Color.parseColor(""));
                    stateImage.setImageDrawable(getResources().getDrawable(R.drawable.bg_gradient_blue_round_rect));
                } else if (trial.getState() == 3) {
                    status = "";
                    statusText.setTextColor(Color.parseColor("#ffffca79"));
                    stateImage.setImageDrawable(getResources().getDrawable(R.drawable.bg_gradient_orange_round_rect));
                } else if (trial.getState() == 4) {
                    status = "";
                    statusText.setTextColor(Color.parseColor("#ffffca79"));
                    stateImage.setImageDrawable(getResources().getDrawable(R.drawable.bg_gradient_orange_round_rect));
                }
                statusText.setText(status);
                // The project name is set last, whatever the state branch above did.
                projectNameText.setText(trial.getProjectName());
            }
        }
    }
}
