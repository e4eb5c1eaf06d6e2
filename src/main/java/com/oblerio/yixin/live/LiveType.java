/*
 * Converts an integer live-type code to an enum, mapping 2 to CONFERENCE_LIVE and every other
 * value to NORMAL_LIVE.
 */
package com.oblerio.yixin.live;

public enum LiveType {
    NORMAL_LIVE,
    CONFERENCE_LIVE;
    
    public static LiveType getLiveType(int liveTypeVal) {
    	LiveType liveType;
    	switch (liveTypeVal) {
		case 2:
			liveType = CONFERENCE_LIVE;
			break;

		default:
			liveType = NORMAL_LIVE;
			break;
		}
    	return liveType;
    }
    
}
