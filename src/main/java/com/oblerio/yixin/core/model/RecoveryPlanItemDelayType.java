/*
 * Enumerates the delay periods for recovery-plan items, each pairing a display label with an
 * integer code. The two static lookups turn a stored code or label back into a constant, and they
 * fall back to the week period when nothing matches.
 */
package com.oblerio.yixin.core.model;

public enum RecoveryPlanItemDelayType {
	/**
	 * 每天
	 */
	DELAY_TYPE_EVERYDAY("每天", 0),
	/**
	 * 按年
	 */
	DELAY_TYPE_YEAR("年", 1),
	/**
	 * 按月
	 */
	DELAY_TYPE_MONTH("月", 2),
	/**
	 * 按周
	 */
	DELAY_TYPE_WEEK("周", 4),
	/**
	 * 按天
	 */
	DELAY_TYPE_DATE("天", 5),
	/**
	 * 按分钟
	 */
	DELAY_TYPE_MINUTE("分钟", 12),

	;

	/**
	 * 延时名称
	 */
	private String name;
	/**
	 * 延时类型值
	 */
	private int value;

	RecoveryPlanItemDelayType(String name, int value) {
		this.name = name;
		this.value = value;

	}

	public String getName() {
		return name;
	}

	/**
	 * Enum constants are shared singletons, so this setter changes the label every caller sees,
	 * including the matching done by getDelayTypeByName.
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

	/**
	 * 根据value值得到延迟周期类型，找不到时返回按周.
	 * @param value
	 * @return
     */
	public static RecoveryPlanItemDelayType getDelayTypeByValue(int value) {
		// Scans the constants in declaration order. The codes are 0, 1, 2, 4, 5 and 12, so a value
		// such as 3 matches nothing and ends in DELAY_TYPE_WEEK.
		for (RecoveryPlanItemDelayType recoveryPlanItemDelayType : RecoveryPlanItemDelayType.class.getEnumConstants()) {
			if (value == recoveryPlanItemDelayType.getValue())
				return recoveryPlanItemDelayType;
		}
		return DELAY_TYPE_WEEK;
	}

	/**
	 * 根据name值得到延迟周期类型，找不到时返回按周.
	 *
	 * @param name
	 * @return
	 */
	public static RecoveryPlanItemDelayType getDelayTypeByName(String name) {
		for (RecoveryPlanItemDelayType recoveryPlanItemDelayType : RecoveryPlanItemDelayType.class.getEnumConstants()) {
			// The constant's name is the receiver of equals, so a null argument matches nothing
			// and returns DELAY_TYPE_WEEK.
			if (recoveryPlanItemDelayType.getName().equals(name))
				return recoveryPlanItemDelayType;
		}
		return DELAY_TYPE_WEEK;
	}
}
