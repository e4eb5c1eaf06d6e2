/*
 * Lets a doctor add a patient by phone number, registering a patient account after an SMS code
 * check when none exists. A valid number in the phone field starts a lookup as AccountType.DOCTOR.
 * Any failure other than status 9 moves on to a lookup as AccountType.USER, which fills the name
 * and accountId or reveals the code section. The add button submits with a known accountId, or
 * first validates the code, registers an account and reads its id. Submission fetches the
 * DOCTOR_PATIENT record detail, stores the patient locally, broadcasts, shows a closing dialog and
 * uploads gender and birthday.
 */
package com.oblerio.yixin.clinic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.contact.AgePickerDialog;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.component.SettingItem;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.AddFriendRequestType;
import com.oblerio.yixin.core.model.PatientInfo;
import com.oblerio.yixin.core.model.RawUserInfo;
import com.oblerio.yixin.core.model.UserInfo;
import com.oblerio.yixin.login.LoginClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Each network step reports through a ResultCallback, and all steps share one non-cancelable
 * progressDialog that each end path dismisses. The accountId and friendAdded fields carry state
 * from one asynchronous callback to the next.
 */
public class AddPatientActivity extends SlideAnimActivity
        implements View.OnClickListener {

    private EditText phoneEdit;
    private EditText nameEdit;
    private SettingItem genderItem;
    private SettingItem ageItem;
    private RelativeLayout addButton;
    /**
     * Its visibility decides whether onClick demands a valid SMS code. The patient lookup shows it
     * on failure and hides it when an account is found.
     */
    private RelativeLayout verifyCodeLayout;
    private SendSmsCodeView verifyCodeHelper;
    private LoadingDialog progressDialog;

    private LoginClient loginApi;
    /**
     * Account id of the patient to add. Null or empty means no account is known yet, so the add
     * button goes through code validation and registration first. Every edit of the phone field
     * clears it.
     */
    private String accountId;
    /**
     * Set only after registerAccount succeeds. It selects the "invited and added" message instead
     * of the "became your patient" one.
     */
    private boolean friendAdded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_patient);

        // The layout must be set first, because both init methods look up views with findViewById.
        initTitleBar();
        initViews();
    }

    /**
     * 初始化标题
     */
    private void initTitleBar() {
        TitleBar tb = new TitleBar(mActivity);
        tb.setTitle("");
        tb.alignTitleLeft();
    }

    /**
     * 初始化UI
     */
    private void initViews() {
        // The dialog and loginApi must exist before the text watcher is attached. Prefilling the
        // phone from the intent below fires the watcher, which shows this dialog. Being
        // non-cancelable, it stays up until a callback dismisses it.
        progressDialog = LoadingDialog.create(mActivity);
        progressDialog.setCancelable(false);
        verifyCodeHelper = new SendSmsCodeView(mActivity);
        loginApi = new LoginClient(this);

        phoneEdit = (EditText) findViewById(R.id.et_phonenum);
        verifyCodeLayout = (RelativeLayout) findViewById(R.id.rl_verify_code_info);
        nameEdit = (EditText) findViewById(R.id.activity_add_patient_patient_name);
        addButton = (RelativeLayout) findViewById(R.id.activity_add_patient_add);
        addButton.setOnClickListener(this);

        genderItem = (SettingItem) findViewById(R.id.setting_item_patient_gender);
        genderItem.setRightArrow(true);
        genderItem.setLeftText("");
        genderItem.setRightText("");
        genderItem.setRightTextColor(getResources().getColor(R.color.chose_role_text_notchose));
        genderItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onGenderClick();
            }
        });

        ageItem = (SettingItem) findViewById(R.id.setting_item_patient_age);
        ageItem.setRightArrow(true);
        ageItem.setLeftText("");
        ageItem.setRightText("");
        ageItem.setRightTextColor(getResources().getColor(R.color.chose_role_text_notchose));
        ageItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onAgeClick();
            }
        });

        // Runs on every change, including the programmatic setText below. Clearing accountId first
        // means a lookup for an earlier number never applies to a new one. Only a number passing
        // isValidPhoneNumber resets gender and age, re-enables the add button and starts the
        // lookup chain.
        phoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                accountId = null;
                if (s != null) {
                    if (CommonUtils.isValidPhoneNumber(s.toString())) {
                        ageItem.setRightText("");
                        ageItem.setRightTextColor(getResources().getColor(R.color.chose_role_text_notchose));
                        genderItem.setRightText("");
                        genderItem.setRightTextColor(getResources().getColor(R.color.chose_role_text_notchose));
                        addButton.setClickable(true);
                        queryUserByPhone(phoneEdit.getText().toString(), AccountType.DOCTOR);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // A number passed as the patient_phonenum extra is prefilled, which triggers the lookup at
        // once, and the cursor is placed at its end.
        if (getIntent() != null) {
            String phonenum = getIntent().getStringExtra("patient_phonenum");
            if (!TextUtils.isEmpty(phonenum)) {
                phoneEdit.setText(phonenum);
                phoneEdit.setSelection(phonenum.length());
            }
        }
    }

    /**
     * 选择性别
     */
    protected void onGenderClick() {
        // Gender can only be chosen once a valid phone number is entered; otherwise a toast asks
        // for one.
        if (!TextUtils.isEmpty(phoneEdit.getText().toString())
                && CommonUtils.isValidPhoneNumber(phoneEdit.getText().toString())) {
            showGenderDialog();
        } else {
            ToastUtils.showBottom(mActivity, "请输入正确的患者手机号");// 请输入正确的患者手机号
        }
    }

    /**
     * 选择年龄
     */
    protected void onAgeClick() {
        // Same rule as gender: the age picker opens only for a valid phone number.
        if (!TextUtils.isEmpty(phoneEdit.getText().toString())
                && CommonUtils.isValidPhoneNumber(phoneEdit.getText().toString())) {
            showAgeDialog();
        } else {
            ToastUtils.showBottom(mActivity, "请输入正确的患者手机号");// 请输入正确的患者手机号
        }
    }

    /**
     * 显示选择年龄的对话框
     */
    private void showAgeDialog() {
        // The current right text is handed to the picker as its starting value.
        String patientAge = ageItem.getRightText();// patient age
        if ("".equals(patientAge)) {// while unset
            patientAge = "";
        }
        // The chosen age string is shown as-is; getBirthdayFromAge parses it later.
        new AgePickerDialog(mActivity, patientAge, new AgePickerDialog.AgeSelectListener() {

            @Override
            public void onAgeSelected(String age) {
                ageItem.setRightText(age);
                ageItem.setRightTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));
            }

        }).show();
    }

    /**
     * 显示选择性别的对话框
     */
    private void showGenderDialog() {
        ArrayList<String> items = new ArrayList<>();
        items.add("");
        items.add("");

        SingleChoiceAdapter adapter = new SingleChoiceAdapter(mActivity, items);
        // The item listener maps the tapped row to code 1 or 2 and passes it to setGender. The row
        // listener and the cancel button both close every open dialog.
        CustomAlertDialog.showListDialog(mActivity, R.string.tips_chose,
                adapter, R.string.cancel,
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        int genderRefId = items.get(position).equals("") ? 1 : 2;
                        setGender(genderRefId);
                        CustomAlertDialog.dismissAll();
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        CustomAlertDialog.dismissAll();
                    }
                }, true);
    }

    /* 设置性别
     * @param resid 性别代码（1 或 2）
     */
    public void setGender(int resid) {
        // Codes other than 1 and 2 leave the item unchanged.
        if (resid == 1) {
            genderItem.setRightText("");
            genderItem.setRightTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));
        } else if (resid == 2) {
            genderItem.setRightText("");
            genderItem.setRightTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));
        }
    }

    @Override
    public void onClick(View v) {
        // Checks run in order: phone format, then the SMS code only while the code section is
        // visible, then a non-empty name. The first failing check ends the click. With no
        // accountId, the code is validated and an account registered before submitting.
        int id = v.getId();
        if (id == R.id.activity_add_patient_add) {
            if (TextUtils.isEmpty(phoneEdit.getText().toString())
                    || !CommonUtils.isValidPhoneNumber(phoneEdit.getText().toString())) {
                ToastUtils.showBottom(mActivity, "请输入正确的患者手机号");// 请输入正确的患者手机号
                return;
            } else if (verifyCodeLayout.getVisibility() == View.VISIBLE && !verifyCodeHelper.validateVerifyCode()) {
                return;
            } else if (TextUtils.isEmpty(nameEdit.getText().toString())) {
                ToastUtils.showBottom(mActivity, "");
                return;
            }
            if (TextUtils.isEmpty(accountId)) {
                verifyAndSubmit();
            } else {
                submitPatientRequest();
            }

        }

    }

    /**
     * 验证码校验接口
     */
    private void verifyAndSubmit() {
        requestVerifyCode();
    }

    /**
     * 验证码校验接口
     */
    private void requestVerifyCode() {
        progressDialog.setMessage("正在校验验证码...");
        progressDialog.show();
        // On success the loading dialog stays up and the chain goes on into registration. On
        // failure the dialog is dismissed and a toast is shown.
        loginApi.validateVerifyCode(phoneEdit.getText().toString(), verifyCodeHelper.getVerifyCodeInput().getText().toString(),
                new ResultCallback() {

                    @Override
                    public void onSuccess(Object result) {
                        onCodeVerified((JSONObject) result);
                    }

                    @Override
                    public void onFail(int status, String message) {
                        progressDialog.dismiss();
                        // 验证码校验失败
                        ToastUtils.showBottom(mActivity, "");

                    }

                    /**
                     * 验证码验证正确后回调接口
                     */
                    public void onCodeVerified(JSONObject result) {
                        addPatientByPhone();

                    }
                });
    }

    /**
     * 通过手机号注册患者账号
     */
    private void addPatientByPhone() {
        progressDialog.show();
        // Sends the phone, a value from CommonUtils.generateRandomString, the entered code, the
        // name and the fixed value "1". The same code input validated just before is sent again
        // here.
        loginApi.registerAccount(phoneEdit.getText().toString(), CommonUtils.generateRandomString(),
                verifyCodeHelper.getVerifyCodeInput().getText().toString(), nameEdit.getText().toString(), "1", null,
                new ResultCallback() {

                    @Override
                    public void onSuccess(Object result) {
                        onPatientAddRequestSent((JSONObject) result);

                    }

                    @Override
                    public void onFail(int status, String message) {
                        progressDialog.dismiss();
                        ToastUtils.showBottom(mActivity, "");

                    }

                    // Records that this screen created the account, then reads the new id from the
                    // result.
                    public void onPatientAddRequestSent(JSONObject result) {
                        friendAdded = true;
                        onAccountIdReceived(result);
                    }

                });

    }

    /**
     * 获取到account id后，调用添加患者申请接口
     *
     * @param result
     */
    private void onAccountIdReceived(JSONObject result) {
        // A null result ends the chain with a toast. Otherwise the accountId key is read; a
        // missing key gives an empty string through optString, which submitPatientRequest then
        // rejects.
        if (result == null) {
            progressDialog.dismiss();
            ToastUtils.showBottom(mActivity, "");
            return;
        }
        accountId = result.optString("accountId");
        submitPatientRequest();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActionArrived(int actionId, String msg) {
        // No action id is handled here; every one goes to the superclass.
        switch (actionId) {
            default:
                super.onActionArrived(actionId, msg);
                break;
        }
    }

    /**
     * 通过手机号查询个人信息的接口
     */
    protected void queryUserByPhone(final String phoneNum, final AccountType accountType) {
        // show the progress dialog that indicate the application is querying account information
        progressDialog.show();
        // The account type is sent as its enum ordinal in string form. If the DOCTOR lookup
        // returns an account id, the number belongs to that type, and confirming the message
        // dialog closes the screen.
        BusinessLogic.fetchRawUserInfo(phoneNum, String.valueOf(accountType.ordinal()), new ResultCallback() {

            @Override
            public void onSuccess(Object result) {
                onUserInfoLoaded((RawUserInfo) result);

            }

            public void onUserInfoLoaded(RawUserInfo result) {
                // Callbacks can arrive after the screen has started closing, so they return early
                // instead of touching views.
                if (isFinishing()) {
                    return;
                }

                progressDialog.dismiss();

                if (!TextUtils.isEmpty(result.getAccountId())) {
                    showMessageDialog("该账号是医生账号，无法成为您的患者");
                }

                // The code section is hidden on any successful lookup, whether or not an account
                // id came back.
                verifyCodeLayout.setVisibility(View.GONE);

            }

            @Override
            public void onFail(int status, String message) {
                if (isFinishing()) {
                    return;
                }

                // Status 9 ends the chain with the server's message. Any other failure moves on to
                // the USER lookup, which shows the dialog again.
                if (status == 9) {
                    progressDialog.dismiss();
                    ToastUtils.showBottom(mActivity, message);
                    return;
                }
                queryPatientByPhone(phoneEdit.getText().toString(),
                        AccountType.USER);// query patient account information
            }
        });
    }

    protected void queryPatientByPhone(final String phoneNum, final AccountType accountType) {
        if (isFinishing()) {
            return;
        }
        progressDialog.show();
        BusinessLogic.fetchRawUserInfo(phoneNum, String.valueOf(accountType.ordinal()), new ResultCallback() {

            @Override
            public void onSuccess(Object result) {
                onPatientInfoLoaded((RawUserInfo) result);
            }

            public void onPatientInfoLoaded(RawUserInfo result) {
                progressDialog.dismiss();

                // Only a non-empty account id counts as an existing account, and an empty id
                // leaves the fields as they were. A found id and name are copied in and the code
                // section is hidden. If the local store already holds that id, the closing dialog
                // is shown.
                if (!TextUtils.isEmpty(result.getAccountId())) {
                    verifyCodeLayout.setVisibility(View.GONE);
                    accountId = result.getAccountId();
                    nameEdit.setText(result.getUserName());

                    if (isAlreadyPatient(result.getAccountId())) {
                        progressDialog.dismiss();
                        showMessageDialog("已是您的患者，请到 \"mHIS-普通患者\"内查看与管理");
                    }
                }

            }

            @Override
            public void onFail(int status, String message) {
                progressDialog.dismiss();
                if (status == 9) {
                    ToastUtils.showBottom(mActivity, message);
                }
                // Any failure, status 9 included, shows the code section so that a new account can
                // be registered with an SMS code.
                verifyCodeLayout.setVisibility(View.VISIBLE);

            }
        });
    }

    /**
     * check whether the account is already stored locally as a patient
     *
     * @param userAccountId the account id of the user
     */
    private boolean isAlreadyPatient(String userAccountId) {
        // Checks the local store only: a non-null PatientInfo means the account was already added
        // on this device.
        PatientInfo patientInfo = BusinessLogic.getPatientInfoFromLocal(userAccountId);
        return patientInfo != null;
    }

    /**
     * 通过患者账号发送添加患者申请
     */
    public void addPatientByAccountId(final String accountId) {
        progressDialog.show();
        // The request type is the DOCTOR_PATIENT ordinal as a string. On failure, the add button
        // that submitPatientRequest disabled is enabled again, and the server message is shown if
        // there is one.
        BusinessLogic.fetchRecordDetail(accountId, AddFriendRequestType.DOCTOR_PATIENT.ordinal() + "", new ResultCallback() {

            @Override
            public void onSuccess(Object result) {
                onRecordDetailLoaded((JSONObject) result);

            }

            @Override
            public void onFail(int status, String message) {
                progressDialog.dismiss();
                addButton.setClickable(true);
                ToastUtils.showBottom(mActivity, TextUtils.isEmpty(message) ? "" : message);
            }

            public void onRecordDetailLoaded(JSONObject result) {
                progressDialog.dismiss();

                // The cached UserInfo becomes a PatientInfo by serializing it to JSON and parsing
                // it back, so fields with matching names carry over. If nothing is cached, nothing
                // is stored, but the broadcast and dialog still go out.
                UserInfo userInfo = BusinessLogic.getUserInfo(accountId);
                if (userInfo != null) {
                    // add the patient into local database
                    BusinessLogic.addOrUpdatePatientInfoToLocal(JSON.parseObject
                            (JSON.toJSONString(userInfo), PatientInfo.class));
                }

                // notify that a patient was added
                sendAddPatientBroadcast();

                String msg = "";
                if (friendAdded) {
                    msg = "邀请并添加成功，请到\"mHIS-普通患者\"内查看与管理";
                } else {
                    msg = "成为您的患者，请到\"mHIS-普通患者\"内查看与管理";
                }
                showMessageDialog(msg);

                // Gender and age are pushed after the dialog is shown. The update's outcome has no
                // effect on the screen, since both callbacks are empty.
                saveExtraInfo(accountId);

            }
        });
    }

    /**
     * 含有确定按钮的dialog  msg  the message in the dialog
     */
    private void showMessageDialog(String msg) {
        // Confirming the dialog always finishes the activity, so every caller of this method ends
        // the screen once the user taps OK.
        CustomAlertDialog.showMessageDialog(mActivity, "", msg,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    /**
     * 提交患者添加申请
     */
    private void submitPatientRequest() {
        // An empty accountId stops with a toast asking for the patient account to be opened first.
        // Otherwise the add button is disabled against repeated taps until the request fails or
        // the screen closes.
        if (TextUtils.isEmpty(accountId)) {
            progressDialog.dismiss();
            ToastUtils.showBottom(mActivity, "请先开通患者账号");
        } else if (!TextUtils.isEmpty(accountId)) {
            addButton.setClickable(false);
            addPatientByAccountId(accountId);
        }
    }

    /**
     * Each row inflates the single-choice list item layout and shows the item text in
     * tv_single_item; mInflater is a field of ListDataAdapter.
     */
    private class SingleChoiceAdapter extends ListDataAdapter<String> {
        public SingleChoiceAdapter(Context context, List<String> list) {
            super(context, list);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = mInflater.inflate(
                    R.layout.list_item_dialogcontent_single_choice, null);

            TextView tv = (TextView) view.findViewById(R.id.tv_single_item);
            tv.setText((CharSequence) getItem(position));
            return view;
        }
    }

    /**
     * 发送添加患者的广播
     */
    private void sendAddPatientBroadcast() {
        // Sent through LocalBroadcastManager, so only receivers registered in this app process for
        // this action receive it.
        Intent intent = new Intent("com.oblerio.yixin.add_patient");
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
    }

    /**
     * save the extra information for new patient. such as the gender & age information
     */
    private void saveExtraInfo(String accountId) {
        // Gender is mapped from the item's text to "1", "2" or empty, and birthday comes from the
        // age. Both go in one map to updateAccountInfo for the given account.
        Map<String, String> temp = new HashMap<>();
        String gender = "".equals(genderItem.getRightText()) ? "1" :
                "".equals(genderItem.getRightText()) ? "2" : "";
        temp.put("gender", gender);
        String birthday = getBirthdayFromAge();
        temp.put("birthday", birthday);

        BusinessLogic.updateAccountInfo(temp, accountId, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {

            }

            @Override
            public void onFail(int status, String message) {

            }
        });
    }

    private String getBirthdayFromAge() {
        String age = ageItem.getRightText();
        if ("".equals(age)) {
            return "";
        }
        // -1 marks an age that failed to parse, so a picked age of -1 is treated the same way and
        // gives an empty string.
        int ageInt = -1;
        try {
            ageInt = Integer.parseInt(age);
        } catch (Exception e) {
        }
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        if (ageInt != -1) {
            // Subtraction happens before the string join because the expression is evaluated left
            // to right: an age of 30 gives the current year minus 30, followed by "-01-01".
            return year - ageInt + "-01-01";
        } else {
            return "";
        }
    }

}
