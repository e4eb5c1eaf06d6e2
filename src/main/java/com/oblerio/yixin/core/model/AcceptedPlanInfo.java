/*
 * Serializable container for a plan's creator details, held as a String-to-String map, and its
 * alerts grouped by date; the accessors store and return the given references directly.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class AcceptedPlanInfo implements Serializable {
	private Map<String, String> planCreatorInfo;
	private List<AcceptedPlanAlert> alerts;

	public Map<String, String> getPlanCreatorInfo() {
		return planCreatorInfo;
	}

	public void setPlanCreatorInfo(Map<String, String> planCreatorInfo) {
		this.planCreatorInfo = planCreatorInfo;
	}

	public List<AcceptedPlanAlert> getAlerts() {
		return alerts;
	}

	public void setAlerts(List<AcceptedPlanAlert> alerts) {
		this.alerts = alerts;
	}

}
