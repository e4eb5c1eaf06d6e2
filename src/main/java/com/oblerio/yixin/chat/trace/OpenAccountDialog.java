/*
 * Collects a patient's phone number, name and, when the server asks for it, an SMS code, then
 * registers an account for that patient and passes the server reply to the caller's callback. The
 * constructor stores the callbacks. onCreate binds the views and asks BusinessLogic whether the
 * code step is needed, which shows or hides the code row and sets the title. Sending a code starts
 * a 60-second resend countdown, and typing six digits checks the code and sets codeVerified, which
 * submit then reads through validateCode. The phone and name setters only take effect once
 * onCreate has bound the inputs.
 */
package com.oblerio.yixin.chat.trace;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.login.LoginClient;

import org.json.JSONObject;

/**
 * 为患者开通账号
 * 
 * 
 */
public class OpenAccountDialog extends Dialog implements android.view.View.OnClickListener {
    private Button positiveButton;
    private Button negativeButton;
    private EditText phoneInput;
    private EditText codeInput;
    private EditText nameInput;
    private TextView sendCodeView = null;
    private Handler handler;
    /**
     * Seconds left before the send link is enabled again; the runnable in startCountdown lowers it
     * once per tick and sets it back to 60 when it reaches zero.
     */
    private int countdown;
    private LoginClient accountApi;
    private ResultCallback<JSONObject> resultCallback;
    private LoadingDialog submitDialog;
    private View.OnClickListener cancelListener;
    /**
     * Set only by the reply to verifyCode; while a code is required and this is false,
     * validateCode blocks submission.
     */
    private boolean codeVerified = false;
    private String registerSource;
    private String idCard;
    private TextView titleView;
    private View verifyCodeLayout;
    /**
     * Stays false until the check in loadVerifyRequirement succeeds, so before that reply, or
     * after a failed check, validateCode accepts an empty code.
     */
    private boolean verifyCodeRequired = false;

    public OpenAccountDialog(Context ctx, ResultCallback<JSONObject> resultCallback,
            View.OnClickListener cancelListener) {
        super(ctx, R.style.CustomDialog);
        // The verification spinner is built once here, while submitDialog is created anew on each
        // submit.
        progressDialog = LoadingDialog.create(ctx);
        this.resultCallback = resultCallback;
        this.cancelListener = cancelListener;
        // With cancelable false the default back handling does not close the dialog, so
        // onBackPressed calls the negative-button path itself.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_open_patient_account_dialog);
        initViews();
        // Runs after initViews because its callback writes to verifyCodeLayout and titleView.
        loadVerifyRequirement();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.id_alert_dialog_title);
        accountApi = new LoginClient(getContext());
        phoneInput = (EditText) findViewById(R.id.et_patient_phonenum);
        codeInput = (EditText) findViewById(R.id.et_verifycode);
        nameInput = (EditText) findViewById(R.id.et_patient_name);
        sendCodeView = (TextView) findViewById(R.id.tv_send_verifycode);
        positiveButton = (Button) findViewById(R.id.id_alert_dialog_positive_btn);
        negativeButton = (Button) findViewById(R.id.id_alert_dialog_negative_btn);
        verifyCodeLayout = findViewById(R.id.ll_verify_code_view);

