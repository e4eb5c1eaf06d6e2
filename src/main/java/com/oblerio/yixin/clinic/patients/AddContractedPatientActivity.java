/*
 * Collects a patient's ID card, name, phone, address, tags, service packages and optional face
 * image, then signs them up for a service contract. Typing an 18-character ID card, a valid phone,
 * a scan result or an incoming account id each triggers a server lookup, and the lookups feed one
 * another through the shared accountId, accountFound and phoneFromAccount fields. Once accountId
 * is set, family members are loaded, and if another member is the householder the form switches to
 * that account. Sending validates the form, opens the signature pad, uploads the signature,
 * registers by ID card when there is no account and no phone, and then submits the contract.
 */
package com.oblerio.yixin.clinic.patients;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.amap.api.location.AMapLocation;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.trace.OpenAccountDialog;
import com.oblerio.yixin.clinic.SignaturePadActivity;
import com.oblerio.yixin.common.NetWorkSlowSolutionActivity;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.idcard.IdCardInfo;
import com.oblerio.yixin.common.idcard.IdCardValidator;
import com.oblerio.yixin.common.callback.ResponseCallback;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.NetworkUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.NetworkTimeoutView;
import com.oblerio.yixin.core.component.SettingItem;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.date.LocationHelper;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.DocDetailInfo;
import com.oblerio.yixin.core.model.FamilyMemb;
import com.oblerio.yixin.core.model.RawUserInfo;
import com.oblerio.yixin.core.model.SignedPatientTag;
import com.oblerio.yixin.core.model.SignedServicePkg;
import com.oblerio.yixin.core.model.SingleUserInfo;
import com.oblerio.yixin.core.model.UserDetailInfo;
import com.oblerio.yixin.core.persistence.NoEncryptCorePref;
import com.oblerio.yixin.core.speechrecognizer.SpeechRecognizerEditText;
import com.oblerio.yixin.login.ProvinceListActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Most server calls here are asynchronous, and their callbacks write straight into the form
 * fields. Replies can therefore arrive in any order, and a later reply overwrites what an earlier
 * one filled in.
 */
public class AddContractedPatientActivity extends BaseAddContractedPatientActivity {

    /**
     * Region code sent with the contract. It is filled from the province picker, from a located
     * city name or from the looked-up account, and validateInput refuses an empty value.
     */
    private String cityCode;
    /**
     * Account of the patient being signed. It is empty until a lookup or ID card registration
     * finds one. Change it through setAccountId, which also resets the face state; registerPatient
     * is the only place that assigns it directly.
     */
    private String accountId;
    /**
     * Holds the package list used by servicePkgAdapter.
     */
    private List<SignedServicePkg> servicePkgs = null;
    /**
     * Cached tag list. It stays null until the first non-empty fetch in showTagSelect, and later
     * opens reuse it without another request.
     */
    private List<SignedPatientTag> patientTags = null;
    private EditText patientNameEdit;
    private EditText phoneEdit;
    private SettingItem faceInfoItem;
    private SettingItem serviceDurationItem;
    private TextView protocolText;
    private TextView familyMemberNumText;
    private View familyMemberView;
    private SettingItem cityItem;
    private SettingItem patientLabelItem;
    private SettingItem effectiveDateItem;
    private LinearLayout scanIdCardLayout;
    private EditText idCardEdit;
    private TextView sendContractText;
    private SpeechRecognizerEditText addressEdit;
    private EditText idCardAddressEdit;
    private ServicePkgSelector servicePkgAdapter;
    /**
     * Package ids as strings. collectServicePkgIds rebuilds this list, it goes to the signature
     * pad, and result 107 sets it again from that screen's reply before submitContract reads it.
     */
    private ArrayList<String> servicePkgIds;
    private LoadingDialog loadingDialog;
    /**
     * Tag selection state returned by PatientTagDialog. It is handed back to the dialog on the
     * next open so earlier choices are kept.
     */
    private TreeMap<Integer, Boolean> selectedTagMap;
    private List<SignedPatientTag> selectedTags;
    private PatientTagDialog tagDialog;
    private ScrollView scrollView;
    private NetworkTimeoutView networkErrorView;
    private LocationHelper locationHelper;
    /**
     * Face image picked while no accountId exists yet. It is uploaded only after submitContract
     * succeeds, and every setAccountId call clears it.
     */
    private String faceImagePath;
    private OpenAccountDialog verifyPopup;
    /**
     * True only while the last ID card lookup found an account. It controls whether a typed ID
     * card triggers another lookup and whether the open-account popup may appear.
     */
    private boolean accountFound = false;
    /**
     * True when the phone field was filled from the account found by ID card. The phone watcher
     * then skips its own lookup, and clearing the ID card also clears and locks the phone.
     */
    private boolean phoneFromAccount = false;
    private IdCardValidator idCardValidator;
    /**
     * Guards showFamilyExistsAlert so repeated family checks do not stack several dialogs; the
     * dialog's button resets it.
     */
    private boolean familyDialogShown = false;
    /**
     * Created each time the send button is pressed with an empty phone. updateCancelReason later
     * reads the chosen reason from it.
     */
    private NoPhoneAlterDialog cancelReasonDialog = null;



