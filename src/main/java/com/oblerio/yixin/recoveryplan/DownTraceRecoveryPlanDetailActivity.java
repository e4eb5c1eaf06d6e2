/*
 * Shows one recovery plan's reminder items in a list and, for doctors, lets them rename the plan
 * and add, edit or delete items on the server. Intent extras supply the plan, its session id and
 * its creation time. The plan detail is then fetched with BusinessLogic, and its default item list
 * is sorted with itemComparator into ItemAdapter. Each add, update or delete goes through a
 * RemindSettingPopup or a confirm dialog and calls the matching BusinessLogic method with
 * sessionId. On success the adapter's list is changed in place, re-sorted and redrawn rather than
 * reloaded.
 */
package com.oblerio.yixin.recoveryplan;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.FontSizeHelper;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.RecoveryPlan;
import com.oblerio.yixin.core.model.RecoveryPlanItem;
import com.oblerio.yixin.core.model.RecoveryPlanItemAlertType;
import com.oblerio.yixin.core.model.RecoveryPlanItemDelayType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Plan detail screen built on the views that AbsRecoveryPlanDetailActivity exposes. Account type
 * decides what can be edited: doctors get an editable name and an add footer, and other accounts
 * get read-only views.
 */
public class DownTraceRecoveryPlanDetailActivity extends AbsRecoveryPlanDetailActivity {
    /** Item适配器 */
    private ItemAdapter itemAdapter = null;

    /** 康复计划Items */
    private List<RecoveryPlanItem> items = new ArrayList<RecoveryPlanItem>();

    /** 康复计划 */
    private RecoveryPlan recoveryPlan;

    /** 计划sessionId */
    private String sessionId;

    /** 创建时间 */
    private String createTimeText = null;

    /**
     * Holds the most recently opened popup, so its listener can dismiss it after input passes
     * checkAlertInput.
     */
    private RemindSettingPopup editPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews finds its views. loadIntentExtras must run
        // before initViews, because initHeaderViews reads createTimeText.
        setContentView(R.layout.activity_recovery_plan_detail);
        initHelper();
        loadIntentExtras();
        initViews();

