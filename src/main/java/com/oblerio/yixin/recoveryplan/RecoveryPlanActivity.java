/*
 * Loads every recovery plan from BusinessLogic each time the screen resumes and shows them in one
 * list grouped by owner ID: 0 marks system templates, other IDs mark user plans, and -1 marks a
 * local placeholder. The `plans` field is the list returned by the adapter's getData(), so the
 * code adds to, clears and removes from `plans` and then calls notifyDataSetChanged to refresh the
 * rows. Taps open the detail screen with a request code chosen by how this screen was entered, and
 * onActivityResult either appends a newly created plan or passes the chosen plan back and
 * finishes. A long press on a user plan asks for confirmation and removes it from the list when
 * the server call succeeds.
 */
package com.oblerio.yixin.recoveryplan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.model.LandingPageShortCutType;
import com.oblerio.yixin.core.model.RecoveryPlan;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 康复计划界面
 */

public class RecoveryPlanActivity extends SlideAnimActivity {

    private ListView listView;
    private LoadingDialog loadingHelper;
    private PlanListAdapter planAdapter;
    /**
     * Reassigned in initListView to the list from planAdapter.getData(); later code relies on
     * edits made through this field being what the adapter draws after notifyDataSetChanged.
     */
    private List<RecoveryPlan> plans = new ArrayList<>();

