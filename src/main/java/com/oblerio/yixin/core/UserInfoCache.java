/*
 * Keeps UserInfo objects in a process-wide synchronized map of soft references keyed by user id.
 * It loads from BusinessLogic on a miss or after the collector has cleared an entry.
 */
package com.oblerio.yixin.core;

import android.text.TextUtils;

import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.core.model.UserInfo;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class UserInfoCache {

	private static final Map<String,SoftReference<UserInfo>> userInfoCache;

	static {
		// Soft references let memory pressure clear entries, and 1000 is only the initial
		// capacity, not a limit.
		userInfoCache = Collections.synchronizedMap(new HashMap<String,SoftReference<UserInfo>>(1000));
	}

	public static UserInfo getUserInfo(String userId) {

		// A null result from BusinessLogic is not stored, so this returns null and the next call
		// tries to load again.
		if (userInfoCache.get(userId) == null || userInfoCache.get(userId).get() == null) {
			UserInfo userInfo = BusinessLogic.getUserInfo(userId);
			putUserInfo(userId, userInfo);
		}
		SoftReference<UserInfo> userInfoRef = userInfoCache.get(userId);
		UserInfo userInfo = userInfoRef != null ? userInfoRef.get() : null;

		Logger.logDebug("UserInfoCacheManager", "loadUserInfoFromCache, userInfo = " + userInfo);
		return userInfo;
	}
	
	public static void putUserInfo(String userId, UserInfo userInfo) {
		
		if(userInfo != null && !TextUtils.isEmpty(userId)){
			userInfoCache.put(userId, new SoftReference<UserInfo>(userInfo));
		}
	}

}