        // Runs last because it needs the plan from the extras and the adapter created in
        // initHeaderViews.
        loadRecoveryPlan();
    }

    @Override
    protected void initHelper() {
        super.initHelper();
        UMHelper.onPageStart("康复计划详情");
    }

    /**
     * 解析传参数
     */
    private void loadIntentExtras() {
        if (getIntent() != null) {
            recoveryPlan = (RecoveryPlan) getIntent().getSerializableExtra("plan");
            long time = getIntent().getLongExtra("plan_createtime", 0);
            sessionId = getIntent().getStringExtra("plan_sessionid");
            // A time of 0 is the default used when the extra is absent, so it is treated as no
            // creation time.
            if (time != 0) {
                createTimeText = DateUtils.formatDay(time);
            }
        }
    }

    /**
     * 加载康复计划
     */
    private void loadRecoveryPlan() {
        // With no plan extra nothing is fetched and the list stays empty; the fetch itself is
        // keyed by sessionId, not by the plan object.
        if (recoveryPlan != null) {
            loadingDialog.show();
            BusinessLogic.getRecoveryPlanDetail(sessionId, new ResultCallback() {

                @Override
                public void onSuccess(Object result) {
                    onLoaded((RecoveryPlan) result);
                }

                public void onLoaded(RecoveryPlan result) {
                    loadingDialog.dismiss();
                    if (result != null) {
                        recoveryPlan = result;
                        items = recoveryPlan.getDefaultItemList();
                        // The name watcher is detached while the text is set from code, so loading
                        // the name does not count as a user edit. It is attached again right
                        // after.
                        planNameEdit.removeTextChangedListener(nameWatcher);
                        planNameEdit.setText(result.getName());
                        //去掉planNameEdit的光标
                        planNameEdit.setCursorVisible(false);
                        planNameText.setText(result.getName());
                        planNameEdit.addTextChangedListener(nameWatcher);
                    } else {
                        // On a null result, items keeps its previous contents, which is the
                        // initial empty list on first load, and the list is still refreshed below.
                        ToastUtils.showBottom(mActivity, "健康计划详情为空");
                    }
                    // 刷新UI
                    refreshItems(items);
                }

                @Override
                public void onFail(int result, String error) {
                    loadingDialog.dismiss();
                    ToastUtils.showBottom(mActivity, TextUtils.isEmpty(error) ? "获取康复计划详情失败" : error);
                }

            });
        }
    }


    @Override
    protected void initViews() {
        super.initViews();
        initHeaderViews();

        bottomBtnText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                CommonUtils.hideKeyboard(v);

            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                CommonUtils.hideKeyboard(v);
                onBackPressed();
            }
        });
        planNameEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //当第一次点击planNameEdit显示出光标时
                planNameEdit.setCursorVisible(true);
            }
        });
        // For doctors, bottomBtnText ends up GONE after the text is set, and only the editable
        // name layout is shown. Other accounts see the read-only name text.
        if (AccountType.isDoctor()) {
            bottomBtnText.setVisibility(View.VISIBLE);
            bottomBtnText.setText("保存");
            bottomBtnText.setVisibility(View.GONE);
            nameNoEditLayout.setVisibility(View.GONE);
            nameEditLayout.setVisibility(View.VISIBLE);

        } else {
            bottomBtnText.setVisibility(View.GONE);
            nameNoEditLayout.setVisibility(View.VISIBLE);
            nameEditLayout.setVisibility(View.GONE);

        }
        savePlanNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //当康复计划名称为空时
                CommonUtils.hideKeyboard(view);
                // Two checks run before any request: the name must not be empty and must differ
                // from the plan's current name.
                if (TextUtils.isEmpty(planNameEdit.getText().toString())) {
                    ToastUtils.showBottom(mActivity, "康复计划名称不能为空");
                    //当康复计划名称未修改时
                } else if (planNameEdit.getText().toString().equals(recoveryPlan.getName())) {
                    ToastUtils.showBottom(mActivity, "请修改康复计划名称");
                } else {
                    BusinessLogic.modifyRecoveryPlanName(planNameEdit.getText().toString(), sessionId, String.valueOf(recoveryPlan.getId()), new ResultCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                onRenameSuccess((JSONObject) result);
                            }

                            public void onRenameSuccess(JSONObject result) {
                                ToastUtils.showBottom(mActivity, "康复计划名称修改成功");
                                // After a successful rename, the save button is hidden and the
                                // field is disabled, so the name can be changed only once per
                                // visit. The recoveryPlan object keeps its old name.
                                savePlanNameText.setVisibility(View.GONE);
                                planNameEdit.setEnabled(false);
                                getIntent().putExtra("recoveryplanname", planNameEdit.getText().toString());
                                // -1 is Activity.RESULT_OK, and the new name travels back to the
                                // caller in the "recoveryplanname" extra of this activity's
                                // intent.
                                setResult(-1, getIntent());
                            }

                            @Override
                            public void onFail(int result, String error) {
                                ToastUtils.showBottom(mActivity, "康复计划名称修改失败");

                            }
                        }
                    );
                }
            }
        });


    }

    protected void initHeaderViews() {
        // Header and footer are added before setAdapter below, which ListView requires on older
        // Android versions. Only doctors get the footer that can add items.
        if (AccountType.isDoctor()) {
            planItemListView.addHeaderView(planItemHeaderView);
            planItemListView.addFooterView(planItemBottomView);

        } else {
            planItemListView.addHeaderView(planItemHeaderView);
            planItemListView.addFooterView(planItemBottomNoAddView);
        }
        // Created with no data; refreshItems fills it once the plan detail arrives.
        if (itemAdapter == null)
            itemAdapter = new ItemAdapter(mActivity, null);

        planItemListView.setAdapter(itemAdapter);

        // Opens the popup in add mode with no item; position 0 and id -1 are not used on the add
        // path.
        planItemBottomView.findViewById(R.id.ll_view_recovery_plan_item_bottom).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showEditPopup(true, 0, -1, null);
            }
        });

        ImageView editImageView = (ImageView) planItemHeaderView.findViewById(R.id.iv_recovery_plan_item_header_edit);
        editImageView.setVisibility(View.GONE);
        // The header time is shown only when a creation time was passed, with leading zeros
        // stripped from the formatted day.
        if (!TextUtils.isEmpty(createTimeText)) {
            ((TextView) planItemHeaderView.findViewById(R.id.tv_recovery_plan_item_header_remind_time)).setText(DateUtils.stripLeadingZeros(createTimeText));
        }
    }

    private void refreshItems(List<RecoveryPlanItem> data) {
        // A null list is ignored, so the current rows stay. Otherwise the adapter's rows are
        // replaced, and the given list itself is sorted in place before being added.
        if (data == null) return;
        itemAdapter.getData().clear();
        Collections.sort(data, itemComparator);
        itemAdapter.addAll(data);
    }

    /**
     * name is the alert type name and typeItemText the delay type name. Both are turned into their
     * enum values for the request, while timeCountText and remarks are sent as text.
     */
    private void updateItem(int itemId, final int pos, String name, String timeCountText, String typeItemText, String remarks) {
        loadingDialog.show();
        BusinessLogic.modifyRecoveryPlanItem(String.valueOf(itemId), sessionId, String.valueOf(RecoveryPlanItemDelayType.getDelayTypeByName(typeItemText).getValue()),
                timeCountText, String.valueOf(RecoveryPlanItemAlertType.getAlertTypeByName(name).getValue()), remarks, new ResultCallback() {

                    @Override
                    public void onSuccess(Object item) {
                        onItemUpdated((RecoveryPlanItem) item);
                    }

                    public void onItemUpdated(RecoveryPlanItem item) {
                        loadingDialog.dismiss();
                        ToastUtils.showBottom(mActivity, "修改成功");

                        // pos is the index the row had when the popup opened. The old entry is
                        // removed there and the server's updated item is appended, then the list
                        // is re-sorted so it lands in comparator order.
                        if (itemAdapter.getData() != null && !itemAdapter.getData().isEmpty()) {
                            itemAdapter.getData().remove(pos);
                            itemAdapter.getData().add(item);
                            Collections.sort(itemAdapter.getData(), itemComparator);
                            itemAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFail(int result, String error) {
                        loadingDialog.dismiss();
                        ToastUtils.showBottom(mActivity, "修改失败");

                    }
                });
    }

    /**
     * Sends the same fields as updateItem, but for a new item tied to the plan id instead of an
     * existing item id.
     */
    private void addItem(String name, String count, String typeItemText, String remarks) {
        loadingDialog.show();
        BusinessLogic.addRecoveryPlanItem(sessionId, String.valueOf(recoveryPlan.getId()), String.valueOf(RecoveryPlanItemDelayType.getDelayTypeByName(typeItemText).getValue()), count,
                String.valueOf(RecoveryPlanItemAlertType.getAlertTypeByName(name).getValue()), remarks, new ResultCallback() {

                @Override
                public void onSuccess(Object item) {
                    onItemAdded((RecoveryPlanItem) item);
                }

                public void onItemAdded(RecoveryPlanItem item) {
                    loadingDialog.dismiss();
                    ToastUtils.showBottom(mActivity, "新增成功");
                    // The new item is appended, then sorted into place. The list then scrolls to
                    // the bottom whether or not the item sorted last.
                    itemAdapter.getData().add(item);
                    Collections.sort(itemAdapter.getData(), itemComparator);
                    itemAdapter.notifyDataSetChanged();
                    scrollToBottom();
                }

                @Override
                public void onFail(int result, String error) {
                    loadingDialog.dismiss();
                    ToastUtils.showBottom(mActivity, "新增失败");

                }
            }
        );
    }

    private void confirmDeleteItem(final int pos) {
        CustomAlertDialog.showConfirmDialog(mActivity, "提示", "确定删除该提醒？", new View.OnClickListener() {
            @Override public void onClick(View v) {
                loadingDialog.show();

                // The item id is read at the moment the user confirms, using the position captured
                // when the row was drawn.
                BusinessLogic.deleteRecoveryPlanItem(sessionId, String.valueOf(itemAdapter.getData().get(pos).getItemInstId()),
                    new ResultCallback() {

                        @Override
                        public void onSuccess(Object result) {
                            onItemDeleted((JSONObject) result);
                        }

                        public void onItemDeleted(JSONObject result) {
                            loadingDialog.dismiss();
                            ToastUtils.showBottom(mActivity, "删除成功");

                            // The row is removed by that same position only after the server
                            // confirms, so a failed delete leaves the list unchanged.
                            itemAdapter.getData().remove(pos);
                            itemAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFail(int result, String error) {
                            loadingDialog.dismiss();
                            ToastUtils.showBottom(mActivity, "删除失败");
                        }
                    }
                );
            }
        }, null);
    }

    /**
     * 显示设置dialog
     *
     * @param isAdd       是否为新增
     */
    public void showEditPopup(final boolean isAdd, final int position, final int itemId, RecoveryPlanItem item) {

        // A fresh popup is built on every call and replaces the previous one in editPopup. Passing
        // null as item opens it blank for adding.
        editPopup = new RemindSettingPopup(mActivity, item, createTimeText);
        // Focusable so the popup can take keyboard input for the reminder content.
        editPopup.setFocusable(true);
        View decorView = mActivity.getWindow().getDecorView();
        editPopup.setAnimationStyle(R.style.PopupAnimation);
        editPopup.showAtLocation(decorView, Gravity.BOTTOM, 0, 0);
        editPopup.setListener(new RemindSettingPopup.OnRemindSelectedListener() {

            @Override
            public void onRemindSelected(RecoveryPlanItemAlertType type, String contentText, String val, String unit) {
                // Nothing is sent and the popup stays open until checkAlertInput accepts the
                // input. val becomes the delay count, unit the delay type name and contentText the
                // remarks.
                if (checkAlertInput(type, contentText,  val, unit)) {
                    editPopup.dismiss();
                    if (isAdd) {
                        addItem(type.getName(), val, unit, contentText);
                    } else
                        updateItem(itemId, position, type.getName(), val, unit, contentText);
                }
            }
        });

    }

    /**
     * 康复计划Item适配器
     */
    private class ItemAdapter extends ListDataAdapter<RecoveryPlanItem> {

        /**
         * Rows come from ListDataAdapter's list. Callers change that list through getData() and
         * then call notifyDataSetChanged.
         */
        public ItemAdapter(Context context, List<RecoveryPlanItem> dataList) {
            super(context, dataList);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored. Because of that, the
            // click listeners below always capture the row's current position.
            View itemView = LayoutInflater.from(mActivity).inflate(R.layout.view_recovery_plan_item_v2, null);
            ImageView remindTypeImageView = (ImageView) itemView.findViewById(R.id.iv_recovery_plan_item_remind_type);
            ImageView markingImageView = (ImageView) itemView.findViewById(R.id.iv_recovery_plan_item_marking);
            TextView nameTextView = (TextView) itemView.findViewById(R.id.iv_recovery_plan_item_name);
            TextView remindTipsTextView = (TextView) itemView.findViewById(R.id.tv_recovery_plan_item_remind_tips);
            TextView remindTimeTextView = (TextView) itemView.findViewById(R.id.tv_recovery_plan_item_remind_time);
            final TextView remindContentTextView = (TextView) itemView.findViewById(R.id.tv_recovery_plan_item_remind_content);
            final ImageView edit = (ImageView) itemView.findViewById(R.id.iv_recovery_plan_item_edit);
            final ImageView delete = (ImageView) itemView.findViewById(R.id.iv_recovery_plan_item_delete);
            RelativeLayout nameRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.rl_recovery_plan_item_name_tips_time);
            RelativeLayout operateRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.rl_recovery_plan_item_operation);

            final RecoveryPlanItem item = getItem(position);
            if (item != null) {
                // The row icon uses the pressed image of the item's alert type.
                remindTypeImageView.setImageResource(RecoveryPlanItemAlertType.getAlertTypeByValue(item.getAlertType()).getPressedResId());
                //content
                if (TextUtils.isEmpty(item.getAlertContent())) {
                    remindContentTextView.setVisibility(View.GONE);
                } else {
                    remindContentTextView.setVisibility(View.VISIBLE);
                    remindContentTextView.setText(item.getAlertContent());
                }
                nameTextView.setText(RecoveryPlanItemAlertType.getAlertTypeByValue(item.getAlertType().intValue()).getName());
                // Builds the relative timing, for example a delay count of 3 followed by the delay
                // type's name, between "随访开始" and "后".
                remindTipsTextView.setText("随访开始" + item.getDelayCount() + RecoveryPlanItemDelayType.getDelayTypeByValue(item.getDelayType().intValue()).getName() + "后");
                // shiftDate turns the creation time and the item's delay into the absolute remind
                // date. That same text is compared with today below to decide whether the item was
                // already reminded.
                String contentText = shiftDate(createTimeText, item);
                remindTimeTextView.setText(contentText);

                // Users can never edit or delete, so both buttons stay INVISIBLE and keep their
                // space. The badge appears once the item counts as reminded.
                if (AccountType.isUser()) {
                    edit.setVisibility(View.INVISIBLE);
                    delete.setVisibility(View.INVISIBLE);
                    // An item counts as reminded when it has at least two push records, or when
                    // its remind date is before today (compareDays returns -1).
                    if ((item.getAlertPushInfo() != null && item.getAlertPushInfo().size() >= 2) || DateUtils.compareDays(contentText, DateUtils.getToday()) == -1 ) {
                        markingImageView.setVisibility(View.VISIBLE);
                        markingImageView.setImageResource(R.drawable.ic_recovery_plan_item_marking_had_remind);
                        applyBadgeLayout(operateRelativeLayout, nameRelativeLayout.getId(), markingImageView);
                    } else {
                        markingImageView.setVisibility(View.GONE);
                    }
                } else if ((item.getAlertPushInfo() != null && item.getAlertPushInfo().size() >= 2) || DateUtils.compareDays(contentText, DateUtils.getToday()) == -1) {
                    // 已提醒过的Item不可编辑
                    markingImageView.setVisibility(View.VISIBLE);
                    markingImageView.setImageResource(R.drawable.ic_recovery_plan_item_marking_had_remind);
                    edit.setVisibility(View.INVISIBLE);
                    delete.setVisibility(View.INVISIBLE);
                    applyBadgeLayout(operateRelativeLayout, nameRelativeLayout.getId(), markingImageView);
                } else {
                    // Only items not yet reminded get working edit and delete buttons, and these
                    // listeners are attached only on this path.
                    edit.setVisibility(View.VISIBLE);
                    delete.setVisibility(View.VISIBLE);
                    applyBadgeLayout(operateRelativeLayout, nameRelativeLayout.getId(), markingImageView);
                    // 删除按钮
                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            confirmDeleteItem(position);
                        }
                    });
                    // 编辑按钮
                    edit.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            // Edit mode passes the row position and the item's instance id, so
                            // updateItem can replace the right entry afterward.
                            showEditPopup(false, position, item.getItemInstId().intValue(), item);
                        }
                    });
                }
            }
            return itemView;
        }


        /**
         * Changes the layout only when the font size is not the default. At default size the XML
         * layout is used as is.
         */
        private void applyBadgeLayout(View operateRelativeLayout, int ruleAnchor, ImageView markingImageView) {
            if (!FontSizeHelper.isDefaultFontSize()) {
                // Fresh WRAP_CONTENT params replace the operation row's existing params and drop
                // its other rules. The row is then placed below the name row given as ruleAnchor.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.BELOW, ruleAnchor);
                operateRelativeLayout.setLayoutParams(params);

                RelativeLayout.LayoutParams markParams = (RelativeLayout.LayoutParams) markingImageView.getLayoutParams();
                // With the operation row moved below the name, the badge is pinned to the parent's
                // right edge.
                markParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                markingImageView.setLayoutParams(markParams);
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
