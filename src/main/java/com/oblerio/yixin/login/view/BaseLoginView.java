/*
 * Shared behaviour for a scrollable login form that signs in with either a password or a one-time
 * verification code. Subclasses choose the layout, bind the protected widget fields, wire the
 * listeners and say whether the account is a phone number or an email. Text watchers enable the
 * login button when both inputs are non-empty and disable it otherwise. A login attempt checks the
 * input and may require protocol consent through a dialog or a typed reason before it calls
 * LoginClient.login with the role chosen after the account field loses focus. Sending a code first
 * runs an existence check and then drives a 60-second countdown on the send-code label, and
 * outcomes reach the host through LoginCallback.
 */
package com.oblerio.yixin.login.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.login.LoginCallback;
import com.oblerio.yixin.login.LoginClient;
import com.oblerio.yixin.login.R;

import java.util.Map;

import org.json.JSONObject;

public abstract class BaseLoginView extends ScrollView {
    public static int REQUEST_CODE_SELECT_COUNTRY = 100;
    public static String SELECTED_COUNTRY_CODE_KEY = "selected_country_code";
    public static String SELECTED_COUNTRY_CODE_AND_NAME_KEY = "selected_country_code_and_name";
    protected LoginCallback loginListener;
    protected View contentView;
    protected Handler countdownHandler;
    protected LoadingDialog loadingDialog;
    protected TextView loginButton;
    protected ImageView accountIcon;
    protected ImageView passwordIcon;
    protected EditText accountInput;
    protected EditText passwordInput;
    protected View passwordLoginTab;
    protected View smsLoginTab;
    protected TextView passwordLoginText;
    protected TextView smsLoginText;
    protected ImageView passwordUnderline;
    protected ImageView smsUnderline;
    protected TextView forgetOrSendCodeText;
    protected TextView registerText;
    protected View loginModeLayout;
    protected View switchLayout;
    protected View roleTipsView;
    protected View roleSelector;
    protected View doctorRoleLayout;
    protected View userRoleLayout;
    protected ImageView doctorRoleIcon;
    protected ImageView userRoleIcon;
    protected TextView privacyProtocolText;
    protected CheckBox phoneProtocolCheckbox;
    protected CheckBox emailProtocolCheckbox;
    /**
     * Set through setOnPrivacyOnClickListener and used by PrivacySpan and the consent dialog;
     * while null, those clicks do nothing.
     */
    PrivacyListener privacyListener;

