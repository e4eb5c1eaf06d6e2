/*
 * Base record for a health measurement log, persisted through ORMLite: annotated fields become
 * columns and comboKey is the primary key, while sourceId and sourceType carry no annotation and
 * exist only in memory. It also implements Serializable with a fixed serialVersionUID. Most
 * accessors are plain, but getInspectDate derives its value from inspectTimestamp when one is
 * present.
 */
package com.oblerio.yixin.core.model;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.oblerio.yixin.core.date.DateUtils;

import java.io.Serializable;

public class BaseHealthLog implements Serializable {
	/**
	 * A fixed value keeps previously serialized instances readable after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 2158345627519070713L;

	@DatabaseField
	private String accountId;
	@DatabaseField
	private String rowKey;
	/**
	 * 指标ID
	 */
	@DatabaseField
	private String metricsId;
	/**
	 * 测量日期
	 */
	@DatabaseField
	private String inspectDate;
	/**
	 * 测量日期的毫秒数
	 */
	@DatabaseField
	private String inspectTimestamp;
	@DatabaseField
	private String timestamp;
	/**
	 * inspectDate 的年份和月份
	 */
	@DatabaseField
	private String inspectYearAndMonth;
	/**
	 * 是不是最新的
	 */
	@DatabaseField
	private boolean isLatest;
	/**
	 * ORMLite primary key, so objects that share a comboKey map to the same row.
	 */
	@DatabaseField(id = true)
	private String comboKey;

	private String sourceId;
	private String sourceType;

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getRowKey() {
		return rowKey;
	}

	public void setRowKey(String rowKey) {
		this.rowKey = rowKey;
	}

	public String getMetricsId() {
		return metricsId;
	}

	public void setMetricsId(String metricsId) {
		this.metricsId = metricsId;
	}

	/**
	 * Prefers the timestamp: when inspectTimestamp is non-empty it is parsed as a long and
	 * formatted by DateUtils, and inspectDate is ignored. A non-numeric value makes Long.parseLong
	 * throw NumberFormatException, and a null or empty timestamp falls back to the stored
	 * inspectDate.
	 */
	public String getInspectDate() {
		if (TextUtils.isEmpty(inspectTimestamp)) {
			return this.inspectDate;
		} else {
			return DateUtils.formatDateTime(Long.parseLong(inspectTimestamp));
		}
	}

	public void setInspectDate(String inspectDate) {
		this.inspectDate = inspectDate;
	}

	public String getInspectTimestamp() {
		return inspectTimestamp;
	}

	public void setInspectTimestamp(String inspectTimestamp) {
		this.inspectTimestamp = inspectTimestamp;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getInspectYearAndMonth() {
		return inspectYearAndMonth;
	}

	public void setInspectYearAndMonth(String inspectYearAndMonth) {
		this.inspectYearAndMonth = inspectYearAndMonth;
	}

	public boolean isLatest() {
		return isLatest;
	}

	public void setLatest(boolean isLatest) {
		this.isLatest = isLatest;
	}

	public String getComboKey() {
		return comboKey;
	}

	public void setComboKey(String comboKey) {
		this.comboKey = comboKey;
	}

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public String getSourceType() {
		return sourceType;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}
}
