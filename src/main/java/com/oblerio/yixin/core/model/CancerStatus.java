/*
 * Lists the screening process states with display text and maps a numeric id to a state by its
 * declaration position.
 */
package com.oblerio.yixin.core.model;

/**
 *
 * 筛查状态
 * 
 *
 */
public enum CancerStatus {
	STATUS_0("等待照片上传"), STATUS_1("大数据筛查中"), STATUS_2("等待人工复查"), STATUS_3("已完成"), STATUS_4(
			"等待填写调查问卷"), STATUS_5("等待专家建议");

	private String statusText;

	private CancerStatus(String statusText) {
		this.statusText = statusText;
	}

	public String getStatusText() {
		return statusText;
	}
	
	public static CancerStatus getStatusById(int id){
		CancerStatus[]  status=CancerStatus.values();
		for (CancerStatus cancerStatus : status) {
			if(cancerStatus.ordinal()==id){
				return cancerStatus;
			}
		}
		// An unmatched id, such as 6 or -1, falls back to the first, waiting-for-upload state.
		return STATUS_0;
	}
	
}
