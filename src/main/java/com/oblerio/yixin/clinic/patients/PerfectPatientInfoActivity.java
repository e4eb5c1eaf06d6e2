/*
 * Lets the user complete a patient's phone and ID-card numbers, then either updates the existing
 * patient account or registers a new one. Patient data arrives as a serializable Map extra
 * "patientInfo", and any phone or ID value already present in it is shown and locked. A fully
 * typed valid phone number triggers a server check; if the number is free, the verify dialog
 * opens, and its callback stores the code in verifyCode. An 18-character ID number is validated
 * locally and then checked on the server. Commit picks update or registration from the incoming
 * map, and success finishes with RESULT_OK.
 */
package com.oblerio.yixin.clinic.patients;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.idcard.IdCardValidator;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.model.RawUserInfo;
import com.oblerio.yixin.login.LoginClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 患者信息修改页面
 */
public class PerfectPatientInfoActivity extends SlideAnimActivity {
    private TextView nameView;
    private EditText phoneEdit;
    private EditText identityEdit;
    private LinearLayout scanLayout;
    private TextView commitView;
    private VerifyPhoneNumDialog verifyDialog;
    private LoadingDialog loadingDialog;

    /**
     * Read from the intent map in loadPatientInfo and used only as the target account for
     * updateAccountInfo.
     */
    private String patientAccountId;
    /**
     * Set only by the verify dialog's success callback. It stays null until then and is passed as
     * it stands to registerAccount.
     */
    private String verifyCode;

