/*
 * Provides a two-tab form where the user enters either a phone number or an email address, plus a
 * verification code. currentMode, set by switchToPhoneTab and switchToEmailTab, decides which
 * inputs getAccountNum, getVerifyCode and validateInput read. Tapping a send button validates the
 * input and asks LoginClient whether the account exists. Depending on functionType, the view then
 * either shows a refusal toast or calls sendVerifyCode, and a successful send starts a 60-second
 * CountDownTimer that keeps the matching button disabled. Phone versus email is decided by
 * CommonUtils.isValidEmail on the account string rather than by the current tab, and country
 * selection is left to a listener the host sets.
 */
package com.oblerio.yixin.login.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.login.LoginClient;
import com.oblerio.yixin.login.R;

import org.json.JSONObject;

public class RegisterView extends LinearLayout implements View.OnClickListener {

    private View rootView;
    /**
     * Only PHONE or EMAIL is ever assigned, by the two switch methods; it starts at PHONE whatever
     * tab the layout shows first.
     */
    private int currentMode = 0;	// 当前显示的模式
    private static final int PHONE = 0;
    private static final int EMAIL = 1;
    private int functionType = 0;   // 功能类型, 0时账号须未注册, 1时账号须已注册
    // 切换手机号和邮箱的控件
    private View phoneTab, emailTab;
    private TextView phoneTabText, emailTabText;
    private ImageView phoneTabUnderline, emailTabUnderline;
    // 显示对应内容的View
    private View phoneRegisterLayout, emailRegisterLayout;
    // 需要的控件
    private View selectCountryLayout; // 选国家的View
    private TextView countryText; // 显示国家的地方
    private EditText phoneInput, phoneVerifyCodeInput; // 输入手机号和验证码的EditText
    private TextView sendPhoneCodeButton; // 发验证码的button
    private EditText emailInput, emailVerifyCodeInput;
    private TextView sendEmailCodeButton;
    /**
     * One client per view, created in initViews and used for both the existence check and the send
     * request.
     */
    private LoginClient accountService;

    private OnClickListener chooseCountryListener;

    // 点击发送验证码后开始倒计时
    private CountDownTimer phoneCountdown, emailCountdown;

    public RegisterView(Context context) {
        super(context);
        initViews();
    }

