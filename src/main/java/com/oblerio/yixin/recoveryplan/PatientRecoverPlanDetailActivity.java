/*
 * Displays one accepted recovery plan, received as a serialized "plan" extra, as a read-only item
 * list and lets the patient cancel it. The list, header and footer views, name layouts, bottom
 * button, back button, dataHelper and loadingDialog are inherited from
 * AbsRecoveryPlanDetailActivity. onCreate reads the plan before initViews because initViews and
 * initHeaderViews both use it. Confirming the cancel dialog sends the adapter's items to
 * BusinessLogic.ackAcceptedPlanAlerts; on success the screen finishes with RESULT_OK, which the
 * record screen uses to reload.
 */
package com.oblerio.yixin.recoveryplan;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.model.AcceptedPlanAlertItem;
import com.oblerio.yixin.core.model.RecoveryPlan;
import com.oblerio.yixin.core.model.RecoveryPlanItemAlertType;
import com.oblerio.yixin.core.model.RecoveryPlanItemDelayType;

import java.util.List;

import org.json.JSONObject;

/**
 * 计划详情
 *
 */
public class PatientRecoverPlanDetailActivity extends AbsRecoveryPlanDetailActivity {
    /**
     * Filled from the intent extra before initViews runs, which reads its name and items.
     */
    private RecoveryPlan plan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recovery_plan_detail);

        // Sets the title through the helper before the views are set up.
        initHelper();
        readPlanFromIntent();
        initViews();
    }

    @Override
    protected void initHelper() {
        super.initHelper();

        dataHelper.setTitle("康复计划详情");
    }

    private void readPlanFromIntent() {
        if (getIntent() != null) {
            plan = (RecoveryPlan) getIntent().getSerializableExtra("plan");
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        // Adds the header and footer before setAdapter, which older ListView versions require.
        initHeaderViews();

        bottomBtnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.hideKeyboard(v);
                // Confirming runs cancelPlan; the other button dismisses all dialogs and leaves
                // the plan as it is.
                CustomAlertDialog.showConfirmDialog(mActivity, "提示", "是否取消该计划", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cancelPlan();
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CustomAlertDialog.dismissAll();
                            }
                        });
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommonUtils.hideKeyboard(v);
                onBackPressed();
            }
        });

        // Shows the plan name as fixed text; the editable name layout is hidden.
        nameNoEditLayout.setVisibility(View.VISIBLE);
        nameEditLayout.setVisibility(View.GONE);

        planNameText.setText(plan.getName());

        bottomBtnLayout.setVisibility(View.VISIBLE);
        bottomBtnText.setText("取消该计划");
        bottomBtnText.setBackgroundColor(Color.parseColor("#F27243"));
    }

    /**
     * Created once on first use, so repeated header setup keeps the same item list.
     */
    private PlanItemAdapter adapter = null;

    protected void initHeaderViews() {
        planItemListView.addHeaderView(planItemHeaderNoTraceView);
        planItemListView.addFooterView(planItemBottomNoAddView);

        if (adapter == null) {
            adapter = new PlanItemAdapter(mActivity, plan.getItemInstList());
        }

        planItemListView.setAdapter(adapter);


        // Hides the edit control, so items cannot be changed from this screen.
        View addView = planItemHeaderView.findViewById(R.id.iv_recovery_plan_item_header_edit);
        addView.setVisibility(View.GONE);
    }

    /**
     * Sends every item held by the adapter in one call, with the loading dialog up until either
     * callback runs.
     */
    private void cancelPlan() {
        loadingDialog.show();
        BusinessLogic.ackAcceptedPlanAlerts(adapter.getData(), new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                onAckSuccess((JSONObject) result);
            }

            public void onAckSuccess(JSONObject json) {
                loadingDialog.dismiss();
                // RESULT_OK tells the record screen to reload its list.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                loadingDialog.dismiss();
                // On failure the screen stays open and shows the server message or a generic
                // network-error text.
                ToastUtils.showBottom(mActivity, TextUtils.isEmpty(errorMsg) ? "网络异常，请稍后再试" : errorMsg);
            }
        });
    }

    /**
     * Read-only rows for the plan's alert items; each holder is stored in the row's tag so
     * recycled rows skip findViewById.
     */
    private class PlanItemAdapter extends ListDataAdapter<AcceptedPlanAlertItem> {

        public PlanItemAdapter(Context context, List<AcceptedPlanAlertItem> data) {
            super(context, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(PatientRecoverPlanDetailActivity.this.mActivity).inflate(R.layout.view_recovery_plan_item_v2, null);

                holder = new ViewHolder();

                holder.typeIcon = (ImageView) convertView.findViewById(R.id.iv_recovery_plan_item_remind_type);
                holder.markIcon = (ImageView) convertView.findViewById(R.id.iv_recovery_plan_item_marking);
                holder.nameText = (TextView) convertView.findViewById(R.id.iv_recovery_plan_item_name);
                holder.tipsText = (TextView) convertView.findViewById(R.id.tv_recovery_plan_item_remind_tips);
                holder.timeText = (TextView) convertView.findViewById(R.id.tv_recovery_plan_item_remind_time);
                holder.contentText = (TextView) convertView.findViewById(R.id.tv_recovery_plan_item_remind_content);
                holder.deleteIcon = (ImageView) convertView.findViewById(R.id.iv_recovery_plan_item_delete);
                holder.editIcon = (ImageView) convertView.findViewById(R.id.iv_recovery_plan_item_edit);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            AcceptedPlanAlertItem item = getItem(position);

            if (item != null) {

                holder.typeIcon.setImageResource(RecoveryPlanItemAlertType.getAlertTypeByValue(item.getAlertType()).getPressedResId());
                holder.nameText.setText(RecoveryPlanItemAlertType.getAlertTypeByValue(item.getAlertType()).getName());
                // Describes the delay from plan start, e.g. delayCount 3 gives "计划开始3" + the delay
                // type's name + "后".
                holder.tipsText.setText("计划开始" + item.getDelayCount()
                        + RecoveryPlanItemDelayType.getDelayTypeByValue(item.getDelayType()).getName() + "后");

                // An empty alert content hides its line instead of leaving a blank row.
                if (TextUtils.isEmpty(item.getAlertContent())) {
                    holder.contentText.setVisibility(View.GONE);
                } else {
                    holder.contentText.setVisibility(View.VISIBLE);
                    holder.contentText.setText(item.getAlertContent());
                }

                // Edit and delete stay INVISIBLE so row layout keeps their space, while the time
                // line is removed entirely.
                holder.editIcon.setVisibility(View.INVISIBLE);
                holder.deleteIcon.setVisibility(View.INVISIBLE);
                holder.timeText.setVisibility(View.GONE);
            }

            return convertView;
        }

        private final class ViewHolder {
            ImageView typeIcon;
            ImageView markIcon;

            TextView nameText;
            TextView timeText;
            TextView tipsText;

            TextView contentText;

            ImageView editIcon;
            ImageView deleteIcon;
        }
    }

}
