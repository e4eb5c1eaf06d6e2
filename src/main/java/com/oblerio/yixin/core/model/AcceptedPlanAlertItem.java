/*
 * Serializable record of one plan alert item: ids for the item instance, plan, user and item,
 * alert and delay codes, content, time strings and a session id, each set and read through plain
 * accessors. It also implements Comparator over its own type, ordering items by planId from
 * highest to lowest, so any instance can be passed to a sort as the comparator.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;
import java.util.Comparator;

public class AcceptedPlanAlertItem implements Serializable, Comparator<AcceptedPlanAlertItem> {
	private int itemInstId;
	private int planId;
	private String planName;
	private int userId;
	private int alertType;
	private int delayCount;
	private int delayType;
	private String alertContent;
	private String createTime;
	private String alertDate;
	private int itemId;

	private String sessionId;

	public int getItemInstId() {
		return itemInstId;
	}

	public void setItemInstId(int itemInstId) {
		this.itemInstId = itemInstId;
	}

	public int getPlanId() {
		return planId;
	}

	public void setPlanId(int planId) {
		this.planId = planId;
	}

	public String getPlanName() {
		return planName;
	}

	public void setPlanName(String planName) {
		this.planName = planName;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getAlertType() {
		return alertType;
	}

	public void setAlertType(int alertType) {
		this.alertType = alertType;
	}

	public int getDelayCount() {
		return delayCount;
	}

	public void setDelayCount(int delayCount) {
		this.delayCount = delayCount;
	}

	public int getDelayType() {
		return delayType;
	}

	public void setDelayType(int delayType) {
		this.delayType = delayType;
	}

	/**
	 * @return the alertContent
	 */
	public String getAlertContent() {
		return alertContent;
	}

	/**
	 * @param alertContent
	 *            the alertContent to set
	 */
	public void setAlertContent(String alertContent) {
		this.alertContent = alertContent;
	}

	/**
	 * @return the createTime
	 */
	public String getCreateTime() {
		return createTime;
	}

	/**
	 * @param createTime
	 *            the createTime to set
	 */
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * @return the alertDate
	 */
	public String getAlertDate() {
		return alertDate;
	}

	/**
	 * @param alertDate
	 *            the alertDate to set
	 */
	public void setAlertDate(String alertDate) {
		this.alertDate = alertDate;
	}

	/**
	 * @return the itemId
	 */
	public int getItemId() {
		return itemId;
	}

	/**
	 * @param itemId
	 *            the itemId to set
	 */
	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * Ignores this instance and compares only the two arguments' planId, putting higher ids first.
	 * For example, planId 7 against 3 returns -1, so 7 sorts ahead; equal ids return 0, so a
	 * stable sort keeps their order.
	 */
	@Override
	public int compare(AcceptedPlanAlertItem item1, AcceptedPlanAlertItem item2) {
		if (item1.getPlanId() > item2.getPlanId()) {
			return -1;
		}
		if (item1.getPlanId() < item2.getPlanId()) {
			return 1;
		}
		return 0;
	}
}