        codeInput.addTextChangedListener(codeWatcher);
        this.sendCodeView.setOnClickListener(this);
        this.positiveButton.setOnClickListener(this);
        this.negativeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_send_verifycode) {
            // The request goes out only for an 11-character number; the sending toast appears
            // right after the asynchronous call, before any reply arrives.
            if (validatePhone()) {
                accountApi.sendVerifyCode(phoneInput.getText().toString(),
                        new ResultCallback<JSONObject>() {

                            @Override
                            public void onSuccess(JSONObject object) {
                                onSendSuccess(object);
                            }

                            public void onSendSuccess(JSONObject object) {
                                // Only a successful send disables the link and starts the
                                // countdown; a failure leaves the link clickable.
                                startCountdown();
                            }

                            @Override
                            public void onFail(int errorCode, String message) {
                                showSendError(message);
                            }
                        });
                ToastUtils.showBottomResource(getContext(),
                        R.string.fragment_find_password_by_phone_sending_sms);
            }

        } else if (v.getId() == R.id.id_alert_dialog_positive_btn) {
            submit();
        } else if (v.getId() == R.id.id_alert_dialog_negative_btn) {
            // The listener is called without a null check, so the constructor must be given one.
            this.cancelListener.onClick(v);
            dismiss();
        }
    }

    /**
     * Returns true at once when no code is needed; otherwise an empty field, or a code not yet
     * confirmed by verifyCode, shows a toast and returns false.
     */
    private boolean validateCode() {
        if (!verifyCodeRequired) {
            return true;
        }
        if (TextUtils.isEmpty(codeInput.getText().toString())) {
            ToastUtils.showBottom(getContext(), "请输入验证码");
            return false;
        } else if (!codeVerified) {
            ToastUtils.showBottom(getContext(), "验证码检验错误");
            return codeVerified;
        } else {
            return true;
        }
    }

    private LoadingDialog progressDialog;

    /**
     * Sends the phone and code to the server behind a spinner; success sets codeVerified to true
     * and failure sets it to false, so submit sees the latest reply.
     */
    private void verifyCode() {
        progressDialog.setMessage("正在校验验证码...");
        progressDialog.show();
        accountApi.validateVerifyCode(phoneInput.getText().toString(), codeInput.getText().toString(),
                new ResultCallback<JSONObject>() {

                    @Override
                    public void onSuccess(JSONObject object) {
                        onVerifySuccess(object);
                    }

                    public void onVerifySuccess(JSONObject object) {
                        progressDialog.dismiss();
                        codeVerified = true;
                        ToastUtils.showBottom(getContext(), "验证码正确");
                    }

                    @Override
                    public void onFail(int errorCode, String message) {
                        progressDialog.dismiss();
                        codeVerified = false;
                        ToastUtils.showBottom(getContext(), "验证码错误，请重新输入");
                    }
                });
    }

    /**
     * Ticks on a new Handler: the first post runs at once and shows (60), and each tick lowers the
     * count and reposts after 1000 ms, so the label counts 60 down to 1 over about a minute; the
     * tick that finds 0 restores 60, the colour and the original text, and enables the link.
     */
    private void startCountdown() {
        ToastUtils.showBottomResource(getContext(),
                R.string.fragment_find_password_by_phone_send_sms_success);
        // Disabled so a second countdown cannot start while one is running.
        sendCodeView.setEnabled(false);
        handler = new Handler();
        countdown = 60;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (countdown > 0) {
                        sendCodeView.setTextColor(getContext().getResources().getColor(
                                R.color.chose_role_text_notchose));
                        sendCodeView
                                .setText(getContext().getString(
                                        R.string.fragment_find_password_by_phone_resend_verification)
                                        + "(" + countdown + ")");
                        countdown--;
                        handler.postDelayed(this, 1000);
                    } else {
                        countdown = 60;
                        sendCodeView.setEnabled(true);
                        sendCodeView.setTextColor(getContext().getResources().getColor(
                                R.color.common_yuge_blue));
                        sendCodeView
                                .setText(R.string.fragment_find_password_by_phone_send_verification);
                    }
                } catch (Exception ex) {
                    // An exception thrown before the repost means no further tick is scheduled, so
                    // the countdown stops there.
                    Logger.logErrorWithThrowable("OpenAccountDialog", ex.getMessage(), ex);
                }
            }
        };
        handler.postDelayed(runnable, 0);
    }

    /**
     * Falls back to a fixed message when the server sends null or an empty string.
     */
    private void showSendError(String message) {
        if (TextUtils.isEmpty(message)) {
            message = "获取短信验证码失败";
        }
        ToastUtils.showBottom(getContext(), message);
    }

    private void submit() {
        // The checks run in order and stop at the first failure, so only one toast shows: phone
        // first, then code, then name.
        if (validatePhone() && validateCode() && validateName()) {
            submitDialog = LoadingDialog.create(getContext(), R.string.activity_register_registering);
            submitDialog.show();
            // The second argument comes from CommonUtils.generateRandomString() rather than from
            // any input, and registerSource is whatever setRegisterSource last stored, or null if
            // it was never called.
            accountApi
                    .registerAccount(phoneInput.getText().toString(), CommonUtils.generateRandomString(),
                            codeInput.getText().toString(), nameInput.getText().toString(), "1",
                            registerSource, new ResultCallback<JSONObject>() {

                                @Override
                                public void onSuccess(JSONObject object) {
                                    onSubmitSuccess(object);
                                }

                                public void onSubmitSuccess(JSONObject object) {
                                    onRegisterSuccess(object);
                                }

                                @Override
                                public void onFail(int errorCode, String message) {
                                    // On failure the form stays open for another try, and the
                                    // server message is shown as given.
                                    submitDialog.dismiss();
                                    showError(errorCode, message);
                                }
                            });
        }
    }

    private void showError(int errorCode, String message) {
        ToastUtils.showBottom(getContext(), message);
    }

    /**
     * Closes the spinner and the form, then hands the server reply to the caller's callback if
     * there is one.
     */
    protected void onRegisterSuccess(JSONObject result) {
        submitDialog.dismiss();
        dismiss();
        ToastUtils.showBottom(getContext(), "开通成功");
        if (resultCallback != null) {
            resultCallback.onSuccess(result);
        }
    }

    /**
     * Checks only the length: any 11 characters pass, while an empty field or 10 characters show a
     * toast and return false.
     */
    private boolean validatePhone() {
        String phone = phoneInput.getText().toString();
        if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
            return true;
        } else {
            ToastUtils.showBottom(getContext(), "请输入正确的患者手机号");
            return false;
        }
    }

    private boolean validateName() {
        if (TextUtils.isEmpty(nameInput.getText().toString())) {
            ToastUtils.showBottom(getContext(), "请输入患者姓名");
            return false;
        }
        return true;
    }

    /**
     * Calls verifyCode each time the text becomes exactly six characters that CommonUtils accepts
     * as numeric; typing the sixth digit sends a request, and deleting one and typing it again
     * sends another.
     */
    private TextWatcher codeWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!TextUtils.isEmpty(codeInput.getText().toString())) {
                if (s.length() == 6) {
                    if (CommonUtils.isNumericString(codeInput.getText().toString())) {
                        verifyCode();
                    }
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * 设定手机号
     * 
     * @param phone
     *            手机号
     */
    public void setPhone(String phone) {
        // phoneInput is bound in onCreate, so a call made before the dialog is first shown does
        // nothing; the cursor is moved to the end only for text of at most 11 characters.
        if (phoneInput != null && phone != null) {
            phoneInput.setText(phone);
            if (phone.length() <= 11) {
                phoneInput.setSelection(phone.length());
            }
        }
    }

    /**
     * 设定姓名
     * 
     * @param name
     *            姓名
     */
    public void setName(String name) {
        // A null or empty name is ignored, so it never clears what is already typed.
        if (nameInput != null && !TextUtils.isEmpty(name)) {
            nameInput.setText(name);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Goes through onClick, so the cancel listener runs and the dialog is dismissed just as
        // with the negative button.
        onClick(negativeButton);
    }

    /**
     * 设定身份证号（开户的注册请求不带它，只随对话框保存）
     */
    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    /**
     * 设置注册来源
     * 
     * @param registerSource
     *            注册来源
     */
    public void setRegisterSource(String registerSource) {
        this.registerSource = registerSource;
    }

    /**
     * On failure nothing changes, so the code row keeps the visibility it has in the layout and no
     * code is required.
     */
    private void loadVerifyRequirement() {
        BusinessLogic.checkIsNeeded(new ResultCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean result) {
                onRequirementLoaded(result);
            }

            public void onRequirementLoaded(Boolean result) {
                verifyCodeRequired = result;
                if (verifyCodeRequired) {
                    verifyCodeLayout.setVisibility(View.VISIBLE);
                    titleView.setText("输入验证码为患者开通账号");
                } else {
                    verifyCodeLayout.setVisibility(View.GONE);
                    titleView.setText("为患者开通账号");
                }
            }

            @Override
            public void onFail(int errorCode, String message) {

            }
        });
    }

}
