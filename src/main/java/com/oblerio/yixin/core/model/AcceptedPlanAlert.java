/*
 * Serializable holder pairing a date string with the plan alert items for that date; the getter
 * returns the stored list itself, so changes made through it affect this object.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;
import java.util.List;

public class AcceptedPlanAlert implements Serializable {
	private String date;
	private List<AcceptedPlanAlertItem> itemInstList;

	/**
	 * @return the date
	 */
	public String getDate() {
		return date;
	}

	/**
	 * @param date
	 *            the date to set
	 */
	public void setDate(String date) {
		this.date = date;
	}

	public List<AcceptedPlanAlertItem> getItemInstList() {
		return itemInstList;
	}

	public void setItemInstList(List<AcceptedPlanAlertItem> itemInstList) {
		this.itemInstList = itemInstList;
	}

}
