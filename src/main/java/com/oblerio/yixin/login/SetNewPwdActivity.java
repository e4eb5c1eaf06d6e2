/*
 * Final step of a password reset. It reads the phone number and verify code from the launching
 * intent and takes a validated password from NewPasswordEditText. All three are sent with
 * ForgetPasswordRequest. On code 0 it shows a success toast, broadcasts finish, opens the login
 * screen and closes itself; any other code shows the server message or a default text.
 */
package com.oblerio.yixin.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.ActivityBase;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.NewPasswordEditText;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.FinishActivityHelper;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.request.ForgetPasswordRequest;

import org.json.JSONObject;

public class SetNewPwdActivity extends ActivityBase {
    private String phoneNumber;
    private String verifyCode;

    private String newPassword;
    private LoadingDialog loadingDialog;

    private TextView commitButton;
    private NewPasswordEditText passwordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setnewpwd);
        initTitleBar();
        initViews();
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle("设置新密码");
        titleBar.alignTitleLeft();
        titleBar.setBackButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.hideKeyboard(v);
                finish();
            }
        });
    }

    private void initViews() {
        // Missing extras give null, and the value is sent as it is.
        phoneNumber = this.getIntent().getStringExtra("extra_phonenum");
        verifyCode = this.getIntent().getStringExtra("extra_verifycode");

        loadingDialog = LoadingDialog.create(mActivity);
        loadingDialog.setCancelable(true);

        passwordEdit = new NewPasswordEditText(mActivity, NewPasswordEditText.PasswordEditTextType.CHANGE_PWD);
        commitButton = (TextView) findViewById(R.id.tv_commit);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The password is kept in a field because submitNewPassword reads it from there;
                // an empty result means validation failed and nothing is sent.
                newPassword = passwordEdit.getValidatedPassword();
                if (TextUtils.isEmpty(newPassword)) return;

                submitNewPassword(new ResultCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        onPasswordSetSuccess();
                    }

                    @Override
                    public void onFail(int resultCode, String message) {
                        showError(message);
                    }
                });
            }
        });
    }

    /**
     * Turns the network result into a ResultCallback: the loading dialog is dismissed first, then
     * code 0 counts as success and any other code as failure.
     */
    private void submitNewPassword(final ResultCallback callback) {
        loadingDialog.show();
        ForgetPasswordRequest request = new ForgetPasswordRequest(mActivity,
                new com.oblerio.yixin.common.network.ResultCallback<JSONObject>() {
                    @Override
                    public void onResult(int code, String message, JSONObject response) {
                        loadingDialog.dismiss();
                        if (code == 0) {
                            if (callback != null) {
                               callback.onSuccess(response);
                            }
                        } else {
                            if (callback != null) {
                                callback.onFail(code, message);
                            }
                        }
                    }
                });
        // Arguments are sent in the order phone, verify code, new password, with null as the
        // fourth.
        request.execute(phoneNumber, verifyCode, newPassword, null);
    }

    private void onPasswordSetSuccess() {
        ToastUtils.showBottomResource(mActivity, R.string.tips_set_pwd_success);
        // The finish broadcast is sent before the login screen is started and this activity
        // finishes.
        FinishActivityHelper.sendFinishBroadcast(mActivity);

        ActivityUtils.startLoginActivity(mActivity);
        finish();
    }

    private void showError(String message) {
        // Falls back to a default message when the server returns none.
        String errMsg = TextUtils.isEmpty(message) ? "密码设置失败，请稍后再试" : message;

        ToastUtils.showBottom(mActivity, errMsg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActionArrived(int action, String realMessage) {
        super.onActionArrived(action, realMessage);
    }
}
