/*
 * Drives the registration screen. Subclasses supply role-specific registration, success handling,
 * country picking and policy links, while this base class wires the views, reads prefill extras
 * and runs the submit chain. On submit it requires the protocol checkbox and a role of 1 or 2,
 * validates the input, shows a loading dialog, then checks the verification code through
 * LoginClient. Role 1 then registers directly with a random string as the password, and role 2 is
 * handed to registerWithRole. Every failure path dismisses the dialog and shows the server message
 * in a toast.
 */
package com.oblerio.yixin.login.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.TextView;

import com.oblerio.yixin.common.baseactivity.ActivityBase;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.pref.CommonPreferences;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.login.R;
import com.oblerio.yixin.login.LoginClient;
import com.oblerio.yixin.login.view.BaseLoginView;
import com.oblerio.yixin.login.view.RegisterView;

import org.json.JSONObject;

/**
 * 注册页面基类
 *
 */
public abstract class AbsRegisterActivity extends ActivityBase implements OnClickListener {

    private RegisterView registerView;
    private TextView commitButton;
    private LoginClient loginApi;
    private LoadingDialog loadingDialog;
    private String sessionToken;
    private CheckBox protocolCheckBox;
    private TextView privacyText;
    /**
     * Role chosen before this screen; only 1 and 2 allow submitting. The initial 1 is replaced in
     * readIntentExtras whenever an intent exists, and it becomes -1 when the extra is missing.
     */
    private int roleType = 1;