    /**
     * Request codes for startActivityForResult, matched in onActivityResult. The chat-window path
     * uses the literal 109 instead of a field.
     */
    private int createRequestCode = 100;
    private int detailRequestCode = 101;
    private int selectRequestCode = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recovery_plan);
        // Created here because loadPlans, which runs from onResume after onCreate, shows it at
        // once.
        loadingHelper = LoadingDialog.create(mActivity);
        initTitleBar();
        initListView();
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.activity_recovery_plan_list_view);
        planAdapter = new PlanListAdapter(mActivity);
        // Must run before any load, so that handlePlans and the click listeners work on the
        // adapter's list and not on the initial ArrayList.
        plans = planAdapter.getData();
        listView.setAdapter(planAdapter);
        listView.setOnItemClickListener(new PlanClickListener());
        listView.setOnItemLongClickListener(new PlanLongClickListener());
    }

    private boolean isFromLandingPage() {
        // equals is called on the constant, so a missing extra gives false rather than throwing.
        return getIntent() != null && "from_landing_page_activity".equals(getIntent().getStringExtra("from_which_entry_activity"));
    }

    private boolean isFromDownTrace() {
        return getIntent() != null && "from_down_trace_activity".equals(getIntent().getStringExtra("from_which_entry_activity"));
    }

    //是否是从聊天窗口跳转过来
    private boolean isFromChatWindow() {
        if(getIntent() != null) {
            return getIntent().getBooleanExtra("is_from_chat_window", false);
        }
        return false;
    }

    /**
     * Runs on every onResume, so coming back from the create or detail screen always refetches and
     * replaces the whole list.
     */
    private void loadPlans() {
        loadingHelper.show();
        BusinessLogic.fetchAllRecoveryPlans(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handlePlans((List<RecoveryPlan>) result);
            }

            public void handlePlans(List<RecoveryPlan> plans) {
                loadingHelper.dismiss();
                //如果加载到的康复计划中，没有普通用户创建的康复计划模板，则占位一条空的康复计划来替代，用于在列表界面显示"我的计划"分组
                if(!hasUserPlan(plans)) {
                    // Example: a result holding only owner-0 templates gets the placeholder at
                    // index 0, so updateGroupLabel shows a "我的计划" header above the "系统模板" group.
                    RecoveryPlan emptyPlan = createEmptyPlan();
                    plans.add(0, emptyPlan);
                }

                // Clears and refills the existing list instead of assigning a new one, so the
                // adapter keeps drawing the same list object.
                RecoveryPlanActivity.this.plans.clear();
                RecoveryPlanActivity.this.plans.addAll(plans);
                planAdapter.notifyDataSetChanged();

                // Runs after the full list is shown and then drops the owner-0 templates, so a
                // chat-window entry ends up listing only user plans and the placeholder.
                if(isFromChatWindow()) {
                    filterUserPlans();
                }
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                loadingHelper.dismiss();
                // Falls back to a fixed message when the server gives an empty or null error text.
                ToastUtils.showBottom(mActivity, TextUtils.isEmpty(errorMessage) ? "获取康复计划模板失败" : errorMessage);
            }
        });
    }

    /**
     * Owner ID -1 is the value isInvalidOwner checks, so this row cannot be clicked or deleted and
     * shows no arrow or checkbox.
     */
    protected RecoveryPlan createEmptyPlan() {
        RecoveryPlan emptyPlan = new RecoveryPlan();
        emptyPlan.setOwnerId(-1);
        emptyPlan.setName("暂无康复计划方案");
        return emptyPlan;
    }

    /**
     * Returns true as soon as any plan has a non-zero owner, and this includes the -1 placeholder,
     * so a list that already holds one never gets a second. An empty list gives false.
     */
    private boolean hasUserPlan(List<RecoveryPlan> plans) {
        boolean hasUserPlan = false;
        for(RecoveryPlan plan : plans) {
            if(plan.getOwnerId() != 0) {
                hasUserPlan = true;
            }
        }
        return hasUserPlan;
    }

    protected void initTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle(LandingPageShortCutType.getLandingPageShortCutName(LandingPageShortCutType.KANGFUJIHUA));
        titleBar.alignTitleLeft();

        // The add button exists only when the screen was entered from the landing page.
        if(isFromLandingPage()) {
            titleBar.setRightIconVisible(true);
            titleBar.setRightIcon(getResources().getDrawable(R.drawable.ic_activity_contact_add));
            titleBar.setImageButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, RecoveryPlanDetailActivity.class);
                    intent.putExtra("from_which_activity", "from_create_recovery_plan_activity");
                    // The plan returned under createRequestCode is appended in onActivityResult.
                    RecoveryPlanActivity.this.startActivityForResult(intent, createRequestCode);
                }
            });
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume. Android calls onActivityResult before onResume, so a plan
        // appended there is soon replaced by the refetched list.
        loadPlans();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //创建康复计划完成
        if(requestCode == createRequestCode && resultCode == RESULT_OK && data != null) {
            // The new plan is added at the end, after both groups, until the next reload orders
            // the list again.
            RecoveryPlan newPlan = (RecoveryPlan)data.getSerializableExtra("create_new_plan");
            plans.add(newPlan);
            planAdapter.notifyDataSetChanged();
        }

        //从"下跟踪"跳转过来之后，选择完康复计划
        if(requestCode == selectRequestCode && resultCode == RESULT_OK && data != null) {
            // Hands the detail screen's result Intent, unchanged, to the activity that started
            // this one.
            setResult(RESULT_OK, data);
            finish();
        }

        //从计划详情页成功返回后关闭当前页
        if(requestCode == detailRequestCode && resultCode == RESULT_OK) {
            finish();
        }

        //从聊天窗口跳转过来之后，选择完康复计划
        if(requestCode == 109 && resultCode == RESULT_OK && data != null) {
            setResult(RESULT_OK, data);
            finish();
        }

    }

    //长按删除我的康复计划
    private void deletePlan(final RecoveryPlan plan, final ResultCallback<JSONObject> callback) {
        CustomAlertDialog.showConfirmDialog(mActivity, "提示", "确定删除该计划？", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingHelper.show();
                BusinessLogic.fetchPlanSummary(plan.getId(), callback);
            }
        }, null);
    }

    //过滤出所有用户的康复计划
    private void filterUserPlans() {
        List<RecoveryPlan> userPlans = new ArrayList<RecoveryPlan>();
        if(plans != null && !plans.isEmpty()) {
            for(RecoveryPlan plan : plans) {
                if(plan.getOwnerId() != 0) {
                    userPlans.add(plan);
                }
            }
            planAdapter.clear();
            planAdapter.addAll(userPlans);
        }
    }

    //判断是否是系统模板
    private boolean isSystemOwner(int ownerId) {
        return ownerId == 0;
    }

    //判断是否是一条空的康复计划，本地虚拟的模板
    private boolean isInvalidOwner(int ownerId) {
        return ownerId == -1;
    }

    /**
     * Draws each plan row and works out group headers and dividers from the positions of owner IDs
     * in the adapter's data.
     */
    private class PlanListAdapter extends ListDataAdapter<RecoveryPlan> {

        public PlanListAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder viewHolder;

            if (convertView == null) {
                // A new row is inflated only when there is no recycled view. Otherwise the holder
                // stored in the tag is reused, so bind must set every view state.
                convertView = mInflater.inflate(R.layout.view_activity_recovery_play_list_item, null);
                viewHolder = new ItemViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ItemViewHolder) convertView.getTag();
            }

            RecoveryPlan recoveryPlan = getItem(position);
            viewHolder.bind(recoveryPlan, position);

            return convertView;
        }

        private class ItemViewHolder {

            private TextView nameView;
            private TextView groupView;
            private ImageView checkBox;
            private ImageView arrow;
            private View divider;

            public ItemViewHolder(View itemView) {
                nameView = (TextView) itemView.findViewById(R.id.activity_recovery_plan_item_name);
                groupView = (TextView) itemView.findViewById(R.id.activity_recovery_plan_item_group);
                checkBox = (ImageView) itemView.findViewById(R.id.activity_recovery_plan_item_checkbox);
                arrow = (ImageView) itemView.findViewById(R.id.activity_recovery_plan_item_arrow);
                divider = itemView.findViewById(R.id.activity_recovery_plan_item_divider);
            }

            /**
             * Updates the name, the group header and divider, the checkbox and the arrow, in that
             * order.
             */
            public void bind(RecoveryPlan plan, int position) {
                nameView.setText(plan.getName());
                updateGroupLabel(plan, position);
                updateCheckBox(plan);
                updateArrow(plan);
            }

            private void updateArrow(RecoveryPlan plan) {
                //当计划的所属者ID不等于空的康复计划所属者ID时，显示右箭头
                if(!isInvalidOwner(plan.getOwnerId())) {
                    arrow.setVisibility(View.VISIBLE);
                }
                else {
                    arrow.setVisibility(View.GONE);
                }
            }

            private void updateCheckBox(RecoveryPlan plan) {
                //当计划的所属者ID不等于空的康复计划所属者ID时，显示右侧的勾选复选框
                if(!isInvalidOwner(plan.getOwnerId())) {
                    //来自"下跟踪"的，打“√”
                    if(isFromDownTrace() && isSelectedPlan(plan)) {
                        checkBox.setVisibility(View.VISIBLE);
                    }
                    else {
                        checkBox.setVisibility(View.GONE);
                    }
                }
                else {
                    checkBox.setVisibility(View.GONE);
                }
            }

            private boolean isSelectedPlan(RecoveryPlan plan) {
                if(RecoveryPlanActivity.this.getIntent() != null) {
                    // The default of -100 means a missing extra only matches a plan whose ID is
                    // -100.
                    int selectedPlandId = RecoveryPlanActivity.this.getIntent().getIntExtra("selected_planId", -100);
                    if(plan.getId() == selectedPlandId) {
                        return true;
                    }
                }
                return false;
            }

            /**
             * Compares exact owner IDs, so user plans with different non-zero IDs each start their
             * own "我的计划" group. For [placeholder -1, system 0, system 0], row 0 shows "我的计划" with
             * no divider, row 1 shows "系统模板" with a divider, and row 2 shows neither.
             */
            private void updateGroupLabel(RecoveryPlan plan, int position) {
                //当列表条目是该分组的第一个条目时，显示左上侧的分组标题
                if(position == findFirstIndexByOwner(plan.getOwnerId())) {
                    groupView.setVisibility(View.VISIBLE);
                    if(isSystemOwner(plan.getOwnerId())) {
                        groupView.setText("系统模板");
                    }
                    else {
                        groupView.setText("我的计划");
                    }
                } else {
                    groupView.setVisibility(View.GONE);
                }

                if(position == findLastIndexByOwner(plan.getOwnerId())) {
                    divider.setVisibility(View.GONE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }

            }

            /**
             * Scans the whole list on every call, and this runs once per bound row.
             */
            private int findFirstIndexByOwner(int ownerId) {
                //找到List中该所属者的第一个条目
                for(int index = 0; index < planAdapter.getData().size(); index++) {
                    if(planAdapter.getData().get(index).getOwnerId() == ownerId) {
                        return index;
                    }
                }
                return -1;
            }

            private int findLastIndexByOwner(int ownerId) {
                //找到List中该所属者的最后一个条目
                int ret = -1;

                for(int index = 0; index < planAdapter.getData().size(); index++) {
                    if(planAdapter.getData().get(index).getOwnerId() == ownerId) {
                        ret = index;
                    }
                }
                return ret;
            }

        }

    }

    class PlanClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // The click position is used directly as an index into `plans`.
            RecoveryPlan recoveryPlan = plans.get(position);

            //空的占位计划不可点击
            if(isInvalidOwner(recoveryPlan.getOwnerId())) {
                return;
            }

            // Reuses this activity's own Intent, with all incoming extras such as selected_planId,
            // and retargets it with setClass. The extras below are written into that same object.
            final Intent intent = (RecoveryPlanActivity.this.getIntent() != null ? RecoveryPlanActivity.this.getIntent() : new Intent());
            if(isSystemOwner(recoveryPlan.getOwnerId())) {
                intent.putExtra("from_which_activity", "from_sys_recovery_plan_activity");
            }
            else {
                //从聊天窗口跳转过来
                if (isFromChatWindow()) {
                    // On the chat path, a from_which_activity value left over from an earlier tap
                    // is removed, so the detail screen sees only is_from_chat_window.
                    intent.removeExtra("from_which_activity");
                    intent.putExtra("is_from_chat_window", true);
                } else {
                    intent.putExtra("from_which_activity", "from_my_recovery_plan_activity");
                }
            }

            intent.setClass(mActivity, RecoveryPlanDetailActivity.class);
            intent.putExtra("plan", recoveryPlan);

            //带结果返回
            if(isFromDownTrace()) {
                RecoveryPlanActivity.this.startActivityForResult(intent, selectRequestCode);
            } else if (isFromChatWindow()) {
                RecoveryPlanActivity.this.startActivityForResult(intent, 109);
            } else {
                RecoveryPlanActivity.this.startActivityForResult(intent, detailRequestCode);
            }

        }
    }

    class PlanLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            // Every branch returns true, which consumes the long press so no item click fires
            // after it.
            final RecoveryPlan recoveryPlan = plans.get(position);

            //当计划的所属者ID不等于空的康复计划所属者ID时，才能删除
            if(isInvalidOwner(recoveryPlan.getOwnerId())) {
                return true;
            }

            //系统模板无法删除
            if(isSystemOwner(recoveryPlan.getOwnerId())) {
                return true;
            }

            if(recoveryPlan != null) {
                deletePlan(recoveryPlan, new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        handleDeleteSuccess((JSONObject) result);
                    }

                    public void handleDeleteSuccess(JSONObject json) {
                        loadingHelper.dismiss();
                        // After removal the placeholder is put back at index 0 when no non-zero
                        // owner is left, so the "我的计划" header stays visible.
                        plans.remove(position);
                        if(!hasUserPlan(plans)) {
                            RecoveryPlan emptyPlan = createEmptyPlan();
                            plans.add(0, emptyPlan);
                        }
                        planAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFail(int errorCode, String errorMessage) {
                        loadingHelper.dismiss();
                        ToastUtils.showBottom(mActivity, "删除失败");
                    }
                });
            }
            return true;
        }
    }

}
