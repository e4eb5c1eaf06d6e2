/*
 * A full-screen popup where the user picks a reminder type, reminder text and a delay (count and
 * unit) for one recovery-plan item, pre-filled from the given item when there is one. The grid
 * click, the text editor dialog and the delay picker dialog each write into shared state:
 * alertType, delayCount, delayUnit and remindTextItem's right-hand text. The OK button first asks
 * the host AbsRecoveryPlanDetailActivity whether the date check fails and blocks there with a
 * toast, and otherwise hands the state to the listener without dismissing. Cancel and any other
 * clicked view dismiss the popup.
 */
package com.oblerio.yixin.recoveryplan;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.chat.contact.SelectHealthLogDialog;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.component.SettingItem;
import com.oblerio.yixin.core.model.RecoveryPlanItem;
import com.oblerio.yixin.core.model.RecoveryPlanItemAlertType;
import com.oblerio.yixin.core.model.RecoveryPlanItemDelayType;

import java.util.Arrays;
import java.util.List;

/**
 * 创建弹窗 —— 康复计划的提醒方式弹窗
 */

public class RemindSettingPopup extends PopupWindow implements View.OnClickListener{

    private View contentView;
    private Activity activity;
    private String planId;

    /**
     * The default matches RemindTypeAdapter's own selectedType default, so the grid highlight and
     * the value passed to the listener agree when no item is given.
     */
    private RecoveryPlanItemAlertType alertType = RecoveryPlanItemAlertType.ALERT_TYPE_REEXAMINATION; // 复查
    /**
     * Both fields are text: the count as shown in the picker and the unit's display name. Both
     * stay null until the item or the picker sets them.
     */
    private String delayCount; // 选择的数量
    private String delayUnit; //选择的单位（日、周、月）

    private GridView remindTypeGrid;
    private RemindTypeAdapter typeAdapter;
    private SettingItem remindTextItem;
    private SettingItem remindTimeItem;
    private View okButton;
    private View cancelButton;

    private OnRemindSelectedListener listener;

    public RemindSettingPopup(Activity activity, RecoveryPlanItem item, String planId) {
        super(activity);
        this.activity = activity;
        this.planId = planId;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.view_create_recover_plan_popupwindow, null);

        remindTypeGrid = (GridView) contentView.findViewById(R.id.gridview_create_recover_plan_popup_window_remind_type);
        typeAdapter = new RemindTypeAdapter(this.activity, Arrays.asList(RecoveryPlanItemAlertType.values()));
        remindTypeGrid.setAdapter(typeAdapter);
        remindTypeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The highlight and alertType are both set from the same grid entry, so the drawn
                // selection and the value returned stay in step.
                typeAdapter.setSelectedType(typeAdapter.getData().get(position));
                typeAdapter.notifyDataSetChanged();

