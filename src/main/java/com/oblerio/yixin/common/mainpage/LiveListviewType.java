/*
 * Classifies a live stream for list display: LIVING when its live status equals LIVING's code, and
 * NORMAL otherwise, including when the status is null.
 */
package com.oblerio.yixin.common.mainpage;

import com.oblerio.yixin.core.model.LiveStreamInfo;

public enum LiveListviewType {
	LIVING("1"), NORMAL("2");
	
	private String mImgShowType;
	
	LiveListviewType(String mImgShowType) {
		this.mImgShowType = mImgShowType;
	}

	public static LiveListviewType getLiveListViewType(LiveStreamInfo liveStreamInfo) {
		if (liveStreamInfo.getLiveStatus() != null && liveStreamInfo.getLiveStatus().equals(LIVING.getmImgShowType())) {
			return LIVING;
		} else {
			return NORMAL;
		}
	}

	public String getmImgShowType() {
		return mImgShowType;
	}
	
	
}