    /**
     * Called for any role other than 1, after the code has been validated and the loading dialog
     * dismissed, so the subclass owns any further progress UI.
     */
    protected abstract void registerWithRole(String mobile, String sessionToken, String verifyCode, int roleType);
    protected abstract void onRegisterSuccess(String mobile, String sessionToken, JSONObject data);
    protected abstract void onChooseCountry();
    protected abstract void onPrivacyClick();
    protected abstract void onAgreementClick();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initTitleBar();
        initViews();
        // Must run after initViews because it writes into registerView, which is null until then.
        readIntentExtras();
    }

    private void readIntentExtras() {
        // Clears any earlier area code before the intent's country code is stored.
        CommonUtils.clearAreaCode(mActivity);
        if (getIntent() != null) {
            String registerPhone = getIntent().getStringExtra("register_phoneNum");
            String countryCode = getIntent().getStringExtra("register_country_code");
            String countryText = getIntent().getStringExtra("register_country_code_name");
            String registerEmail = getIntent().getStringExtra("register_email");
            roleType = getIntent().getIntExtra("selected_role_type", -1);

            if(!TextUtils.isEmpty(countryCode)) {
                CommonPreferences.getInstance(mActivity).setSelectedCountryCode(countryCode);
            }

            if(!TextUtils.isEmpty(countryText)) {
                registerView.setCountryText(countryText);
            }

            if(!TextUtils.isEmpty(registerEmail)) {
                registerView.switchToEmailTab();
                registerView.setEmailAddress(registerEmail);
            }

            // Phone is applied after email, so when both extras are present the phone tab ends up
            // selected.
            if(!TextUtils.isEmpty(registerPhone)) {
                registerView.switchToPhoneTab();
                registerView.setPhoneNumber(registerPhone);
            }
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitleRes(R.string.activity_register_title_bar_title);
        titleBar.alignTitleLeft();
        titleBar.setBackButtonOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPage();
            }
        });
    }

    private void initViews() {
        registerView = (RegisterView) findViewById(R.id.view_register_top_view);
        loginApi = new LoginClient(this);

        commitButton = (TextView)findViewById(R.id.tv_commit_register);
        privacyText = (TextView)findViewById(R.id.tv_privacy);
        protocolCheckBox = (CheckBox)findViewById(R.id.cb_protocol_checkbox);
        // LinkMovementMethod is needed for the ClickableSpans below to receive taps.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableString content = new SpannableString(mActivity.getResources().getString(R.string.tips_login_yuge));
        // The span ranges are fixed character offsets into the tips_login_yuge string: 2 to 19
        // opens the privacy text and 20 to 28 opens the agreement. The string must be at least 28
        // characters long or setSpan throws, and changing its wording means updating these
        // offsets.
        content.setSpan(new PrivacySpan(), 2, 19, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        content.setSpan(new AgreementSpan(), 20, 28, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        privacyText.setText(content);

        registerView.setOnChoseCountryClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onChooseCountry();
            }
        });
        commitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.tv_commit_register) {
            // The checkbox is checked before the role, so an unchecked box gives the protocol
            // toast whatever the role.
            if (!protocolCheckBox.isChecked()) {
                ToastUtils.showBottom(mActivity, "请先勾选“" + getResources().getString(R.string.tips_login_yuge) + "”");
                return;
            }
            if (roleType == 1 || roleType == 2) {
                submitRegister();
            } else {
                ToastUtils.showBottomResource(mActivity, R.string.tips_chose_role_type);
            }
        } else if (viewId == R.id.tv_privacy) {
            onPrivacyClick();
        }
    }

    private void exitPage() {
        CommonUtils.hideKeyboard(registerView);
        finish();
    }

    private void submitRegister() {
        if (!registerView.validateInput()) {
            return;
        }
        // Kept in a field because the nested callbacks and showRegisterError dismiss it later.
        loadingDialog = LoadingDialog.create(this, R.string.activity_register_registering);
        loadingDialog.show();
        doRegister();
    }

    private void doRegister() {
        loginApi.validateVerifyCode(registerView.getAccountNum(), registerView.getVerifyCode(), new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                handleLoginSuccess(data);
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                showRegisterError(errorCode, errorMessage);
            }

            public void handleLoginSuccess(JSONObject data) {

                // A fresh random string is made for each attempt. For role 1 it is sent as the
                // password argument of registerAccount and then passed to onRegisterSuccess, so
                // both see the same value.
                sessionToken = CommonUtils.generateRandomString();

                if(roleType != 1) {

                    loadingDialog.dismiss();
                    registerWithRole(registerView.getAccountNum(), sessionToken, registerView.getVerifyCode(), roleType);

                } else {

                    // Passes null for accountName and identityNumber, and "0" for needSendSMS.
                    loginApi.registerAccount(registerView.getAccountNum(), sessionToken, registerView.getVerifyCode(), null, "0", null, new ResultCallback<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject data) {
                            handleRegisterSuccess(data);
                        }

                        @Override
                        public void onFail(int errorCode, String errorMessage) {
                            showRegisterError(errorCode, errorMessage);
                        }

                        public void handleRegisterSuccess(JSONObject data) {
                            // Dismissed before onRegisterSuccess so the subclass can navigate away
                            // without a dialog left showing.
                            loadingDialog.dismiss();
                            onRegisterSuccess(registerView.getAccountNum(), sessionToken, data);
                        }
                    });
                }
            }
        });
    }

    private void showRegisterError(int errorCode, String message) {
        // Shared by both request stages; it relies on loadingDialog having been created in
        // submitRegister.
        loadingDialog.dismiss();
        ToastUtils.showBottom(mActivity, message);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the country picker updates the label, using the combined
        // code-and-name extra.
        if (requestCode == BaseLoginView.REQUEST_CODE_SELECT_COUNTRY && resultCode == Activity.RESULT_OK) {

            if (data != null) {

                data.getStringExtra(BaseLoginView.SELECTED_COUNTRY_CODE_KEY);
                String countryText = data.getStringExtra(BaseLoginView.SELECTED_COUNTRY_CODE_AND_NAME_KEY);
                registerView.setCountryText(countryText);
            }
        }
    }

    /**
     * Draws the linked text in the accent colour without an underline and sends taps to the
     * subclass hook; AgreementSpan does the same for the agreement link.
     */
    protected class PrivacySpan extends ClickableSpan{
        @Override
        public void onClick(View view) {
            onPrivacyClick();
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            super.updateDrawState(paint);
            paint.setColor(Color.parseColor("#00C7D9"));
            paint.setUnderlineText(false);
        }
    }
    protected class AgreementSpan extends ClickableSpan{
        @Override
        public void onClick(View view) {
            onAgreementClick();
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            super.updateDrawState(paint);
            paint.setColor(Color.parseColor("#00C7D9"));
            paint.setUnderlineText(false);
        }
    }
}