                alertType = typeAdapter.getData().get(position);
            }
        });

        remindTextItem = (SettingItem) contentView.findViewById(R.id.setting_item_create_recover_plan_popup_window_remind_text);
        remindTextItem.setLeftText("提醒详情：");
        remindTextItem.setRightArrow(true);
        // Gives an empty string when there is no item or its alert content is empty.
        remindTextItem.setRightText(item == null ? ""
                : TextUtils.isEmpty(item.getAlertContent()) ? "" : item.getAlertContent());
        remindTextItem.setLayoutOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRemindEditor(remindTextItem.getRightText());
            }
        });

        remindTimeItem = (SettingItem) contentView.findViewById(R.id.setting_item_create_recover_plan_popup_window_remind_time);
        remindTimeItem.setLeftText("选择日期：");
        remindTimeItem.setRightArrow(true);

        // With an item, its alert type, count and unit replace the defaults. The unit name and the
        // "…后" text are only set when the item has a delay type; for example, count 3 yields "3" +
        // unit name + "后".
        if(item != null) {
            alertType = RecoveryPlanItemAlertType.getAlertTypeByValue(item.getAlertType());
            typeAdapter.setSelectedType(alertType);
            if (item.getDelayCount() != null) {
                delayCount = String.valueOf(item.getDelayCount());
            }
            if (item.getDelayType() != null) {
                delayUnit = RecoveryPlanItemDelayType.getDelayTypeByValue(item.getDelayType()).getName();
            }
            if (item.getDelayType() != null) {
                remindTimeItem.setRightText(item.getDelayCount()
                        + RecoveryPlanItemDelayType.getDelayTypeByValue(item.getDelayType().intValue()).getName() + "后");
            }
        }
        remindTimeItem.setLayoutOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        okButton = contentView.findViewById(R.id.view_menu_ok);
        okButton.setOnClickListener(this);
        cancelButton = contentView.findViewById(R.id.view_menu_cancel);
        cancelButton.setOnClickListener(this);

        setContentView(contentView);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Fills the window with a translucent ARGB background, and touches outside the content are
        // allowed.
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(false);
        this.setAnimationStyle(R.style.CustomWebViewBottomMenuPopupAnimation);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(dw);

    }
    
    /**
     * Input is limited to 200 characters and the field is set to 120dp high. OK stores the trimmed
     * text and cancel leaves the old text in place. The keyboard is opened through post so it runs
     * after show() has attached the edit text.
     */
    private void showRemindEditor(String content) {
        final CustomAlertDialog dialog = CustomAlertDialog.createWithCancelable(activity, true);
        dialog.setTitle("提醒详情");
        dialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.hideKeyboard(dialog.getEditText());
                remindTextItem.setRightText(dialog.getInputText().trim());
            }
        });

        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.hideKeyboard(dialog.getEditText());
            }
        });

        dialog.setInputText(content);
        dialog.getEditText().setFilters(new InputFilter[] {new InputFilter.LengthFilter(200)});
        dialog.getEditText().getLayoutParams().height = DensityUtils.dp2px(activity, 120.0F);
        dialog.show();
        dialog.getEditText().post(new Runnable() {
            @Override
            public void run() {
                CommonUtils.showKeyboard(dialog.getEditText());
            }
        });
    }

    private void showDatePicker() {
        // SelectHealthLogDialog's columns are reused: an empty first column, counts "1" to "1000"
        // in the hour column, and the day, week and month names in the minute column. So `hour`
        // carries the count and `minute` carries the unit name.
        String[] systemTypeStrings = new String[]{};
        String[] hourStrings = new String[1000];
        for (int i = 0; i < hourStrings.length; i++) {
            hourStrings[i] = String.valueOf(i + 1);
        }
        String[] minuteStrings = new String[]{RecoveryPlanItemDelayType.DELAY_TYPE_DATE.getName(), RecoveryPlanItemDelayType.DELAY_TYPE_WEEK.getName(), RecoveryPlanItemDelayType.DELAY_TYPE_MONTH.getName()};

        final SelectHealthLogDialog dialog = new SelectHealthLogDialog(activity, systemTypeStrings, hourStrings, minuteStrings, false, false, new SelectHealthLogDialog.OnHealthLogSelectedListener() {
            @Override
            public void onSelected(String systemType, String hour, String minute, String microMinute) {
                // 当选择日期 ＜ 系统时间时，提示
                if(activity instanceof AbsRecoveryPlanDetailActivity) {
                    if(((AbsRecoveryPlanDetailActivity) activity).isDateValid(planId, hour, minute)) {
                        ToastUtils.showBottom(activity, "您选择的日期小于当前日期，请重新选择");
                    }
                }

                // The values are stored even when the toast above is shown, and the OK button
                // repeats the check and blocks there.
                delayCount = hour;
                delayUnit = minute;
                remindTimeItem.setRightText(hour + minute + "后");
            }

            @Override
            public void onSelected(SelectHealthLogDialog dialog, String systemType, String hour, String minute) {

            }
        });
        dialog.show();
        dialog.setTitle("选择提醒日期");
        dialog.setOkButtonText("确定");

        // Picks the starting row of the unit column: DATE gives 0 and WEEK gives 1 whatever their
        // enum values are, MONTH uses its raw value, and any other result leaves 0.
        int scrollId = 0;
        RecoveryPlanItemDelayType delayType = RecoveryPlanItemDelayType.getDelayTypeByName(delayUnit);
        if(delayType == RecoveryPlanItemDelayType.DELAY_TYPE_DATE) {
            scrollId = delayType.getValue() - RecoveryPlanItemDelayType.DELAY_TYPE_DATE.getValue();
        }
        else if(delayType == RecoveryPlanItemDelayType.DELAY_TYPE_WEEK) {
            scrollId = delayType.getValue() - (RecoveryPlanItemDelayType.DELAY_TYPE_WEEK.getValue() - 1);
        }
        else if(delayType == RecoveryPlanItemDelayType.DELAY_TYPE_MONTH) {
            scrollId = delayType.getValue();
        }
        if(!TextUtils.isEmpty(delayCount)) {
            // The count column is indexed from zero while the labels start at 1, so count "3"
            // selects index 2. This is skipped when no count has been chosen yet.
            dialog.setSelection(0, Integer.valueOf(delayCount) -1, scrollId);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_menu_cancel:
                dismiss();
                break;
            case R.id.view_menu_ok:
                // Without a listener, OK does nothing and the popup stays open.
                if(listener != null) {

                   // A true result from the host activity means the date is rejected: a toast is
                   // shown and the popup stays open with its current values.
                   if(((AbsRecoveryPlanDetailActivity) activity).isDateValid(planId, delayCount, delayUnit)) {
                       ToastUtils.showBottom(activity, "您选择的日期小于当前日期，请重新选择");
                       return;
                   }

                   listener.onRemindSelected(alertType, remindTextItem.getRightText(), delayCount, delayUnit);
                }
                break;
            default:
                dismiss();
                break;
        }
    }

    public void setListener(OnRemindSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Inflates a new view for every position with no reuse, so calling setSelectedType and then
     * notifyDataSetChanged redraws each cell with its pressed or normal icon. Enum constants are
     * compared by reference.
     */
    private class RemindTypeAdapter extends ListDataAdapter<RecoveryPlanItemAlertType> {

        private RecoveryPlanItemAlertType selectedType = RecoveryPlanItemAlertType.ALERT_TYPE_REEXAMINATION;

        public RemindTypeAdapter(Context context, List<RecoveryPlanItemAlertType> datas) {
            super(context, datas);
        }

        public void setSelectedType(RecoveryPlanItemAlertType selectedType) {
            this.selectedType = selectedType;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = mInflater.inflate(R.layout.gridview_item_create_recover_plan_remind_type, null);

            ImageView pictureImageView = (ImageView) convertView.findViewById(R.id.gridview_item_create_recover_plan_remind_type_picture);
            TextView nameTextView = (TextView) convertView.findViewById(R.id.gridview_item_create_recover_plan_remind_type_name);

            RecoveryPlanItemAlertType type = getItem(position);
            if (selectedType == type) {
                pictureImageView.setImageResource(type.getPressedResId());
            } else {
                pictureImageView.setImageResource(type.getNormalResId());
            }
            nameTextView.setText(getItem(position).getName());



            return convertView;
        }
    }

    /**
     * hour and minute receive the delay count and the unit display name, in the same order as
     * delayCount and delayUnit.
     */
    public interface OnRemindSelectedListener {
        void onRemindSelected(RecoveryPlanItemAlertType remindType, String remindText, String hour, String minute);
    }
}
