/*
 * Stacks a phone login form and an email login form in one FrameLayout, with the email form hidden
 * at first, and swaps them through each form's switch view. Both forms report to this activity
 * through LoginCallback and share the same agreement and privacy link handlers. A successful login
 * clears old user data, saves the new login, then fetches an access token. Only when the token
 * fetch succeeds is push set up and the home screen opened.
 */
package com.oblerio.yixin.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.HomeActivity;
import com.oblerio.yixin.common.baseactivity.ActivityBase;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.PushManager2;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.login.view.BaseLoginView;
import com.oblerio.yixin.login.view.LoginEmailView;
import com.oblerio.yixin.login.view.LoginPhoneView;

import org.json.JSONObject;

/**
 * 登录页：手机号登录与邮箱登录两个表单，由各自的切换入口互相切换
 */
public class LoginActivity extends ActivityBase implements LoginCallback {

    private LoginPhoneView phoneView;
    private LoginEmailView emailView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        phoneView = new LoginPhoneView(this);
        emailView = new LoginEmailView(this);
        emailView.setVisibility(View.GONE);
        root.addView(phoneView);
        root.addView(emailView);
        setContentView(root);

        // Both forms get the same listeners, so the agreement and privacy links behave alike
        // whichever form is shown.
        for (BaseLoginView view : new BaseLoginView[]{phoneView, emailView}) {
            view.setOnLoginEventListener(this);
            view.setOnPrivacyOnClickListener(new BaseLoginView.PrivacyListener() {
                @Override
                public void onPrivacyClicked() {
                    ActivityUtils.gotoUserAgreementWebViewActivity(mActivity);
                }
            });
            view.setOnSecretProtocolOnClickListener(new BaseLoginView.SecretProtocolListener() {
                @Override
                public void onSecretProtocolClicked() {
                    ActivityUtils.gotoPrivacyStatementWebViewActivity(mActivity);
                }
            });
        }
        phoneView.getSwitchView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each switch hides its own form and shows the other, so exactly one form stays
                // visible.
                phoneView.setVisibility(View.GONE);
                emailView.setVisibility(View.VISIBLE);
            }
        });
        emailView.getSwitchView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailView.setVisibility(View.GONE);
                phoneView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * True while the phone form is the visible one; the switch handlers keep only one form visible
     * at a time.
     */
    private boolean isPhoneShown() {
        return phoneView.getVisibility() == View.VISIBLE;
    }

    /**
     * 选择国家区号
     */
    @Override
    public void onSelectCountry() {
        ActivityUtils.startSelectedCountryActivity(mActivity);
    }

    /**
     * 登录成功：保存账号，获取 token 后进入首页
     */
    @Override
    public void onLoginSuccess(int loginType, String account, String password, String verifyCode, JSONObject data) {
        // Only the phone form gets doLogin, and only when it is the visible form.
        if (isPhoneShown()) {
            phoneView.doLogin();
        }
        // Clearing comes before saving, so the login just saved is not itself cleared.
        AppHelper.clearUserData(mActivity);
        ActivityUtils.saveLoginSuccess(mActivity, loginType, account, password, verifyCode, data);
        BusinessLogic.fetchAccessToken(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // Hides loading on both forms, sets up push and opens home; finish removes login
                // from the back stack.
                hideLoading();
                PushManager2.init(mActivity);
                startActivity(new Intent(mActivity, HomeActivity.class));
                finish();
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                hideLoading();
                // Falls back to a fixed message when the error text is null or empty.
                ToastUtils.showBottom(mActivity, TextUtils.isEmpty(errorMsg) ? "登录失败，请稍后再试" : errorMsg);
            }
        });
    }

    /**
     * Either form may have shown its loading state, so both are told to hide it.
     */
    private void hideLoading() {
        phoneView.hideLoading();
        emailView.hideLoading();
    }

    /**
     * 验证码登录的账号尚未注册：带着账号去注册
     */
    @Override
    public void onAccountNotRegistered(String account, String countryCodeAndName) {
        Intent intent = new Intent(mActivity, RegisterChoseRoleActivity.class);
        // The extra key depends on whether the account is a valid email: an address goes under
        // register_email, anything else under register_phoneNum.
        intent.putExtra(CommonUtils.isValidEmail(account) ? "register_email" : "register_phoneNum", account);
        intent.putExtra("register_country_code_name", countryCodeAndName);
        startActivity(intent);
    }

    /**
     * 忘记密码
     */
    @Override
    public void onForgetPassword() {
        startActivity(new Intent(mActivity, ForgetPasswordActivity.class));
    }

    /**
     * 注册
     */
    @Override
    public void onRegister() {
        startActivity(new Intent(mActivity, RegisterChoseRoleActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the phone form's handleCountryResult with its codes and data; the
        // email form receives none.
        phoneView.handleCountryResult(requestCode, resultCode, data);
    }
}
