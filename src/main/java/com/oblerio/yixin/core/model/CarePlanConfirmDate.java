/*
 * Records when one care plan item instance was confirmed in a session, as an ORMLite row.
 */
package com.oblerio.yixin.core.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 *
 * 计划项的确认时间
 *
 */
public class CarePlanConfirmDate implements Serializable {

	private static final long serialVersionUID = 2794271820107311831L;
	@DatabaseField()
	private int itemInstId; // 项目实例 id
	@DatabaseField
	private String sessionId;
	/**
	 * Kept as text with no format enforced here.
	 */
	@DatabaseField
	private String confirmTime;
	/**
	 * Primary key of the row; nothing here builds it from the other fields, so callers must set it
	 * before saving.
	 */
	@DatabaseField(id = true)
	private String combKey;

	public int getItemInstId() {
		return itemInstId;
	}

	public void setItemInstId(int itemInstId) {
		this.itemInstId = itemInstId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getConfirmTime() {
		return confirmTime;
	}

	public void setConfirmTime(String confirmTime) {
		this.confirmTime = confirmTime;
	}

	public String getCombKey() {
		return combKey;
	}

	public void setCombKey(String combKey) {
		this.combKey = combKey;
	}
}
