/*
 * Collects the tested person's phone number and name, then runs the camera capture and preview
 * steps of a screening. Each phone edit clears the name and any remembered accountId. Once the
 * field holds exactly 11 digits, lookupAccount queries the server and, unless the number belongs
 * to a doctor other than the signed-in user, stores the accountId and fills in the name.
 * submitInfo validates the fields and hands them to CameraLauncher. onActivityResult turns the
 * returned image path into a preview launch and, when the preview reports RESULT_OK, finishes with
 * RESULT_OK itself.
 */
package com.oblerio.yixin.iot.cancerscreening;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.LinkUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.SingleUserInfo;
import com.oblerio.yixin.iot.cancerscreening.camera.CameraLauncher;

import org.json.JSONObject;

public class CancerScreeningInfoActivity extends SlideAnimActivity{
    private TextView startButton;
    private EditText phoneInput;
    private EditText nameInput;
    private LoadingDialog loadingDialog;

    /**
     * Account found for the current phone number, or null when none is confirmed; only a
     * successful lookup sets it.
     */
    private String accountId;

    protected final int requestCode = 105;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancer_screening_info);
        initTitleBar();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle("被检测者信息");
        titleBar.setRightTextVisibility(View.VISIBLE);
        titleBar.alignTitleLeft();
    }

    private void initViews() {
        // One dialog is reused for every lookup, and it is cancelable, so the user can dismiss it
        // while a lookup is still running.
        loadingDialog = LoadingDialog.create(mActivity);
        loadingDialog.setCancelable(true);
        loadingDialog.setMessage("正在验证身份...");

        startButton = (TextView) findViewById(R.id.start_test);
        nameInput = (EditText) findViewById(R.id.et_patient_name);
        phoneInput = (EditText) findViewById(R.id.et_patient_phonenum);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitInfo();
            }
        });

        phoneInput.addTextChangedListener(new PhoneTextWatcher(phoneInput));
    }

    /**
     * Watches only the phone field: filling nameInput after a lookup does not trigger it, but
     * clearing the phone field does.
     */
    public class PhoneTextWatcher implements TextWatcher {
        public EditText editText;

        public PhoneTextWatcher(EditText editText) {
            this.editText = editText;
        }

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Restores the normal text color before each edit.
            editText.setTextColor(mActivity.getResources().getColor(R.color.text_black));
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every change drops the previous lookup result, so a name filled for an old number
            // never stays paired with a new one; a new lookup starts only when the text is a valid
            // phone.
            accountId = null;
            clearName();
            if (isValidPhone(editText.getText().toString()))
                lookupAccount(editText.getText().toString());
        }
    }

    /**
     * True only for exactly 11 characters that are all digits; a 10-digit entry, or one containing
     * a space, starts no lookup.
     */
    private boolean isValidPhone(String phone) {
        return !TextUtils.isEmpty(phone) && phone.length() == 11 && CommonUtils.isDigitsOnly(phone);
    }

    private void clearName() {
        nameInput.setText("");
        accountId = null;
    }

    /**
     * Calls BusinessLogic.requestVerificationCode with an empty first argument and expects a
     * user-info object back. currentAccount is read before the request, so the doctor check
     * compares against the signed-in name at send time.
     */
    protected void lookupAccount(final String accountName) {
        final String currentAccount = SessionStore.getNameWithoutPrefix(mActivity);
        loadingDialog.show();
        BusinessLogic.requestVerificationCode("", accountName, new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                handleResponse((JSONObject) obj);
            }

            public void handleResponse(JSONObject result) {
                loadingDialog.dismiss();
                // Drops stale responses: if the phone field changed while the request was running,
                // the result belongs to another number and is ignored.
                if (!accountName.equals(phoneInput.getText().toString())) {
                    return;
                }
                if (result != null) {
                    // fastjson maps the whole response into SingleUserInfo.
                    SingleUserInfo userInfo = JSON.parseObject(result.toString(), SingleUserInfo.class);
                    if (userInfo != null) {
                        // A doctor account is rejected unless it is the signed-in user's own.
                        // Clearing the phone field re-runs the watcher, which also clears the name
                        // and accountId.
                        if (AccountType.isDoctor(userInfo.getBasicInfo()) && !currentAccount.equals(accountName)) {
                            ToastUtils.showBottom(mActivity, "该身份证已经注册为医生了");
                            phoneInput.setText("");
                        } else {
                            // 正常获取AccountId
                            accountId = userInfo.getBasicInfo().getAccountId();
                            // 自动确认姓名
                            nameInput.setText(userInfo.getBasicInfo().getAccountName());
                        }
                    }
                }
            }

            @Override
            public void onFail(int errCode, String e) {
                // A failure only shows the message; accountId stays null from the edit that
                // started the lookup.
                ToastUtils.showBottom(mActivity, "" + e);
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * accountId is optional in the extras; without it, only the phone and name go to the camera
     * step.
     */
    private void submitInfo() {
        if (validateInput()) {
            String phoneNumber = phoneInput.getText().toString();
            String name = nameInput.getText().toString();
            Bundle extras = new Bundle();
            extras.putString("phoneNumber", phoneNumber);
            extras.putString("name", name);
            if (!TextUtils.isEmpty(accountId)) {
                extras.putString("accountId", accountId);
            }
            CameraLauncher.create(mActivity).start(1, extras);
        }
    }

    private boolean validateInput() {
        // The phone must pass LinkUtils.matchesBaseRegex, a check separate from isValidPhone; the
        // name must contain something other than whitespace.
        if (!LinkUtils.matchesBaseRegex(phoneInput.getText().toString())) {
            ToastUtils.showBottom(mActivity, "手机号码无效，请填写正确的号码");
            return false;
        }

        if (TextUtils.isEmpty(nameInput.getText().toString()) || TextUtils.isEmpty(nameInput.getText().toString().trim())) {
            ToastUtils.showBottom(mActivity, "患者姓名不能为空");
            return false;
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branch order matters: any result with code 17 and non-null data is treated as a camera
        // return, whatever its request code, before request 20 is checked.
        if (data != null && resultCode == 17) {
            String imagePath = CameraLauncher.getImagePath(data);
            if (!TextUtils.isEmpty(imagePath)) {
                Intent intent = new Intent(mActivity, CancerScreeningPreviewActivity.class);
                intent.putExtra("imagePath", imagePath);
                intent.putExtra("phoneNumber", phoneInput.getText().toString());
                // The name is trimmed here, while submitInfo passes it to the camera step
                // untrimmed.
                intent.putExtra("name", nameInput.getText().toString().trim());
                if (!TextUtils.isEmpty(accountId)) {
                    intent.putExtra("accountId", accountId);
                }
                // Request 20 is what lets the else branch below recognise the preview's answer.
                startActivityForResult(intent, 20);
            } else {
                ToastUtils.showBottom(mActivity, "无效的图片路径");
            }
        } else if (requestCode == 20){
            if (resultCode == RESULT_OK) {
                // Passes success back to the caller with a non-null empty Intent and leaves the
                // flow.
                setResult(RESULT_OK, new Intent());
                finish();
            }
        }
    }
}