    SecretProtocolListener secretProtocolListener;
    protected LoginClient loginApi;
    /**
     * Besides toggling the button, any edit that leaves either field empty resets the role state:
     * the role selector is hidden, selectedRole is cleared and the tips view is shown again.
     * roleSelector is used without a null check, so a subclass must bind it before text can
     * change. The enabling branch leaves role state alone, because roles are looked up only on
     * focus loss.
     */
    protected TextWatcher accountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // s is the account text after the edit; the password is read from its field, so both
            // must be non-empty to enable.
            if (!TextUtils.isEmpty(passwordInput.getText().toString()) && s.length() > 0) {
                loginButton.setEnabled(true);
                loginButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_common_circle_corner_yuge_blue3));
                loginButton.setTextColor(0xFFFFFFFF);
            } else {
                if (roleTipsView != null) {
                    roleTipsView.setVisibility(VISIBLE);
                }
                roleSelector.setVisibility(GONE);
                selectedRole = "";
                loginButton.setEnabled(false);
                loginButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_common_circle_corner_yuge_blue2));
                loginButton.setTextColor(0x80FFFFFF);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    /**
     * Mirrors accountWatcher for the password or code field, but never touches the role state.
     */
    protected TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!TextUtils.isEmpty(accountInput.getText().toString()) && s.length() > 0) {
                loginButton.setEnabled(true);
                loginButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_common_circle_corner_yuge_blue3));
                loginButton.setTextColor(0xFFFFFFFF);
            } else {
                loginButton.setEnabled(false);
                loginButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_common_circle_corner_yuge_blue2));
                loginButton.setTextColor(0x80FFFFFF);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    /**
     * Each tick greys the label, shows the remaining seconds when in code mode, then decrements
     * and reschedules itself one second later. Started at 60, it shows 60s at once and then 59s
     * down to 1s; the tick after 1s sees 0, so about 61 ticks run in all. In password mode the
     * label text is left alone, but it stays grey and disabled until the countdown ends.
     */
    protected Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (countdownSeconds > 0) {
                    forgetOrSendCodeText.setTextColor(getContext().getResources().getColor(R.color.chose_role_text_notchose));
                    if (passwordType == 1) {
                        forgetOrSendCodeText.setText(getContext().getString(R.string.fragment_find_password_by_phone_resend_verification) + countdownSeconds + "s");
                    }
                    countdownSeconds--;
                    countdownHandler.postDelayed(this, 1000);
                } else {
                    // Resetting to 60 marks the countdown as idle; showSmsLogin relies on exactly
                    // 60 to decide whether to restore the send-code label.
                    countdownSeconds = 60;
                    forgetOrSendCodeText.setEnabled(true);
                    forgetOrSendCodeText.setTextColor(getContext().getResources().getColor(R.color.common_yuge_blue));
                    if (passwordType == 1) {
                        forgetOrSendCodeText.setText(R.string.fragment_find_password_by_phone_send_verification);
                    }
                }
            } catch (Exception e) {
            }
        }
    };
    private SuperAccountLoginDialog superAccountDialog;
    /**
     * 60 means no countdown is running; any other value means a tick is pending.
     */
    private int countdownSeconds = 60;
    /**
     * 0 selects password login and 1 selects code login; it starts at 1, and the show methods
     * switch it.
     */
    private int passwordType = 1;
    /**
     * Empty means no role is sent; the doctor option sets "2" and the user option sets "1".
     */
    private String selectedRole = "";
    AgreePrivacyDialog loginConfirmDialog = null;

    public BaseLoginView(Context context) {
        super(context);
    }

    public BaseLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseLoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Subclasses must call this before binding any widget field, since every lookup goes through
     * contentView. Inflating with a null parent means the layout root's own layout_ attributes are
     * not applied. Each view gets its own loading dialog and LoginClient.
     */
    protected void initView() {
        contentView = LayoutInflater.from(getContext()).inflate(getLayoutId(), null);
        loadingDialog = LoadingDialog.create(getContext(), R.string.activity_login_logining);
        loadingDialog.setCancelable(true);
        loginApi = new LoginClient(getContext());
        addView(contentView);
    }

    protected abstract int getLayoutId();

    /**
     * Clears the field only when leaving code mode, so a typed code is never sent as a password;
     * clearing also fires passwordWatcher, which disables the button. The label text set here is
     * the exact literal onForgetOrSendCodeClicked compares against, so the two must change
     * together.
     */
    protected void showPasswordLogin() {
        if (passwordType == 1) {
            passwordInput.setText("");
        }
        setmPasswordType(0);
        smsLoginText.setTextColor(getResources().getColor(R.color.common_black));
        passwordLoginText.setTextColor(getResources().getColor(R.color.common_yuge_blue));
        passwordUnderline.setVisibility(VISIBLE);
        smsUnderline.setVisibility(INVISIBLE);
        forgetOrSendCodeText.setText("忘记密码?");
        passwordInput.setHint("密码");
    }

    /**
     * Clears a typed password when coming from password mode. The send-code label is restored only
     * when no countdown is running; otherwise the next tick rewrites it with the remaining
     * seconds.
     */
    protected void showSmsLogin() {
        if (passwordType == 0) {
            passwordInput.setText("");
        }
        setmPasswordType(1);
        smsLoginText.setTextColor(getResources().getColor(R.color.common_yuge_blue));
        passwordLoginText.setTextColor(getResources().getColor(R.color.common_black));
        passwordUnderline.setVisibility(INVISIBLE);
        smsUnderline.setVisibility(VISIBLE);
        if (countdownSeconds == 60) {
            forgetOrSendCodeText.setText("获取验证码");
        }
        passwordInput.setHint("验证码");
    }

    /**
     * Checks run in this order: both fields non-empty, email format (email mode only, phone
     * numbers are not format-checked here), then the consent checkbox for the current mode. An
     * unchecked box opens the consent dialog, and its confirm button calls doLogin directly
     * without ticking the box.
     */
    protected void attemptLogin() {
        String userName = accountInput.getText().toString();
        String password = passwordInput.getText().toString();

        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
            if (!isPhoneLogin() && !CommonUtils.isValidEmail(userName)) {
                ToastUtils.showBottom(getContext(), "邮箱格式不正确");
                return;
            } else {
                CommonUtils.hideKeyboard(loginButton);
                //需弹出隐私政策弹框
                if (!isPhoneLogin()) {
                    if (!emailProtocolCheckbox.isChecked()) {
                        showLoginConfirmDialog();
                        return;
                    }
                } else {
                    if (!phoneProtocolCheckbox.isChecked()) {
                        showLoginConfirmDialog();
                        return;
                    }
                }
                doLogin();
            }
        } else {
            if (isPhoneLogin()) {
                ToastUtils.showBottomResource(getContext(), R.string.activity_login_pls_input_name_and_pwd);
            } else {
                ToastUtils.showBottomResource(getContext(), R.string.activity_login_pls_input_email_name_and_pwd);
            }
        }
    }

    /**
     * Rereads both fields because it also runs later from the consent dialog. The second field
     * holds the password in mode 0 and the code in mode 1, and the unused credential is passed as
     * null.
     */
    private void doLogin() {
        String userName = accountInput.getText().toString();
        String password = passwordInput.getText().toString();

        if (this.passwordType == 0) {
            // login by password
            loginWithReasonCheck(passwordType, userName, password, null);
        } else {
            //login by sms
            loginWithReasonCheck(passwordType, userName, null, password);
        }
    }

    /**
     * The branch is chosen by the label's displayed text, not by passwordType, so it depends on
     * the literals set in showPasswordLogin and showSmsLogin.
     */
    protected void onForgetOrSendCodeClicked() {
        if (forgetOrSendCodeText.getText().toString().equals("忘记密码?")) {
            if (loginListener != null) {
                loginListener.onForgetPassword();
            }
        } else {
            onSendCodeClicked();
        }
    }

    protected void onSelectCountryClicked() {
        if (loginListener != null) {
            loginListener.onSelectCountry();
        }
    }

    protected void onRegisterClicked() {
        if (loginListener != null) {
            loginListener.onRegister();
        }
    }

    /**
     * Success only starts the countdown, and the response body is not read. Failure shows the
     * server message, or a default message when it is empty.
     */
    private void requestVerifyCode(String accountName) {
        loginApi.sendVerifyCode(accountName, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                onCodeSent((JSONObject) data);
            }

            public void onCodeSent(JSONObject json) {
                startCountdown();
            }

            @Override
            public void onFail(int code, String error) {
                ToastUtils.showBottom(getContext(), TextUtils.isEmpty(error) ? "获取验证码失败，请稍后再试" : error);
            }
        });
    }

    /**
     * Acts only while the label shows the send-code text and is enabled, so clicks during a
     * countdown are ignored.
     */
    private void onSendCodeClicked() {
        if (forgetOrSendCodeText.getText().toString().equals("获取验证码") && forgetOrSendCodeText.isEnabled()) {
            if (TextUtils.isEmpty(accountInput.getText().toString())) {
                String hint;

                if (isPhoneLogin()) {
                    hint = "请输入手机号码";
                } else {
                    hint = "请输入邮箱";
                }

                ToastUtils.showBottom(getContext(), hint);
            } else {
                if (!isPhoneLogin() && !CommonUtils.isValidEmail(accountInput.getText().toString())) {
                    ToastUtils.showBottom(getContext(), "邮箱格式不正确");
                    return;
                }
                // Flag "1" sends the code. Any other flag tells the listener the account is not
                // registered, together with the selected country code and name, and nothing
                // happens if no listener is set. A failed check still falls back to sending the
                // code.
                loginApi.checkExistMobile(null, accountInput.getText().toString(), new ResultCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        onFlagChecked((JSONObject) data);
                    }

                    public void onFlagChecked(JSONObject json) {
                        String flag = json.optString("flag");
                        if ("1".equals(flag)) {
                            requestVerifyCode(accountInput.getText().toString());
                        } else if (loginListener != null) {
                            loginListener.onAccountNotRegistered(accountInput.getText().toString(), selectedCountryCodeAndName);
                        }
                    }

                    @Override
                    public void onFail(int code, String error) {
                        requestVerifyCode(accountInput.getText().toString());
                    }
                });
            }
        }
    }

    /**
     * The success toast matches the account mode. The label is disabled here and re-enabled only
     * by the final countdown tick. A new Handler bound to the calling thread's looper is created
     * on each start, and the 0 delay runs the first tick as soon as that looper gets to it.
     */
    private void startCountdown() {
        if (isPhoneLogin()) {
            ToastUtils.showBottomResource(getContext(), R.string.fragment_find_password_by_phone_send_sms_success);
        } else {
            ToastUtils.showBottomResource(getContext(), R.string.fragment_find_password_by_email_send_sms_success);
        }

        forgetOrSendCodeText.setEnabled(false);
        countdownHandler = new Handler();
        countdownSeconds = 60;
        countdownHandler.postDelayed(countdownRunnable, 0);
    }

    /**
     * Accounts matched by SessionStore.hasAccountPrefix require a non-empty reason. The dialog stays
     * open until one is entered, and that reason is sent with the login.
     */
    private void loginWithReasonCheck(int loginType, String account, String password, String verifyCode) {
        // The click listener reads the reason from the superAccountDialog field, which
        // showSuperAccountReasonDialog sets before showing. selectedRole is read when the login
        // actually starts, so a role changed while the dialog is open is the one sent.
        if (SessionStore.hasAccountPrefix(account)) {
            showSuperAccountReasonDialog(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(superAccountDialog.getReason())) {
                        ToastUtils.showBottom(getContext(), "请输入原因");
                    } else {
                        superAccountDialog.dismiss();
                        performLogin(loginType, account, password, verifyCode, superAccountDialog.getReason(), selectedRole);
                    }
                }
            });
        } else {
            performLogin(loginType, account, password, verifyCode, null, selectedRole);
        }
    }

    private void showSuperAccountReasonDialog(OnClickListener listener) {
        superAccountDialog = new SuperAccountLoginDialog(getContext(), listener);
        superAccountDialog.show();
    }

    /**
     * The success path hands the original credentials and the response body to the listener and
     * leaves the loading dialog showing; hideLoading is public so the host can close it. Failure
     * hides it and shows the server message, or a default.
     */
    private void performLogin(final int loginType, final String account, final String password, final String verifyCode, String reason, String selectedRole) {
        showLoading();
        loginApi.login(account, password, verifyCode, reason, selectedRole, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                onLoginResponse((JSONObject) data);
            }

            public void onLoginResponse(JSONObject body) {
                if (loginListener != null) {
                    loginListener.onLoginSuccess(loginType, account, password, verifyCode, body);
                }
            }

            @Override
            public void onFail(int code, String error) {
                hideLoading();
                ToastUtils.showBottom(getContext(), TextUtils.isEmpty(error) ? "登录失败，请稍后再试" : error);
            }
        });
    }

    private void setmPasswordType(int type) {
        passwordType = type;
    }

    /**
     * Type 0 is the phone form; LoginEmailView returns 1.
     */
    private boolean isPhoneLogin() {
        return getLoginType() == 0;
    }

    protected abstract int getLoginType();

    public void setOnLoginEventListener(LoginCallback listener) {
        loginListener = listener;
    }

    /**
     * The isShowing guard keeps repeated login attempts from calling show on an already visible
     * dialog.
     */
    private void showLoading() {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The role is cleared before the lookup, so a failed or empty lookup never leaves a stale role
     * to be sent.
     */
    private void queryAccountRole() {
        if (!TextUtils.isEmpty(accountInput.getText().toString())) {
            roleSelector.setVisibility(GONE);
            selectedRole = "";
            String account = accountInput.getText().toString();
            if (SessionStore.hasAccountPrefix(account)) {
                // only the part after "->" is the account to look up
                int index = account.indexOf("->");
                // Everything up to and including the arrow is dropped; for example "a->b" becomes
                // "b".
                account = account.substring(index + 2);
            }

            if (isPhoneLogin()) {
                // In phone mode the account goes in the first argument; the email branch below
                // passes it as the second. Failures are ignored in both, which leaves the selector
                // hidden and the role empty.
                loginApi.fetchUserRoles(account, null, new ResultCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        onRolesLoaded((Map<String, String>) data);
                    }

                    public void onRolesLoaded(Map<String, String> roleMap) {
                        applyRoleInfo(roleMap);
                    }

                    @Override
                    public void onFail(int code, String error) {
                    }
                });
            } else {
                loginApi.fetchUserRoles(null, account, new ResultCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        onRolesLoaded((Map<String, String>) data);
                    }

                    public void onRolesLoaded(Map<String, String> roleMap) {
                        applyRoleInfo(roleMap);
                    }

                    @Override
                    public void onFail(int code, String error) {
                    }
                });
            }
        }
    }

    /**
     * The selector is shown only when both doctorFlag and userFlag equal "1", and then the doctor
     * option is preselected as "2". A null map, an empty map or any other combination hides it and
     * clears the role.
     */
    private void applyRoleInfo(Map<String, String> roleMap) {
        if (roleTipsView != null) {
            roleTipsView.setVisibility(GONE);
        }
        if (roleMap == null || roleMap.isEmpty()) {
            roleSelector.setVisibility(GONE);
            selectedRole = "";
        } else if (TextUtils.equals("1", roleMap.get("doctorFlag"))
                && TextUtils.equals("1", roleMap.get("userFlag"))) {
            roleSelector.setVisibility(VISIBLE);
            doctorRoleIcon.setImageResource(R.drawable.ic_login_role_type_selected);
            userRoleIcon.setImageResource(R.drawable.ic_login_role_type_unselected);
            selectedRole = "2";
        } else {
            roleSelector.setVisibility(GONE);
            selectedRole = "";
        }
    }

    /**
     * A role lookup runs each time the account field loses focus, not on every keystroke.
     */
    protected class AccountFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                queryAccountRole();
            }
        }
    }

    protected class NoOpFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
        }
    }

    /**
     * Swaps the two icons and selects role "1"; it has no effect on what is sent until the next
     * login.
     */
    protected class UserRoleClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            doctorRoleIcon.setImageResource(R.drawable.ic_login_role_type_unselected);
            userRoleIcon.setImageResource(R.drawable.ic_login_role_type_selected);
            selectedRole = "1";
        }
    }

    protected class DoctorRoleClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            doctorRoleIcon.setImageResource(R.drawable.ic_login_role_type_selected);
            userRoleIcon.setImageResource(R.drawable.ic_login_role_type_unselected);
            selectedRole = "2";
        }
    }


    /**
     * Passed on, unchanged, with onAccountNotRegistered; it defaults to an empty string.
     */
    public void setSelectedCountryCodeAndName(String selectedCountryCodeAndName) {
        this.selectedCountryCodeAndName = selectedCountryCodeAndName;
    }

    String selectedCountryCodeAndName = "";

    public void setOnPrivacyOnClickListener(PrivacyListener listener) {
        privacyListener = listener;
    }

    public interface PrivacyListener {
        void onPrivacyClicked();
    }

    public void setOnSecretProtocolOnClickListener(SecretProtocolListener listener) {
        secretProtocolListener = listener;
    }

    public interface SecretProtocolListener {
        void onSecretProtocolClicked();
    }

    /**
     * Clickable text that forwards to privacyListener and draws in a fixed colour with no
     * underline; the TextView needs a LinkMovementMethod for the click to arrive.
     */
    protected class PrivacySpan extends ClickableSpan {

        public PrivacySpan() {
        }

        @Override
        public void onClick(View view) {
            if (privacyListener != null) {
                privacyListener.onPrivacyClicked();
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.parseColor("#00C7D9"));
            ds.setUnderlineText(false);
        }
    }

    /**
     * Same as PrivacySpan but forwards to secretProtocolListener.
     */
    protected class SecretProtocolSpan extends ClickableSpan {

        public SecretProtocolSpan() {
        }

        @Override
        public void onClick(View view) {
            if (secretProtocolListener != null) {
                secretProtocolListener.onSecretProtocolClicked();
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.parseColor("#00C7D9"));
            ds.setUnderlineText(false);
        }
    }

    /**
     * The first listener dismisses the dialog and logs in; the other two open the privacy and
     * secret-protocol pages through their listeners. Called directly from outside, it reaches
     * doLogin without the empty-field and email checks in attemptLogin.
     */
    public void showLoginConfirmDialog() {
        loginConfirmDialog = new AgreePrivacyDialog(getContext(), new OnClickListener() {
            @Override
            public void onClick(View v) {
                loginConfirmDialog.dismiss();
                doLogin();
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (privacyListener != null) {
                    privacyListener.onPrivacyClicked();
                }
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (secretProtocolListener != null) {
                    secretProtocolListener.onSecretProtocolClicked();
                }
            }
        });
        loginConfirmDialog.show();
    }
}
