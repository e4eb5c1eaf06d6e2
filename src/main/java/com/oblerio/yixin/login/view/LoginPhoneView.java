/*
 * Builds the phone-number login form on top of BaseLoginView. Each constructor calls initView,
 * which looks up the phone-specific widgets into inherited fields, attaches watchers and
 * listeners, and marks two ranges of the agreement text as tappable. Clicks on the form's buttons
 * and tabs go through onClick, which calls inherited handlers chosen by view id. The selected
 * dialing code is kept in countryCode: it starts at "+86", handleCountryResult replaces it when
 * the country picker returns, and doLogin writes it to CommonPreferences.
 */
package com.oblerio.yixin.login.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblerio.yixin.common.pref.CommonPreferences;
import com.oblerio.yixin.login.R;

public class LoginPhoneView extends BaseLoginView implements View.OnClickListener {
    private TextView countryText;
    private View countrySelectView;

    /**
     * Holds only the code part of the selection; the combined code-and-name label goes to
     * countryText and setSelectedCountryCodeAndName.
     */
    String countryCode = "+86";

    public LoginPhoneView(Context context) {
        super(context);
        initView();
    }

    public LoginPhoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LoginPhoneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    protected void initView() {
        // contentView is read straight after this call, so the base class must have set it by
        // then.
        super.initView();

        loginModeLayout = contentView.findViewById(R.id.ll_switch_to_email);

        accountIcon = (ImageView) contentView.findViewById(R.id.iv_phone_account_img);
        passwordIcon = (ImageView) contentView.findViewById(R.id.iv_phone_password_img);
        loginButton = (TextView) contentView.findViewById(R.id.bt_phone_login);
        accountInput = (EditText) contentView.findViewById(R.id.phone_login_username);
        accountInput.setBackgroundDrawable(null);
        passwordLoginTab = contentView.findViewById(R.id.view_phone_login_by_password);
        smsLoginTab = contentView.findViewById(R.id.view_phone_login_by_sms_verify_code);
        passwordLoginText = (TextView) contentView.findViewById(R.id.tv_phone_login_by_password);
        smsLoginText = (TextView) contentView.findViewById(R.id.tv_phone_login_by_sms_verify_code);
        passwordUnderline = (ImageView) contentView.findViewById(R.id.iv_phone_login_by_password_underline);
        smsUnderline = (ImageView) contentView.findViewById(R.id.iv_phone_login_by_sms_verify_code_underline);
        forgetOrSendCodeText = (TextView) contentView.findViewById(R.id.tv_phone_forget_pwd_or_get_verify_code);
        passwordInput = (EditText) contentView.findViewById(R.id.phone_login_password);
        registerText = (TextView) contentView.findViewById(R.id.tv_phone_register);
        // setFlags replaces all paint flags with the underline flag, so the next line turns
        // antialiasing back on.
        registerText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        registerText.getPaint().setAntiAlias(true);
        countrySelectView = contentView.findViewById(R.id.ll_phone_select_country);
        countryText = (TextView) contentView.findViewById(R.id.tv_phone_country);

        roleSelector = contentView.findViewById(R.id.phone_login_role_type_selector);
        doctorRoleLayout = contentView.findViewById(R.id.phone_login_doc_role_type);
        userRoleLayout = contentView.findViewById(R.id.phone_login_user_role_type);
        doctorRoleIcon = (ImageView) contentView.findViewById(R.id.iv_phone_login_doc_role_select_icon);
        userRoleIcon = (ImageView) contentView.findViewById(R.id.iv_phone_login_user_role_select_icon);
        roleTipsView = contentView.findViewById(R.id.phone_login_role_selected_tips_view);

        privacyProtocolText = (TextView) contentView.findViewById(R.id.phone_login_yuge_privacy_protocol);
        phoneProtocolCheckbox = (CheckBox) contentView.findViewById(R.id.phone_login_yuge_privacy_protocol_checkbox);

        accountInput.setOnFocusChangeListener(new AccountFocusListener());
        passwordInput.setOnFocusChangeListener(new BaseLoginView.NoOpFocusListener());

        //监听输入框
        accountInput.addTextChangedListener(accountWatcher);
        passwordInput.addTextChangedListener(passwordWatcher);

        //点击事件
        loginButton.setOnClickListener(this);
        passwordLoginTab.setOnClickListener(this);
        smsLoginTab.setOnClickListener(this);
        forgetOrSendCodeText.setOnClickListener(this);
        countrySelectView.setOnClickListener(this);
        registerText.setOnClickListener(this);

        doctorRoleLayout.setOnClickListener(new DoctorRoleClickListener());
        userRoleLayout.setOnClickListener(new UserRoleClickListener());

        // Needed so that taps on the ClickableSpan ranges reach PrivacySpan and
        // SecretProtocolSpan.
        privacyProtocolText.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableString privacyText = new SpannableString(getContext().getResources().getString(R.string.tips_login_yuge));
        // These are fixed offsets into the string resource, 2 to 19 and 20 to 28 with the end
        // exclusive. Editing the text means moving them, and a string shorter than 28 characters
        // makes setSpan throw IndexOutOfBoundsException.
        privacyText.setSpan(new PrivacySpan(), 2, 19, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        privacyText.setSpan(new SecretProtocolSpan(), 20, 28, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        privacyProtocolText.setText(privacyText);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id. Only the six views registered with this listener in initView
        // arrive here, and an unmatched id does nothing.
        int id = view.getId();
        if (id == R.id.bt_phone_login) {
            attemptLogin(); //登录

        } else if (id == R.id.view_phone_login_by_password) {
            showPasswordLogin();

        } else if (id == R.id.view_phone_login_by_sms_verify_code) {
            showSmsLogin();

        } else if (id == R.id.tv_phone_forget_pwd_or_get_verify_code) {
            onForgetOrSendCodeClicked(); //忘记密码或者获取验证码

        } else if (id == R.id.ll_phone_select_country) {
            onSelectCountryClicked();//  选择国家

        } else if (id == R.id.tv_phone_register) {
            onRegisterClicked(); //注册界面

        }
    }

    /**
     * Acts only when the request code equals REQUEST_CODE_SELECT_COUNTRY, the result is OK and data is
     * non-null. Otherwise the label and countryCode keep their values.
     */
    public void handleCountryResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SELECT_COUNTRY && resultCode == Activity.RESULT_OK && null != data) {
            setSelectedCountryCodeAndName(data.getStringExtra(SELECTED_COUNTRY_CODE_AND_NAME_KEY));
            // If the extra is absent, getStringExtra returns null and countryCode becomes null,
            // which doLogin would then store.
            countryCode = data.getStringExtra(SELECTED_COUNTRY_CODE_KEY);
            countryText.setText(data.getStringExtra(SELECTED_COUNTRY_CODE_AND_NAME_KEY));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_login_phone;
    }

    @Override
    protected int getLoginType() {
        return 0;
    }

    public void doLogin() { //保存所选国家区号
        // Saves whatever code is current, for example "+86" when handleCountryResult never
        // accepted a result.
        CommonPreferences.getInstance(getContext()).setSelectedCountryCode(countryCode);
    }

    /**
     * Drops any pending countdownRunnable. Does nothing while countdownHandler is null.
     */
    public void onSendCodeClicked() {
        if (countdownHandler != null) {
            countdownHandler.removeCallbacks(countdownRunnable);
        }
    }

    /**
     * Returns the ll_switch_to_email container found in initView; no listener is set on it in this
     * class.
     */
    public View getSwitchView() {
        return loginModeLayout;
    }
}
