/*
 * Reminder categories for recovery plan items, each with a Chinese label, a numeric value and
 * normal and selected drawable resources. Values run 1 to 8 but are declared out of order, with 3
 * after 5, so ordinal() does not equal value; two lookups map a value or a label back to a
 * constant.
 */
package com.oblerio.yixin.core.model;

import com.oblerio.yixin.core.R;

public enum RecoveryPlanItemAlertType {

    ALERT_TYPE_REEXAMINATION("复查提醒",1,R.drawable.ic_recovery_plan_item_reexamination_remind_normal,R.drawable.ic_recovery_plan_item_reexamination_remind_selected),
    ALERT_TYPE_USAGE("用药提醒",2,R.drawable.ic_recovery_plan_item_take_medicine_remind_normal,R.drawable.ic_recovery_plan_item_take_medicine_remind_selected),
    ALERT_TYPE_CHANGE_MEDICINE_REMIND("换药提醒",4,R.drawable.ic_recovery_plan_item_change_medicine_remind_normal,R.drawable.ic_recovery_plan_item_change_medicine_remind_selected),
    ALERT_TYPE_TRAIN_REMIND("训练提醒",5,R.drawable.ic_recovery_plan_item_train_remind_normal,R.drawable.ic_recovery_plan_item_train_remind_selected),
    ALERT_TYPE_CARE_REMIND("护理提醒",3,R.drawable.ic_recovery_plan_item_care_remind_normal,R.drawable.ic_recovery_plan_item_care_remind_selected),
    ALERT_TYPE_OPERATION_REMIND("手术提醒",6,R.drawable.ic_recovery_plan_item_operation_remind_normal,R.drawable.ic_recovery_plan_item_operation_remind_selected),
    ALERT_TYPE_TREAT_REMIND("治疗提醒",7,R.drawable.ic_recovery_plan_item_treat_remind_normal,R.drawable.ic_recovery_plan_item_treat_remind_selected),
    ALERT_TYPE_OTHER_REMIND("其他提醒",8,R.drawable.ic_recovery_plan_item_other_remind_normal,R.drawable.ic_recovery_plan_item_other_remind_selected);

    private String name;
    private int value;
    private int normalResId;
    private int pressedResId;

    RecoveryPlanItemAlertType(String name, int value, int normalResId, int pressedResId) {
        this.name = name;
        this.value = value;
        this.normalResId = normalResId;
        this.pressedResId = pressedResId;
    }

    public String getName() {
        return name;
    }

    /**
     * Constants are shared singletons, so setters here change the name, value or resources for
     * every user in the process and also affect both lookups.
     */
    public void setName(String name) {
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getNormalResId() {
        return normalResId;
    }

    public void setNormalResId(int normalResId) {
        this.normalResId = normalResId;
    }

    public int getPressedResId() {
        return pressedResId;
    }

    public void setPressedResId(int pressedResId) {
        this.pressedResId = pressedResId;
    }

    /**
     * Scans in declaration order and returns the first constant with the given value, so 7 gives
     * ALERT_TYPE_TREAT_REMIND. Any unmatched value, such as 0 or 9, falls back to
     * ALERT_TYPE_REEXAMINATION rather than null.
     */
    public static RecoveryPlanItemAlertType getAlertTypeByValue(int value){
        RecoveryPlanItemAlertType[] enums = RecoveryPlanItemAlertType.class.getEnumConstants();
        for (RecoveryPlanItemAlertType type : enums) {
            if (value == type.getValue()) {
                return type;
            }
        }
        return ALERT_TYPE_REEXAMINATION;
    }

    /**
     * Matches the Chinese label exactly, such as 用药提醒 giving ALERT_TYPE_USAGE; a null or unknown
     * name falls back to ALERT_TYPE_REEXAMINATION, so callers cannot tell a miss from a real
     * re-examination match.
     */
    public static RecoveryPlanItemAlertType getAlertTypeByName(String name){
        RecoveryPlanItemAlertType[] enums = RecoveryPlanItemAlertType.class.getEnumConstants();
        for (RecoveryPlanItemAlertType type : enums) {
            if (type.getName().equals(name)) {
                return type;
            }
        }
        return ALERT_TYPE_REEXAMINATION;
    }
}
