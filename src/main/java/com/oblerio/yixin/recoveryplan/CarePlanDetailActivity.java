/*
 * Shows the detail screen of one care plan, whose session id and creation time come from the
 * launching intent, with its items split into a daily-reminder list and a one-time-reminder list.
 * onCreate sets up the title bar, reads the intent extras, builds both lists, and then fetches the
 * plan. Coming back from the edit screen triggers a silent refetch. Checking an item asks for
 * confirmation and then calls the confirm service. Leaving the screen returns the plan name in the
 * result intent.
 */
package com.oblerio.yixin.recoveryplan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.CarePlanConfirmDate;
import com.oblerio.yixin.core.model.RecoveryPlan;
import com.oblerio.yixin.core.model.RecoveryPlanItem;
import com.oblerio.yixin.core.model.RecoveryPlanItemDelayType;

import java.util.Collections;
import java.util.List;

/**
 * 查看护理计划详情
 */
public class CarePlanDetailActivity extends AbsCarePlanDetailActivity {

    /**
     * Created once in initListViewsAndHeaders and then refilled in place by populateAdapters after
     * each fetch, so both fields must be set before any load finishes.
     */
    private CarePlanDetailActivity.DailyAdapter dailyAdapter = null;
    private CarePlanDetailActivity.MinuteAdapter minuteAdapter = null;
    /**
     * Stays null when the intent has no plan_createtime extra or that extra is 0.
     */
    private String createTimeText = null;
    /**
     * When null, loadPlan does nothing, so both lists keep whatever initListViewsAndHeaders gave
     * them.
     */
    private String sessionId;
    /**
     * Holds the last non-null plan returned by a fetch; a null result leaves the previous plan in
     * place.
     */
    private RecoveryPlan recoveryPlan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initProgressDialog();
        setupBackButton();
        // readPlanCreator must run before initViews, which shows createTimeText. initViews must
        // run before loadPlan, because the load callback refills the adapters that initViews
        // creates.
        readPlanCreator();
        initViews();
        loadPlan(false);
    }

    @Override
    protected void initProgressDialog() {
        super.initProgressDialog();
        progressView.setTitle("护理计划详情");
        progressView.setRightTextVisibility(View.VISIBLE);
        progressView.setRightText("编辑");
        progressView.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reusing the launching intent carries its extras, including plan_sessionid, over
                // to the edit screen; setClass only changes the target.
                Intent intent = getIntent();
                if (intent == null) {
                    intent = new Intent(mActivity, CarePlanEditActivity.class);
                }
                intent.setClass(mActivity, CarePlanEditActivity.class);
                // Request code 257 is the one onActivityResult checks for to trigger a reload.
                startActivityForResult(intent, 257);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The reload ignores resultCode, so any return from the edit screen refreshes the plan
        // without a dialog or error toast.
        if (requestCode == 257) {
            loadPlan(true);
        }
    }

    private void setupBackButton() {
        progressView.setBackButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.hideKeyboard(v);
                CarePlanDetailActivity.this.onBackPressed();
            }
        });
    }

    @Override
    protected void readPlanCreator() {
        super.readPlanCreator();
        if (getIntent() != null) {
            sessionId = getIntent().getStringExtra("plan_sessionid");
            // A missing extra reads as 0 and is treated as "no creation time".
            long createTime = getIntent().getLongExtra("plan_createtime", 0);
            if (createTime != 0) {
                createTimeText = DateUtils.formatDay(createTime);
            }
        }
    }

    /**
     * A silent load (isSilenceLoad true) skips the progress dialog and every error toast, but
     * still updates the lists on success.
     */
    private void loadPlan(final boolean isSilenceLoad) {
        if (sessionId != null) {
            //静默刷新不显示进度条
            if (!isSilenceLoad) {
                progressDialog.show();
            }

            BusinessLogic.fetchRecoveryPlanDetail(sessionId, new ResultCallback<RecoveryPlan>() {
                @Override
                public void onFail(int errorCode, String errorMsg) {
                    // Dismiss runs in silent mode too, even though show was never called then.
                    progressDialog.dismiss();
                    //静默刷新出错不提示
                    if (!isSilenceLoad) {
                        ToastUtils.showBottom(mActivity, TextUtils.isEmpty(errorMsg) ? "获取护理计划详情失败" : errorMsg);
                    }
                }

                @Override
                public void onSuccess(RecoveryPlan recoveryPlan) {
                    onPlanLoaded(recoveryPlan);
                }

                public void onPlanLoaded(RecoveryPlan recoveryPlan) {
                    progressDialog.dismiss();
                    if (recoveryPlan != null) {
                        CarePlanDetailActivity.this.recoveryPlan = recoveryPlan;
                        // The watcher is removed while the fetched name is set, so this
                        // programmatic change does not reach planNameWatcher. It is added back at
                        // the end.
                        planNameEdit.removeTextChangedListener(planNameWatcher);
                        planNameEdit.setText(recoveryPlan.getName());
                        planNameEdit.setCursorVisible(false);
                        planNameText.setText(recoveryPlan.getName());
                        planNameEdit.addTextChangedListener(planNameWatcher);
                    } else if (!isSilenceLoad) {
                        ToastUtils.showBottom(mActivity, "护理计划详情为空");
                    }

                    // This reads the field rather than the callback argument, so a null result
                    // refills the lists from the previously loaded plan.
                    populateAdapters(filterItemsByDelayType(CarePlanDetailActivity.this.recoveryPlan, RecoveryPlanItemDelayType.DELAY_TYPE_EVERYDAY),
                                     filterItemsByDelayType(CarePlanDetailActivity.this.recoveryPlan, RecoveryPlanItemDelayType.DELAY_TYPE_MINUTE));
                }
            });
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        initListViewsAndHeaders();
        // createTimeText may still be null here when the intent had no creation time.
        startTimeText.setText(DateUtils.stripLeadingZeros(createTimeText));

        bottomButtonText.setVisibility(View.GONE);
        noEditNameLayout.setVisibility(View.VISIBLE);
        editNameLayout.setVisibility(View.GONE);
    }

    protected void initListViewsAndHeaders() {
        //每天提醒的ListView及header、footer
        dailyItemListView.addHeaderView(headerView, null, false);
        TextView headerTitleTv = (TextView) headerView.findViewById(R.id.tv_recovery_plan_item_header_name);
        headerTitleTv.setText("每天提醒");
        // The header and footer are added as non-selectable, and the header takes list position 0.
        // Item positions are therefore shifted by one, which the click handler undoes.
        dailyItemListView.addFooterView(bottomWithoutAddView, null, false);

        //单次提醒的ListView及header、footer
        fixedTimeListView.addHeaderView(headerViewSecond, null, false);
        headerTitleTv = (TextView) headerViewSecond.findViewById(R.id.tv_recovery_plan_item_header_name);
        headerTitleTv.setText("单次提醒");
        fixedTimeListView.addFooterView(bottomWithoutAddSecondView, null, false);

        if (dailyAdapter == null) {
            dailyAdapter = new CarePlanDetailActivity.DailyAdapter(mActivity, filterItemsByDelayType(recoveryPlan, RecoveryPlanItemDelayType.DELAY_TYPE_EVERYDAY));
        }
        dailyItemListView.setAdapter(dailyAdapter);

        if (minuteAdapter == null) {
            minuteAdapter = new CarePlanDetailActivity.MinuteAdapter(mActivity, filterItemsByDelayType(recoveryPlan, RecoveryPlanItemDelayType.DELAY_TYPE_MINUTE));
        }
        fixedTimeListView.setAdapter(minuteAdapter);

        //每天提醒列表中子item的点击事件
        dailyItemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 maps to data index 0. For example, a click at position 3 opens the
                // item at index 2.
                if (position > 0) {         //有header头，跳过header点击事件
                    RecoveryPlanItem item = dailyAdapter.getData().get(position - 1);
                    if (item != null && item.getDelayType() == RecoveryPlanItemDelayType.DELAY_TYPE_EVERYDAY.getValue()) {
                        // The launching intent, with its session id, is redirected to the daily
                        // confirm screen. The item instance id is added as an int.
                        Intent intent = getIntent();
                        intent.setClass(mActivity, CarePlanDailyConfirmActivity.class);
                        intent.putExtra("itemInstId", item.getItemInstId().intValue());
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 填充数据到两个adapter中
     *
     * @param dailyRecoveryPlanItemList       每天提醒的items
     * @param minuteRecoveryPlanItemList 单次提醒的items
     */
    private void populateAdapters(List<RecoveryPlanItem> dailyRecoveryPlanItemList, List<RecoveryPlanItem> minuteRecoveryPlanItemList) {
        // Returns only when both lists are null; the adapters then keep their current contents.
        if (dailyRecoveryPlanItemList == null && minuteRecoveryPlanItemList == null) {
            return;
        }

        // Clearing first makes a reload replace the rows instead of appending duplicates.
        dailyAdapter.getData().clear();
        minuteAdapter.getData().clear();

        // Both lists are sorted in place with the comparator from the base class before they are
        // handed to the adapters.
        Collections.sort(dailyRecoveryPlanItemList, itemComparator);
        Collections.sort(minuteRecoveryPlanItemList, itemComparator);
        dailyAdapter.addAll(dailyRecoveryPlanItemList);
        minuteAdapter.addAll(minuteRecoveryPlanItemList);
    }

    @Override
    protected void onCheckItem(final RecoveryPlanItem item, final CheckBox checkBox) {
        // The checkbox is already toggled by the time this runs. Each outcome (confirm success,
        // confirm failure, cancel) sets it to a final state.
        CustomAlertDialog.showConfirmDialog(mActivity, getResources().getString(R.string.alert_text), "确定完成此项计划？一经选定不可更改",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The confirm request sends the session id, the item instance id as a
                        // string, and the current time formatted by DateUtils.
                        progressDialog.show();
                        //调用确认接口
                        BusinessLogic.fetchCarePlanConfirmDate(sessionId, String.valueOf(item.getItemInstId()),
                                               DateUtils.formatDateTime(System.currentTimeMillis()), new ResultCallback<CarePlanConfirmDate>() {
                                    @Override
                                    public void onFail(int errorCode, String errorMsg) {
                                        progressDialog.dismiss();
                                        // On failure the box is unchecked and re-enabled so the
                                        // user can try again.
                                        checkBox.setChecked(false);
                                        checkBox.setClickable(true);
                                        ToastUtils.showBottom(mActivity, "确认失败，请稍后再试");
                                    }

                                    @Override
                                    public void onSuccess(CarePlanConfirmDate carePlanConfirmDate) {
                                        onConfirmSuccess(carePlanConfirmDate);
                                    }

                                    public void onConfirmSuccess(CarePlanConfirmDate carePlanConfirmDate) {
                                        progressDialog.dismiss();
                                        checkBox.setChecked(true);
                                        // Making the box unclickable keeps a confirmed item from
                                        // being unchecked, matching the "cannot be changed"
                                        // wording of the dialog.
                                        checkBox.setClickable(false);
                                    }
                                });
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancelling puts the box back to unchecked and clickable, as if it had
                        // never been tapped.
                        checkBox.setChecked(false);
                        checkBox.setClickable(true);
                    }
                });
    }

    @Override
    public void onBackPressed() {
        //返回时把计划名称传回去
        Intent intent = getIntent();
        // The name comes from the edit field, which onPlanLoaded fills with the fetched plan name.
        intent.putExtra("recoveryplanname", planNameEdit.getText().toString());
        setResult(RESULT_OK, intent);
        // Calls finish directly instead of super.onBackPressed, so the result set above is what
        // the caller receives.
        finish();
    }

    //每天adapter
    protected class DailyAdapter extends CheckableItemAdapter {

        /**
         * Adds nothing to CheckableItemAdapter; it only gives the daily list its own adapter type.
         */
        public DailyAdapter(Context context, List<RecoveryPlanItem> listData) {
            super(context, listData);
        }
    }

    //单次提醒的adapter
    protected class MinuteAdapter extends CheckableItemAdapter {

        /**
         * Adds nothing to CheckableItemAdapter; it only gives the one-time list its own adapter
         * type.
         */
        public MinuteAdapter(Context context, List<RecoveryPlanItem> listData) {
            super(context, listData);
        }
    }
}
