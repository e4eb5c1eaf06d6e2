/*
 * Lists care plan reminder kinds, each with a display name and numeric value, and looks one up by
 * either.
 */
package com.oblerio.yixin.core.model;

/**
 *
 * 管理计划 提醒类型
 * 
 *
 */
public enum CarePlanItemAlertName {
	/**
	 *     提醒类型
	 */
	ALERT_NAME_ONTTIME("单次", 1), ALERT_NAME_EVERYDAY("每天", 2);
	private String name;
	private int value;

	private CarePlanItemAlertName(String name, int value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public static CarePlanItemAlertName getAlertTypeByValue(int value) {
		for (CarePlanItemAlertName template : CarePlanItemAlertName.class.getEnumConstants()) {
			if (value == template.getValue()) {
				return template;
			}
		}
		// Unknown values, such as 3, fall back to the one-time kind, while 2 maps to every day.
		return ALERT_NAME_ONTTIME;
	}

	public static CarePlanItemAlertName getAlertTypeByName(String name) {
		for (CarePlanItemAlertName temp: CarePlanItemAlertName.class.getEnumConstants()) {
			// A null or unmatched name never equals a constant's name, so the loop ends and the
			// one-time kind is returned.
			if(temp.getName().equals(name)){
				return temp;
			}
		}
		return ALERT_NAME_ONTTIME;
	}
}
