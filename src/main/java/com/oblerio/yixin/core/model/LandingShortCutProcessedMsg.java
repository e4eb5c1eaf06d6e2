package com.oblerio.yixin.core.model;

import java.io.Serializable;

/**
 * Pairs a shortcut id with how many of its messages were handled. processedCount defaults to 0.
 */
public class LandingShortCutProcessedMsg implements Serializable {

	private String				id;								// 快捷图标id

	private int					processedCount;					// 已处理消息个数

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the processedCount
	 */
	public int getProcessedCount() {
		return processedCount;
	}

	/**
	 * @param processedCount
	 *            the processedCount to set
	 */
	public void setProcessedCount(int processedCount) {
		this.processedCount = processedCount;
	}

}
