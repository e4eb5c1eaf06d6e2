/*
 * Lets a doctor add a patient from an ID card number, usually filled in by the card scanner
 * started with request code 109. When a scanned number is 18 characters long and passes the
 * validator, the age and gender rows are filled from the parsed card, and the server is asked for
 * an existing account with that number. The add button then takes one of two paths: with a known
 * account id it sends a doctor-patient request directly, and otherwise it first registers the card
 * holder and uses the returned account id. patientAccountId is the state that links lookup,
 * registration and adding. On success the patient is cached locally, a local broadcast is sent,
 * and a dialog closes the screen.
 */
package com.oblerio.yixin.clinic;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.idcard.IdCardInfo;
import com.oblerio.yixin.common.idcard.IdCardValidator;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.SettingItem;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.model.AddFriendRequestType;
import com.oblerio.yixin.core.model.PatientInfo;
import com.oblerio.yixin.core.model.RawUserInfo;
import com.oblerio.yixin.core.model.UserInfo;

import org.json.JSONObject;

public class AddPatientByIdCardActivity extends SlideAnimActivity implements View.OnClickListener {

    private RelativeLayout addButton;
    private TextView idCardEditText;
    private LinearLayout idCardLayout;
    private EditText patientNameEditText;
    /**
     * Parses and validates the ID card text; validation, age filling and gender filling all share
     * it.
     */
    private IdCardValidator idCardParser;
    private SettingItem genderItem;
    private SettingItem ageItem;

    private LoadingDialog loadingDialog;

