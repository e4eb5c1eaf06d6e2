/*
 * Lists the patient's accepted recovery plans as a timeline, in reverse of the order the server
 * returns them, showing each plan's creation time, name and doctor. Tapping a row opens
 * PatientRecoverPlanDetailActivity for that plan with request code 100. When that screen returns
 * RESULT_OK the list is reloaded and needsRefresh is set. Leaving this screen afterwards returns
 * RESULT_OK to the calendar screen, which then reloads its month.
 */
package com.oblerio.yixin.recoveryplan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.RefreshableListView;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.model.RecoveryPlan;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * 康复计划记录
 *
 */
public class PatientRecoverPlanRecordActivity extends SlideAnimActivity {

    private RefreshableListView listView;
    private View noMoreView;
    private RecordAdapter adapter;
    private LoadingDialog loadingDialog;
    /**
     * Set once a detail screen reports a change and never reset, so any later exit returns
     * RESULT_OK.
     */
    private boolean needsRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_patient_recover_plan_record);

        loadingDialog = LoadingDialog.create(mActivity);
        loadingDialog.setCancelable(true);

        initTitleBar();
        initListView();
        loadPlans();
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle("康复计划记录");
        titleBar.alignTitleLeft();

        titleBar.setBackButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // With a change pending the result becomes RESULT_OK; otherwise the default back handling
        // leaves the result at RESULT_CANCELED.
        if(needsRefresh) {
            setResult(RESULT_OK);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    private void initListView() {
        listView = (RefreshableListView) findViewById(R.id.list_view_patient_recover_plan_record);

        // Inflated once and added as the footer after the first successful load.
        noMoreView = LayoutInflater.from(mActivity).inflate(R.layout.listview_item_healthaxis_type_no_more_data_view, null, false);
        TextView title = (TextView) noMoreView.findViewById(R.id.tv_health_axis_no_more_data_content);
        title.setText("没有更多的康复计划记录");

        if (adapter == null) {
            // Starts with no data, so getData can be null until loadPlans succeeds; the click
            // handler checks for that.
            adapter = new RecordAdapter(mActivity, null);
        }

        listView.setAdapter(adapter);
        listView.setRefreshMode(3);
        listView.setLoadMoreThreshold(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position - 1 turns the list position into a data index, treating the first row
                // as not a plan; e.g. position 1 opens plan 0, and the footer row at position size
                // + 1 fails the bound check.
                if (adapter.getData() != null
                        && position - 1 < adapter.getData().size()) {
                    Intent intent = new Intent(mActivity, PatientRecoverPlanDetailActivity.class);
                    // Read back in the detail screen with getSerializableExtra("plan").
                    intent.putExtra("plan", (Serializable) adapter.getItem(position - 1));
                    startActivityForResult(intent, 100);
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads the list and records that the caller must refresh as well.
        if(requestCode == 100
                && resultCode == RESULT_OK){
            needsRefresh = true;
            loadPlans();
        }
    }

    // 加载计划，此处全部加载
    private void loadPlans() {
        BusinessLogic.getAcceptedPlans(String.valueOf(0), "2000", new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                onPlansLoaded((List<RecoveryPlan>) result);
            }

            public void onPlansLoaded(List<RecoveryPlan> plans) {
                // Clears first so a reload replaces the list instead of appending; on failure the
                // old list is kept.
                adapter.clear();

                if (plans != null && !plans.isEmpty()) {
                    // Reverses the returned list in place before adding it.
                    Collections.reverse(plans);
                    adapter.addAll(plans);
                }

                // The check keeps repeated reloads from adding the footer more than once.
                if (listView.getFooterViewsCount() == 0) {
                    listView.addFooterView(noMoreView);
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                ToastUtils.showBottom(mActivity, TextUtils.isEmpty(errorMsg) ? "网络异常，请稍后再试" : errorMsg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActionArrived(int action, String data) {
        super.onActionArrived(action, data);
    }


    private class RecordAdapter extends ListDataAdapter<RecoveryPlan> {

        private LayoutInflater inflater = LayoutInflater.from(PatientRecoverPlanRecordActivity.this.mActivity);

        public RecordAdapter(Context context, List<RecoveryPlan> data) {
            super(context, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflating against the parent without attaching applies the list's layout params
                // to the row.
                convertView = inflater.inflate(R.layout.listview_item_recover_plan_record_view, parent, false);
            }

            getHolder(convertView).bindDate(getItem(position), position);

            return convertView;
        }

        /**
         * Creates the holder on a row's first bind and caches it in the view's tag for later
         * reuse.
         */
        protected PlanHolder getHolder(View v) {
            PlanHolder holder = (PlanHolder) v.getTag();

            if (holder == null) {
                holder = new PlanHolder(v);
                v.setTag(holder);
            }

            return holder;
        }

        /**
         * Adds plan name and doctor text on top of the timestamp fields bound by BaseHolder.
         */
        class PlanHolder extends BaseHolder {

            TextView planNameText;
            TextView doctorText;

            public PlanHolder(View v) {
                super(v);

                planNameText = (TextView) v.findViewById(R.id.tv_recover_plan_record_plan_name);
                doctorText = (TextView) v.findViewById(R.id.tv_recover_plan_record_plan_doc_name);
            }

            private void bindDate(RecoveryPlan plan, int position) {
                super.bindDate(plan, position);
                planNameText.setText(plan.getName());
                // Shows the doctor as "来自于" + name + "医生".
                doctorText.setText("来自于" + plan.getOwnerDocName() + "医生");
            }

        }


        class BaseHolder {
            RelativeLayout circleLayout;

            TextView yearText;
            TextView timeText;
            TextView dateText;

            BaseHolder(View v) {
                timeText = (TextView) v.findViewById(R.id.tv_create_timestamp_time);
                dateText = (TextView) v.findViewById(R.id.tv_create_timestamp_date);
                yearText = (TextView) v.findViewById(R.id.tv_recover_plan_record_year);
                circleLayout = (RelativeLayout) v.findViewById(R.id.rl_recover_plan_record_head_circle);
            }

            /**
             * Cuts createTime by fixed positions, so it must be at least 16 characters in
             * "yyyy-MM-dd HH:mm" form; characters 11 to 16 give "HH:mm", and characters 5 to 10
             * give "MM-dd", shown as "MM/dd".
             */
            private void bindDate(RecoveryPlan plan, int position) {
                String createAt = plan.getCreateTime();

                timeText.setText(createAt.substring(11, 16));
                dateText.setText(createAt.substring(5, 10).replace("-", "/"));

                updateHeadCircle(position);
            }

            /** 更新时间轴上的东东 */
            private void updateHeadCircle(int position) {
                // Only the first row shows the circle at the top of the timeline.
                if (position == 0) {
                    circleLayout.setVisibility(View.VISIBLE);
                } else {
                    circleLayout.setVisibility(View.GONE);
                }
            }

        }

    }


}
