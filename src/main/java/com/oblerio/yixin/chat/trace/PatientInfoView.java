/*
 * Extends the patient-entry form so the patient can be identified in one of three modes: by mobile
 * number, by ID card (typed or scanned), or by hospital number, the last offered only when the
 * stored permission for the current account equals 1. The header tabs set selectedType, and
 * applySelection restyles the tabs, reconfigures the two text inputs and clears prior results.
 * Lookups, validation and the age and gender pickers then branch on which tab is selected: phone
 * mode defers to the superclass. Card mode runs a patient-overview check and then an account
 * lookup, recording the outcome as a tag on the header layout. Hospital-number mode looks the
 * number up when the input loses focus.
 */
package com.oblerio.yixin.chat.trace;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.idcard.IdCardInfo;
import com.oblerio.yixin.common.idcard.IdCardValidator;
import com.oblerio.yixin.common.utils.LinkUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.persistence.NoEncryptCorePref;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.HosNumberInfo;
import com.oblerio.yixin.core.model.RawUserInfo;
import com.oblerio.yixin.core.model.UserDetailInfo;
import com.oblerio.yixin.common.SessionStore;

import org.json.JSONObject;

public class PatientInfoView extends PatientInfoForm {
    /**
     * Picks the search label in card mode: true shows the first-scan text, false shows the rescan
     * text.
     */
    private boolean scanFirst = true;
    /**
     * Blocking message from the last patient-overview check with a non-zero flag; validateInput
     * shows it again when card validation stops on that check.
     */
    private String promptMessage;
    private int selectedType = 0; // 0: 手机号，1：扫描身份证，2：住院号
    private IdCardValidator idCardValidator;
    /**
     * Result of the last hospital-number lookup, cleared on every mode switch so a stale result
     * never carries into another mode.
     */
    private HosNumberInfo hosNumberInfo;
    /**
     * Description from the home summary, shown under the card tab. It stays null if that request
     * fails or returns an empty prompt.
     */
    private String prompt;
    /**
     * True only when the stored permission is 1; it decides the default mode and whether the
     * hospital-number tab stays visible.
     */
    private boolean hasLocalPatient = false;
    private View patientHeaderLayout;
    private View phoneContainer;
    private View cardContainer;
    private View hosNumberContainer;
    private TextView phoneView;
    private TextView cardView;
    private TextView hosNumberView;
    private TextView cardDescView;
    /**
     * Set from outside; when it carries an identity number, age and gender are locked in
     * hospital-number mode.
     */
    private UserDetailInfo userDetail;

    public PatientInfoView(Activity activity, AccountInputBase.AccountInputListener listener) {
        super(activity, listener);
        NoEncryptCorePref sessionStore = NoEncryptCorePref.getInstance(this.activity);
        // With no local patient permission the form opens in phone mode (0); otherwise it opens on
        // the hospital-number tab (2).
        hasLocalPatient = sessionStore.getPermitHosNumber(SessionStore.getAccountId(this.activity)) == 1;
        selectedType = hasLocalPatient ? 2 : 0;
        initPatientViews();

        idCardValidator = new IdCardValidator();
    }

