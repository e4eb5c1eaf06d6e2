/*
 * A non-cancelable dialog that makes the user confirm an SMS code sent to the stored phone number
 * and then logs in again under a role taken from the current account type. Flow: onCreate binds
 * views in initViews, then either sends a code at once or waits for a tap. A successful send
 * starts a 60-second countdown driven by task on mUpdateSecondLable. Six typed digits trigger
 * verifyAndSwitchRole, whose success runs saveLoginResult and refreshSessionAndGoHome. The loading
 * dialog spans that chain and is dismissed by whichever step ends it.
 */
package com.oblerio.yixin.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.HomeActivity;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.PushManager2;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.push.thirdparty.ThirdPartyPushManager;
import com.oblerio.yixin.login.LoginClient;

import org.json.JSONObject;

public class VerifyCodeDialog extends Dialog {

    /**
     * Countdown state: 60 means no countdown is running (getVertifyCode checks this), task lowers
     * it toward 0, and both task and startTiming set it back to 60.
     */
    private int seconds = 60;
    private TextView mSendVertifyCode;
    private EditText mVertifyCode;
    private TextView mCancel;
    private LoadingDialog mLoadingDialog;
    private LoginClient mLoginService;
    /**
     * Created fresh in startTiming, so it stays null until a code has been sent successfully; task
     * reposts itself through it.
     */
    private Handler mUpdateSecondLable;
    private Activity activity ;
    private TextView tv_alert_dialog_content ;


    /**
     * tv_alert_dialog_content is bound in initViews, so this works only after onCreate has run,
     * that is, after the dialog has been shown.
     */
    public void setAlertContent(String alertContent) {
        this.tv_alert_dialog_content.setText(alertContent);
    }

    /**
     * When true, onCreate requests a code immediately; when false, the send button starts enabled
     * and nothing is sent until it is tapped.
     */
    private boolean isDoctorEdit = true;

    /**
     * The context is cast to Activity, so a non-Activity context throws ClassCastException.
     * Because the dialog is not cancelable, it closes only through the cancel button or the end of
     * the token refresh.
     */
    public VerifyCodeDialog(Context context) {
        super(context, R.style.CustomDialog);
        activity= (Activity) context;
        setCancelable(false);
    }

