/*
 * Edits an existing care plan: it reads a session id and creation time from the launching intent,
 * fetches the plan detail, and shows its reminder items in two lists, daily reminders and one-off
 * reminders, each backed by its own adapter. Renaming the plan and adding, changing or deleting an
 * item each send a BusinessLogic request. On success the matching adapter's list is changed in
 * place, re-sorted with itemComparator where items are added, and redrawn. onCreate's order
 * matters: the header bar and intent data must be ready before initViews and loadPlanDetail use
 * them. The screen shares plan, sessionId and both adapters across all these paths.
 */
package com.oblerio.yixin.recoveryplan;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.contact.SelectNumDateTimeDialog;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.CarePlanItemAlertName;
import com.oblerio.yixin.core.model.RecoveryPlan;
import com.oblerio.yixin.core.model.RecoveryPlanItem;
import com.oblerio.yixin.core.model.RecoveryPlanItemAlertType;
import com.oblerio.yixin.core.model.RecoveryPlanItemDelayType;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 编辑护理计划
 */
public class CarePlanEditActivity extends AbsCarePlanDetailActivity {

    /**
     * Stays null until loadPlanDetail gets a non-null plan; addAlertItem and the rename button
     * refuse to send anything while it is null.
     */
    private RecoveryPlan plan;
    /**
     * Read from the "plan_sessionid" extra and sent with every request; if it is null,
     * loadPlanDetail sends nothing and plan stays null.
     */
    private String sessionId;

    /**
     * Both adapters are built once in initListViewsAndHeaders; later loads and edits change their
     * data lists rather than replacing the adapters.
     */
    private DayAlertAdapter dayAlertAdapter = null;
    private MinuteAlertAdapter minuteAlertAdapter = null;
    /**
     * Stays null when the "plan_createtime" extra is missing or 0.
     */
    private String createTimeText = null;

    /**
     * Holds the items whose delay type is DELAY_TYPE_EVERYDAY; it adds nothing to PlanItemAdapter.
     */
    protected class DayAlertAdapter extends PlanItemAdapter {
        public DayAlertAdapter(Context context, List<RecoveryPlanItem> items) {
            super(context, items);
        }

    }

    /**
     * Holds the items whose delay type is DELAY_TYPE_MINUTE, shown in the one-off reminder list.
     */
    protected class MinuteAlertAdapter extends PlanItemAdapter {
        public MinuteAlertAdapter(Context context, List<RecoveryPlanItem> items) {
            super(context, items);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initProgressDialog();
        // Runs after initProgressDialog because it sets a listener on progressView.
        setupBackButton();
        readPlanCreator();
        // initViews creates the adapters before loadPlanDetail starts the request whose result
        // fills them.
        initViews();
        loadPlanDetail();

    }