    /**
     * Null or empty means submitPatient must register the card holder before adding.
     */
    private String patientAccountId;//根据身份证号拉取用户信息会返回accountId,后续加为医生患者会用到

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_patient_by_idcard);

        initTitleBar();
        initViews();

    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(mActivity);

        titleBar.setTitle("添加患者");
        titleBar.alignTitleLeft();
    }

    private void initViews() {
        loadingDialog = LoadingDialog.create(mActivity);

        // Not cancelable, so the user can't dismiss it while a request is in flight; every success
        // and failure callback dismisses it instead.
        loadingDialog.setCancelable(false);

        idCardParser = new IdCardValidator();

        idCardEditText = (TextView) findViewById(R.id.activity_add_patient_id_card_edit_text);
        patientNameEditText = (EditText) findViewById(R.id.activity_add_patient_patient_name_edit_text);
        idCardLayout = (LinearLayout) findViewById(R.id.activity_add_patient_id_card_layout);
        addButton = (RelativeLayout) findViewById(R.id.activity_add_patient_add);

        addButton.setOnClickListener(this);

        genderItem = (SettingItem) findViewById(R.id.setting_item_patient_gender);

        genderItem.setLeftText("患者性别");
        genderItem.setRightText("无");
        genderItem.setRightTextColor(getResources().getColor(R.color.chose_role_text_notchose));
        genderItem.setRightArrow(false);

        ageItem = (SettingItem) findViewById(R.id.setting_item_patient_age);

        ageItem.setLeftText("患者年龄");
        ageItem.setRightText("无");
        ageItem.setRightTextColor(getResources().getColor(R.color.chose_role_text_notchose));
        ageItem.setRightArrow(false);

        setIdCardClickListener();
    }

    private void setIdCardClickListener() {
        idCardLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Request code 109 is matched in onActivityResult, which reads the scanner's
                // result.
                AppHelper.openIdCardScan(mActivity, 109, null);
            }
        });
    }

    private void autoFillFromIdCard() {
        // Cleared first so that an account found for an earlier card is never reused for a new
        // number.
        patientAccountId = null;
        String idCard = idCardEditText.getText().toString();

        if (!TextUtils.isEmpty(idCard)) {
            // Only a full 18-character number is checked; shorter or longer text is left as is,
            // with no filling and no lookup.
            if (idCard.length() == 18) {
                if (!isValidIdCard(idCard)) {
                    ToastUtils.showBottom(mActivity, "身份证号码无效，请填写正确的号码");

                    // Clearing the field makes the add button reject the input until a new card is
                    // scanned.
                    idCardEditText.setText("");
                    return;
                }

                fillAge();
                fillGender();
                // The lookup runs after the local fills, so the age and gender rows show even if
                // the lookup fails.
                lookupUserByIdCard();
            }
        }
    }

    private boolean isValidIdCard(String idCard) {

        boolean valid = false;

        // Empty input counts as invalid without calling the parser.
        if (!TextUtils.isEmpty(idCard)) {
            valid = idCardParser.isValid(idCard);
        }

        return valid;
    }

    private String getAgeText() {
        
        String idCard = idCardEditText.getText().toString();
        IdCardInfo idCardInfo = idCardParser.parse(idCard);
        String ageText = idCardParser.getRegionName(idCardInfo.getBirthDate());
        
        return ageText;
    }

    private void fillAge() {

        String defaultAgeText = getAgeText();

        ageItem.setRightText(defaultAgeText);
        // Switches the row from the grey placeholder colour to the normal content colour.
        ageItem.setRightTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));
    }
    
    private int getGenderCode() {
        String idCard = idCardEditText.getText().toString();
        IdCardInfo idCardInfo = idCardParser.parse(idCard);
        // Maps the parsed sex to the code passed to getGenderName: a sex of 0 gives 2, and any
        // other value gives 1; for example, a parsed sex of 1 keeps the default 1.
        int gender = 1;
        
        if (idCardInfo.getSex() == 0) {
            gender = 2;
        }
        
        return gender;
    }

    private void fillGender() {
        int defaultGender = getGenderCode();

        String defaultGenderText = idCardParser.getGenderName(defaultGender);

        genderItem.setRightText(defaultGenderText);
        genderItem.setRightTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results without data or without RESULT_OK, such as a cancelled scan, are ignored.
        if (data != null) {
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case 109: {
                            String cardInfo = data.getStringExtra("cardInfo");

                            if (!TextUtils.isEmpty(cardInfo)) {
                                // The scanner returns comma-separated fields with the name first
                                // and the number second, so a result of "A,B" sets the name to A
                                // and the number to B; a result with fewer than two fields is
                                // ignored.
                                String[] infos = cardInfo.split(",");

                                if ((infos != null) && (infos.length > 1)) {
                                    String idCard = infos[1];

                                    idCardEditText.setText(idCard);

                                    patientNameEditText.setText(infos[0]);

                                    if (!TextUtils.isEmpty(infos[0])) {
                                        // Places the cursor after the filled name.
                                        patientNameEditText.setSelection(infos[0].length());
                                    }

                                    // Runs validation, filling and the account lookup on the
                                    // scanned number.
                                    autoFillFromIdCard();
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_add_patient_add:

                // The number is checked again at submit time; an empty or invalid number blocks
                // submission before the name is checked.
                if (TextUtils.isEmpty(idCardEditText.getText().toString()) || !isValidIdCard(idCardEditText.getText().toString())) {
                    ToastUtils.showBottom(mActivity, "请输入正确的患者身份证号码");
                }
                else {
                    if (TextUtils.isEmpty(patientNameEditText.getText().toString())) {
                        ToastUtils.showBottom(mActivity, "请输入患者名字");

                        return;
                    }
                    else {
                        // Disabled to block repeat submissions; every failure path re-enables it,
                        // while success ends in a dialog that finishes the activity.
                        addButton.setClickable(false);

                        submitPatient();
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActionArrived(int action, String resultMsg) {
    	super.onActionArrived(action, resultMsg);
    }

    /**
     * 根据身份证号码拉取用户信息
     */
    private void lookupUserByIdCard() {
        loadingDialog.show();

        BusinessLogic.getUserAccountInfo(idCardEditText.getText().toString(), new ResultCallback() {

            @Override
            public void onSuccess(Object result) {
                // The callback result is cast to RawUserInfo; a null result leaves the form
                // unchanged.
                RawUserInfo accountInfo = (RawUserInfo) result;

                onUserInfoLoaded(accountInfo);
            }

            @Override
            public void onFail(int code, String msg) {
                loadingDialog.dismiss();

                ToastUtils.showBottom(mActivity, "身份证校验失败，请稍后再试");
            }

            protected void onUserInfoLoaded(RawUserInfo accountInfo) {
                loadingDialog.dismiss();

                if (accountInfo != null) {
                    // Storing the id makes submitPatient take the direct add path instead of
                    // registering.
                    patientAccountId = accountInfo.getAccountId();
                    patientNameEditText.setText(accountInfo.getAccountName());
                    patientNameEditText.setSelection(accountInfo.getAccountName().length());

                    // A patient already in the local store is reported, and the screen closes when
                    // the dialog button is pressed.
                    if (isExistingPatient(patientAccountId)) {
                        showTipDialog("已是您的患者，请到 \"mHIS-普通患者\"内查看与管理");
                    }
                }
            }
        });
    }
    
    private boolean isExistingPatient(String id) {
        // Only the local patient store is consulted, so a patient missing from it counts as new.
        return (BusinessLogic.getPatientInfoFromLocal(id) != null);
    }

    /**
     * 直接添加为患者
     */
    private void addPatientByAccountId(final String accountId) {
        loadingDialog.show();
        // The request type is sent as the string form of the DOCTOR_PATIENT ordinal.
        BusinessLogic.fetchRecordDetail(accountId, "" + AddFriendRequestType.DOCTOR_PATIENT.ordinal(), new ResultCallback() {

            @Override
            public void onSuccess(Object result) {
                JSONObject response = (JSONObject) result;

                handleAddResult(response);
            }

            @Override
            public void onFail(int code, String msg) {
                loadingDialog.dismiss();

                ToastUtils.showBottom(mActivity, TextUtils.isEmpty(msg) ? "添加失败" : msg);
                addButton.setClickable(true);
            }

            protected void handleAddResult(JSONObject response) {
                loadingDialog.dismiss();

                // The cached user record, if any, is turned into a PatientInfo by serialising it
                // with fastjson and parsing it back, which carries over the fields whose names
                // match in both classes.
                UserInfo userInfo = BusinessLogic.getUserInfo(accountId);

                if (userInfo != null) {
                    String text = JSON.toJSONString(userInfo);
                    PatientInfo patient = JSON.parseObject(text, PatientInfo.class);

                    BusinessLogic.addOrUpdatePatientInfoToLocal(patient);
                }

                // Sent even when no cached user record was found, so listeners are told either
                // way.
                sendAddPatientBroadcast();

                // add doctor patient success indication
                showTipDialog("成为您的患者，请到\"mHIS-普通患者\"内查看与管理");
            }
        });
    }

    private void showTipDialog(final String message) {
        CustomAlertDialog.showMessageDialog(mActivity, "提示", message, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Every dialog shown by this screen closes the screen when its button is pressed.
                finish();
            }
        });
    }

    private void submitPatient() {
        loadingDialog.show();

        // An account id from the lookup or from registration selects the direct add; otherwise the
        // card holder is registered first.
        if (!TextUtils.isEmpty(patientAccountId)) {
            addPatientByAccountId(patientAccountId);
        }
        else {
            registerAndAddPatient();
        }
    }

    /**
     * 注册并添加为患者
     */
    private void registerAndAddPatient() {

        loadingDialog.show();
        // Registers with the card number and the typed name; the accountId in the response feeds
        // the add step.
        BusinessLogic.submitLoginRequest(idCardEditText.getText().toString(), patientNameEditText.getText().toString(), "signed",
                new ResultCallback() {

                    @Override
                    public void onSuccess(Object result) {
                        JSONObject response = (JSONObject) result;

                        handleRegisterResult(response);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        loadingDialog.dismiss();

                        // Appending an empty string turns a null message into the text "null"
                        // instead of passing null.
                        ToastUtils.showBottom(mActivity, msg + "");
                        addButton.setClickable(true);
                    }

                    protected void handleRegisterResult(JSONObject response) {
                        loadingDialog.dismiss();

                        // A missing accountId key yields no usable id, and the check below reports
                        // that as a failed registration.
                        patientAccountId = response.optString("accountId");

                        if (!TextUtils.isEmpty(patientAccountId)) {
                            addPatientByAccountId(patientAccountId);
                        }
                        else {
                            ToastUtils.showBottom(mActivity, "身份证注册失败！");
                            addButton.setClickable(true);
                        }
                    }
                });
    }

    /**
     * 发送添加了新患者的广播
     */
    private void sendAddPatientBroadcast() {
        Intent intent = new Intent("com.oblerio.yixin.add_patient");

        // Local broadcasts reach only receivers registered in this app's process for the same
        // action.
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
    }
}
