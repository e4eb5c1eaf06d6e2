/*
 * Lets the signed-in user change their password. The commit handler checks that the old password
 * is non-empty and takes a validated new password from NewPasswordEditText, then shows the loading
 * dialog and calls changePwd, which sends a ChangePasswordRequest. The request result dismisses
 * the dialog and sends error code 0 to onSuccess and any other code to onFail. On success the
 * stored account preferences are cleared and the app logs out and asks for a new login; on failure
 * the server message is toasted. initViews must run before the click listener is set, because it
 * assigns the fields the listener reads.
 */
package com.oblerio.yixin.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.ActivityBase;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.NewPasswordEditText;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.pref.AccountPreferences;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.request.ChangePasswordRequest;

import org.json.JSONObject;

public class ChangePwdActivity extends ActivityBase {
	private NewPasswordEditText newPwdEdit;
	private EditText oldPwdEdit = null;
	private TextView commitButton;
	private LoadingDialog loader;

	private String newPassword = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepwd);
		initTitleBar();
		initViews();

		commitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String oldPwd = oldPwdEdit.getEditableText().toString();
				if (oldPwd == null || "".equals(oldPwd)) {
					ToastUtils.showBottomResource(mActivity, R.string.setting_changepwd_input_old_pwd);
					return;
				}
				// An empty result ends the commit here, before the loader is shown, and no toast
				// is raised in this method.
				newPassword = newPwdEdit.getValidatedPassword();
				if (TextUtils.isEmpty(newPassword)){
					return;
				}
				// The request callback in changePwd dismisses this dialog before it branches on
				// the error code, so the success and failure paths both close it.
				loader.show();
				changePwd(newPassword, oldPwd, new ResultCallback() {
					@Override
					public void onSuccess(Object data) {
						handleSuccess((JSONObject) data);
					}

					public void handleSuccess(JSONObject result) {
						onChangeSuccess();
					}

					@Override
					public void onFail(int errorCode, String errorMsg) {
						showToast(errorMsg);
					}

				});

			}

		});

	}

	private void initTitleBar() {
		TitleBar titleBar = new TitleBar(this);
		titleBar.setTitle("修改密码");
		titleBar.alignTitleLeft();
	}


	private void initViews() {
		newPwdEdit = new NewPasswordEditText(mActivity, NewPasswordEditText.PasswordEditTextType.CHANGE_PWD);
		oldPwdEdit = (EditText) findViewById(R.id.et_old_password);
		commitButton = (TextView) findViewById(R.id.tv_commit);
		loader = LoadingDialog.create(mActivity);
	}


	/**
	 * Adapts the network-layer callback to the app's ResultCallback; a null callback is allowed,
	 * and then the result only dismisses the loader. Note the argument order: execute takes the
	 * old password first, the reverse of this method's parameters.
	 */
	public void changePwd(String pwdNew, String pwdOld, final ResultCallback callback) {
		ChangePasswordRequest changePwdRequest = new ChangePasswordRequest(mActivity, new com.oblerio.yixin.common.network.ResultCallback<JSONObject>() {

			@Override
			public void onResult(int errorCode, String errorDesc, JSONObject data) {
				loader.dismiss();
				// Zero is the only code treated as success; every other code, with its
				// description, goes to onFail.
				if (errorCode == 0) {
					if (callback != null) {
						callback.onSuccess(data);
					}
				} else {
					if (callback != null) {
						callback.onFail(errorCode, errorDesc);
					}
				}
			}
		});
		changePwdRequest.execute(pwdOld, pwdNew);
	}

	private void onChangeSuccess() {
		ToastUtils.showBottomResource(mActivity, R.string.setting_changepwd_success_tips);
		// Stored account values are wiped before logout, so the relogin does not start from the
		// previous account's preferences.
		AccountPreferences.getInstance(mActivity).removeAll();
		ActivityUtils.logoutAppAndRelogin(mActivity);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void showToast(String text) {
		ToastUtils.showBottom(mActivity, text);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
