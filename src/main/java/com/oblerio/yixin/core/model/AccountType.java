/*
 * Names the account kinds and answers which kind the signed-in account is. It draws on two
 * sources: the locally stored UserInfo for the session's account, compared by ordinal, and the
 * string flags on YixinApplication, which are loaded on demand when empty.
 */
package com.oblerio.yixin.core.model;

import android.text.TextUtils;

import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YixinApplication;

/**
 * The constant order must not change, because stored account types are compared with ordinal():
 * UNKNOWN is 0, USER is 1 and DOCTOR is 2.
 */
public enum AccountType {
	UNKNOWN,
	USER,
	DOCTOR,
	DEPARTMENT,
	HOSPITAL,
	PUBLIC_NUMBER;

	/**
	 * Returns false when no local UserInfo exists for the current account id.
	 */
	public static boolean isUserFromLocal() {
		UserInfo localInfo = BusinessLogic.getUserInfo(SessionStore.getAccountId(YixinApplication.instance));
		if (localInfo == null) {
			return false;
		}
		return localInfo.getAccountType() == USER.ordinal();
	}

	public static boolean isDoctorFromLocal() {
		UserInfo localInfo = BusinessLogic.getUserInfo(SessionStore.getAccountId(YixinApplication.instance));
		if (localInfo == null) {
			return false;
		}
		return localInfo.getAccountType() == DOCTOR.ordinal();
	}

	/**
	 * An empty flag triggers initAccountFlags first, and only the exact string "1" counts as true.
	 */
	public static boolean isUser() {
		if (TextUtils.isEmpty(YixinApplication.userFlag)) {
			((YixinApplication) YixinApplication.instance.getApplicationContext()).initAccountFlags();
		}
		return YixinApplication.userFlag.equals("1");
	}

	public static boolean isDoctor() {
		if (TextUtils.isEmpty(YixinApplication.doctorFlag)) {
			((YixinApplication) YixinApplication.instance.getApplicationContext()).initAccountFlags();
		}
		return YixinApplication.doctorFlag.equals("1");
	}

	/**
	 * Doctor is checked first, so an account with both flags set to "1" is reported as DOCTOR.
	 */
	public static AccountType getMyAccountType() {
		if (AccountType.isDoctor()) {
			return DOCTOR;
		} else if (AccountType.isUser()) {
			return USER;
		}
		return UNKNOWN;
	}

	/**
	 * userInfo must not be null, because it is dereferenced directly.
	 */
	public static boolean isDoctor(UserInfo userInfo) {
		return userInfo.getAccountType() == DOCTOR.ordinal();
	}

	public static boolean isUser(UserInfo userInfo) {
		return userInfo.getAccountType() == USER.ordinal();
	}

	/**
	 * Returns the stored int code, or 0 (UNKNOWN's ordinal) when no local record exists.
	 */
	public static int getAccountType() {
		UserInfo localInfo = BusinessLogic.getUserInfo(SessionStore.getAccountId(YixinApplication.instance));
		if (localInfo != null) {
			return localInfo.getAccountType();
		}
		return UNKNOWN.ordinal();
	}

	/**
	 * 判断是否是认证用户
	 *
	 * @return true: 是认证用户;false:未认证用户
	 */
	public static boolean isAuthentication() {
		// Any user counts as authenticated. For other accounts, a missing detail record or any
		// exception while reading it, such as a null authentication value, also yields true;
		// otherwise only a value of 1 means authenticated.
		if (isUser()) {
			return true;
		}
		DocDetailInfo detail = BusinessLogic.getDocDetailInfoFromLocal(SessionStore.getAccountId(YixinApplication.instance));
		// null 默认认证通过
		if (detail == null) {
			return true;
		}
		try {
			return detail.getAuthentication().intValue() == 1 ? true : false;
		} catch (Exception e) {
			return true;
		}
	}

	public static void setDocAuthentication() {
		BusinessLogic.markSelfAuthenticated();
	}

}
