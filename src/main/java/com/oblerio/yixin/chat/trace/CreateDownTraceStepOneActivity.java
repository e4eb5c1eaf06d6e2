/*
 * Runs the first screen of creating a down-transfer follow-up: the user picks a patient, an
 * optional grassroots (base) doctor and an optional main doctor, then moves on to
 * CreateDownTraceStepTwoActivity. A server permit flag, cached in NoEncryptCorePref, decides
 * whether the base doctor panel is shown at all. A per-patient flag from permitDownTraceTo can
 * then hide it again. Once a patient account is confirmed, its details are loaded into userDetail.
 * That field is later compared with the form to decide whether to push edits back to the server.
 * When step two returns a channel id, the chat window opens and this screen finishes.
 */
package com.oblerio.yixin.chat.trace;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.model.DocDetailInfo;
import com.oblerio.yixin.core.model.HosNumberInfo;
import com.oblerio.yixin.core.model.UserDetailInfo;
import com.oblerio.yixin.core.model.UserInfo;
import com.oblerio.yixin.core.persistence.NoEncryptCorePref;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CreateDownTraceStepOneActivity extends SlideAnimActivity implements View.OnClickListener {

    private DoctorAccountInput baseDoctorPanel;
    private PatientInfoView patientPanel;
    DoctorAccountInput mainDoctorPanel;
    private View nextButton;

    private RecommendDoctorHelper contactPicker;
    private TextView mainDoctorTips;
    private View notFillBaseDocInfoLayout;
    private View noBaseDocInfoLayout;

    private TextView baseDoctorTips;
    /**
     * Link style for the clickable part of the main doctor tip: underlined, in a fixed cyan
     * colour. Its onClick does nothing here; updateMainDoctorTips overrides it in an anonymous
     * subclass for each tip it builds.
     */
    class UnderlineLinkSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(true);
            ds.setColor(Color.parseColor("#00C7D9"));
        }

        @Override
        public void onClick(View widget) {
        }
    }


    /**
     * Account details of the current patient. Set when loadUserDetailInfo succeeds or when the
     * ID-card login returns, and cleared when the detail load fails. Read by isPatientInfoChanged
     * and by startStepTwo to decide what to save.
     */
    private UserDetailInfo userDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, which looks up its views by id. loadPermitFlag
        // comes after initViews because its callback changes the visibility of views that
        // initViews assigned.
        setContentView(R.layout.activity_create_down_trace_step_one);
        initTitleBar();
        initViews();
        loadPermitFlag();
        loadData();
    }

    private void loadData() {
        BusinessLogic.fetchHospitalNumberRule(new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                handleSuccess((JSONObject) data);
            }

            public void handleSuccess(JSONObject data) {
            }

            @Override
            public void onFail(int code, String message) {

            }
        });
    }

    private void initTitleBar() {
        TitleBar title = new TitleBar(mActivity);
        title.setTitle("创建下转随访");
        // The back button goes through onBackPressed, so it gets the same exit confirmation as the
        // hardware back key.
        title.setBackButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initViews() {

        // 下一步按钮
        nextButton = findViewById(R.id.activity_create_down_trace_next);
        nextButton.setOnClickListener(this);
        mainDoctorTips = findViewById(R.id.activity_create_down_trace_main_doctor_tips);

        notFillBaseDocInfoLayout = findViewById(R.id.activity_create_down_trace_not_fill_base_doc_info_tips_layout);
        noBaseDocInfoLayout = findViewById(R.id.activity_create_down_trace_no_base_doc_info_tips_layout);
        // The base doctor tip text lives inside the not-filled layout, so it is looked up from
        // that view rather than from the activity root.
        baseDoctorTips = notFillBaseDocInfoLayout.findViewById(R.id.activity_create_down_trace_base_doctor_tips_content);

        baseDoctorPanel = new GrassrootsAccountInput(mActivity,
                findViewById(R.id.activity_create_down_trace_doctor_layout),
                new AccountInputBase.AccountInputListener() {
                    @Override
                    public void onRegistered(String accountId) {
                        // Once the base doctor account checks out, the tip is swapped and the
                        // recommended-doctor list is told to mark the same account as checked.
                        // This keeps typed input and the picker in step.
                        baseDoctorTips.setText("只有住院患者出院且病情需要才可进行下转随访。");
                        if (contactPicker != null) {
                            contactPicker.setCheckedDoctor(accountId);
                        }
                    }

                    @Override
                    public void onNotRegistered(String accountId) {
                    }

                    @Override
                    public void onInputChanged(View view, String accountId) {
                        // Only clearing the field restores the "follow-up only, not a
                        // down-transfer" tip. Non-empty edits leave the current text alone.
                        if (TextUtils.isEmpty(accountId)) {
                            baseDoctorTips.setText("若不填基层医生，则仅仅是随访，而不是下转。");
                        }
                    }
                });

        // 填写患者信息
        patientPanel = new PatientInfoView(mActivity,
                new AccountInputBase.AccountInputListener() {
                    @Override
                    public void onRegistered(String accountId) {
                        // A registered patient first resets the panel's defaults and re-applies
                        // the cached permit visibility. Its detail load and the per-patient permit
                        // check then run as two independent requests, so either may finish first.
                        ToastUtils.showBottomWithDuration(mActivity, "账号正确", Toast.LENGTH_LONG);
                        patientPanel.resetDefaults();
                        updateBaseDoctorVisibility();

                        BusinessLogic.loadUserDetailInfo(accountId, new ResultCallback() {
                            @Override
                            public void onSuccess(Object data) {
                                fillUserDetail((UserDetailInfo) data);
                            }

                            public void fillUserDetail(UserDetailInfo data) {
                                userDetail = data;
                                patientPanel.setAgeFromBirthday(data.getBirthday());
                                patientPanel.setGender(data.getGender());
                                // A null address or contact becomes an empty string before it
                                // reaches the panel. Age is derived from the birthday by the panel
                                // itself.
                                patientPanel.setAddress(data.getAddress() == null ? "" : data.getAddress());
                                patientPanel.setContact(data.getExt02() != null ? data.getExt02() : "");
                                patientPanel.setUserDetail(data);
                                if (patientPanel.bindSearchButton()) {
                                    patientPanel.setNameText(data.getBasicInfo().getAccountName());
                                }
                            }

                            @Override
                            public void onFail(int code, String message) {
                                userDetail = null;
                            }
                        });
                        // The per-patient check runs only when the cached permit flag is 1. With
                        // any other cached value, the base doctor panel stays as
                        // updateBaseDoctorVisibility left it.
                        if(NoEncryptCorePref.getInstance(mActivity).getPermitDownTrace() == 1) {
                            BusinessLogic.permitDownTraceTo(accountId, new ResultCallback() {
                                @Override
                                public void onSuccess(Object data) {
                                    handleFlagResult((JSONObject) data);
                                }

                                public void handleFlagResult(JSONObject data) {
                                    // optInt yields 0 when "flag" is absent, and that takes the
                                    // hidden-panel branch in updateBaseDoctorState. Only flag 1
                                    // also loads recommended doctors for this patient.
                                    int flag = data.optInt("flag");
                                    updateBaseDoctorState(flag);
                                    if(flag == 1) {
                                        if (contactPicker != null && NoEncryptCorePref.getInstance(mActivity).getPermitDownTrace() == 1) {
                                            contactPicker.loadRecommendDoctors(accountId);
                                        }
                                    }
                                }

                                @Override
                                public void onFail(int code, String message) {
                                    ToastUtils.showBottom(mActivity, message + "");
                                }
                            });
                        }
                    }

                    @Override
                    public void onNotRegistered(String accountId) {
                        // An unregistered account hides the recommendation list, so it cannot
                        // offer doctors for a patient that is not confirmed.
                        if (contactPicker != null) {
                            contactPicker.setRootVisibility(View.GONE);
                        }
                        patientPanel.resetState();
                    }

                    @Override
                    public void onInputChanged(View view, String accountId) {
                        // Any edit to the patient field clears what depends on the patient: the
                        // recommendation list, the main doctor and the base doctor tip.
                        // contactPicker and mainDoctorPanel are only assigned further down in
                        // initViews, so the null checks cover calls made before then.
                        if (contactPicker != null) {
                            contactPicker.setRootVisibility(View.GONE);
                        }
                        if (baseDoctorPanel != null) {
                            // The base doctor entry is cleared only when the launching Intent does
                            // not carry both "accountId" and "accountType" extras. With both
                            // present, it is kept across patient edits.
                            if (!hasAccountExtras()) {
                                baseDoctorPanel.reset();
                            }
                            baseDoctorTips.setText("若不填基层医生，则仅仅是随访，而不是下转。");
                        }
                        if (mainDoctorPanel != null) {
                            mainDoctorPanel.reset();
                        }
                    }
                });
        patientPanel.setSwitchEnabled(true);
        patientPanel.setRetryOnFailure(true);

        // 基层医生联系人选择
        contactPicker = new RecommendDoctorHelper(mActivity,
                new RecommendDoctorHelper.OnDoctorCheckedListener() {
                    @Override
                    public void onDoctorChecked(DocDetailInfo contact, boolean checked) {
                        // Checking a recommended doctor feeds the base doctor panel through
                        // onContactSelected, the same entry used for request code 101 results. The
                        // doctor's basic info goes under "selected_contact". Unchecking empties
                        // the panel.
                        if (checked) {
                            Intent intentData = new Intent();
                            intentData.putExtra("selected_contact", contact.getBasicInfo());
                            baseDoctorPanel.onContactSelected(intentData);
                        } else {
                            baseDoctorPanel.reset();
                        }
                    }
                });

        mainDoctorPanel = new ClinicAccountInput(mActivity,
                findViewById(R.id.activity_create_down_trace_main_doctor_layout), new AccountInputBase.AccountInputListener(){
            @Override
            public void onInputChanged(View view, String accountId) {
                // do nothing
            }

            @Override
            public void onRegistered(String accountId) {
                // do nothing
            }

            @Override
            public void onNotRegistered(String accountId) {
                // do nothing
            }
        });

        // The main doctor panel starts hidden, and its tip offers to add one (isMainDoctor false).
        updateMainDoctorTips(false);
        mainDoctorPanel.setVisibility(View.GONE);
        updateBaseDoctorVisibility();
    }

    /**
     * True only when the launching Intent has both extras; either alone gives false.
     */
    private boolean hasAccountExtras() {
        return getIntent().hasExtra("accountId") && getIntent().hasExtra("accountType");
    }

    /**
     * Builds the toggle tip and makes the text after the comma the clickable link. For true the
     * text has 17 characters, and span 8..17 covers everything after the comma. For false it has
     * 16 characters, and span 9..16 does the same. Editing either string means recounting these
     * offsets.
     */
    final void updateMainDoctorTips(boolean isMainDoctor) {
        SpannableString tips;
        int start;
        int end;
        if (isMainDoctor) {
            tips = new SpannableString("若您是主治医生，请取消添加主治医生");
            start = 8;
            end = 17;
        } else {
            tips = new SpannableString("若您不是主治医生，请添加主治医生");
            start = 9;
            end = 16;
        }
        tips.setSpan(new UnderlineLinkSpan() {
            @Override
            public void onClick(View widget) {
                // Clicking shows or hides the main doctor panel, then rebuilds the tip with the
                // opposite value. Each click therefore flips between the two texts.
                if (isMainDoctor) {
                    mainDoctorPanel.setVisibility(View.GONE);
                } else {
                    mainDoctorPanel.setVisibility(View.VISIBLE);
                }
                updateMainDoctorTips(!isMainDoctor);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mainDoctorTips.setText(tips);
        // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpan, so
        // the link would never fire.
        mainDoctorTips.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are routed by request code. 100 delivers a picked patient, whose account id goes
        // into the patient panel as if typed. 101 delivers a picked contact. 104 ends a card scan.
        // 1023 is the return from step two.
        if (resultCode == Activity.RESULT_OK && requestCode == 100 && data != null) {
            UserInfo info = (UserInfo) data.getSerializableExtra("extra_data_patientinfo");
            if (info != null) {
                patientPanel.onPhoneEntered(info.getAccountId());
            }
        } else if (resultCode == RESULT_OK && requestCode == 101 && data != null) {
            // The extra names the layout that opened the contact picker, so the result reaches the
            // panel that asked for it. The default of -1 matches neither layout, and the result is
            // then dropped.
            int rootViewId = data.getIntExtra("select_contact_root_view_id", -1);
            if (rootViewId == R.id.activity_create_down_trace_doctor_layout) {
                baseDoctorPanel.onContactSelected(data);
            } else if (rootViewId == R.id.activity_create_down_trace_main_doctor_layout) {
                mainDoctorPanel.onContactSelected(data);
            }
        } else if (requestCode == 104) {
            patientPanel.setScanFirst(false);
            patientPanel.updateSearchButton();
            if (resultCode == RESULT_OK && data != null) {
                patientPanel.fillFromCardInfo(data);
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 1023) {
            if (data != null) {
                // Step two is started for 1023 in startStepTwo. When it returns OK with data, this
                // screen opens the chat for the returned channel and closes itself.
                String channelId = data.getStringExtra("channelId");
                ActivityUtils.startChatWindowActivity(mActivity, channelId);
                this.finish();
            }
        }
    }

    protected boolean checkFormValid(boolean doAlert) {
        // Short-circuits, so with doAlert true an invalid patient stops here and only the patient
        // panel's alert is shown.
        return patientPanel.validateInput(doAlert) && baseDoctorPanel.validateInput(doAlert, true, true);
    }

    protected void showExitConfirm() {
        CustomAlertDialog.showConfirmDialog(mActivity,
                getResources().getString(R.string.alert_text),
                "是否退出本次下转随访",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtils.hideKeyboard(v);
                        // Hiding the keyboard before finish keeps the soft keyboard from lingering
                        // over the previous screen.
                        mActivity.finish();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
    }

    @Override
    public void onBackPressed() {
        boolean shouldConfirmExit = false;
        // The check is inverted from submission: if either panel already holds valid input,
        // leaving could lose work, so the user is asked first. Validation runs with alerts off.
        // With nothing valid entered, back closes at once.
        if (baseDoctorPanel.validateInput(false, true, true) || patientPanel.validateInput(false)) {
            shouldConfirmExit = true;
        }
        if (shouldConfirmExit) {
            showExitConfirm();
        } else {
            super.onBackPressed();
        }
    }

    private void updateBaseDoctorVisibility() {
        // Uses only the cached permit flag. Value 1 shows the base doctor panel and its fill-in
        // tips; any other value hides them and shows the no-base-doctor layout.
        if(NoEncryptCorePref.getInstance(mActivity).getPermitDownTrace() == 1) {
            baseDoctorPanel.setVisibility(View.VISIBLE);
            notFillBaseDocInfoLayout.setVisibility(View.VISIBLE);
            noBaseDocInfoLayout.setVisibility(View.GONE);
        } else {
            baseDoctorPanel.setVisibility(View.GONE);
            notFillBaseDocInfoLayout.setVisibility(View.GONE);
            noBaseDocInfoLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same layout switch as updateBaseDoctorVisibility, but driven by the per-patient flag. The
     * hidden case also sets the text saying the patient was down-transferred within the last four
     * months.
     */
    public void updateBaseDoctorState(int flag) {
        if(flag == 1) {
            baseDoctorPanel.setVisibility(View.VISIBLE);
            notFillBaseDocInfoLayout.setVisibility(View.VISIBLE);
            noBaseDocInfoLayout.setVisibility(View.GONE);
        } else {
            baseDoctorPanel.setVisibility(View.GONE);
            notFillBaseDocInfoLayout.setVisibility(View.GONE);
            noBaseDocInfoLayout.setVisibility(View.VISIBLE);
            TextView tv_content = noBaseDocInfoLayout.findViewById(R.id.activity_create_down_trace_no_base_doctor_tips_content);
            tv_content.setText("该患者近4个月内被下转过，只能发起随访而不能发起下转");
        }
    }

    private void loadPermitFlag() {
        BusinessLogic.getServiceSummary(new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                handlePermitFlag((JSONObject) data);
            }

            public void handlePermitFlag(JSONObject data) {
                // A missing "permitFlag" is read as 0 and cached as 0, which hides the base doctor
                // panel. The value is stored before the refresh because updateBaseDoctorVisibility
                // and the patient callbacks read it back from the preference.
                int permitFlag = data.optInt("permitFlag");
                NoEncryptCorePref.getInstance(mActivity).setPermitDownTrace(permitFlag);
                updateBaseDoctorVisibility();
            }

            @Override
            public void onFail(int code, String message) {
                ToastUtils.showBottom(mActivity, message + "");
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.activity_create_down_trace_next) {
            // With doAlert true, an invalid form shows the panel's own alert and goNextStep is not
            // reached.
            boolean valid = checkFormValid(true);
            if (!valid) {
                return;
            }
            goNextStep();
        }
    }

    private void goNextStep() {
        // Three patient input modes. Setting items go straight on. The hospital-number search
        // needs a loaded HosNumberInfo. Otherwise the typed identity is used, and if no account id
        // is known yet, the user must confirm name and ID number so an account can be created
        // first.
        if (patientPanel.bindSettingItems()) {
            startStepTwo(false);
        } else if (patientPanel.bindSearchButton()) {
            HosNumberInfo info = patientPanel.getHosNumberInfo();
            if (info != null) {
                startStepTwo(false);
            } else {
                ToastUtils.showBottom(mActivity, "无效的住院号数据");
            }
        } else {
            String accountId = patientPanel.getAccountId();
            if (TextUtils.isEmpty(accountId)) {
                showIdentityConfirm(patientPanel.getInputText(), patientPanel.getName());
            } else {
                startStepTwo(false);
            }
        }
    }

    private void startStepTwo(boolean hasLogin) {
        Intent intent = new Intent(mActivity, CreateDownTraceStepTwoActivity.class);
        // The base doctor id is always sent, even if empty. The main doctor id is added only when
        // filled in.
        String baseAccountId = baseDoctorPanel.getAccountId();
        intent.putExtra("targetAccountId", baseAccountId);
        intent.putExtra("patientAccountId", patientPanel.getAccountId());
        String mainAccountId = mainDoctorPanel.getAccountId();
        if (!TextUtils.isEmpty(mainAccountId)) {
            // Same base and main doctor stops here, before any patient update or save, so nothing
            // is sent to the server in that case.
            if (mainAccountId.equals(baseAccountId)) {
                ToastUtils.showBottom(mActivity, "基层医生和主治医生不能是同一个医生");
                return;
            }
            intent.putExtra("mainAccountId", mainAccountId);
        }
        if (patientPanel.bindSearchButton()) {
            HosNumberInfo info = patientPanel.getHosNumberInfo();
            if (info != null) {
                intent.putExtra("diagnoseText", info.getOutdiagnosename());
                intent.putStringArrayListExtra("diagnoseImageList", info.getHospitalSummaryUrl());
            }
        }
        // Edits to the patient's details are sent only when they differ from userDetail. The
        // request runs alongside the launch of step two, which does not wait for it.
        if (isPatientInfoChanged()) {
            updatePatientInfo();
        }
        if (userDetail != null) {
            BusinessLogic.saveUserInfo(userDetail.getBasicInfo());
        }
        // Request code 1023 is what onActivityResult matches to open the chat window.
        startActivityForResult(intent, 1023);
    }

    private void updatePatientInfo() {
        String birthday = patientPanel.getBirthDate();
        String gender = patientPanel.getGender();
        String address = patientPanel.getAddress();
        String contact = patientPanel.getContact();
        // Gender and birthday are always put, even if null. Address and contact are put only when
        // non-null, so a missing value does not overwrite the stored one with null.
        Map<String, String> map = new HashMap<>();
        map.put("gender", gender);
        map.put("birthday", birthday);
        if(address != null) {
            map.put("address", address);
        }
        if(contact != null) {
            map.put("ext02", contact);
        }

        BusinessLogic.updateAccountInfo(map,
                patientPanel.getAccountId(), new ResultCallback() {

                    @Override
                    public void onSuccess(Object data) {
                        handleResult((JSONObject) data);
                    }

                    public void handleResult(JSONObject data) {
                    }

                    @Override
                    public void onFail(int code, String message) {

                    }
                });
    }


    private void showIdentityConfirm(final String sfzCode, final String name) {
        StringBuilder info = new StringBuilder();
        // The confirmation text shows the name and ID number on two labelled lines.
        info.append("患者姓名  ").append(name).append("\n").append("身份证号  ").append(sfzCode);
        TraceConfirmDialog.showTraceConfirm(mActivity,
                "请确认如下信息为患者信息",
                info.toString(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoadingDialog loadingDialog = LoadingDialog.create(mActivity);
                        // The loading dialog can be cancelled, but both callbacks still dismiss it
                        // when the request finishes.
                        loadingDialog.setCancelable(true);
                        loadingDialog.show();
                        BusinessLogic.submitLoginRequest(sfzCode,
                                name,
                                "11",
                                new ResultCallback() {

                                    @Override
                                    public void onSuccess(Object data) {
                                        handleResult((JSONObject) data);
                                    }

                                    public void handleResult(JSONObject data) {
                                        loadingDialog.dismiss();
                                        if (data != null) {
                                            // The whole login response is parsed into userDetail,
                                            // so a later isPatientInfoChanged compares the form
                                            // against this data. With a null response, the dialog
                                            // closes and nothing else happens.
                                            userDetail = JSON.parseObject(data.toString(), UserDetailInfo.class);
                                            String accountId = data.optString("accountId");
                                            if (!TextUtils.isEmpty(accountId)) {
                                                // The new account id is stored in the patient panel
                                                // before startStepTwo, which reads it back for
                                                // "patientAccountId".
                                                patientPanel.setAccountId(accountId);
                                                startStepTwo(true);
                                            } else {
                                                ToastUtils.showBottom(mActivity, "身份证注册失败！");
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFail(int code, String message) {
                                        loadingDialog.dismiss();
                                        ToastUtils.showBottom(mActivity, message + "");
                                    }
                                });
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }, true);
    }

    /**
     * Returns false whenever no details are loaded, so nothing is updated for a patient without
     * userDetail. The stored gender goes through String.valueOf before the comparison.
     */
    private boolean isPatientInfoChanged() {
        if (userDetail != null) {
            String gender = patientPanel.getGender();
            String birthDate = patientPanel.getBirthDate();
            String address = patientPanel.getAddress();
            String contact = patientPanel.getContact();

            if (!isEqualOrEmpty(gender, String.valueOf(userDetail.getGender()))
                    || !isEqualOrEmpty(birthDate, userDetail.getBirthday())
                    || !isEqualOrEmpty(address, userDetail.getAddress())
                    || !isEqualOrEmpty(contact, userDetail.getExt02())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Treats null and "" as the same. Both empty gives true, exactly one empty gives false, and
     * otherwise the strings must be equal. For example, ("", null) is true, ("1", null) is false,
     * and ("1", "1") is true.
     */
    private boolean isEqualOrEmpty(String date1, String date2) {
        if (TextUtils.isEmpty(date1) && TextUtils.isEmpty(date2)) {
            return true;
        } else {
            return !TextUtils.isEmpty(date1) && !TextUtils.isEmpty(date2) && date1.equals(date2);
        }
    }
}