    /**
     * Same as the one-argument constructor, but the caller chooses whether a code is sent as soon
     * as the dialog is created.
     */
    public VerifyCodeDialog(Context context, boolean doctorEdit) {
        super(context, R.style.CustomDialog);
        activity= (Activity) context;
        isDoctorEdit = doctorEdit;
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_verify_code_input);
        initViews();
        // Either branch leaves the send button usable: the first disables it until the request
        // answers, the second enables it and shows the get-code label.
        if (isDoctorEdit) {
            getVertifyCode();
        } else {
            mSendVertifyCode.setEnabled(true);
            mSendVertifyCode.setTextColor(getContext().getResources().getColor(R.color.common_yuge_blue));
            mSendVertifyCode.setText(R.string.fragment_find_password_by_phone_get_smscode);
        }

    }

    // Counts down once per second until the code can be requested again
    private Runnable task = new Runnable() {
        @Override
        public void run() {
            try {
                // Trace: the first run shows "…60s" and stores 59, and each later run a second
                // apart shows one less. The run that shows "…1s" leaves 0, and the next run resets
                // to 60 and re-enables the button.
                if (seconds > 0) {
                    mSendVertifyCode.setTextColor(getContext().getResources().getColor(R.color.chose_role_text_notchose));
                    mSendVertifyCode.setText(getContext().getString(R.string.fragment_find_password_by_phone_resend_verification)
                            + seconds+"s");
                    seconds--;
                    mUpdateSecondLable.postDelayed(this, 1000);
                } else {
                    seconds = 60;
                    mSendVertifyCode.setEnabled(true);
                    mSendVertifyCode.setTextColor(getContext().getResources().getColor(R.color.common_yuge_blue));
                    mSendVertifyCode.setText(R.string.fragment_find_password_by_phone_get_smscode);
                }
            } catch (Exception e) {
                return;
            }
        }
    };


    private void initViews() {
        // Cancelable, so the user can back out of the spinner even though the dialog itself cannot
        // be cancelled.
        mLoadingDialog = LoadingDialog.create(getContext());
        mLoadingDialog.setCancelable(true);
        mLoginService = new LoginClient(getContext());
        mSendVertifyCode = (TextView) findViewById(R.id.tv_send_verify_code);
        mVertifyCode = (EditText) findViewById(R.id.et_verify_code);
        mCancel = (TextView) findViewById(R.id.id_alert_dialog_negative_btn);
        tv_alert_dialog_content= (TextView) findViewById(R.id.tv_alert_dialog_content);

        mVertifyCode.addTextChangedListener(mVerTifyCodeWatcher);

        mSendVertifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled while a request or countdown is pending, and a disabled
                // view delivers no clicks, so taps cannot overlap requests.
                getVerifyCodeCallBack();
            }
        });

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }



    /**
     * Sends only when no countdown is in progress (seconds still 60).
     */
    private void getVertifyCode() {
        if (seconds == 60) {
            getVerifyCodeCallBack();
        }
    }

    private void getVerifyCodeCallBack() {
        String phoneNo = SessionStore.getNameWithoutPrefix(getContext());
        // Disabled before the request goes out so repeated taps cannot send duplicates; onFail
        // re-enables it, and success hands it to the countdown.
        mSendVertifyCode.setEnabled(false);
        mLoginService.sendVerifyCode(phoneNo, new ResultCallback() {

            @Override
            public void onSuccess(Object obj) {
                // The response body is not read; success only starts the countdown.
                handleSuccess((JSONObject) obj);
            }

            public void handleSuccess(JSONObject response) {

                startTiming();

            }

            @Override
            public void onFail(int errCode, String msg) {
                // An empty server message falls back to a fixed failure text.
                ToastUtils.showBottom(getContext(), TextUtils.isEmpty(msg) ? "获取验证码失败，请稍后再试" : msg);

                mSendVertifyCode.setEnabled(true);
                mSendVertifyCode.setTextColor(getContext().getResources().getColor(R.color.common_yuge_blue));
                mSendVertifyCode.setText(R.string.fragment_find_password_by_phone_get_smscode);
            }
        });
    }


    private void startTiming() {

        ToastUtils.showBottomResource(getContext(), R.string.fragment_find_password_by_phone_send_sms_success);
        mSendVertifyCode.setEnabled(false);
        // A zero delay makes the first label (…60s) appear at once instead of one second later.
        mUpdateSecondLable = new Handler();
        seconds = 60;
        mUpdateSecondLable.postDelayed(task, 0);
    }

    // Submits automatically once a six-digit code has been entered
    private TextWatcher mVerTifyCodeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Both the change and the field text are checked: the text must be non-empty, six
            // characters long and all digits, so "12a456" is ignored. Editing back to six digits
            // submits again.
            if (!TextUtils.isEmpty(mVertifyCode.getText().toString()) && s.length() == 6 && CommonUtils.isDigitsOnly(mVertifyCode
                    .getText().toString())) {
                String role;
                // The role string is chosen from the current account type and passed to
                // login unchanged.
                if(AccountType.isDoctor()){
                    role ="1" ;
                }else {
                    role ="2" ;
                }
                verifyAndSwitchRole(role);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    private void verifyAndSwitchRole(String role) {
        // Shown here and dismissed either in onFail below or by refreshSessionAndGoHome.
        mLoadingDialog.show();
        // The arguments are the phone number without its prefix, a null password, the typed code,
        // another null and the role string.
        mLoginService.login(SessionStore.getNameWithoutPrefix(getContext()), null, mVertifyCode.getText().toString(), null, role, new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                handleSuccess((JSONObject) obj);
            }

            public void handleSuccess(JSONObject response) {
                // The current session is logged out before saveLoginResult stores the new login.
                ActivityUtils.logoutAppAndSwitchRole(getContext());
                // Login type 1 and a null password are passed along with the same phone number and
                // code used to log in.
                saveLoginResult(1,
                        SessionStore.getNameWithoutPrefix(getContext()), null,
                        mVertifyCode.getText().toString(), response);

            }

            @Override
            public void onFail(int errCode, String msg) {
                // On failure only the spinner closes; the dialog stays open so the code can be
                // retyped.
                mLoadingDialog.dismiss();
                ToastUtils.showBottom(getContext(), TextUtils.isEmpty(msg) ? "身份切换失败，请稍后再试" : msg);
            }
        });
    }

    /**
     * With null data none of the clear, save or refresh steps run.
     */
    private void saveLoginResult(int loginType, String accountNum, String password, String verifyCode, JSONObject data) {
        if (data != null) {
            // Old user data is cleared first, and only then is the new login saved.
            AppHelper.clearUserData(getContext());
            ActivityUtils.saveLoginSuccess(getContext(), loginType, accountNum, password, verifyCode, data);
            refreshSessionAndGoHome();
        }
    }

    private void refreshSessionAndGoHome() {
        // Both outcomes close the spinner and the dialog, so this is the last step of the role
        // switch.
        BusinessLogic.fetchAccessToken(new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                handleSuccess((JSONObject) obj);
            }

            public void handleSuccess(JSONObject response) {
                mLoadingDialog.dismiss();
                dismiss();
                ToastUtils.showBottom(getContext(), "身份切换成功");

                // Push setup runs only after the token fetch succeeds, then the home screen
                // starts. The Activity kept by the constructor is what third-party push
                // registration receives.
                PushManager2.init(getContext());

                Intent intent = new Intent(getContext(), HomeActivity.class);
                getContext().startActivity(intent);
                ThirdPartyPushManager.getInstance().register(activity);

            }

            @Override
            public void onFail(int errCode, String msg) {
                mLoadingDialog.dismiss();
                dismiss();
                ToastUtils.showBottom(getContext(), "身份切换失败，请稍后再试，" + msg);

            }
        });
    }



}