    /**
     * Looks up the header views, applies the starting mode, wires the three tabs and starts the
     * prompt request; applySelection needs every header view assigned before it runs.
     */
    private void initPatientViews() {
        patientHeaderLayout = findView(R.id.create_down_trace_patient_header_layout);
        patientHeaderLayout.setVisibility(View.VISIBLE);
        phoneContainer = findView(R.id.create_down_trace_header_phone_container);
        cardContainer = findView(R.id.create_down_trace_header_card_container);
        hosNumberContainer = findView(R.id.create_down_trace_header_hosnumber_container);
        phoneView = (TextView) findView(R.id.create_down_trace_header_phone);
        cardView = (TextView) findView(R.id.create_down_trace_header_card);
        hosNumberView = (TextView) findView(R.id.create_down_trace_header_hosnumber);
        cardDescView = (TextView) findView(R.id.create_down_trace_header_card_desc);
        applySelection();
        // selectedType is always updated, but applySelection runs only if the tab was not already
        // selected, so tapping the current tab does not wipe what was typed.
        phoneContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedType = 0;
                if (!phoneContainer.isSelected()) {
                    applySelection();
                }
            }
        });
        cardContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedType = 1;
                if (!cardContainer.isSelected()) {
                    applySelection();
                }
            }
        });
        hosNumberContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedType = 2;
                if (!hosNumberContainer.isSelected()) {
                    applySelection();
                }
            }
        });

        loadPrompt();

    }

    /**
     * Asynchronous: prompt is filled only when the reply arrives, so the card description appears
     * only if it arrived before card mode was applied.
     */
    private void loadPrompt() {
        BusinessLogic.fetchHomeSummary(new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                onPromptLoaded((JSONObject) object);
            }

            @Override
            public void onFail(int errCode, String errMsg) {

            }

            // Keeps the previous prompt when the reply has no prompt or an empty one.
            public void onPromptLoaded(JSONObject data) {
                String tmpMsg = data.optString("prompt");
                if (!TextUtils.isEmpty(tmpMsg)) {
                    prompt = tmpMsg;
                }
            }
        });
    }

    /**
     * Each branch sets the selected flag on all three containers, and the hint, icon, label and
     * validation overrides below read those flags to choose their mode. The closing steps then
     * reset the account id, inputs and hospital result for every mode.
     */
    private void applySelection() {
        // Runs on every call, so the hospital-number tab stays hidden for the life of the view
        // without the permission.
        if (!hasLocalPatient) {
            hosNumberContainer.setVisibility(View.GONE);
        }
        // A null tag means the card number has not passed the patient-overview check yet;
        // validateInput refuses card mode until it has.
        patientHeaderLayout.setTag(null);
        if (selectedType == 0) {
            phoneContainer.setSelected(true);
            cardContainer.setSelected(false);
            hosNumberContainer.setSelected(false);
            phoneContainer.setBackgroundColor(activity.getResources().getColor(R.color.common_yuge_blue));
            phoneView.setTextColor(activity.getResources().getColor(R.color.common_white));
            Drawable drawable = activity.getResources().getDrawable(R.drawable.ic_create_down_trace_patient_header_phone_selected);
            phoneView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            cardContainer.setBackgroundColor(activity.getResources().getColor(R.color.common_white));
            cardView.setTextColor(activity.getResources().getColor(R.color.common_black));
            cardView.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.ic_create_down_trace_patient_header_card_normal), null, null, null);
            hosNumberContainer.setBackgroundColor(activity.getResources().getColor(R.color.common_white));
            hosNumberView.setTextColor(activity.getResources().getColor(R.color.common_black));
            hosNumberView.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.ic_create_down_trace_patient_header_hosnumber_normal), null, null, null);
            setNameEditable(false);
            // In phone mode the name field accepts no keyboard input; the mobile-number input gets
            // a phone keypad and the keyboard is opened on it.
            nameInput.setInputType(InputType.TYPE_NULL);
            phoneNumberInput.setInputType(InputType.TYPE_CLASS_PHONE);
            phoneNumberInput.setEnabled(true);
            phoneNumberInput.setHintTextColor(activity.getResources().getColor(R.color.common_dark_gray));
            nameInput.setHintTextColor(activity.getResources().getColor(R.color.common_dark_gray));
            CommonUtils.showKeyboard(phoneNumberInput);
            cardDescView.setVisibility(View.GONE);
            showAddress();
            hideContact();
            // Removes any focus listener left from hospital-number mode so leaving the input no
            // longer triggers a lookup.
            phoneNumberInput.setOnFocusChangeListener(null);
        } else if (selectedType == 1) {
            cardContainer.setSelected(true);
            phoneContainer.setSelected(false);
            hosNumberContainer.setSelected(false);
            cardContainer.setBackgroundColor(activity.getResources().getColor(R.color.common_yuge_blue));
            cardView.setTextColor(activity.getResources().getColor(R.color.common_white));
            cardView.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.ic_create_down_trace_patient_header_card_selected), null, null, null);
            phoneContainer.setBackgroundColor(activity.getResources().getColor(R.color.common_white));
            phoneView.setTextColor(activity.getResources().getColor(R.color.common_black));
            phoneView.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.ic_create_down_trace_patient_header_phone_normal), null, null, null);
            hosNumberContainer.setBackgroundColor(activity.getResources().getColor(R.color.common_white));
            hosNumberView.setTextColor(activity.getResources().getColor(R.color.common_black));
            hosNumberView.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.ic_create_down_trace_patient_header_hosnumber_normal), null, null, null);
            // Card mode lets the name be typed and disables the number input, so the card number
            // arrives mainly through scanning (fillFromCardInfo).
            setNameEditable(true);
            nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
            phoneNumberInput.setEnabled(false);
            phoneNumberInput.setHintTextColor(activity.getResources().getColor(R.color.common_black));
            nameInput.setHintTextColor(activity.getResources().getColor(R.color.common_dark_gray));
            if (TextUtils.isEmpty(prompt)) {
                cardDescView.setVisibility(View.GONE);
            } else {
                cardDescView.setVisibility(View.VISIBLE);
                cardDescView.setText(prompt);
            }
            showAddress();
            showContact();
            phoneNumberInput.setOnFocusChangeListener(null);
        } else if (selectedType == 2) {
            hosNumberContainer.setSelected(true);
            cardContainer.setSelected(false);
            phoneContainer.setSelected(false);
            hosNumberContainer.setBackgroundColor(activity.getResources().getColor(R.color.common_yuge_blue));
            hosNumberView.setTextColor(activity.getResources().getColor(R.color.common_white));
            hosNumberView.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.ic_create_down_trace_patient_header_hosnumber_selected), null, null, null);
            phoneContainer.setBackgroundColor(activity.getResources().getColor(R.color.common_white));
            phoneView.setTextColor(activity.getResources().getColor(R.color.common_black));
            phoneView.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.ic_create_down_trace_patient_header_phone_normal), null, null, null);
            cardContainer.setBackgroundColor(activity.getResources().getColor(R.color.common_white));
            cardView.setTextColor(activity.getResources().getColor(R.color.common_black));
            cardView.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.ic_create_down_trace_patient_header_card_normal), null, null, null);
            setNameEditable(false);
            nameInput.setInputType(InputType.TYPE_NULL);
            phoneNumberInput.setInputType(InputType.TYPE_CLASS_TEXT);
            phoneNumberInput.setEnabled(true);
            phoneNumberInput.setHintTextColor(activity.getResources().getColor(R.color.common_dark_gray));
            nameInput.setHintTextColor(activity.getResources().getColor(R.color.common_dark_gray));
            CommonUtils.showKeyboard(phoneNumberInput);
            cardDescView.setVisibility(View.GONE);
            showAddress();
            hideContact();
            // Leaving the input with focus in this mode shows the progress dialog and calls
            // lookupAccount, which sends the text to queryHosNumber; the HOSPITAL type is not read
            // by that path.
            phoneNumberInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        progressDialog.setCancelable(true);
                        progressDialog.show();
                        lookupAccount(phoneNumberInput, AccountType.HOSPITAL);
                    }
                }
            });
        }
        setAccountId("");
        clearInputs();
        updateSearchButton();
        hosNumberInfo = null;
    }

    /**
     * Before initPatientViews has run, phoneContainer is null and the phone-mode hint from the
     * superclass is used; card mode asks for the role's ID card number.
     */
    @Override
    protected String getPhoneHint() {
        if (bindSearchButton()) {
            return "患者在本院的住院号";
        }
        if (phoneContainer == null || phoneContainer.isSelected()) {
            return super.getPhoneHint();
        }
        return getRoleName() + "身份证号";
    }

    /**
     * True when the phone tab is selected; every override here uses it to defer to the superclass
     * behaviour.
     */
    public boolean bindSettingItems() {
        return phoneContainer.isSelected();
    }

    public boolean bindSearchButton() {
        return hosNumberContainer != null && hosNumberContainer.isSelected();
    }

    /**
     * In hospital-number mode the input never counts as a valid mobile; in card mode it is checked
     * as an ID number, with the side effects of queryAccount.
     */
    @Override
    protected boolean isValidMobile(String phone) {
        if (bindSettingItems()) {
            return super.isValidMobile(phone);
        }
        if (bindSearchButton()) {
            return false;
        }
        return queryAccount(phone);
    }

    /**
     * Checks a typed ID number and, when valid, fills age and gender from it. Only the first 17
     * characters must be digits, so a final check character such as X is allowed: for an
     * 18-character input ending in X, the digit check passes and the validator decides. Shorter
     * input is checked in full and then rejected without a toast because its length is not 18.
     */
    private boolean queryAccount(String text) {
        String card = text;
        // 是否是身份证号码
        if (TextUtils.isEmpty(text)) {
            return false;
        }

        if (text.length() >= 18) {
            card = text.substring(0, 17);
        }
        boolean isNumeric = true;
        for (int i = 0; i < card.length(); i++) {
            // Each character is tested as its own one-character string, and the loop stops at the
            // first non-digit.
            String ch = card.substring(i, i + 1);
            boolean ret = TextUtils.isDigitsOnly(ch);
            if (!ret) {
                isNumeric = false;
                break;
            }
        }
        if (!isNumeric) {
            ToastUtils.showBottom(activity, "身份证号码中含有非法字符，请重新填写");
            return false;
        }
        if (text.length() != 18) {
            return false;
        }
        boolean isValid = idCardValidator.isValid(text);
        if (!isValid) {
            ToastUtils.showBottom(activity, "身份证号码无效，请填写正确的号码");
            // An invalid number also clears age and gender, so values from an earlier valid card
            // do not remain.
            resetDefaults();
        } else {
            IdCardInfo idCardInfo = idCardValidator.parse(text);
            setAgeFromBirthday(idCardInfo.getBirthday());
            // The validator's sex value 0 becomes gender 2 and any other value becomes 1.
            setGender(idCardInfo.getSex() == 0 ? 2 : 1);
        }
        return isValid;
    }

    private boolean isNotEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }

    /**
     * Routes by mode: phone uses the superclass lookup, the hospital tab queries the hospital
     * number, and card mode starts the overview check; the empty card number means the input text
     * is used.
     */
    @Override
    protected void lookupAccount(EditText verifyPhoneTips, AccountType type) {
        if (bindSettingItems()) {
            super.lookupAccount(verifyPhoneTips, type);
        } else if (bindSearchButton()) {
            queryHosNumber(verifyPhoneTips);
        } else {
            queryPatientAccount(verifyPhoneTips, "");
        }
    }

    /**
     * Second step of card mode, reached only after the overview check passed. The progress dialog
     * shown earlier is dismissed on every outcome here.
     */
    private void queryUserByCard(final EditText verifyPhoneTips) {
        final String cardNo = verifyPhoneTips.getText().toString();
        BusinessLogic.getUserAccountInfo(cardNo, new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                handleUserInfo((RawUserInfo) object);
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                progressDialog.dismiss();
                ToastUtils.showBottom(activity, "errCode = " + errCode + ", errMsg = " + errMsg);
            }

            public void handleUserInfo(RawUserInfo userInfo) {
                progressDialog.dismiss();
                if (userInfo != null) {
                    setAccountId(userInfo.getAccountId());
                    // Stores the card number on the input as a tag, recording which number
                    // produced the found account.
                    verifyPhoneTips.setTag(cardNo);
                    onAccountFound(userInfo);
                } else {
                    ToastUtils.showBottomWithDuration(activity, "该身份证可以下转", Toast.LENGTH_LONG);
                    nameInput.requestFocus();
                    setAccountId("");
                    setAddress("");
                    setContact("");
                    // The step-one activity is notified only when it hosts this view; in any other
                    // host this step is skipped.
                    if (activity instanceof CreateDownTraceStepOneActivity) {
                        CreateDownTraceStepOneActivity stepOneActivity = (CreateDownTraceStepOneActivity) activity;
                        stepOneActivity.updateBaseDoctorState(1);
                    }
                }
            }
        });
    }

    @Override
    protected void bindAccount(RawUserInfo userInfo) {
        if (bindSettingItems()) {
            super.bindAccount(userInfo);
        } else {
            resetInputFocus();
            setAccountId(userInfo.getAccountId());
        }
    }

    /**
     * Looks up the typed hospital number; a failure clears the inputs, defaults and account id,
     * and the error text is shown with "" + errMsg, so a null message appears as "null".
     */
    private void queryHosNumber(final EditText verifyPhoneTips) {
        BusinessLogic.getHosNumberInfo(verifyPhoneTips.getText().toString(), new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                handleHosNumberInfo((HosNumberInfo) object);
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                progressDialog.dismiss();
                clearInputs();
                resetDefaults();
                setAccountId("");
                ToastUtils.showBottom(activity, "" + errMsg);
            }

            public void handleHosNumberInfo(HosNumberInfo result) {
                progressDialog.dismiss();
                hosNumberInfo = result;
                String accountId = result.getPatientAccountId();
                // The listener hears onRegistered only when the lookup returned a non-empty
                // patient account id; otherwise just the result is kept.
                if (!TextUtils.isEmpty(accountId)) {
                    setAccountId(accountId);
                    if (listener != null) {
                        listener.onRegistered(accountId);
                    }
                }
            }
        });
    }

    /**
     * A non-empty cardNo replaces the input text and is the number checked; an empty one means the
     * current input is used. A non-zero flag blocks the patient: inputs are cleared and the tag
     * becomes 0. Flag 0 sets the tag to 1 and goes on to queryUserByCard, leaving the progress
     * dialog open until that finishes.
     */
    private void queryPatientAccount(final EditText verifyPhoneTips, String cardNo) {

        String card = verifyPhoneTips.getText().toString();
        if (!TextUtils.isEmpty(cardNo)) {
            verifyPhoneTips.setText(cardNo);
            card = cardNo;
        }
        BusinessLogic.getPatientOverview(card, new ResultCallback() {

            @Override
            public void onSuccess(Object object) {
                handlePromptResult((JSONObject) object);
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                progressDialog.dismiss();
                ToastUtils.showBottom(activity, "" + errMsg);
            }

            public void handlePromptResult(JSONObject data) {
                int flag = data.optInt("flag");
                if (flag != 0) {
                    String tmpMsg = data.optString("prompt");
                    progressDialog.dismiss();
                    if (!TextUtils.isEmpty(tmpMsg)) {
                        ToastUtils.showBottomWithDuration(activity, tmpMsg, Toast.LENGTH_LONG);
                        promptMessage = tmpMsg;
                    }
                    clearInputs();
                    resetDefaults();
                    setAccountId("");
                    patientHeaderLayout.setTag(0);
                } else {
                    patientHeaderLayout.setTag(1);
                    queryUserByCard(verifyPhoneTips);
                }
            }
        });
    }

    /**
     * Card mode checks, in order: the ID number through queryAccount (which again fills age and
     * gender), a non-empty name, that the overview check ran (tag not null), that it did not block
     * (tag not 0), and a contact matching the extended phone pattern. Hospital mode needs only a
     * non-empty number and name.
     */
    @Override
    public boolean validateInput(boolean isRegister) {
        if (bindSettingItems()) {
            return super.validateInput(isRegister);
        }
        if (bindSearchButton()) {
            boolean isValid = isNotEmpty(getInputText());
            if (!isValid) {
                ToastUtils.showBottom(activity, "请扫描正确的住院号");
                return false;
            }
            isValid = !TextUtils.isEmpty(nameInput.getText());
            if (!isValid) {
                ToastUtils.showBottom(activity, "请填写正确的患者姓名");
                return false;
            }
            return true;
        }
        boolean isValid = queryAccount(getInputText());
        if (!isValid) {
            ToastUtils.showBottom(activity, "请扫描正确的身份证号码");
            return false;
        }
        isValid = !TextUtils.isEmpty(nameInput.getText());
        if (!isValid) {
            ToastUtils.showBottom(activity, "请填写正确的患者姓名");
            return false;
        }
        if (patientHeaderLayout.getTag() == null) {
            ToastUtils.showBottom(activity, "请扫描正确的身份证号码");
            return false;
        }
        // Tag 0 means the overview check blocked this patient; the stored prompt is repeated if
        // there was one, and validation fails either way.
        if ((int) patientHeaderLayout.getTag() == 0) {
            if (!TextUtils.isEmpty(promptMessage)) {
                ToastUtils.showBottom(activity, promptMessage);
            }
            return false;
        }
        isValid = !TextUtils.isEmpty(getContact()) && LinkUtils.matchesExtendedRegex(getContact());
        if (!isValid) {
            ToastUtils.showBottom(activity, "手机号或区号-座机号不正确");
            return false;
        }
        return true;
    }

    /**
     * The superclass handling runs first. In card mode, a null tag means the account was found
     * without an overview check, so the check is run now with the input's number. When coming from
     * queryUserByCard the tag is already 1, which keeps these two calls from looping.
     */
    @Override
    protected void onAccountFound(RawUserInfo userInfo) {
        super.onAccountFound(userInfo);
        // 手机号模式到此为止：下面按身份证查患者概况
        if (bindSettingItems()) {
            return;
        }
        String cardNo = phoneNumberInput.getText().toString();
        if (patientHeaderLayout.getTag() == null) {
            queryPatientAccount(phoneNumberInput, cardNo);
        }
        nameInput.setText(userInfo.getAccountName());
        phoneNumberInput.setTextColor(activity.getResources().getColor(R.color.text_black));
        openNewAccountView.setVisibility(View.GONE);
    }

    /**
     * Age can be picked in phone mode and, unless an identity number is on record, in hospital
     * mode; in card mode the click does nothing because age comes from the ID number.
     */
    @Override
    protected void onAgeClick() {
        if (bindSearchButton()) {
            if (hasUserDetail()) {
                return;
            }
            showAgeEditDialog();
        } else if (bindSettingItems()) {
            super.onAgeClick();
        }
    }

    /**
     * Same rule as onAgeClick, applied to gender.
     */
    @Override
    protected void onGenderClick() {
        if (bindSearchButton()) {
            if (hasUserDetail()) {
                return;
            }
            showGenderDialog();
        } else if (bindSettingItems()) {
            super.onGenderClick();
        }
    }

    private boolean hasUserDetail() {
        return userDetail != null && !TextUtils.isEmpty(userDetail.getIdentityNumber());
    }

    /**
     * Clearing the tag after the superclass reset forces a fresh overview check before card mode
     * can validate again.
     */
    @Override
    protected void resetState() {
        super.resetState();
        patientHeaderLayout.setTag(null);
    }

    /**
     * Phone mode, or a call before initPatientViews, gets the superclass defaults. The other modes
     * show "无" with no arrow on age and gender, because those values come from the card or are
     * picked by dialog.
     */
    @Override
    public void resetDefaults() {
        userDetail = null;
        if (phoneContainer == null || bindSettingItems()) {
            super.resetDefaults();
        } else {
            if (ageItem != null) {
                ageItem.setRightArrow(false);
                ageItem.setRightText("无");
            }
            if (genderItem != null) {
                genderItem.setRightArrow(false);
                genderItem.setRightText("无");
            }
        }
    }

    /**
     * Besides choosing the icon, this sets the search button's visibility: it is shown only in
     * card mode, with the ID-scan icon.
     */
    @Override
    protected int getIconResId() {
        if (phoneContainer == null || bindSettingItems() || bindSearchButton()) {
            setSearchVisibility(View.GONE);
            return super.getIconResId();
        }
        setSearchVisibility(View.VISIBLE);
        return R.drawable.ic_create_downtrace_scan_idcard;
    }

    public void setScanFirst(boolean scanFirst) {
        this.scanFirst = scanFirst;
    }

    /**
     * Card mode shows the first-scan label until setScanFirst(false), then the rescan label.
     */
    @Override
    protected String getSearchLabel() {
        if (phoneContainer == null || bindSettingItems() || bindSearchButton()) {
            return super.getSearchLabel();
        }
        if (scanFirst) {
            return "扫描身份证";
        }
        return "重新扫描";
    }

    /**
     * In card mode the search button opens the ID-card scanner instead of the patient list.
     */
    @Override
    protected void openPatientList() {
        if (phoneContainer == null || bindSettingItems() || bindSearchButton()) {

            super.openPatientList();
        } else {

            AppHelper.openIdCardScan(activity, 104, null);
        }
    }

    /**
     * Expects the "cardInfo" extra as comma-separated text with the name first and the card number
     * second. With fewer than two parts nothing happens, and parts after the second are ignored.
     * The number goes through queryPatientAccount, which writes it into the input, before the name
     * is set.
     */
    public void fillFromCardInfo(Intent data) {
        String cardInfo = data.getStringExtra("cardInfo");

        if (!TextUtils.isEmpty(cardInfo)) {
            String[] list = cardInfo.split(",");
            String name, no;
            if (list != null && list.length > 1) {
                name = list[0];
                no = list[1];
                Logger.logDebug("CreateDownTracePatientPatientInfoView_v2", "name = " + list[0] + ", no = " + list[1]);
                queryPatientAccount(phoneNumberInput, no);
                nameInput.setText(name);
            }

        }
    }

    public HosNumberInfo getHosNumberInfo() {
        return hosNumberInfo;
    }

    public void setUserDetail(UserDetailInfo userDetail) {
        this.userDetail = userDetail;
    }

    /**
     * A non-empty preset account id switches the form to phone mode. This override does not store
     * accountId, and applySelection resets the account id to empty.
     */
    @Override
    protected void onPresetAccount(String accountId, String accountType) {
        if (!TextUtils.isEmpty(accountId)) {
            if (selectedType != 0) {
                selectedType = 0;
                applySelection();
            }
        }
    }
}
