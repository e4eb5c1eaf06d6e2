/*
 * Lists screening results, each with its display text, and maps a numeric id to a result by
 * declaration position.
 */
package com.oblerio.yixin.core.model;

/**
 *筛查结果
 *
 */
public enum CancerResult {
	STATUS_0("阴性"), STATUS_1("弱阳性"), STATUS_2("阳性"), STATUS_3("照片无效,无法获得 筛查结果");
	private String statusText;

	private CancerResult(String statusText) {
		this.statusText = statusText;
	}

	public String getStatusText() {
		return statusText;
	}
	
	public static CancerResult getStatusById(int id){
		CancerResult[]  results=CancerResult.values();
		for (CancerResult cancerResult : results) {
			if(cancerResult.ordinal()==id){
				return cancerResult;
			}
		}
		// Any id outside 0 to 3 falls back to the invalid-photo result.
		return STATUS_3;
	}
}
