/*
 * Registration screen whose shared form logic sits in AbsRegisterActivity; this subclass supplies
 * the steps after a form is submitted. Role-based sign-up does not register here; it hands the
 * credentials to PerfectDocInfoActivity. On success it clears the previous user's data and saves
 * the new account with auto-login and its basic info. It then shows a dialog that leads to
 * PerfectUserInfoActivity. Any screens registered with FinishActivityHelper, this one included
 * between onCreate and onDestroy, are closed through a finish broadcast.
 */
package com.oblerio.yixin.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.pref.AccountInfo;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.FinishActivityHelper;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.DataReportManager;
import com.oblerio.yixin.core.YixinApplication;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.model.AppPrivacyType;
import com.oblerio.yixin.core.model.UserInfo;
import com.oblerio.yixin.login.activities.AbsRegisterActivity;

import org.json.JSONObject;

public class RegisterActivity extends AbsRegisterActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here lets the broadcast sent after registration close this screen; onDestroy
        // removes the registration again.
        new FinishActivityHelper(mActivity).register();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        new FinishActivityHelper(mActivity).unregister();
    }
	
	@Override
	protected void registerWithRole(String phone, String password, String verifyCode, int roleType) {
		// Phone, password, verification code and role go to PerfectDocInfoActivity as extras; the
		// screen is started without waiting for a result.
		Intent intent = new Intent(mActivity, PerfectDocInfoActivity.class);
		intent.putExtra("extra_phone", phone);
		intent.putExtra("extra_pwd", password);
		intent.putExtra("extra_verifycode", verifyCode);
		intent.putExtra("extra_roletype", roleType);
		startActivity(intent);
	}
	
	@Override
	protected void onRegisterSuccess(String mobileNo, String password, JSONObject bodyObj) {
		if(bodyObj != null) {
        	// Old user data is cleared before the new account is saved, so the two never mix. When
        	// bodyObj is null, both steps are skipped and only the steps below run.
        	AppHelper.clearUserData(mActivity);
            saveAccount(mobileNo, password, bodyObj);
		}
        // The raw account name, before any area code is added, is reported as collected email data
        // only when it is a valid email address.
        if(CommonUtils.isValidEmail(mobileNo)) {
            DataReportManager.getInstance().reportPrivacyCollect(AppPrivacyType.EMAIL, mobileNo);
        }

		// initTitleBar only starts an access-token fetch; neither of its handlers uses the result.
		initTitleBar();

		CustomAlertDialog.showResMessageDialog(mActivity, R.string.register_success, R.string.register_success_to_userinfo,new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(mActivity, PerfectUserInfoActivity.class);
				startActivity(intent);
				CustomAlertDialog.dismissAll();
				
            	// Runs after PerfectUserInfoActivity is started and every dialog is dismissed,
            	// then this screen finishes as well.
            	FinishActivityHelper.sendFinishBroadcast(mActivity);
				finish();
			}

		}, false);
	}
	
	private void initTitleBar() {
		BusinessLogic.fetchAccessToken(new ResultCallback(){
			@Override
			public void onSuccess(Object returnValue) {
				onTokenFetched((JSONObject)returnValue);
			}
			public void onTokenFetched(JSONObject values) {}

			@Override
			public void onFail(int errCode, String errMsg) {}

		});
	}

	/*
	* 自动登录，保存账号密码
	* */
	private void saveAccount(String accountName, String accountPwd, JSONObject bodyObj) {
		// An exception at any step is logged and skips the remaining steps. Example: if basicInfo
		// fails to parse, the account info saved just before stays stored, but user info and
		// account flags are not updated.
		try {
			String accountId = bodyObj.optString("accountId");
			AccountInfo   accountInfo = new AccountInfo();
			accountInfo.setAccountId(accountId);
			accountInfo.setAccountPwd(accountPwd);
			// Only the stored account name gets the area code prepended; the caller's mobileNo is
			// left unchanged.
			accountName = CommonUtils.prependAreaCode(mActivity, accountName);
			accountInfo.setAccountName(accountName);
			accountInfo.setAutoLogin(true);  //注册后自动登录
			SessionStore.saveAccountInfo(mActivity, accountInfo);
			String basicInfoStr = bodyObj.optString("basicInfo");
			UserInfo userInfo = JSON.parseObject(basicInfoStr, UserInfo.class);
			BusinessLogic.saveUserInfo(userInfo);
			// Runs last, so the application's account flags are initialised only after both the
			// account and the user info are saved.
			readIntentExtras();
		} catch (Exception e) {
			Logger.logError("LoginActivity", e.toString());
		}
	}

	/**
	 * Reads no extras: it only asks the application object, cast to YixinApplication, to
	 * initialise its account flags.
	 */
	public void readIntentExtras() {
		((YixinApplication) mActivity.getApplicationContext()).initAccountFlags();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

    @Override
    protected void onChooseCountry() {
        ActivityUtils.startSelectedCountryActivity(mActivity);
    }

    @Override
    protected void onPrivacyClick() {
        ActivityUtils.gotoUserAgreementWebViewActivity(mActivity);
    }

    @Override
    protected void onAgreementClick() {
        ActivityUtils.gotoPrivacyStatementWebViewActivity(mActivity);
    }

    @Override
	public void onActionArrived(int action, String bundle) {
	}
}