    /**
     * Order matters: the views must exist before handleIntent, and handleIntent creates
     * idCardValidator and locationHelper, which the watchers and startLocation use. The package,
     * face-switch and location requests then run in parallel.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contracted_patient);
        initTitleBar();
        initViews();
        handleIntent();
        loadServicePkgs();
        loadFaceStatus();
        startLocation();
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle("添加签约患者");
        titleBar.alignTitleLeft();
        titleBar.setBackButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Finds the views, sets the fixed labels, wires every listener and starts with the phone field
     * locked. The phone is unlocked only by an ID card lookup that finds no account or finds one
     * without a mobile.
     */
    private void initViews() {
        loadingDialog = LoadingDialog.create(mActivity);
        loadingDialog.setCancelable(true);
        {
            scrollView = (ScrollView) findViewById(R.id.scroll_all);
            sendContractText = (TextView) findViewById(R.id.tv_send_contract);
            protocolText = (TextView) findViewById(R.id.tv_contracted_service_protoccal);
            patientLabelItem = (SettingItem) findViewById(R.id.setting_item_patient_label);
            serviceDurationItem = (SettingItem) findViewById(R.id.setting_item_service_duration);
            effectiveDateItem = (SettingItem) findViewById(R.id.setting_item_effective_date);
            addressEdit = (SpeechRecognizerEditText) findViewById(R.id.et_detail_address);
            cityItem = (SettingItem) findViewById(R.id.setting_item_chose_city);
            faceInfoItem = (SettingItem) findViewById(R.id.setting_item_face_info);
            patientNameEdit = (EditText) findViewById(R.id.et_patient_name);
            idCardEdit = (EditText) findViewById(R.id.et_patient_id_card);
            // Applies the base class's input filter to the ID card field, before the watcher is
            // added further down.
            applyTextFilter(idCardEdit);
            phoneEdit = (EditText) findViewById(R.id.et_patient_phonenum);
            scanIdCardLayout = (LinearLayout) findViewById(R.id.ll_scran_patient_id_card);
            familyMemberView = findViewById(R.id.ll_contract_family_member_view);
            familyMemberNumText = (TextView) findViewById(R.id.tv_contract_family_member_num);
            idCardAddressEdit = (EditText) findViewById(R.id.et_id_card_detail_address);
        }

        servicePkgAdapter = new ServicePkgSelector(mActivity);

        {
            cityItem.setRightArrow(true);
            cityItem.setLeftText("常住地址");
            cityItem.setRightText("请选择省市");
            // The placeholder text set here is what startLocation compares against, so editing it
            // would stop located cities from filling the field.
            cityItem.setRightTextColor(getResources().getColor(R.color.chose_role_text_notchose));
        }

        {
            faceInfoItem.setLeftText("患者人脸识别信息");
            faceInfoItem.setVisibility(View.GONE);
            faceInfoItem.setRightArrow(true);
            // Also stores Boolean false in the item's tag, which validateInput reads once the item
            // is visible.
            setFaceInfoState(false);
        }

        {
            effectiveDateItem.setRightArrow(false);
            effectiveDateItem.setLeftText("生效日期");
            effectiveDateItem.setRightText("即时生效");
        }

        {
            serviceDurationItem.setRightArrow(true);
            serviceDurationItem.setLeftText("签约期限");
            serviceDurationItem.setRightText("1年");
        }

        {
            patientLabelItem.setRightArrow(true);
            patientLabelItem.setLeftText("户主的人群及病种选择");
        }

        initScanClick();
        initProtocolClick();
        initCityClick();
        initLabelClick();
        initFamilyClick();
        initSendClick();
        initIdCardWatcher();
        initPhoneWatcher();
        initFaceInfoClick();
        initVerifyPopup();
        // The phone field starts locked and greyed out.
        setPhoneFieldEnabled(false);
        // The base class binds the duration item, and submitContract sends serviceEndTime.
        bindDurationItem(serviceDurationItem);
    }

    /**
     * Keeps the upload state in the view tag as a Boolean. When false, the right text is only made
     * invisible, so the earlier label and icon stay in place behind it.
     */
    private void setFaceInfoState(boolean uploaded) {
        faceInfoItem.setTag(uploaded);
        if (uploaded) {
            faceInfoItem.setRightTextVisibility(View.VISIBLE);
            faceInfoItem.setRightText("已添加");
            faceInfoItem.setRightTextColor(Color.parseColor("#63C745"));
            faceInfoItem.setRightTextDrawableLeft(mActivity.getResources().getDrawable(R.drawable.ic_contracted_patient_add_face));
            faceInfoItem.setRightTextDrawablePadding(DensityUtils.dp2px(mActivity, 6.0F));
        } else {
            faceInfoItem.setRightTextVisibility(View.INVISIBLE);
        }
    }