    /**
     * Sets the header title and turns the right icon into an "add item" button.
     */
    @Override
    protected void initProgressDialog() {
        super.initProgressDialog();
        progressView.setTitle("编辑护理计划");
        progressView.setRightIconVisible(true);
        android.graphics.drawable.Drawable drawable = this.getResources().getDrawable(R.drawable.ic_activity_contact_add);
        progressView.setRightIcon(drawable);
        progressView.setImageButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isNew true sends the dialog result to addAlertItem, which does not use
                // delayType, position or itemId, so the -1 values are never read.
                onEditItem(true, -1, -1, -1);
            }
        });
    }

    private void setupBackButton(){
        progressView.setBackButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.hideKeyboard(v);
                onBackPressed();
            }
        });
    }
    /**
     * A creation time of 0, which is also the default when the extra is absent, counts as no time,
     * so createTimeText stays null.
     */
    @Override
    protected void readPlanCreator() {
        super.readPlanCreator();
        if (getIntent()!=null){
            sessionId = getIntent().getStringExtra("plan_sessionid");
            long createTime = getIntent().getLongExtra("plan_createtime", 0L);
            if (createTime != 0L) {
                createTimeText = DateUtils.formatDay(createTime);
            }
        }
    }

    /**
     * The progress dialog is shown only when a request is actually sent, and both callbacks
     * dismiss it.
     */
    private void loadPlanDetail(){
        if (sessionId!=null){
            progressDialog.show();
            BusinessLogic.fetchRecoveryPlanDetail(sessionId, new ResultCallback<RecoveryPlan>() {
                @Override
                public void onSuccess(RecoveryPlan data) {
                    onPlanLoaded(data);
                }

                private void onPlanLoaded(RecoveryPlan recoveryPlan) {
                    progressDialog.dismiss();
                    if (recoveryPlan!=null){
                        plan = recoveryPlan;
                        // The watcher is taken off while the loaded name is set, so the setText
                        // call does not reach planNameWatcher, and put back afterwards for user
                        // typing.
                        planNameEdit.removeTextChangedListener(planNameWatcher);
                        planNameEdit.setText(recoveryPlan.getName());
                        // The cursor stays hidden until the user taps the field, which the click
                        // listener set in initViews turns back on.
                        planNameEdit.setCursorVisible(false);
                        planNameText.setText(recoveryPlan.getName());
                        planNameEdit.addTextChangedListener(planNameWatcher);
                    }else{
                        ToastUtils.showBottom(mActivity, "护理计划详情为空");
                    }

                    // Runs on both branches, so when the fetched plan is null the lists are
                    // rebuilt from whatever plan already held.
                    refreshItemLists(filterItemsByDelayType(plan, RecoveryPlanItemDelayType.DELAY_TYPE_EVERYDAY), filterItemsByDelayType(plan, RecoveryPlanItemDelayType.DELAY_TYPE_MINUTE));


                }

                @Override
                public void onFail(int retcode, String message) {
                    progressDialog.dismiss();
                    // The server message is shown when present, otherwise a fixed failure text.
                    ToastUtils.showBottom(mActivity, TextUtils.isEmpty(message) ? "获取护理计划详情失败" : message);
                }
            });
        }
    }

    /**
     * Sets up the editable-name layout and the rename save action on top of the views the base
     * class builds.
     */
    @Override
    protected void initViews() {
        super.initViews();
        initListViewsAndHeaders();
        startTimeText.setText(DateUtils.stripLeadingZeros(createTimeText));
        bottomButtonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.hideKeyboard(v);
            }
        });
        planNameEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                planNameEdit.setCursorVisible(true);
            }
        });
        // The bottom button is hidden and only the editable name row is shown.
        bottomButtonText.setVisibility(View.GONE);
        noEditNameLayout.setVisibility(View.GONE);
        editNameLayout.setVisibility(View.VISIBLE);
        savePlanNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.hideKeyboard(view);
                    // An empty name is rejected before the plan or the current name is checked.
                    if(TextUtils.isEmpty(planNameEdit.getText().toString())){
                        ToastUtils.showBottom(mActivity, "护理计划名称不能为空");
                    }else {
                        // Without a loaded plan nothing is sent. An unchanged name is rejected
                        // before any request is made.
                        if (plan == null) {
                            ToastUtils.showBottom(mActivity, "护理计划详情为空");
                        } else if (planNameEdit.getText().toString().equals(plan.getName())) {
                            ToastUtils.showBottom(mActivity, "请修改护理计划名称");
                        } else {
                            // The rename goes through updateCarePlanStatus with the new name, the
                            // session id and the plan id as a string.
                            BusinessLogic.updateCarePlanStatus(planNameEdit.getText().toString(), sessionId, String.valueOf(plan.getId()), new ResultCallback<JSONObject>() {
                                @Override
                                public void onSuccess(JSONObject data) {
                                    onNameUpdated(data);
                                }

                                private void onNameUpdated(JSONObject data) {
                                    ToastUtils.showBottom(mActivity, "护理计划名称修改成功");
                                    // After a successful rename the save view is hidden and the
                                    // field disabled; nothing in this class turns them back on, so
                                    // one rename is possible per visit.
                                    savePlanNameView.setVisibility(View.GONE);
                                    planNameEdit.setEnabled(false);
                                    // The caller gets the new name in the "recoveryplanname"
                                    // extra.
                                    getIntent().putExtra("recoveryplanname", planNameEdit.getText().toString());
                                    // The result is set on the activity's own intent and returned
                                    // with RESULT_OK when the screen closes.
                                    setResult(RESULT_OK, getIntent());
                                }

                                @Override
                                public void onFail(int retcode, String message) {
                                    ToastUtils.showBottom(mActivity, "护理计划名称修改失败");
                                }
                            });
                        }
                    }
            }
        });
    }

    /**
     * Adds the non-selectable header and footer to each list, labels the headers, and attaches the
     * adapters.
     */
    protected void initListViewsAndHeaders(){
        dailyItemListView.addHeaderView(headerView,null,false);
        TextView dailyHeader = (TextView) headerView.findViewById(R.id.tv_recovery_plan_item_header_name);
        dailyHeader.setText("每天提醒");
        dailyItemListView.addFooterView(bottomWithoutAddView,null,false);
        fixedTimeListView.addHeaderView(headerViewSecond,null,false);
        TextView fixedTimeHeader = (TextView) headerViewSecond.findViewById(R.id.tv_recovery_plan_item_header_name);
        fixedTimeHeader.setText("单次提醒");
        fixedTimeListView.addFooterView(bottomWithoutAddSecondView,null,false);
        if (dayAlertAdapter==null){
            // Called from onCreate before loadPlanDetail, so plan is still null here and the
            // adapters start with whatever filterItemsByDelayType returns for a null plan.
            dayAlertAdapter = new DayAlertAdapter(mActivity, filterItemsByDelayType(plan, RecoveryPlanItemDelayType.DELAY_TYPE_EVERYDAY));
        }
        dailyItemListView.setAdapter(dayAlertAdapter);
        if (minuteAlertAdapter==null){
            minuteAlertAdapter = new MinuteAlertAdapter(mActivity, filterItemsByDelayType(plan, RecoveryPlanItemDelayType.DELAY_TYPE_MINUTE));
        }
        fixedTimeListView.setAdapter(minuteAlertAdapter);
    }

    /**
     * Replaces both adapters' contents: each list is cleared, the new items are sorted with
     * itemComparator and then added.
     */
    private void refreshItemLists(List<RecoveryPlanItem> dayItems ,List<RecoveryPlanItem> minuteItems){
        // The refresh is skipped only when both lists are null.
        if (dayItems!=null||minuteItems!=null){
            dayAlertAdapter.getData().clear();
            minuteAlertAdapter.getData().clear();
            Collections.sort(dayItems, itemComparator);
            Collections.sort(minuteItems, itemComparator);
            dayAlertAdapter.addAll(dayItems);
            minuteAlertAdapter.addAll(minuteItems);
        }


    }

    @Override
    protected void onEditItem(final boolean isNew, final int delayType, final int position, final int itemId) {
        // The order of names here sets the dialog's choices: one-time first, everyday second.
        String[] alerts = new String[2];
        alerts[0] = CarePlanItemAlertName.ALERT_NAME_ONTTIME.getName();
        alerts[1] = CarePlanItemAlertName.ALERT_NAME_EVERYDAY.getName();

        final SelectNumDateTimeDialog dialog = new SelectNumDateTimeDialog(mActivity, alerts, true, new SelectNumDateTimeDialog.OnDateTimeSelectedListener() {
            @Override
            public void onSelected(String alertName, String date, String time, String content) {
                // A result with no time is refused and the dialog's data is not sent.
                if (TextUtils.isEmpty(time)) {
                    ToastUtils.showBottom(mActivity, "请选择时间");
                    return;
                }
                // isNew picks between adding an item and replacing the one at position in the list
                // given by delayType.
                if (isNew){
                    addAlertItem(alertName, date, time, content);
                }else{
                    updateAlertItem(position, itemId, delayType, alertName, date, time, content);
                }
            }

            @Override
            public void onSelected(SelectNumDateTimeDialog dialog, String alertName, String date, String time) {
                // Called when the alert kind changes; an everyday reminder only needs a time of
                // day, so the date picker is hidden for it.
                if (CarePlanItemAlertName.getAlertTypeByName(alertName) == CarePlanItemAlertName.ALERT_NAME_EVERYDAY){
                    dialog.datePicker.setVisibility(View.GONE);
                }else {
                    dialog.datePicker.setVisibility(View.VISIBLE);
                }
            }


        });
        dialog.show();
        dialog.setOkButtonText("确定");

    }

    /**
     * delayType names the list the item sits in now, while alertName picks the kind it becomes, so
     * an item can move between the daily and one-off lists.
     */
    private void updateAlertItem(final int position, final int itemId, final int delayType, String alertName, String date, String time, String content){
        progressDialog.show();
        int delayT = 0;
        int delayMinutes =0;
        // For an everyday reminder the delay is minutes after midnight; for example "08:30" gives
        // 8 * 60 + 30 = 510.
        if (CarePlanItemAlertName.getAlertTypeByName(alertName) == CarePlanItemAlertName.ALERT_NAME_EVERYDAY){
            delayT = RecoveryPlanItemDelayType.DELAY_TYPE_EVERYDAY.getValue();
            // A time without a colon leaves delayMinutes at 0 while the delay type is still set.
            if (!TextUtils.isEmpty(time) && time.split(":").length >= 2) {
                String hour = time.split(":")[0];
                String min = time.split(":")[1];
                delayMinutes = Integer.valueOf(Integer.valueOf(hour) * 60 + Integer.valueOf(min));
            }
        }else if (CarePlanItemAlertName.getAlertTypeByName(alertName) == CarePlanItemAlertName.ALERT_NAME_ONTTIME){
            delayT = RecoveryPlanItemDelayType.DELAY_TYPE_MINUTE.getValue();
            // For a one-off reminder the date and time are joined with a space and passed to
            // DateUtils.parseMinutes.
            delayMinutes = DateUtils.parseMinutes(date+ " " +time);
        }

        // The item id goes first, followed by the session id, delay type, delay minutes,
        // care-remind alert type and content, all as strings.
        BusinessLogic.createRecoveryPlanItem(String.valueOf(itemId),sessionId, String.valueOf(delayT),String.valueOf(delayMinutes), String.valueOf(RecoveryPlanItemAlertType.ALERT_TYPE_CARE_REMIND.getValue()),content, new ResultCallback<RecoveryPlanItem>() {
            @Override
            public void onSuccess(RecoveryPlanItem data) {
                onItemUpdated(data);
            }

            private void onItemUpdated(RecoveryPlanItem item) {
                progressDialog.dismiss();
                ToastUtils.showBottom(mActivity, "修改成功");
                // The old entry is removed from the list it came from at its old position before
                // the returned item is placed by its new kind.
                if (delayType == RecoveryPlanItemDelayType.DELAY_TYPE_EVERYDAY.getValue()){
                    dayAlertAdapter.getData().remove(position);
                    dayAlertAdapter.notifyDataSetChanged();
                }else if (delayType == RecoveryPlanItemDelayType.DELAY_TYPE_MINUTE.getValue()){
                    minuteAlertAdapter.getData().remove(position);
                    minuteAlertAdapter.notifyDataSetChanged();
                }
                // The returned item is added to the list that matches the chosen kind and that
                // list is re-sorted, so the item's new place follows itemComparator, not position.
                if (CarePlanItemAlertName.getAlertTypeByName(alertName) == CarePlanItemAlertName.ALERT_NAME_EVERYDAY) {
                    if (dayAlertAdapter.getData() != null) {
                        dayAlertAdapter.getData().add(item);
                        Collections.sort(dayAlertAdapter.getData(), itemComparator);
                        dayAlertAdapter.notifyDataSetChanged();
                    }
                } else if (CarePlanItemAlertName.getAlertTypeByName(alertName) == CarePlanItemAlertName.ALERT_NAME_ONTTIME){
                    if (minuteAlertAdapter.getData()!=null){
                        minuteAlertAdapter.getData().add(item);
                        Collections.sort(minuteAlertAdapter.getData(), itemComparator);
                        minuteAlertAdapter.notifyDataSetChanged();
                    }
                }

            }

            @Override
            public void onFail(int retcode, String message) {
                progressDialog.dismiss();
                ToastUtils.showBottom(mActivity, "修改失败");
            }
        });

    }

    /**
     * New items need the plan id, so nothing is sent until a plan has been loaded.
     */
    private void addAlertItem(String alertName, String date, String time, String content){
        if (plan == null) {
            ToastUtils.showBottom(mActivity, "护理计划详情为空");
            return;
        }
        progressDialog.show();
        int delayType = 0;
        int delayMinutes = 0;
        if (CarePlanItemAlertName.getAlertTypeByName(alertName) == CarePlanItemAlertName.ALERT_NAME_EVERYDAY) {
            // An everyday time without a colon leaves both delayType and delayMinutes at 0, and
            // the request is still sent with those values.
            if (!TextUtils.isEmpty(time) && time.split(":").length >= 2) {
                String hour = time.split(":")[0];
                String min = time.split(":")[1];
                delayMinutes = Integer.valueOf(Integer.valueOf(hour) * 60 + Integer.valueOf(min));
                delayType = RecoveryPlanItemDelayType.DELAY_TYPE_EVERYDAY.getValue();
            }
        } else if (CarePlanItemAlertName.getAlertTypeByName(alertName) == CarePlanItemAlertName.ALERT_NAME_ONTTIME) {
            delayMinutes = DateUtils.parseMinutes(date + " " + time);
            delayType = RecoveryPlanItemDelayType.DELAY_TYPE_MINUTE.getValue();
        }

        // Unlike updateAlertItem, this request carries the plan id instead of an item id.
        BusinessLogic.updateRecoveryPlanItem(sessionId,String.valueOf(plan.getId()), String.valueOf(delayType), String.valueOf(delayMinutes), String.valueOf(RecoveryPlanItemAlertType.ALERT_TYPE_CARE_REMIND.getValue()),content, new ResultCallback<RecoveryPlanItem>() {
            @Override
            public void onSuccess(RecoveryPlanItem data) {
                onItemAdded(data);
            }

            private void onItemAdded(RecoveryPlanItem item) {
                progressDialog.dismiss();
                ToastUtils.showBottom(mActivity, "新增成功");
                // Only the list that matches the chosen kind gets the new item, and it is
                // re-sorted before redrawing.
                if (CarePlanItemAlertName.getAlertTypeByName(alertName) == CarePlanItemAlertName.ALERT_NAME_EVERYDAY) {
                    if (dayAlertAdapter.getData() != null) {
                        dayAlertAdapter.getData().add(item);
                        Collections.sort(dayAlertAdapter.getData(), itemComparator);
                        dayAlertAdapter.notifyDataSetChanged();
                    }
                } else if (CarePlanItemAlertName.getAlertTypeByName(alertName) == CarePlanItemAlertName.ALERT_NAME_ONTTIME) {
                    if (minuteAlertAdapter.getData() != null) {
                        minuteAlertAdapter.getData().add(item);
                        Collections.sort(minuteAlertAdapter.getData(), itemComparator);
                        minuteAlertAdapter.notifyDataSetChanged();
                    }
                }
                // After an add the view scrolls to the bottom.
                scrollToBottom();
            }

            @Override
            public void onFail(int retcode, String message) {
                progressDialog.dismiss();
                ToastUtils.showBottom(mActivity, "新增失败");
            }
        });
    }

    /**
     * Confirms first, and refuses when this would remove the last item across both lists; for
     * example one daily item and no one-off items gives a total of 1, so deletion is refused.
     */
    @Override
    protected void onDeleteItem(final int delayType , final int position) {
        if ((dayAlertAdapter.getData().size() + minuteAlertAdapter.getData().size())>1){
            CustomAlertDialog.showConfirmDialog(mActivity, "提示", "确定删除该提醒？",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteItem(delayType, position);
                        }
                    },
                    null);
        }else{
            ToastUtils.showBottom(mActivity, "不能删除全部提醒");
        }

    }

    /**
     * The item's instance id is read at position before the request; a delayType that matches
     * neither list leaves the id at 0.
     */
    private void deleteItem(final int delayType, final int position){
        progressDialog.show();
        int id = 0;
        if (delayType==RecoveryPlanItemDelayType.DELAY_TYPE_EVERYDAY.getValue()){
            id = dayAlertAdapter.getData().get(position).getItemInstId();
        }else if  (delayType==RecoveryPlanItemDelayType.DELAY_TYPE_MINUTE.getValue()){
            id = minuteAlertAdapter.getData().get(position).getItemInstId();
        }
        BusinessLogic.deleteRecoveryPlanItem(sessionId, String.valueOf(id), new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                onItemDeleted(data);
            }

            // The same position is removed after success, which assumes the list has not changed
            // while the request was pending.
            private void onItemDeleted(JSONObject data) {
               progressDialog.dismiss();
                ToastUtils.showBottom(mActivity, "删除成功");
                if (delayType==RecoveryPlanItemDelayType.DELAY_TYPE_EVERYDAY.getValue()){
                    dayAlertAdapter.getData().remove(position);
                    dayAlertAdapter.notifyDataSetChanged();
                }else if  (delayType==RecoveryPlanItemDelayType.DELAY_TYPE_MINUTE.getValue()){
                    minuteAlertAdapter.getData().remove(position);
                    minuteAlertAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFail(int retcode, String message) {
              // On failure nothing is removed from either list.
              progressDialog.dismiss();
                ToastUtils.showBottom(mActivity, "删除失败");
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


}