    public RegisterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public RegisterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        // 通过inflate把xml文件显示出来
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_common_phone_email, null);
        addView(rootView);
        accountService = new LoginClient(getContext());
        // findviewbyid
        phoneTab = rootView.findViewById(R.id.ll_chose_phone_register);
        emailTab = rootView.findViewById(R.id.ll_chose_email_register);
        phoneTabText = (TextView) rootView.findViewById(R.id.tv_chose_phone_register);
        phoneTabUnderline = (ImageView) rootView.findViewById(R.id.iv_chose_phone_register_underline);
        emailTabText = (TextView) rootView.findViewById(R.id.tv_chose_email_register);
        emailTabUnderline = (ImageView) rootView.findViewById(R.id.iv_chose_email_register_underline);
        phoneRegisterLayout = rootView.findViewById(R.id.ll_phone_register);
        emailRegisterLayout = rootView.findViewById(R.id.ll_email_register);
        selectCountryLayout = rootView.findViewById(R.id.ll_select_country);
        countryText = (TextView) rootView.findViewById(R.id.tv_country);
        phoneInput = (EditText) rootView.findViewById(R.id.et_phonenum);
        phoneVerifyCodeInput = (EditText) rootView.findViewById(R.id.et_phone_verify_code);
        sendPhoneCodeButton = (TextView) rootView.findViewById(R.id.tv_send_phone_verify_code);
        emailInput = (EditText) rootView.findViewById(R.id.et_email);
        emailVerifyCodeInput = (EditText) rootView.findViewById(R.id.et_email_verify_code);
        sendEmailCodeButton = (TextView) rootView.findViewById(R.id.tv_send_email_verify_code);

        // 监听事件
        phoneTab.setOnClickListener(this);
        emailTab.setOnClickListener(this);
        sendPhoneCodeButton.setOnClickListener(this);
        sendEmailCodeButton.setOnClickListener(this);
        selectCountryLayout.setOnClickListener(this);

        // 创建倒计时
        createPhoneCountdown();
        createEmailCountdown();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_chose_phone_register) {
            switchToPhoneTab();

        } else if (id == R.id.ll_chose_email_register) {
            switchToEmailTab();

        } else if (id == R.id.tv_send_phone_verify_code) {
            // Phone numbers are only checked for emptiness, with no format check, unlike the email
            // branch.
            String phoneNum = phoneInput.getText().toString();
            if (TextUtils.isEmpty(phoneNum)) {
                ToastUtils.showBottom(getContext(), "请输入手机号码"); //输入手机号
                return;

            }
            checkAccountAndSend(phoneNum);

        } else if (id == R.id.tv_send_email_verify_code) {
            String email = emailInput.getText().toString();
            if (TextUtils.isEmpty(email)) {
                ToastUtils.showBottom(getContext(), "请输入邮箱");
                return;

            }
            if (!CommonUtils.isValidEmail(email)) {
                ToastUtils.showBottom(getContext(), "邮箱格式不正确");
                return;

            }
            checkAccountAndSend(email);

        } else if (id == R.id.ll_select_country) {
            // The view does not open a picker itself; with no listener set, the tap does nothing.
            if (chooseCountryListener != null) {
                chooseCountryListener.onClick(v);
            }
        }
    }

    public void switchToPhoneTab() {
        currentMode = PHONE;
        phoneTabText.setTextColor(getContext().getResources().getColor(R.color.common_yuge_blue));
        phoneTabUnderline.setVisibility(View.VISIBLE);
        emailTabText.setTextColor(getContext().getResources().getColor(R.color.common_black));
        emailTabUnderline.setVisibility(View.GONE);
        phoneRegisterLayout.setVisibility(View.VISIBLE);
        emailRegisterLayout.setVisibility(View.GONE);
    }

    public void switchToEmailTab() {
        currentMode = EMAIL;
        phoneTabText.setTextColor(getContext().getResources().getColor(R.color.common_black));
        phoneTabUnderline.setVisibility(View.GONE);
        emailTabText.setTextColor(getContext().getResources().getColor(R.color.common_yuge_blue));
        emailTabUnderline.setVisibility(View.VISIBLE);
        phoneRegisterLayout.setVisibility(View.GONE);
        emailRegisterLayout.setVisibility(View.VISIBLE);
    }

    // 先检测手机号或邮箱是否已经注册: 功能类型为0时未注册才发送验证码,
    // 功能类型为1时已注册才发送验证码, 否则提示; 查询失败时直接发送
    private void checkAccountAndSend(final String account) {
        // checkExistMobile is called for email addresses too, with null as its first argument.
        accountService.checkExistMobile(null, account, new ResultCallback() {
            @Override
            public void onSuccess(Object response) {
                // Assumes the callback delivers a JSONObject; any other type throws
                // ClassCastException here.
                handleResponse((JSONObject) response);
            }

            public void handleResponse(JSONObject response) {
                // optString does not return null, so a missing "flag" simply fails the "1"
                // comparison and is handled like any other value that is not "1".
                String flag = response.optString("flag");
                // For example, functionType 0 with flag "1" shows a toast saying the account is
                // taken, and functionType 1 with flag "0" shows a toast saying it is not
                // registered. A functionType other than 0 or 1 sends nothing and shows nothing.
                if (functionType == 0) { //查询是否注册过
                    if ("1".equals(flag)) {
                        // The toast wording is chosen by the account's format, not by currentMode.
                        if (CommonUtils.isValidEmail(account)) {
                            ToastUtils.showBottomResource(getContext(), R.string.tips_email_registered);
                        } else {
                            ToastUtils.showBottomResource(getContext(), R.string.tips_phone_registered);
                        }

                    } else {
                        sendVerifyCode(account);//发送验证码
                    }
                } else if (functionType == 1) {//查询是否未注册过
                    if ("1".equals(flag)) {
                        sendVerifyCode(account);//检测到注册过,可以发送验证码
                    } else {
                        if (CommonUtils.isValidEmail(account)) {
                            ToastUtils.showBottom(getContext(), "此邮箱未注册过青禾，请更换其他邮箱");
                        } else {
                            ToastUtils.showBottom(getContext(), "此手机号未注册过青禾，请更换其他手机号");
                        }
                    }
                }
            }

            @Override
            public void onFail(int code, String message) {
                sendVerifyCode(account);//发送验证码
            }
        });
    }

    // 发送验证码并提示, 成功后开始倒计时
    private void sendVerifyCode(final String account) { //发送验证码
        // The success toast is shown before the request is made, so it appears even when onFail
        // later shows an error.
        if (CommonUtils.isValidEmail(account)) {
            ToastUtils.showBottomResource(getContext(), R.string.fragment_find_password_by_email_send_sms_success);
        } else {
            ToastUtils.showBottomResource(getContext(), R.string.fragment_find_password_by_phone_send_sms_success);
        }
        accountService.sendVerifyCode(account, new ResultCallback() {
            @Override
            public void onSuccess(Object response) {
                handleResponse((JSONObject) response);
            }

            public void handleResponse(JSONObject response) {
                // The response content is not inspected; any success callback starts the timer.
                startCountdown(account);
            }

            @Override
            public void onFail(int errorCode, String msg) {
                showSendError(msg); //发送验证码错误
            }
        });
    }

    private void createPhoneCountdown() {
        phoneCountdown = new CountDownTimer(60000L, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 59400 ms left shows as "(59)" after the resend
                // label.
                int remainingSeconds = (int) (millisUntilFinished / 1000);
                sendPhoneCodeButton.setTextColor(getContext().getResources().getColor(R.color.chose_role_text_notchose));
                sendPhoneCodeButton.setText(getContext().getString(R.string.fragment_find_password_by_phone_resend_verification) + "(" + remainingSeconds + ")"); // 显示剩余秒数
            }

            @Override
            public void onFinish() {
                // Re-enabling the button here undoes the setEnabled(false) in startCountdown, and
                // the color and label go back to the send state.
                sendPhoneCodeButton.setEnabled(true);
                sendPhoneCodeButton.setTextColor(getContext().getResources().getColor(R.color.common_yuge_blue));
                sendPhoneCodeButton.setText(R.string.send_verifycode);
            }
        };
    }

    private void createEmailCountdown() {
        emailCountdown = new CountDownTimer(60000L, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Same truncation as the phone timer; the email button also uses the phone resend
                // string resource.
                int remainingSeconds = (int) (millisUntilFinished / 1000);
                sendEmailCodeButton.setTextColor(getContext().getResources().getColor(R.color.chose_role_text_notchose));
                sendEmailCodeButton.setText(getContext().getString(R.string.fragment_find_password_by_phone_resend_verification) + "(" + remainingSeconds + ")"); // 显示剩余秒数
            }

            @Override
            public void onFinish() {
                sendEmailCodeButton.setEnabled(true);
                sendEmailCodeButton.setTextColor(getContext().getResources().getColor(R.color.common_yuge_blue));
                sendEmailCodeButton.setText(R.string.send_verifycode);
            }
        };
    }

    // 开始倒计时
    private void startCountdown(String account) {
        // Routes by format: an account that passes isValidEmail drives the email button and timer,
        // and anything else drives the phone ones.
        if (CommonUtils.isValidEmail(account)) { //邮箱账号
            // Disabling the button first blocks further sends from it until the timer's onFinish
            // re-enables it.
            sendEmailCodeButton.setEnabled(false);
            if (emailCountdown != null) {
                emailCountdown.start();
            }
        } else {
            sendPhoneCodeButton.setEnabled(false);
            if (phoneCountdown != null) {
                phoneCountdown.start();
            }
        }
    }

    private void showSendError(String msg) {
        ToastUtils.showBottom(getContext(),
                TextUtils.isEmpty(msg) ? "发送验证码失败，请稍后再试" : msg);
    }

    /**
     * The listener receives the country row view as its argument.
     */
    public void setOnChoseCountryClickListener(OnClickListener listener) {
        this.chooseCountryListener = listener;
    }

    // 设置显示国家的TextView
    public void setCountryText(String s) {
        countryText.setText(s);
    }

    // 设置手机号
    public void setPhoneNumber(String s) {
        phoneInput.setText(s);
        // s must be non-null, because s.length() is called to place the cursor after the text.
        phoneInput.setSelection(s.length());
    }

    // 设置邮箱
    public void setEmailAddress(String s) {
        emailInput.setText(s);
        // Same non-null requirement as setPhoneNumber.
        emailInput.setSelection(s.length());
    }

    //设置功能类型
    public void setFunctionType(int functionType) {
        // The existence check reads this value when the send button is tapped, so it must be set
        // before that tap to take effect.
        this.functionType = functionType;
        // Only 1 relabels the tabs; setting 0 afterwards leaves those labels in place.
        if (functionType == 1) {
            phoneTabText.setText("手机号");
            emailTabText.setText("邮箱");
        }
    }

    public String getAccountNum() {
        // Reads the field of the current tab, so a value typed in the other tab is ignored.
        if (currentMode == PHONE) {
            return phoneInput.getText().toString();
        } else {
            return emailInput.getText().toString();
        }
    }

    public String getVerifyCode() {
        if (currentMode == PHONE) {
            return phoneVerifyCodeInput.getText().toString();
        } else {
            return emailVerifyCodeInput.getText().toString();
        }
    }

    /**
     * Checks only for emptiness, account first and then code, and shows a toast for the first
     * problem found. For example, an empty email with a filled code returns false with the
     * email-empty toast. The email format is not rechecked here.
     */
    public boolean validateInput() {
        if (currentMode == PHONE) { //手机
            if (TextUtils.isEmpty(phoneInput.getText().toString())) {
                ToastUtils.showBottom(getContext(), "手机号不能为空");
                return false;
            }
            if (TextUtils.isEmpty(phoneVerifyCodeInput.getText().toString())) {
                ToastUtils.showBottom(getContext(), "验证码不能为空");
                return false;
            }

        } else if (currentMode == EMAIL) { //邮箱
            if (TextUtils.isEmpty(emailInput.getText().toString())) {
                ToastUtils.showBottom(getContext(), "邮箱不能为空");
                return false;
            }
            if (TextUtils.isEmpty(emailVerifyCodeInput.getText().toString())) {
                ToastUtils.showBottom(getContext(), "验证码不能为空");
                return false;
            }
        }
        // Also reached when currentMode is neither constant, though the switch methods only ever
        // assign PHONE or EMAIL.
        return true;
    }
}
