/*
 * Email variant of the login form: it inflates the email layout, binds every widget field the base
 * class drives, and routes clicks to the base class's login, mode-switch, send-code and register
 * handlers. Returning login type 1 makes the base class apply email format checks, use the email
 * consent checkbox and send the account as the email argument of the role lookup.
 */
package com.oblerio.yixin.login.view;

import android.content.Context;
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

import com.oblerio.yixin.login.R;

public class LoginEmailView extends BaseLoginView implements View.OnClickListener {

    /**
     * Each constructor calls initView after super, because the base constructors do not, so every
     * field is bound before any user input can arrive.
     */
    public LoginEmailView(Context context) {
        super(context);
        initView();
    }

    public LoginEmailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LoginEmailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Binding must finish before the watchers and listeners are attached, because they dereference
     * these fields, including roleSelector, when they fire.
     */
    @Override
    protected void initView() {
        super.initView();
        switchLayout = contentView.findViewById(R.id.ll_switch_to_phone);
        accountIcon = (ImageView) contentView.findViewById(R.id.iv_email_account_img);
        passwordIcon = (ImageView) contentView.findViewById(R.id.iv_email_password_img);
        loginButton = (TextView) contentView.findViewById(R.id.bt_email_login);
        accountInput = (EditText) contentView.findViewById(R.id.email_login_username);
        // A null background removes the default EditText underline drawable.
        accountInput.setBackgroundDrawable(null);
        passwordLoginTab = contentView.findViewById(R.id.view_email_login_by_password);
        smsLoginTab = contentView.findViewById(R.id.view_email_login_by_sms_verify_code);
        passwordLoginText = (TextView) contentView.findViewById(R.id.tv_email_login_by_password);
        smsLoginText = (TextView) contentView.findViewById(R.id.tv_email_login_by_sms_verify_code);
        passwordUnderline = (ImageView) contentView.findViewById(R.id.iv_email_login_by_password_underline);
        smsUnderline = (ImageView) contentView.findViewById(R.id.iv_email_login_by_sms_verify_code_underline);
        roleTipsView = contentView.findViewById(R.id.email_login_role_selected_tips_view);
        forgetOrSendCodeText = (TextView) contentView.findViewById(R.id.tv_email_forget_pwd_or_get_verify_code);
        passwordInput = (EditText) contentView.findViewById(R.id.email_login_password);
        registerText = (TextView) contentView.findViewById(R.id.tv_email_register);
        // The paint flags are replaced, not added to, so only underlining and anti-aliasing stay
        // set.
        registerText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        registerText.getPaint().setAntiAlias(true);
        roleSelector = contentView.findViewById(R.id.email_login_role_type_selector);
        doctorRoleLayout = contentView.findViewById(R.id.email_login_doc_role_type);
        userRoleLayout = contentView.findViewById(R.id.email_login_user_role_type);
        doctorRoleIcon = (ImageView) contentView.findViewById(R.id.iv_email_login_doc_role_select_icon);
        userRoleIcon = (ImageView) contentView.findViewById(R.id.iv_email_login_user_role_select_icon);
        privacyProtocolText = (TextView) contentView.findViewById(R.id.email_login_yuge_privacy_protocol);
        emailProtocolCheckbox = (CheckBox) contentView.findViewById(R.id.email_login_yuge_privacy_protocol_checkbox);
        accountInput.setOnFocusChangeListener(new AccountFocusListener());
        passwordInput.setOnFocusChangeListener(new NoOpFocusListener());
        accountInput.addTextChangedListener(accountWatcher);
        passwordInput.addTextChangedListener(passwordWatcher);
        loginButton.setOnClickListener(this);
        passwordLoginTab.setOnClickListener(this);
        smsLoginTab.setOnClickListener(this);
        forgetOrSendCodeText.setOnClickListener(this);
        registerText.setOnClickListener(this);
        doctorRoleLayout.setOnClickListener(new DoctorRoleClickListener());
        userRoleLayout.setOnClickListener(new UserRoleClickListener());

        // Without LinkMovementMethod the ClickableSpans below would draw but never receive clicks.
        privacyProtocolText.setMovementMethod(LinkMovementMethod.getInstance());
        String privacyString = getContext().getResources().getString(R.string.tips_login_yuge);
        SpannableString spannableString = new SpannableString(privacyString);
        // The spans cover fixed character ranges of the string resource, so its text must keep
        // both phrases at those positions and be at least 28 characters long, or setSpan throws.
        spannableString.setSpan(new PrivacySpan(), 2, 19, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new SecretProtocolSpan(), 20, 28, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        privacyProtocolText.setText(spannableString);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_login_email;
    }

    /**
     * Exposes the switch area so the host can attach its own handler; it gets no click listener
     * here.
     */
    public View getSwitchView() {
        return switchLayout;
    }

    @Override
    protected int getLoginType() {
        return 1;
    }

    /**
     * Dispatches by view id; only the five views registered with this listener in initView reach
     * here.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.bt_email_login) {
            attemptLogin();
        } else if (id == R.id.view_email_login_by_password) {
            showPasswordLogin();
        } else if (id == R.id.view_email_login_by_sms_verify_code) {
            showSmsLogin();
        } else if (id == R.id.tv_email_forget_pwd_or_get_verify_code) {
            onForgetOrSendCodeClicked();
        } else if (id == R.id.tv_email_register) {
            onRegisterClicked();
        }
    }
}