    private void initFaceInfoClick() {
        faceInfoItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Starts face capture with an empty bundle. The result is handled under request
                // code 410 as a "filePath" extra.
                ActivityUtils.startFaceRecognizeActivity(mActivity, bundle);
            }
        });
    }

    private void initScanClick() {
        scanIdCardLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 109 is the request code onActivityResult uses to read "cardInfo" and "rawInfo".
                AppHelper.openIdCardScan(mActivity, 109, null);
            }
        });

    }

    private void initProtocolClick() {
        protocolText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityUtils.gotoSignDocAgreementWebViewActivity(mActivity);
            }
        });

    }

    private void initCityClick() {
        cityItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, ProvinceListActivity.class);
                // 105 is the request code whose result carries the province name, city name and
                // region code.
                startActivityForResult(intent, 105);
            }
        });
    }

    private void initLabelClick() {
        patientLabelItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showTagSelect();
            }
        });
    }

    private void initFamilyClick() {
        familyMemberView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the current accountId, which may be null or empty if no account has been
                // found yet. The member count is refreshed from the result under 108.
                Intent intent = new Intent(mActivity, ContractFamilyMemberActivity.class);
                intent.putExtra("addedPatientAccountId", accountId);
                intent.putExtra("isAllowViewMainPage", false);
                startActivityForResult(intent, 108);
            }
        });
    }

    private void initSendClick() {

        sendContractText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no phone, the send goes through the reason dialog first, whose confirm
                // button performs the same two steps as the else branch.
                if (validateInput()) {
                    if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
                        showCancelReasonDialog();
                    } else {
                        // Package ids must be collected before the signature pad opens, because
                        // the pad receives them and sends them back.
                        collectServicePkgIds();
                        gotoSignaturePad();
                    }
                }
            }
        });
    }

    private void initIdCardWatcher() {
        // Reacts on every change but acts only at exactly 18 characters or when the field is
        // empty. Setting the text from code, such as a scan, reset or lookup, also runs this
        // watcher.
        idCardEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String idCard = getTrimmedText(idCardEdit);
                if (!TextUtils.isEmpty(idCard) && idCard.length() == 18) {
                    // An invalid 18-character number is cleared. The setText("") call runs this
                    // watcher again with empty text, which reaches the phone-reset branch below.
                    if (!isValidIdCard(idCard)) {
                        ToastUtils.showBottom(mActivity, "身份证号码无效，请填写正确的号码");
                        idCardEdit.setText("");
                        return;
                    } else if (TextUtils.isEmpty(accountId) || accountFound) {
                        verifyIdCard();
                    }
                }

                if (TextUtils.isEmpty(idCard)) {
                    // Only a phone that came from the account is cleared and locked. A phone the
                    // user typed in stays.
                    if (phoneFromAccount) {
                        phoneEdit.setText("");
                        setPhoneFieldEnabled(false);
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
    }

    private void initPhoneWatcher() {
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String phoneNum = phoneEdit.getText().toString();
                // Compares against the signed-in user's own number. A match clears the field, and
                // the watcher runs again on empty text and does nothing.
                String myPhone = SessionStore.getNameWithoutPrefix(mActivity);
                if (!TextUtils.isEmpty(myPhone) && myPhone.equals(phoneNum) && CommonUtils.isValidPhoneNumber(phoneNum)) {
                    phoneEdit.setText("");
                    showAlert("不能添加自己的手机号", false);
                    return;
                }

                // A phone filled from an ID card account is skipped, because that account has
                // already been checked by id.
                if (!TextUtils.isEmpty(phoneNum) && CommonUtils.isValidPhoneNumber(phoneNum) && !phoneFromAccount) {
                    String idCard = getTrimmedText(idCardEdit);
                    // The phone is looked up only when the ID card is not valid or no account is
                    // known yet, so a valid ID card with a found account takes priority.
                    if (!isValidIdCard(idCard) || TextUtils.isEmpty(accountId)) {
                        checkAccount(null, phoneNum);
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

    }

    private void initVerifyPopup() {
        // Shown when a phone lookup returns no account. The success callback receives the opened
        // account's JSON, and the second listener clears the phone field when the popup's button
        // is pressed.
        verifyPopup = new OpenAccountDialog(mActivity, new ResultCallback() {

            @Override
            public void onSuccess(Object result) {
                handleAccountResult((JSONObject) result);
            }

            @Override
            public void onFail(int type, String message) {
                // Do nothing.
            }

            void handleAccountResult(JSONObject json) {
                // This local accountId shadows the field, which is set through setAccountId below.
                String accountId = json.optString("accountId");
                BusinessLogic.loadUserDetailInfo(accountId, new ResultCallback() {

                    @Override
                    public void onSuccess(Object result) {
                        handleUserDetail((UserDetailInfo) result);
                    }

                    void handleUserDetail(UserDetailInfo user) {
                        // Sets the account before filling the name, so the family and face checks
                        // start for the newly opened account.
                        setAccountId(user.getBasicInfo().getAccountId());
                        if (!TextUtils.isEmpty(user.getCityCode())) {
                            cityCode = user.getCityCode();
                        }

                        if (!TextUtils.isEmpty(user.getBasicInfo().getAccountName())) {
                            patientNameEdit.setText(user.getBasicInfo().getAccountName());
                        }

                        loadFamilyMembers();
                    }

                    @Override
                    public void onFail(int type, String message) {
                        // Do nothing.
                    }
                });
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                phoneEdit.setText("");
            }
        });
    }

    /**
     * Besides reading the intent, this creates the validator and location helper, so it must run
     * before any watcher or startLocation.
     */
    private void handleIntent() {
        idCardValidator = new IdCardValidator();
        locationHelper = new LocationHelper(mActivity);
        Intent intent = getIntent();
        if (intent != null) {
            String accountId = intent.getStringExtra("accountId");
            // Defaults to -1 when the extra is missing, which never equals DOCTOR's ordinal.
            int sweepType = intent.getIntExtra("accountType", -1);
            // When the scanned account is a doctor, a toast is shown and nothing is loaded; the
            // screen stays open with an empty form.
            if (sweepType == AccountType.DOCTOR.ordinal()) {
                ToastUtils.showBottom(mActivity, "此二维码为医生，请扫描患者二维码");
                return;
            }
            loadPhoneByAccountId(accountId);
        }
    }

    /**
     * Fills the phone when the account has a mobile. Setting the phone runs the phone watcher,
     * which may check the account by mobile. With no mobile, the account is checked by id instead.
     */
    private void loadPhoneByAccountId(final String accountId) {
        if (TextUtils.isEmpty(accountId)) {
            return;
        }
        BusinessLogic.fetchRawUserInfoByAccount(accountId, new ResultCallback() {

            @Override
            public void onSuccess(Object result) {
                handleRawUserInfo((RawUserInfo) result);
            }

            void handleRawUserInfo(RawUserInfo userInfo) {
                if (!TextUtils.isEmpty(userInfo.getMobile())) {
                    phoneEdit.setText(userInfo.getMobile());
                } else {
                    checkAccount(userInfo.getAccountId(), null);
                }
            }

            @Override
            public void onFail(int type, String message) {
                ToastUtils.showBottom(mActivity, "获取电话号码失败，请稍后再试");
            }
        });
    }

    /**
     * Fetches only the identity number for an account or mobile. Filling the ID card field runs
     * the ID card watcher and may start verifyIdCard.
     */
    private void queryPatientInfo(String accountId, String mobile) {
        BusinessLogic.getSingleUserInfo(accountId, mobile, new ResultCallback() {

            @Override
            public void onSuccess(Object result) {
                handlePatientInfo((JSONObject) result);
            }

            void handlePatientInfo(JSONObject patientInfo) {
                if (patientInfo != null) {
                    // Converts the org.json reply into the typed model with fastjson through its
                    // string form.
                    SingleUserInfo userInfo = JSON.parseObject(patientInfo.toString(), SingleUserInfo.class);
                    fillIdCardInfo(userInfo);
                }
            }

            @Override
            public void onFail(int type, String message) {
                ToastUtils.showBottom(mActivity, message + "");
            }
        });
    }

    private void fillIdCardInfo(SingleUserInfo userInfo) {
        if (!TextUtils.isEmpty(userInfo.getIdentityNumber())) {
            idCardEdit.setText(userInfo.getIdentityNumber());
        }
    }

    /**
     * Fills the name and both addresses from an account. Each address falls back to the other when
     * missing: for example, an account with only address "X" fills both the detail address and the
     * ID card address with "X".
     */
    private void fillUserInfo(UserDetailInfo user) {
        if (!TextUtils.isEmpty(user.getBasicInfo().getAccountName())) {
            patientNameEdit.setText(user.getBasicInfo().getAccountName());
        }

        // 现居住地址\地址
        if (!TextUtils.isEmpty(user.getCityCode())) {
            // Shows the full region name for display only; the cityCode field is set separately by
            // the caller.
            cityItem.setRightText(AppHelper.getFullRegionName(mActivity, user.getCityCode()));
            cityItem.setRightTextColor(getResources().getColor(R.color.common_black));
        }
        if (!TextUtils.isEmpty(user.getAddress())) {
            addressEdit.setText(user.getAddress());
        }
        // 身份证地址
        if (!TextUtils.isEmpty(user.getExt03())) {
            idCardAddressEdit.setText(user.getExt03());
        }
        // 给个默认的地址
        if (TextUtils.isEmpty(idCardAddressEdit.getText().toString())) {
            idCardAddressEdit.setText(user.getAddress());
        }
        if (TextUtils.isEmpty(addressEdit.getText().toString())) {
            addressEdit.setText(user.getExt03());
        }
    }

    /**
     * Also hides the family member row, which loadFamilyMembers shows again.
     */
    private void clearPatientInfo() {
        patientNameEdit.setText("");
        addressEdit.setText("");
        idCardAddressEdit.setText("");
        familyMemberView.setVisibility(View.GONE);
    }

    /**
     * Fills the popup after show() from the current form values, and only when the popup is not
     * already showing.
     */
    private void showVerifyPopup() {
        if (!ActivityUtils.isActivityExist(mActivity)) {
            return;
        }
        if (!verifyPopup.isShowing()) {
            verifyPopup.show();
            verifyPopup.setPhone(phoneEdit.getText().toString());
            verifyPopup.setName(patientNameEdit.getText().toString());
            verifyPopup.setIdCard(getTrimmedText(idCardEdit));
        }
    }

    /**
     * Toggles focus so the field cannot be edited while disabled. Its look is changed separately
     * by setPhoneFieldEnabled.
     */
    private void setEditTextEnabled(EditText editText, boolean enabled) {
        if (enabled) {
            editText.setFocusableInTouchMode(true);
            editText.setFocusable(true);
        } else {
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false);
        }
    }

    /**
     * Asks the server whether the patient can be signed, by mobile, by account id, or both.
     * Parameters that are empty are left out. The mobile parameter also tells the reply handler
     * which kind of lookup this was.
     */
    private void checkAccount(final String accountId, final String mobile) {
        if (mActivity.isFinishing()) {
            return;
        }
        loadingDialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        if (!TextUtils.isEmpty(mobile)) {
            params.put("mobile", mobile);
        }
        if (!TextUtils.isEmpty(accountId)) {
            params.put("accountId", accountId);
        }

        BusinessLogic.checkSignAccount(params, new ResultCallback() {

            @Override
            public void onSuccess(Object result) {
                handleCheckResult((JSONObject) result);
            }

            void handleCheckResult(JSONObject json) {

                loadingDialog.dismiss();

                int flag = json.optInt("flag");
                // flag 1 means signing is allowed. When the reply includes an account, it becomes
                // the current account; when it does not, the patient has no account yet.
                if (flag == 1) {
                    if (json.has("userAccountInfo")) {
                        UserDetailInfo patient = JSON.parseObject(json.optString("userAccountInfo"), UserDetailInfo.class);
                        if (patient != null) {
                            // Only lookups by account id replace the name and addresses. A phone
                            // lookup keeps what the user typed.
                            if (TextUtils.isEmpty(mobile)) {
                                clearPatientInfo();
                                fillUserInfo(patient);
                            }
                            setAccountId(patient.getBasicInfo().getAccountId());
                            if (!TextUtils.isEmpty(patient.getCityCode())) {
                                cityCode = patient.getCityCode();
                            }

                            loadFamilyMembers();
                            String idCard = getTrimmedText(idCardEdit);
                            // When no ID card has been entered, the identity number is fetched,
                            // which then runs the ID card watcher.
                            if (TextUtils.isEmpty(idCard)) {
                                queryPatientInfo(accountId, mobile);
                            }
                        }
                    } else {
                        setAccountId("");
                        ToastUtils.showBottom(mActivity, "请开通此患者账号");
                        // The open-account popup appears only for phone lookups, and only if the
                        // ID card lookup has not already found an account.
                        if (!TextUtils.isEmpty(mobile) && !accountFound) {
                            showVerifyPopup();
                        }
                    }
                } else {
                    // Uses the server's error text, or a generic message when it is empty.
                    String errorInfo = TextUtils.isEmpty(json.optString("error")) ? "服务器验证不能签约，请更换信息" : json.optString("error");
                    showAlert(errorInfo, false);

                    // For a lookup by account id, the ID card and name that came with that account
                    // are cleared too.
                    if (!TextUtils.isEmpty(accountId)) {
                        idCardEdit.setText("");
                        patientNameEdit.setText("");
                    }
                    setAccountId("");
                    // Clearing the phone runs the phone watcher on empty text, which does nothing.
                    phoneEdit.setText("");
                    if (TextUtils.isEmpty(mobile)) {
                        // After a failed lookup by account id the phone is locked again, while a
                        // phone-lookup failure leaves its state as it was.
                        setPhoneFieldEnabled(false);
                    }
                }
            }

            @Override
            public void onFail(int type, String message) {
                loadingDialog.dismiss();
                ToastUtils.showBottom(mActivity, TextUtils.isEmpty(message) ? "网络异常，请稍后再试" : message);
            }
        });
    }

    /**
     * The face item stays hidden unless the server switch reports it as usable. Once visible,
     * validateInput requires a face to be added.
     */
    private void loadFaceStatus() {
        BusinessLogic.queryFaceSearchSwitch(new ResultCallback() {

            @Override
            public void onSuccess(Object result) {
                handleFaceStatus((Boolean) result);
            }

            void handleFaceStatus(Boolean useable) {
                faceInfoItem.setVisibility(useable ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFail(int type, String message) {
                // do nothing
            }
        });
    }

    /**
     * Uses the cached tags when present. Otherwise it fetches them, and an empty list counts as a
     * failure and is not cached.
     */
    private void showTagSelect() {
        if (patientTags != null) {
            showTagDialog();
        } else {
            BusinessLogic.getSignedPatientTags(new ResultCallback() {

                @Override
                public void onSuccess(Object result) {
                    handleTagList((List<SignedPatientTag>) result);

                }

                void handleTagList(List<SignedPatientTag> result) {
                    if (result != null && !result.isEmpty()) {
                        patientTags = result;
                        showTagDialog();
                    } else {
                        ToastUtils.showBottom(mActivity, "获取标签信息失败，请稍后再试");
                    }
                }

                @Override
                public void onFail(int type, String message) {
                    ToastUtils.showBottom(mActivity, "获取标签信息失败，请稍后再试");
                }
            });
        }
    }

    /**
     * Loads the doctor's packages and preselects the first. A failure swaps the form for the
     * network error view, whose refresh button calls this again, and a success puts the form back.
     */
    private void loadServicePkgs() {
        BusinessLogic.getSignedServicePkgs(SessionStore.getAccountId(mActivity), new ResultCallback() {

            @Override
            public void onSuccess(Object result) {
                handleServicePkgs((List<SignedServicePkg>) result);
            }

            void handleServicePkgs(List<SignedServicePkg> pkgs) {
                hideNetworkError();
                if (pkgs != null && pkgs.size() > 0) {
                    servicePkgAdapter.setPkgs(pkgs);
                    List<SignedServicePkg> selectedPkgs = new ArrayList<SignedServicePkg>();
                    selectedPkgs.add(pkgs.get(0));
                    servicePkgAdapter.addSelectedPkgs(selectedPkgs);
                } else {
                    ToastUtils.showBottom(mActivity, "暂无签约服务包");
                }
            }

            @Override
            public void onFail(int type, String message) {
                ToastUtils.showBottom(mActivity, message);
                showNetworkError();
            }
        });
    }

    /**
     * Builds a new dialog on each open, passing the previous selectedTagMap so earlier choices
     * show as selected.
     */
    private void showTagDialog() {

        if (!ActivityUtils.isActivityExist(mActivity)) {
            return;
        }

        String category = "户主的人群及病种选择";
        tagDialog = new PatientTagDialog(mActivity, category, patientTags, selectedTagMap, new PatientTagDialog.TagChooseListener() {

            @Override
            public void onTagsChosen(TreeMap<Integer, Boolean> tagMap, List<SignedPatientTag> selectedTags, String tagItemNames) {
                // 记录用户所选的项
                selectedTagMap = tagMap;
                AddContractedPatientActivity.this.selectedTags = selectedTags;
                // The stored selection is replaced even when the names are empty; the displayed
                // text is only updated when they are not.
                if (!TextUtils.isEmpty(tagItemNames)) {
                    patientLabelItem.setRightText(tagItemNames);
                }
            }
        });
        tagDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The location helper gets every result, including cancelled ones, before the filter
        // below.
        locationHelper.onActivityResult(requestCode, resultCode, data);

        // Every case below needs RESULT_OK and a non-null intent.
        if (data == null || resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {

            // The display name is the province name followed by the city name, while the region
            // code is stored separately for submission.
            case 105:
                // 获取返回的信息
                String cityname = data.getStringExtra("extra_cityname");
                if (!TextUtils.isEmpty(cityname)) {
                    String name = data.getStringExtra("extra_provincename");
                    name += data.getStringExtra("extra_cityname");
                    this.cityCode = data.getStringExtra("extra_regioncode");
                    cityItem.setRightText(name);
                    cityItem.setRightTextColor(getResources().getColor(R.color.common_black));
                }
                break;
            case 108:
                // Only refreshes the count text. It does not change accountId or make the family
                // row visible.
                List<FamilyMemb> members = (List<FamilyMemb>) data.getSerializableExtra("contractFamilyMemb");
                if (members != null && !members.isEmpty()) {
                    familyMemberNumText.setText(members.size() + "个签约家庭成员");
                } else {
                    familyMemberNumText.setText("0个签约家庭成员");
                }
                break;
            case 109:
                String cardInfo = data.getStringExtra("cardInfo");
                if (!TextUtils.isEmpty(cardInfo)) {
                    String[] cardArray;
                    // cardInfo is comma separated, with the name first and the ID number second.
                    // For "NAME,NUMBER", the ID field gets NUMBER and the name field gets NAME.
                    // Fewer than two parts are ignored.
                    cardArray = cardInfo.split(",");
                    if (cardArray != null && cardArray.length > 1) {
                        String idCard = cardArray[1];
                        // The ID card is set before the name, and setting it may start
                        // verifyIdCard, whose reply later replaces the name.
                        idCardEdit.setText(idCard);
                        patientNameEdit.setText(cardArray[0]);
                    }
                }

                String rawInfo = data.getStringExtra("rawInfo");
                if (!TextUtils.isEmpty(rawInfo)) {
                    // Only the "address" key of rawInfo is read, and parse errors are ignored.
                    try {
                        // 获取地址信息
                        JSONObject json = new JSONObject(rawInfo);
                        if (!TextUtils.isEmpty(json.optString("address"))) {
                            idCardAddressEdit.setText(json.optString("address"));
                        }
                    } catch (Exception e) {
                    }
                }
                break;
            case 410:
                String filePath = data.getStringExtra("filePath");
                if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
                    ToastUtils.showBottom(mActivity, "脸部图片获取错误");
                    return;
                }

                // With a known account, the image is uploaded now and marked added only after
                // success. Otherwise it is kept in faceImagePath and marked added at once, and
                // submitContract uploads it later.
                if (!TextUtils.isEmpty(accountId)) {
                    final LoadingDialog uploadFaceDialog = LoadingDialog.create(mActivity);
                    uploadFaceDialog.setMessage("正在上传人脸信息");
                    uploadFaceDialog.show();
                    BusinessLogic.uploadFaceImage(filePath, accountId, new ResultCallback() {

                        @Override
                        public void onSuccess(Object result) {
                            handleUploadSuccess((JSONObject) result);
                        }

                        void handleUploadSuccess(JSONObject result) {
                            uploadFaceDialog.dismiss();
                            ToastUtils.showBottom(mActivity, "人脸信息上传成功");
                            setFaceInfoState(true);
                        }

                        @Override
                        public void onFail(int type, String message) {
                            uploadFaceDialog.dismiss();
                            ToastUtils.showBottom(mActivity, message + "");
                        }
                    });
                } else {
                    faceImagePath = filePath;
                    setFaceInfoState(true);
                }
                break;
            case 107:
                String imagePath = data.getStringExtra("imagePath");
                // The ids come back from the signature pad and replace the list collected before
                // it opened. When no image is returned, nothing is uploaded.
                servicePkgIds = data.getStringArrayListExtra("servicePkgIds");
                if (TextUtils.isEmpty(imagePath)) {
                    ToastUtils.showBottom(mActivity, "请先签名");
                    return;
                }
                uploadSignature(imagePath);
                break;
            default:
                break;
        }
    }

    /**
     * Checks the fields in a fixed order and toasts only the first problem. The phone is optional,
     * but when present it must have a valid format.
     */
    private boolean validateInput() {
        if (!isValidIdCard(getTrimmedText(idCardEdit))) {
            ToastUtils.showBottom(mActivity, "身份证号码无效，请填写正确的号码");
            return false;
        }

        // 患者姓名不能为空
        if (TextUtils.isEmpty(patientNameEdit.getText().toString())) {
            ToastUtils.showBottom(mActivity, "患者姓名不能为空");
            return false;
        }

        // 身份证地址不能为空
        if (TextUtils.isEmpty(idCardAddressEdit.getText().toString())) {
            ToastUtils.showBottom(mActivity, "身份证地址不能为空");
            return false;
        }

        if (!TextUtils.isEmpty(phoneEdit.getText().toString()) && !CommonUtils.isPhoneNumberFormat(phoneEdit.getText().toString())) {
            ToastUtils.showBottom(mActivity, "患者手机号码无效");
            return false;
        }
        // 城市不能为空
        if (TextUtils.isEmpty(cityCode)) {
            ToastUtils.showBottom(mActivity, "省市不能为空");
            return false;
        }
        // 详细地址不能为空
        if (TextUtils.isEmpty(addressEdit.getText().toString())) {
            ToastUtils.showBottom(mActivity, "详细地址不能为空");
            return false;
        }
        // 服务包不能为空
        if (servicePkgAdapter.getSelectedPkgs().isEmpty()) {
            ToastUtils.showBottom(mActivity, "请选择服务包");
            return false;
        }

        // A face is required only when the face item is visible and its tag is false; a null tag
        // passes.
        if (faceInfoItem != null && faceInfoItem.getVisibility() == View.VISIBLE && faceInfoItem.getTag() != null && !(Boolean) faceInfoItem.getTag()) {
            ToastUtils.showBottom(mActivity, "人脸信息不能为空");
            return false;
        }

        return true;
    }

    /**
     * Empty or null input is rejected here, before the validator is called.
     */
    private boolean isValidIdCard(String idCard) {
        if (TextUtils.isEmpty(idCard)) {
            return false;
        }
        return idCardValidator.isValid(idCard);
    }

    /**
     * Uploads the signature, then continues with the first URL in "urlList". Every failure path
     * dismisses the loading dialog and shows the same alert.
     */
    private void uploadSignature(String path) {
        loadingDialog.show();
        BusinessLogic.uploadSignatureImage(path, new ResponseCallback() {

            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    JSONArray array = JSON.parseArray(response.optString("urlList"));
                    if (array != null) {
                        String imageUrl = (String) array.get(0);
                        // 只有accountId不存在的情况下，才要单独发起身份证注册
                        if (!accountFound && TextUtils.isEmpty(accountId) && !TextUtils.isEmpty(idCardEdit.getText()) && TextUtils.isEmpty(phoneEdit.getText())) {
                            registerPatient(imageUrl);
                        } else {
                            submitContract(imageUrl);
                        }
                    } else {
                        loadingDialog.dismiss();
                        showAlert("上传签名失败，请稍后再试", false);
                    }
                } else {
                    // 上传签名出错
                    loadingDialog.dismiss();
                    showAlert("上传签名失败，请稍后再试", false);
                }
            }

            @Override
            public void onError(int type, String message) {
                // 上传签名出错
                loadingDialog.dismiss();
                showAlert("上传签名失败，请稍后再试", false);
            }

        });

    }

    /**
     * Prefills the doctor's own name from the locally stored doctor details, or an empty string
     * when they are missing. The result returns under request code 107.
     */
    private void gotoSignaturePad() {
        Intent intent = new Intent(this, SignaturePadActivity.class);
        intent.putExtra("sign_doctor_name", true);
        DocDetailInfo docDetail = BusinessLogic.getDocDetailInfoFromLocal(SessionStore.getAccountId(mActivity));
        if (docDetail != null && docDetail.getBasicInfo() != null) {
            intent.putExtra("input_name", docDetail.getBasicInfo().getAccountName());
        } else {
            intent.putExtra("input_name", "");
        }
        intent.putStringArrayListExtra("servicePkgIds", servicePkgIds);
        startActivityForResult(intent, 107);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops location updates that startLocation may have started.
        locationHelper.stopLocation();
    }

    /**
     * Back always asks for confirmation first, and only the second button finishes the activity.
     */
    @Override
    public void onBackPressed() {
        showCancelConfirm();
    }

    private void showCancelConfirm() {
        CustomAlertDialog.showStringConfirmDialog(mActivity, getResources().getString(R.string.alert_text), "是否取消添加签约患者", "继续添加", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }, "确定取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Shows the family row and member count for the current account. If the list has more than one
     * member and a householder (flag "1") is not the current account, the form resets to that
     * householder's account.
     */
    private void loadFamilyMembers() {
        BusinessLogic.getFamilyMembers(accountId, new ResultCallback() {

            @Override
            public void onSuccess(Object result) {
                handleFamilyMembers((List<FamilyMemb>) result);
            }

            void handleFamilyMembers(List<FamilyMemb> list) {
                familyMemberView.setVisibility(View.VISIBLE);
                if (list != null && !list.isEmpty()) {
                    familyMemberNumText.setText(list.size() + "个签约家庭成员");
                } else {
                    familyMemberNumText.setText("0个签约家庭成员");
                }

                // 判断签约家庭成员中是否有户主
                if (list != null && list.size() > 1) {
                    // Only the first householder found is acted on, because of the break.
                    Iterator<FamilyMemb> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        FamilyMemb member = iterator.next();
                        if ("1".equals(member.getHouseholderFlag()) && !member.getMembId().equals(accountId)) {

                            // 该账号存在家庭，只能使用和户主的账号进行签约
                            showFamilyExistsAlert(member.getBasicInfo().getUserName(), member.getMembId());
                            // 重置当前的所以状态数据
                            resetWithAccount(member.getMembId());
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFail(int type, String message) {
                ToastUtils.showBottom(mActivity, TextUtils.isEmpty(message) ? "查询签约家庭成员失败，请稍后再试" : message);
            }
        });
    }

    /**
     * When isFinish is true, confirming the alert also closes this screen. Nothing is shown if the
     * activity is already gone.
     */
    private void showAlert(String message, final boolean isFinish) {
        if (!ActivityUtils.isActivityExist(mActivity)) {
            return;
        }
        CustomAlertDialog.showDialogWithCancelable(mActivity, "提示", message, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CustomAlertDialog.dismissAll();
                if (isFinish) {
                    mActivity.finish();
                }
            }
        }, false);
    }

    /**
     * Rebuilds servicePkgIds from the adapter's current selection, turning each id into a string.
     */
    private List<String> collectServicePkgIds() {
        servicePkgIds = new ArrayList<String>();
        List<SignedServicePkg> selectedPkgs = servicePkgAdapter.getSelectedPkgs();
        for (SignedServicePkg pkg : selectedPkgs) {
            servicePkgIds.add(pkg.getId() + "");
        }
        return servicePkgIds;
    }

    private void startLocation() {
        locationHelper.requestLocation(new LocationHelper.LocationCallback() {


            @Override
            public void onSuccessLocation(AMapLocation aMapLocation) {

                // A null location is ignored.
                if (aMapLocation == null) {
                    return;
                } else {
                    // Fills the city only while the placeholder is still shown, so a city picked
                    // by the user or filled from an account is never overwritten.
                    if (cityItem.getRightText().equals("请选择省市")) {
                        cityItem.setRightText(aMapLocation.getProvince() + aMapLocation.getCity());
                        cityItem.setRightTextColor(getResources().getColor(R.color.common_black));
                        // The region code is looked up from the city name alone; the province is
                        // only used for display.
                        cityCode = AppHelper.getRegionCodeByName(mActivity, aMapLocation.getCity());
                    }
                }

            }

            @Override
            public void onFailedLocation() {
                // do nothing
            }
        });

    }

    /**
     * Sends the ID card address as "ext03" to the current account. The outcome is ignored.
     */
    private void updateExt03(String ext03) {
        Map<String, String> params = new HashMap<String, String>(1);
        params.put("ext03", ext03);
        BusinessLogic.updateAccountInfo(params, accountId, new ResultCallback() {

            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onFail(int type, String message) {
            }
        });
    }

    /**
     * Sends the entered name as the account name. The outcome is ignored.
     */
    private void updateAccountName(String accountName) {
        Map<String, String> params = new HashMap<String, String>(1);
        params.put("accountName", accountName);
        BusinessLogic.updateAccountInfo(params, accountId, new ResultCallback() {

            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onFail(int type, String message) {
            }
        });
    }

    /**
     * Looks up an account by ID card. accountFound is reset first, so it is only true when this
     * lookup finds an account.
     */
    private void verifyIdCard() {
        accountFound = false;
        BusinessLogic.getUserAccountInfo(getTrimmedText(idCardEdit), new ResultCallback() {

            @Override
            public void onSuccess(Object result) {
                handleRawInfo((RawUserInfo) result);
            }

            void handleRawInfo(RawUserInfo userInfo) {
                if (userInfo != null) {
                    // The account is set before the flags below, which starts the face check for
                    // it.
                    setAccountId(userInfo.getAccountId());
                    // 此时账号是存在的
                    accountFound = true;
                    patientNameEdit.setText(userInfo.getAccountName());
                    if (!TextUtils.isEmpty(userInfo.getMobile())) {
                        // phoneFromAccount is set before the phone text, so the phone watcher sees
                        // it and skips its own lookup.
                        phoneFromAccount = true;
                        // Focus is enabled so the text can be set, then
                        // setPhoneFieldEnabled(false) locks the field again with the filled
                        // number.
                        setEditTextEnabled(phoneEdit, true);
                        phoneEdit.setText(userInfo.getMobile());
                        setPhoneFieldEnabled(false);
                    } else {
                        phoneFromAccount = false;
                        setPhoneFieldEnabled(true);
                    }

                    // A found account is then checked by id, and that check also loads its family
                    // members.
                    checkAccount(userInfo.getAccountId(), null);
                } else {
                    setAccountId("");
                    // 重置
                    accountFound = false;
                    phoneFromAccount = false;
                    // With no account for this ID card, the phone is unlocked so a number can be
                    // typed in.
                    setPhoneFieldEnabled(true);
                }
            }

            @Override
            public void onFail(int type, String message) {
                // 重置
                setAccountId("");
                accountFound = false;
                phoneFromAccount = false;
                ToastUtils.showBottom(mActivity, "身份证校验失败，请稍后再试");
            }
        });
    }

    /**
     * Registers an account from the ID card and name, then uses the new id for the contract.
     * Registration runs only when the phone is empty, so the cancel reason is stored too.
     */
    private void registerPatient(final String signUrl) {
        loadingDialog.show();
        BusinessLogic.registerByIdCard(getTrimmedText(idCardEdit), patientNameEdit.getText().toString(), "signed", new ResultCallback() {

            @Override
            public void onSuccess(Object result) {
                handleRegisterResult((JSONObject) result);
            }

            void handleRegisterResult(JSONObject json) {
                loadingDialog.dismiss();
                // Assigned directly, so no face check runs and the face state is not reset for the
                // new account.
                accountId = json.optString("accountId");
                if (TextUtils.isEmpty(accountId)) {
                    ToastUtils.showBottom(mActivity, "身份证注册失败，请稍候再试");
                } else {
                    updateCancelReason();
                    // 提交签约信息给后台
                    submitContract(signUrl);
                }
            }

            @Override
            public void onFail(int type, String message) {
                loadingDialog.dismiss();
                ToastUtils.showBottom(mActivity, TextUtils.isEmpty(message) ? "身份证注册失败，请稍候再试" : message);
            }
        });
    }

    /**
     * Sends the contract for accountId. After success it updates the ID card address and name,
     * opens the result page, uploads any pending face image and finishes.
     */
    private void submitContract(String signUrl) {
        loadingDialog.show();
        IdCardInfo idCard = idCardValidator.parse(getTrimmedText(idCardEdit));
        // The type is 2 when the ID card parses with type 0; otherwise, including when parsing
        // returns null, it is 1.
        int type = 1;
        if (idCard != null && idCard.getType() == 0) {
            type = 2;
        }
        BusinessLogic.submitSignContract(accountId, getTrimmedText(idCardEdit), cityCode, addressEdit.getText().toString(), type + "", signUrl, serviceEndTime, selectedTags, servicePkgIds, new ResultCallback() {

            @Override
            public void onSuccess(Object result) {
                handleSubmitResult((JSONObject) result);

            }

            void handleSubmitResult(JSONObject json) {
                loadingDialog.dismiss();

                // 发送给后台身份证地址
                updateExt03(idCardAddressEdit.getText().toString());

                // 更新accountName
                updateAccountName(patientNameEdit.getText().toString());

                // 未审核的签约的数目加1
                NoEncryptCorePref.getInstance(mActivity).addSignedServiceNotApplyCount(1);

                // The result page opens before the face upload starts and before finish(), so the
                // face upload's outcome is never shown.
                gotoResultPage();

                if (!TextUtils.isEmpty(faceImagePath) && new File(faceImagePath).exists()) {
                    BusinessLogic.uploadFaceImage(faceImagePath, accountId, new ResultCallback() {

                        @Override
                        public void onSuccess(Object result) {
                            handleFaceUpload((JSONObject) result);
                        }

                        void handleFaceUpload(JSONObject json) {
                        }

                        @Override
                        public void onFail(int type, String message) {
                        }
                    });
                }

                finish();
            }

            @Override
            public void onFail(int type, String message) {
                loadingDialog.dismiss();
                showAlert(TextUtils.isEmpty(message) ? "签约失败" : message, false);
            }
        });

    }

    /**
     * Lets the user choose why no phone is given. Confirming requires a chosen reason and then
     * continues to the signature pad.
     */
    private void showCancelReasonDialog() {
        cancelReasonDialog = new NoPhoneAlterDialog(mActivity, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelReasonDialog.dismiss();
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!cancelReasonDialog.hasSelectedReason()) {
                    ToastUtils.showBottom(mActivity, "请选择原因");
                } else {
                    cancelReasonDialog.dismiss();
                    collectServicePkgIds();
                    gotoSignaturePad();
                }

            }
        });
        cancelReasonDialog.show();

    }

    /**
     * Stores the chosen reason as "ext06" only while the phone field is still empty. The outcome
     * is ignored.
     */
    private void updateCancelReason() {
        if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
            Map<String, String> params = new HashMap<String, String>(1);
            params.put("ext06", cancelReasonDialog.getSelectedReason());
            BusinessLogic.updateAccountInfo(params, accountId, new ResultCallback() {

                @Override
                public void onSuccess(Object result) {
                }

                @Override
                public void onFail(int type, String message) {
                }
            });
        }

    }

    /**
     * Hides the form and shows the timeout view. The error view is created once and reused, and
     * its listeners are set again on each call.
     */
    private void showNetworkError() {
        scrollView.setVisibility(View.GONE);
        if (networkErrorView == null) {
            networkErrorView = new NetworkTimeoutView(mActivity);
        }
        networkErrorView.setLayoutVisibility(View.VISIBLE);
        networkErrorView.updateNetworkState();
        networkErrorView.setRefreshBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadServicePkgs();
            }
        });
        networkErrorView.setCheckPhoneNetworkOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!ActivityUtils.isActivityExist(mActivity)) {
                    return;
                }

                // With no network at all, a prompt to turn it on is shown; otherwise the
                // slow-network help screen opens.
                if (!NetworkUtils.isAnyNetworkConnected(mActivity)) {
                    networkErrorView.showOpenNetworkPopup();
                } else {
                    mActivity.startActivity(new Intent(mActivity, NetWorkSlowSolutionActivity.class));
                }

            }
        });
    }

    private void hideNetworkError() {
        scrollView.setVisibility(View.VISIBLE);
        if (networkErrorView != null) {
            networkErrorView.setLayoutVisibility(View.GONE);
        }
    }

    /**
     * 设置手机号输入框的状态
     */
    private void setPhoneFieldEnabled(boolean enable) {
        // A locked field also gets a filled background, so users can see it cannot be edited.
        if (enable) {
            setEditTextEnabled(phoneEdit, true);
            phoneEdit.setBackgroundColor(Color.TRANSPARENT);
        } else {
            setEditTextEnabled(phoneEdit, false);
            phoneEdit.setBackgroundColor(getResources().getColor(R.color.add_contract_patient_not_fill_phone));
        }
    }

    /**
     * Passes only the patient name to the result screen.
     */
    private void gotoResultPage() {
        Intent intent = new Intent(mActivity, AddContractedPatientResultActivity.class);
        intent.putExtra("patientName", patientNameEdit.getText().toString());
        startActivity(intent);
    }

    /**
     * The face query runs only when the new id is non-empty and differs from the current one. The
     * face state is always reset first, so a later query result can mark it added. Setting the
     * same id again still clears the pending face image.
     */
    private void setAccountId(String accountId) {
        if (!TextUtils.isEmpty(accountId)) {
            if ((TextUtils.isEmpty(this.accountId) || !this.accountId.equals(accountId))) {
                checkFamilyMember(accountId);
            }
        }
        this.accountId = accountId;
        this.faceImagePath = null;
        setFaceInfoState(false);
    }

    /**
     * Clears the lookup flags and the form, then reloads the phone and ID number for the given
     * account. Clearing the ID card runs its watcher, which empties and locks the phone when it
     * came from an account.
     */
    private void resetWithAccount(String accountId) {
        // 重置
        accountFound = false;
        phoneFromAccount = false;
        setAccountId(accountId);
        idCardEdit.setText("");
        clearPatientInfo();
        loadPhoneByAccountId(accountId);
        queryPatientInfo(accountId, null);
    }

    private void showFamilyExistsAlert(String userName, final String accountId) {
        if (!ActivityUtils.isActivityExist(mActivity)) {
            return;
        }
        // Puts the householder's user name into the message.
        String familyDes = String.format("该用户已存在家庭，您只能和户主(%s)签约", userName);

        if (!familyDialogShown) {
            CustomAlertDialog.showDialogWithCancelable(mActivity, "提示", familyDes, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CustomAlertDialog.dismissAll();
                    // 解除验证
                    familyDialogShown = false;
                }
            }, false);
            // 表示dialog已经显示的事实
            familyDialogShown = true;
        }

    }

    /**
     * Despite its name, this asks whether a face is already registered for the account and shows
     * the answer on the face item.
     */
    private void checkFamilyMember(String accountId) {
        BusinessLogic.queryFaceRegistered(accountId, new ResultCallback() {

            @Override
            public void onSuccess(Object result) {
                handleFaceExist((Boolean) result);
            }

            void handleFaceExist(Boolean isExists) {
                setFaceInfoState(isExists);
            }

            @Override
            public void onFail(int type, String message) {
                ToastUtils.showBottom(mActivity, TextUtils.isEmpty(message) ? "查询签约家庭成员失败，请稍后再试" : message);
            }
        });
    }
}