    /**
     * Created in loadPatientInfo before the intent check, so it exists even without an intent.
     * checkPhoneBound and createPatientAccount depend on it.
     */
    private LoginClient loginApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfect_patient_info);
        // initViews must run before loadPatientInfo, which writes into the views. bindListeners
        // comes after it, so the preloaded phone and ID text does not fire the watchers' server
        // checks.
        initTitleBar();
        initViews();
        loadPatientInfo();
        bindListeners();
        initVerifyDialog();

        commitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fields are checked in order: name, phone, ID. The first empty one shows a toast
                // and stops the submit.
                if (TextUtils.isEmpty(nameView.getText().toString())) {
                    ToastUtils.showBottom(mActivity, "患者姓名不能为空");
                    return;
                }

                if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
                    ToastUtils.showBottom(mActivity, "手机号不能为空");
                    return;
                }

                if (TextUtils.isEmpty(identityEdit.getText().toString())) {
                    ToastUtils.showBottom(mActivity, "身份证不能为空");
                    return;
                }

                // The map is read again here, and if it is null nothing is submitted. The branch
                // keys on the map's original phone, not the edited field. A patient who already
                // had a phone only gets an ID update; one without gets a new account built from
                // the typed phone.
                Map patientInfo = (Map) getIntent().getSerializableExtra("patientInfo");
                if (patientInfo != null) {
                    CharSequence phoneString = (CharSequence) patientInfo.get("patientPhoneNum");
                    if (!TextUtils.isEmpty(phoneString)) {
                        // 修改患者信息
                        updatePatientIdentity();
                    } else {
                        // 创建患者信息
                        createPatientAccount();
                    }
                }
            }
        });
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(mActivity);
        titleBar.setTitle("");
        titleBar.alignTitleLeft();
    }

    private void initViews() {
        loadingDialog = LoadingDialog.create(mActivity);
        // Cancelable, so the user can dismiss the spinner while a request is still pending.
        loadingDialog.setCancelable(true);

        nameView = (TextView)findViewById(R.id.tv_name);
        phoneEdit = (EditText)findViewById(R.id.et_phoneNum);
        identityEdit = (EditText)findViewById(R.id.et_identityNum);
        scanLayout = (LinearLayout)findViewById(R.id.ll_scan_id_card);
        commitView = (TextView)findViewById(R.id.tv_commit);
    }

    private void loadPatientInfo() {
        loginApi = new LoginClient(mActivity);

        if (getIntent() == null) return;
        Map patientInfo = (Map)getIntent().getSerializableExtra("patientInfo");
        if (patientInfo != null) {
            patientAccountId = (String)patientInfo.get("patientAccountId");
            nameView.setText((CharSequence)patientInfo.get("patientName"));

            // A preloaded phone is disabled, so it cannot be edited later and commit takes the
            // update path.
            if (!TextUtils.isEmpty((CharSequence)patientInfo.get("patientPhoneNum"))) {
                phoneEdit.setText((CharSequence)patientInfo.get("patientPhoneNum"));
                phoneEdit.setEnabled(false);
            }

            if (!TextUtils.isEmpty((CharSequence)patientInfo.get("patientIdentityNum"))) {
                identityEdit.setText((CharSequence)patientInfo.get("patientIdentityNum"));
                identityEdit.setEnabled(false);
            }
        }
    }

    private void bindListeners() {
        scanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 100 must match the check in onActivityResult.
                AppHelper.openIdCardScan(mActivity, 100, null);
            }
        });

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every keystroke and also on programmatic setText, including the clears
                // below. Empty text passes neither branch, so clearing does not start another
                // check.
                String phoneNum = phoneEdit.getText().toString();
                String myPhoneNum = SessionStore.getNameWithoutPrefix(mActivity);
                // Rejects the signed-in user's own number only once it forms a valid phone number.
                // The setText("") re-enters this watcher with empty text, which falls through.
                if (!TextUtils.isEmpty(myPhoneNum) && myPhoneNum.equals(phoneNum) && CommonUtils.isValidPhoneNumber(phoneNum)) {
                    phoneEdit.setText("");
                    ToastUtils.showBottom(mActivity, "不能添加自己的手机号");
                    return;
                }
                // Each edit that leaves a valid number starts one server check. For example,
                // typing the last digit of a valid number sends one request.
                if (!TextUtils.isEmpty(phoneNum) && CommonUtils.isValidPhoneNumber(phoneNum)) {
                    checkPhoneBound();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        identityEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String idCard = identityEdit.getText().toString();
                // Only input of exactly 18 characters is examined, and shorter input is ignored.
                // An invalid 18-character value only shows a toast and keeps the text.
                if (!TextUtils.isEmpty(idCard) && idCard.length() == 18) {
                    if (!isValidIdCard(idCard)) {
                        ToastUtils.showBottom(mActivity, "身份证号码无效，请填写正确的号码");
                        return;
                    }
                    checkIdCardBound();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 100) {
                // The scan result is a comma-separated string whose second field is taken as the
                // ID number; for example, "a,b,c" yields "b". Setting it fires the ID watcher, so
                // a scanned 18-character value is validated and checked like typed input.
                String info = data.getStringExtra("cardInfo");
                if (!TextUtils.isEmpty(info)) {
                    String[] infos = info.split(",");
                    if (infos != null && infos.length > 1)  {
                        //身份证
                        String idcard = infos[1];
                        identityEdit.setText(idcard);
                    }
                }
            }
        }
    }

    private void initVerifyDialog() {
        verifyDialog = new VerifyPhoneNumDialog(mActivity,
                new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        Map nextMap = (Map)result;
                        fillFromResult(nextMap);
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                    }

                    public void fillFromResult(Map<String, String> data) {
                        // The phone field is rewritten only when it differs, because setText would
                        // re-fire the phone watcher and start another server check.
                        if (!TextUtils.equals(phoneEdit.getText(), data.get("phoneNum"))) {
                            phoneEdit.setText(data.get("phoneNum"));
                        }
                        verifyCode = data.get("verifyCode");
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
        });
    }

    private void showVerifyDialog(String phoneNum) {
        // Called from an asynchronous network callback, so it returns if the activity is already
        // gone rather than showing a dialog on it.
        if (!ActivityUtils.isActivityExist(mActivity)) {
            return;
        }

        if (!verifyDialog.isShowing()) {
            verifyDialog.show();
        }

        // The number is set on every call, even if the dialog is already open, so a later check
        // updates the displayed number.
        verifyDialog.setPhoneNumber(phoneNum);
    }

    // 更新身份证号码
    private void updatePatientIdentity() {
        // An empty ID field makes this a no-op with no feedback.
        if (!TextUtils.isEmpty(identityEdit.getText().toString())) {
            // 提交数据
            loadingDialog.show();
            // Only the identity number is sent; the phone field plays no part in this update.
            Map<String, String> params = new HashMap<String, String>(1);
            params.put("identityNumber", identityEdit.getText().toString());
            BusinessLogic.updateAccountInfo(params, patientAccountId, new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    loadingDialog.dismiss();
                    ToastUtils.showBottom(mActivity, "");
                    finishWithResult();
                }

                @Override
                public void onFail(int errCode, String errMsg) {
                    loadingDialog.dismiss();
                    ToastUtils.showBottom(mActivity,
                            TextUtils.isEmpty(errMsg) ? "" : errMsg);
                }
            });
        }
    }

    private void createPatientAccount() {
        // 提交数据
        loadingDialog.show();
        // Uses the typed phone, a fresh random string, verifyCode (null if the dialog never
        // succeeded), the name, an empty argument, and the typed ID.
        loginApi.registerAccount(phoneEdit.getText().toString(),
                CommonUtils.generateRandomString(),
                verifyCode,
                nameView.getText().toString(),
                "",
                identityEdit.getText().toString(),
                new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        handleResult((JSONObject) result);
                    }

                    private void handleResult(JSONObject result) {
                        loadingDialog.dismiss();
                        ToastUtils.showBottom(mActivity, "");

                        finishWithResult();
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        loadingDialog.dismiss();
                        ToastUtils.showBottom(mActivity, TextUtils.isEmpty(errMsg) ? "" : errMsg);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns false for empty input or any length other than 18 before delegating to
     * IdCardValidator.
     */
    private boolean isValidIdCard(String idCard) {
        IdCardValidator idCardValidator = new IdCardValidator();
        if (TextUtils.isEmpty(idCard)) return false;
        if (idCard != null && idCard.length() == 18) {
            return idCardValidator.isValid(idCard);
        }
        return false;
    }

    private void checkIdCardBound() {
        // 查看身份证号码是否已经被绑定了
        loadingDialog.show();
        String idCard = identityEdit.getText().toString();
        // Looks up an account by ID number. A non-null RawUserInfo means the number is taken, so
        // the field is cleared; null leaves the input in place.
        BusinessLogic.getUserAccountInfo(idCard, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                RawUserInfo userInfo = (RawUserInfo)result;
                handleUserInfo(userInfo);
            }

            private void handleUserInfo(RawUserInfo userInfo) {
                loadingDialog.dismiss();
                if (userInfo != null) {
                    // 存在账号，不能绑定
                    ToastUtils.showBottom(mActivity, "身份证号已存在账号，无法绑定");
                    identityEdit.setText("");
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                loadingDialog.dismiss();
                ToastUtils.showBottom(mActivity, "");
            }
        });
    }

    protected void checkPhoneBound() {
        loadingDialog.show();
        String phoneNum = phoneEdit.getText().toString();
        // A flag of "1" means the number already has an account. Any other value, including a
        // missing flag (optString gives an empty string), opens the verify dialog.
        loginApi.checkExistMobile(null, phoneNum, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleFlagResult((JSONObject)result);
            }

            public void handleFlagResult(JSONObject result) {
                loadingDialog.dismiss();
                String flag = result.optString("flag");
                if ("1".equals(flag)) {
                    // 手机号已存在账号，清空输入框并提示
                    phoneEdit.setText("");
                    ToastUtils.showBottom(mActivity, "该手机号已存在账号，无法绑定");
                } else {
                    showVerifyDialog(phoneEdit.getText().toString());
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                loadingDialog.dismiss();
                ToastUtils.showBottom(mActivity,
                        TextUtils.isEmpty(errMsg)
                                ? "验证手机号出错，请稍后再试" : errMsg);
            }
        });

    }

    // 完成结果返回
    private void finishWithResult() {
        // The result is set before finish so the caller receives RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }
}
