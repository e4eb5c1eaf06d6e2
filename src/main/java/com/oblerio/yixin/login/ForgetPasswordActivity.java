/*
 * Runs the first step of password recovery. The user enters a phone number and verification code
 * in a shared RegisterView, and the pair is checked with LoginClient.validateVerifyCode. On
 * success, both values are passed to SetNewPwdActivity. A country picker can be opened from the
 * view, and its result updates the shown country text. A FinishActivityHelper is registered on
 * create and unregistered on destroy.
 */
package com.oblerio.yixin.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.ActivityBase;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.FinishActivityHelper;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.login.view.BaseLoginView;
import com.oblerio.yixin.login.view.RegisterView;

import org.json.JSONObject;

public class ForgetPasswordActivity extends ActivityBase{
    private static String TAG = ForgetPasswordActivity.class.getSimpleName();
    /**
     * Supplies the account number, verification code and country text, and validates the form
     * before any request.
     */
    private RegisterView registerView;
    private LoginClient loginApi;
    private TextView nextButton;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpwd);
        initTitleBar();
        // Runs before initViews, so the area code is cleared before the form is built.
        CommonUtils.clearAreaCode(mActivity);
        initViews();
        new FinishActivityHelper(mActivity).register();
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle("找回密码");
        titleBar.alignTitleLeft();
        // Hides the soft keyboard before finishing, so it does not stay open over the previous
        // screen.
        titleBar.setBackButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.hideKeyboard(v);
                finish();
            }
        });
    }

    private void initViews() {
        loadingDialog = LoadingDialog.create(mActivity);
        // Cancelable, so the user can dismiss the dialog while the check is running.
        loadingDialog.setCancelable(true);

        registerView = (RegisterView) findViewById(R.id.view_top_view);
        registerView.setFunctionType(1);

        loginApi = new LoginClient(this);
        nextButton = (TextView) findViewById(R.id.tv_next_btn);

        registerView.setOnChoseCountryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the country picker; its result arrives in onActivityResult.
                ActivityUtils.startSelectedCountryActivity(mActivity);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Invalid input stops here before the dialog is shown, so nothing needs
                // dismissing.
                if (!registerView.validateInput()) {
                    return;
                }

                loadingDialog.show();
                // The code is checked with validateVerifyCode. On success, the phone number and
                // code are handed to SetNewPwdActivity and this screen stays open. The JSON result
                // is not read.
                loginApi.validateVerifyCode(registerView.getAccountNum(), registerView.getVerifyCode(), new ResultCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        goToSetNewPassword((JSONObject) object);
                    }

                    // Not an override; onSuccess casts the result and calls it. It reads the phone
                    // number and code again from the view at success time.
                    public void goToSetNewPassword(JSONObject jsonObject) {
                        loadingDialog.dismiss();

                        Intent intent = new Intent(ForgetPasswordActivity.this, SetNewPwdActivity.class);
                        intent.putExtra("extra_phonenum", registerView.getAccountNum());
                        intent.putExtra("extra_verifycode", registerView.getVerifyCode());
                        startActivity(intent);
                    }

                    @Override
                    public void onFail(int returnCode, String returnMessage) {
                        loadingDialog.dismiss();
                        // Falls back to a wrong-code message when the server gives none.
                        ToastUtils.showBottom(mActivity, TextUtils.isEmpty(returnMessage) ? "验证码错误" : returnMessage);
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        new FinishActivityHelper(mActivity).unregister();
    }

    @Override
    public void onActionArrived(int messageType, String action) {
        super.onActionArrived(messageType, action);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The country picker's result is matched by BaseLoginView.REQUEST_CODE_SELECT_COUNTRY as the request
        // code, so the launching call must use the same value. Only the combined code-and-name
        // text is applied to the view.
        if (requestCode == BaseLoginView.REQUEST_CODE_SELECT_COUNTRY &&
                resultCode == Activity.RESULT_OK && data != null){
            String selectedCountryCode = data.getStringExtra(BaseLoginView.SELECTED_COUNTRY_CODE_KEY);
            String countryCodeAndName = data.getStringExtra(BaseLoginView.SELECTED_COUNTRY_CODE_AND_NAME_KEY);
            registerView.setCountryText(countryCodeAndName);
        }
    }
}
