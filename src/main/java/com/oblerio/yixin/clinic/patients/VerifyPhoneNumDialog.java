/*
 * Shows a dialog that collects a patient phone number and an SMS code, asks LoginClient to send
 * the code and then to check it, and returns the checked pair to the caller. Tapping the send link
 * requests a code and, on success, starts a 60-second countdown that keeps the link disabled. The
 * positive button checks both fields locally, shows a loading dialog while the code is checked,
 * then dismisses the dialog and reports the result. The negative button and the back key both run
 * the caller's negative listener and close the dialog. Views are bound only in onCreate, so no
 * field access works before the dialog is created.
 */
package com.oblerio.yixin.clinic.patients;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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
import com.oblerio.yixin.login.LoginClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VerifyPhoneNumDialog extends Dialog implements View.OnClickListener{
    private EditText mEtPatientPhoneNum;
    private EditText mEtVerifyCode;
    private TextView mTvSendVerifyCode = null;
    /**
     * Created anew on each startCountdown call and used by the countdown Runnable to reschedule
     * itself.
     */
    private Handler handler = null;
    /**
     * Seconds left before the send link is enabled again; reset to 60 when a countdown starts and
     * when it ends.
     */
    private int seconds = 60;  //秒数 到数
    private Button mPositiveBtn;
    private Button mNegativeBtn;
    private View.OnClickListener negativeClickListener;
    /**
     * Receives a map with the keys "phoneNum" and "verifyCode" once the server accepts the code.
     */
    private ResultCallback<Map<String, String>> mChoosePatientListener;
    private LoginClient mLoginUtil;
    private LoadingDialog mLoadingDialog;


    /**
     * The dialog is made non-cancelable, so outside touches do nothing; back is routed to the
     * negative path through onBackPressed.
     */
    public VerifyPhoneNumDialog(Context context, ResultCallback<Map<String, String>> listener, View.OnClickListener negativeClickListener) {
        super(context, R.style.CustomDialog);
        mLoadingDialog = LoadingDialog.create(context);
        this.mChoosePatientListener = listener;
        this.negativeClickListener = negativeClickListener;
        this.setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.view_verify_phone_num_dialog);
        initViews();
    }

    private void initViews() {
        // LoginClient is created here, so every send or validate request needs the dialog to have
        // gone through onCreate first.
        mLoginUtil = new LoginClient(getContext());
        mEtPatientPhoneNum = (EditText) findViewById(R.id.et_patient_phonenum);
        mEtVerifyCode = (EditText) findViewById(R.id.et_verifycode);
        mTvSendVerifyCode = (TextView) findViewById(R.id.tv_send_verifycode);
        mPositiveBtn = (Button) findViewById(R.id.id_alert_dialog_positive_btn);
        mNegativeBtn = (Button) findViewById(R.id.id_alert_dialog_negative_btn);
        mTvSendVerifyCode.setOnClickListener(this);
        mPositiveBtn.setOnClickListener(this);
        mNegativeBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tv_send_verifycode) {
            if (!isPhoneNumberValid())
                return;
            else {
                // The countdown starts only on a successful send; a failure shows the server's
                // message or a fallback, and the link stays enabled for another try.
                mLoginUtil.sendVerifyCode(mEtPatientPhoneNum.getText().toString(), new ResultCallback() {
                    @Override
                    public void onSuccess(Object tag) {
                        handleSuccess((JSONObject) tag);
                    }

                    @Override
                    public void onFail(int errorCode, String errorInfo) {
                        showSmsError(errorInfo);
                    }

                    private void handleSuccess(JSONObject message) {
                        VerifyPhoneNumDialog.this.startCountdown();
                    }
                });
                // This toast appears as soon as the request is issued, before any result, and a
                // second toast follows from startCountdown on success.
                ToastUtils.showBottomResource(getContext(), R.string.fragment_find_password_by_phone_sending_sms);
            }
        }else if (v.getId() == R.id.id_alert_dialog_positive_btn) {
            submitVerifyCode();
        } else if (v.getId() == R.id.id_alert_dialog_negative_btn) {
            // The caller's listener runs before the dismiss, while the dialog is still showing.
            negativeClickListener.onClick(v);
            this.dismiss();
        }
    }

    private boolean isCodeInputValid() {
        // An empty code is rejected with a toast before the format check runs.
        if (TextUtils.isEmpty(mEtVerifyCode.getText().toString())) {
            ToastUtils.showBottom(getContext(), "请输入验证码");
            return false;
        }
        if (mEtVerifyCode.getText().toString().length() != 6 && !CommonUtils.isDigitsOnly(mEtVerifyCode.getText().toString())) {
            ToastUtils.showBottom(getContext(), "验证码输入错误");
            return false;
        }
        return true;
    }

    private void submitVerifyCode() {
        // Short-circuit order checks the phone first, so at most one error toast is shown and no
        // request is sent until both fields pass.
        if (isPhoneNumberValid() && isCodeInputValid()) {
            mLoadingDialog.setMessage("正在校验验证码...");
            // The loading dialog is dismissed in both callbacks, so it closes on success and on
            // failure alike.
            mLoadingDialog.show();
            mLoginUtil.validateVerifyCode(mEtPatientPhoneNum.getText().toString(),
                    mEtVerifyCode.getText().toString(), new ResultCallback() {
                        @Override
                        public void onSuccess(Object tag) {
                            handleSuccess((JSONObject)tag);
                        }

                        @Override
                        public void onFail(int errorCode, String errorInfo) {
                            mLoadingDialog.dismiss();

                            ToastUtils.showBottom(getContext(), "验证错误，请重新输入");
                        }

                        private void handleSuccess(JSONObject message) {
                            mLoadingDialog.dismiss();
                            ToastUtils.showBottom(getContext(), "验证正确");
                            // The fields are read again at this point rather than captured when
                            // the request was sent.
                            finishWithResult(mEtPatientPhoneNum.getText().toString(), mEtVerifyCode.getText().toString());
                        }
                    });
        }
    }

    /**
     * Posts a Runnable that ticks once a second: the first run shows "(60)", each run decrements,
     * so the label counts down to "(1)", and on the run where seconds reaches 0 the link is
     * restored.
     */
    private void startCountdown() {
        ToastUtils.showBottomResource(getContext(), R.string.fragment_find_password_by_phone_send_sms_success);
        mTvSendVerifyCode.setEnabled(false);
        handler = new Handler();
        seconds = 60;
        //每隔一秒更新一次倒计时
        final Runnable countdown = new Runnable() {
            @Override
            public void run() {
                try {
                    if (seconds > 0) {

                        // The grey color marks the link as inactive while it is disabled.
                        mTvSendVerifyCode.setTextColor(getContext().getResources().getColor(R.color.chose_role_text_notchose));
                        mTvSendVerifyCode.setText(getContext().getString(R.string.fragment_find_password_by_phone_resend_verification) + "(" + seconds + ")");

                        seconds--;
                        // Reposting itself keeps the countdown going; the else branch ends the
                        // chain by not reposting.
                        handler.postDelayed(this, 1000);
                    } else {
                        // Resetting here means the next countdown also starts from 60.
                        seconds = 60;

                        mTvSendVerifyCode.setEnabled(true);
                        mTvSendVerifyCode.setTextColor(getContext().getResources().getColor(R.color.common_yuge_blue));
                        mTvSendVerifyCode.setText(R.string.fragment_find_password_by_phone_send_verification);
                    }
                } catch (Exception ex) {
                    // Any exception during a tick is logged and stops the chain, because no
                    // further post happens.
                    Logger.logErrorWithThrowable("VerifyPhoneNumDialog", ex.getMessage(), ex);
                }
            }
        };
        // A zero delay runs the first tick right away, so the label changes as soon as the send
        // succeeds.
        handler.postDelayed(countdown, 0);
    }

    private void showSmsError(String msg) {
        if (TextUtils.isEmpty(msg)) {
            // Fallback text for when the server gives an empty or null message.
            msg = "获取短信验证码失败";
        }
        ToastUtils.showBottom(getContext(), msg);
    }

    protected void finishWithResult(String phoneNum, String verifyCode) {
        // The dialog closes first; when no listener was given, the result is simply dropped.
        dismiss();
        if (mChoosePatientListener != null) {
            Map<String, String> params = new HashMap<>();
            params.put("phoneNum", phoneNum);
            params.put("verifyCode", verifyCode);
            mChoosePatientListener.onSuccess(params);
        }
    }

    private boolean isPhoneNumberValid() {
        String phone = mEtPatientPhoneNum.getText().toString();
        // Only the length is checked, so any 11-character text passes this test.
        if (TextUtils.isEmpty(phone) || phone.length() != 11) {
            ToastUtils.showBottom(getContext(), "请输入正确的患者手机号");
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Runs the same branch as tapping the negative button, so the listener fires and dismiss
        // is called.
        onClick(mNegativeBtn);
    }

    /**
     * Must be called after onCreate, because the EditText is null until then; it also locks the
     * number so it can't be edited.
     */
    public void setPhoneNumber(String phoneNumber) {
        this.mEtPatientPhoneNum.setText(phoneNumber);
        this.mEtPatientPhoneNum.setEnabled(false);
    }
}
