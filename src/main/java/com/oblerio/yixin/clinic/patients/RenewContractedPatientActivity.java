/*
 * Runs the screen for renewing a signed patient's contract. It pre-fills and locks the patient's
 * details from several account lookups, lets the user pick city, tags and service packages, and
 * collects a signature before sending the renewal. onCreate builds the views first, then reads the
 * intent and starts the account detail, service package and location requests, which all finish
 * asynchronously and write to the same fields. Submitting validates the form, opens the signature
 * pad (request 107) and uploads the signature image. The first returned URL goes into
 * renewSignContract, and on success the result page opens and this screen closes. The city picker
 * returns through the same onActivityResult under request 105.
 */
package com.oblerio.yixin.clinic.patients;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.NetworkUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.NetworkTimeoutView;
import com.oblerio.yixin.core.component.SettingItem;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.date.LocationHelper;
import com.oblerio.yixin.core.model.DocDetailInfo;
import com.oblerio.yixin.core.model.RawUserInfo;
import com.oblerio.yixin.core.model.SignedPatientTag;
import com.oblerio.yixin.core.model.SignedServicePkg;
import com.oblerio.yixin.core.model.SingleUserInfo;
import com.oblerio.yixin.core.model.UserDetailInfo;
import com.oblerio.yixin.core.persistence.NoEncryptCorePref;
import com.oblerio.yixin.login.ProvinceListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 签约患者
 */

public class RenewContractedPatientActivity extends BaseAddContractedPatientActivity {

    /**
     * Shown during the authorization check, the signature upload and the renewal request, and
     * dismissed by each of their callbacks; setCancelable(true) lets the user dismiss it while a
     * request is still running.
     */
    private LoadingDialog progressDialog;
    private TextView submitButton;
    /**
     * 签约公示协议
     */
    private TextView protocolView;
    /**
     * 生效日期
     */
    private SettingItem effectiveDateItem;
    /**
     * 签约期限
     */
    private SettingItem durationItem;
    /**
     * 标签、人群及病种选择
     */
    private SettingItem tagItem;
    /**
     * 居住地
     */
    private SettingItem cityItem;
    /**
     * 详细地址
     */
    private EditText addressInput;
    /**
     * 用户姓名
     */
    private EditText nameInput;
    /**
     * 身份证
     */
    private EditText idCardInput;
    /**
     * 手机号码
     */
    private EditText phoneInput;
    /**
     * 身份证扫描
     */
    private LinearLayout idCardScanLayout;
    /**
     * 家庭成员
     */
    private View familyMemberView;
    /**
     * 家庭成员人数
     */
    private TextView familyMemberCountView;
    /**
     * 身份证地址
     */
    private EditText idCardAddressInput;
    /**
     * 服务包选择适配器
     */
    private ServicePkgSelector servicePkgAdapter;

    private ScrollView scrollView;
    /**
     * Region code sent with the renewal; it can be set by the loaded user detail, by the province
     * picker result or by the location fix, and validateInput rejects submission while it is
     * empty.
     */
    private String cityCode;
    /**
     * 服务包id
     */
    private ArrayList<String> servicePkgIds;

    /**
     * 选择的服务包
     */
    private List<SignedServicePkg> selectedServicePkgs;
    /**
     * Filled only from the loaded user detail's basic info; loadIntentData reads the intent's
     * "accountId" into a local variable instead, so this stays null until that lookup succeeds.
     */
    private String accountId;
    private LocationHelper locationHelper;
    /**
     * 签约的患者的老的Id
     */
    private String oldSignedId;
    private List<SignedServicePkg> servicePkgList = null;
    private List<SignedPatientTag> selectedTags = new ArrayList<SignedPatientTag>();
    private PatientTagDialog tagDialog;
    private List<SignedPatientTag> allPatientTags = null;
    /**
     * Maps a position in allPatientTags to its checked state, so the keys are only meaningful for
     * the tag list in the order it was fetched.
     */
    private TreeMap<Integer, Boolean> tagSelectionMap = new TreeMap<>();
    private IdCardValidator idCardValidator = new IdCardValidator();
    private NetworkTimeoutView networkErrorView;
    /**
     * Tag ids passed in by the intent, kept until the full tag list is fetched so those tags can
     * be pre-checked in the dialog.
     */
    private List<Integer> selectedTagIds = new ArrayList<>();

    /**
     * Created only when the user submits without a phone number; reportCancelReason reads its
     * chosen reason after a successful renewal and does nothing if it was never created.
     */
    private NoPhoneAlterDialog cancelReasonDialog = null;

    /**
     * The order matters: initViews must run before loadIntentData, which writes to tagItem and
     * servicePkgAdapter, and loadIntentData creates locationHelper, which startLocation and
     * onActivityResult then use.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renew_contracted_patient);

        initTitleBar();
        initViews();
        loadIntentData();
        loadServicePkgs();
        startLocation();
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle("续签患者");
        titleBar.alignTitleLeft();
        titleBar.setBackButtonOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                }
        );
    }

    /**
     * Finds every view, sets the initial texts and binds the click handlers; the city placeholder
     * set here is the text startLocation compares against before overwriting the city.
     */
    private void initViews() {
        progressDialog = LoadingDialog.create(mActivity);
        progressDialog.setCancelable(true);
        scrollView = (ScrollView) findViewById(R.id.scroll_all);
        submitButton = (TextView) findViewById(R.id.tv_send_contract);
        protocolView = (TextView) findViewById(R.id.tv_contracted_service_protoccal);
        tagItem = (SettingItem) findViewById(R.id.setting_item_patient_label);
        durationItem = (SettingItem) findViewById(R.id.setting_item_service_duration);
        effectiveDateItem = (SettingItem) findViewById(R.id.setting_item_effective_date);
        addressInput = (EditText) findViewById(R.id.et_detail_address);
        cityItem = (SettingItem) findViewById(R.id.setting_item_chose_city);
        nameInput = (EditText) findViewById(R.id.et_patient_name);
        idCardInput = (EditText) findViewById(R.id.et_patient_id_card);
        applyTextFilter(idCardInput);
        phoneInput = (EditText) findViewById(R.id.et_patient_phonenum);
        idCardScanLayout = (LinearLayout) findViewById(R.id.ll_scran_patient_id_card);
        familyMemberView = findViewById(R.id.ll_contract_family_member_view);
        familyMemberCountView = (TextView) findViewById(R.id.tv_contract_family_member_num);
        idCardAddressInput = (EditText) findViewById(R.id.et_id_card_detail_address);
        servicePkgAdapter = new ServicePkgSelector(mActivity);

        cityItem.setRightArrow(true);
        cityItem.setLeftText("常住地址");
        cityItem.setRightText("请选择省市");
        cityItem.setRightTextColor(getResources().getColor(R.color.chose_role_text_notchose));

        effectiveDateItem.setRightArrow(false);
        effectiveDateItem.setLeftText("生效日期");
        effectiveDateItem.setRightText("即时生效");

        durationItem.setRightArrow(true);
        durationItem.setLeftText("签约期限");
        durationItem.setRightText("1年");


        tagItem.setRightArrow(true);
        tagItem.setLeftText("户主的人群及病种选择");
        bindProtocolClick();
        bindCityClick();
        bindTagClick();
        bindSubmitClick();

        // The phone field starts disabled and highlighted; loadMobile fills it and clears the
        // highlight only when the account already has a mobile number.
        setPhoneEditable(false);
        bindDurationItem(durationItem);
    }

    /**
     * Creates the validator and location helper, then applies the packages and tags passed in the
     * intent and starts the user detail lookup that drives the rest of the pre-fill.
     */
    private void loadIntentData() {
        idCardValidator = new IdCardValidator();
        locationHelper = new LocationHelper(mActivity);
        if (getIntent() != null) {
            String accountId = getIntent().getStringExtra("accountId");
            oldSignedId = getIntent().getStringExtra("oldSignedId");
            selectedServicePkgs = (List<SignedServicePkg>) getIntent().getSerializableExtra("selectedSignedServicePkgList");
            List<SignedPatientTag> selectedPatientTagList = (List<SignedPatientTag>) getIntent().getSerializableExtra("selectedPatientTagList");

            if (servicePkgAdapter != null) {
                servicePkgAdapter.addSelectedPkgs(selectedServicePkgs);
            }

            // Only the ids are stored for later matching against the fetched tag list; the names
            // are shown right away, joined by commas.
            if (selectedPatientTagList != null) {
                for (SignedPatientTag tag : selectedPatientTagList) {
                    selectedTagIds.add(tag.getId());
                }

                tagItem.setRightText(joinTagNames(selectedPatientTagList));
            }
            // On failure an alert is shown and the screen closes once it is acknowledged.
            BusinessLogic.loadUserDetailInfo(accountId, new ResultCallback() {
                @Override
                public void onFail(int errorCode, String message) {
                    showAlertDialog(TextUtils.isEmpty(message) ? "网络异常，请稍后再试" : message, true);
                }

                @Override
                public void onSuccess(Object model) {
                    handleUserDetail((UserDetailInfo) model);
                }

                // A null detail leaves the form as it is; otherwise the form is filled, the
                // patient's account id is stored, and the authorization check, ID card lookup and
                // mobile lookup all start at once with that id.
                public void handleUserDetail(UserDetailInfo userDetailInfo) {
                    if (userDetailInfo != null) {
                        fillUserInfo(userDetailInfo);
                        RenewContractedPatientActivity.this.accountId = userDetailInfo.getBasicInfo().getAccountId();
                        // An empty city code is ignored, so a code chosen earlier by location or
                        // the picker is not cleared.
                        if (!TextUtils.isEmpty(userDetailInfo.getCityCode())) {
                            cityCode = userDetailInfo.getCityCode();
                        }
                        checkServiceAuth(RenewContractedPatientActivity.this.accountId, null);
                        loadUserInfo(RenewContractedPatientActivity.this.accountId, null);
                        loadMobile(RenewContractedPatientActivity.this.accountId);
                    }
                }

            });
        }
    }

    /**
     * Joins names with commas and drops the trailing one, e.g. tags "A" and "B" build "A,B," and
     * return "A,B"; an empty list returns null.
     */
    private String joinTagNames(List<SignedPatientTag> selectedPatientTagList) {
        if (selectedPatientTagList.size() > 0) {
            String tagNames = "";
            for (int i = 0; i < selectedPatientTagList.size(); i++) {
                tagNames = tagNames + selectedPatientTagList.get(i).getTagName() + ",";

            }
            return tagNames.substring(0, tagNames.length() - 1);
        }
        return null;
    }

    /**
     * Passes a null mobile with the account id; the JSON result is re-parsed by fastjson into
     * SingleUserInfo, and only its identity number is used.
     */
    private void loadUserInfo(String accountId, String mobile) {
        BusinessLogic.requestVerificationCode(accountId, mobile, new ResultCallback() {
            @Override
            public void onFail(int errorCode, String message) {
                ToastUtils.showBottom(mActivity, "" + message);
            }

            @Override
            public void onSuccess(Object model) {
                handleUserInfo((JSONObject) model);
            }

            public void handleUserInfo(JSONObject obj) {
                if (obj != null) {
                    SingleUserInfo info = JSON.parseObject(obj.toString(), SingleUserInfo.class);
                    fillIdCard(info);
                }

            }
        });
    }



    /**
     * Returns early for an empty account id; a non-empty mobile is shown and locked, and the
     * highlight set by setPhoneEditable(false) is replaced with a transparent background.
     */
    private void loadMobile(String accountId) {
        if (TextUtils.isEmpty(accountId)) {
            return;
        }
        BusinessLogic.fetchRawUserInfoByAccount(accountId, new ResultCallback() {
            @Override
            public void onFail(int errorCode, String message) {

            }

            @Override
            public void onSuccess(Object model) {
                handleRawUserInfo((RawUserInfo) model);
            }

            public void handleRawUserInfo(RawUserInfo rawUserInfo) {
                if (!TextUtils.isEmpty(rawUserInfo.getMobile())) {
                    phoneInput.setText(rawUserInfo.getMobile());
                    phoneInput.setEnabled(false);
                    phoneInput.setBackgroundColor(Color.TRANSPARENT);
                }

            }
        });
    }

    /**
     * An existing ID number is shown and locked so that the renewal keeps the identity already on
     * record.
     */
    private void fillIdCard(SingleUserInfo info) {
        // 已经存在身份证
        if (!TextUtils.isEmpty(info.getIdentityNumber())) {
            idCardInput.setText(info.getIdentityNumber());
            // 身份证号无法修改
            setInputEnabled(idCardInput, false);
        }
    }

    /**
     * Fills name, city and both address fields from the detail, then locks every field that ended
     * up non-empty.
     */
    private void fillUserInfo(UserDetailInfo userInfo) {
        // 名字
        if (!TextUtils.isEmpty(userInfo.getBasicInfo().getAccountName())) {
            nameInput.setText(userInfo.getBasicInfo().getAccountName());
            setInputEnabled(nameInput, false);
        }
        if (!TextUtils.isEmpty(userInfo.getCityCode())) {
            cityItem.setRightText(AppHelper.getFullRegionName(mActivity, userInfo.getCityCode()));
            cityItem.setRightTextColor(getResources().getColor(R.color.common_black));
        }
        if (!TextUtils.isEmpty(userInfo.getAddress())) {
            addressInput.setText(userInfo.getAddress());
        }

        if (!TextUtils.isEmpty(userInfo.getExt03())) {
            idCardAddressInput.setText(userInfo.getExt03());
        }

        // Each address field falls back to the other's value, e.g. an empty address with ext03 "X"
        // sets both fields to "X" and then locks both.
        if (TextUtils.isEmpty(idCardAddressInput.getText().toString())){
            idCardAddressInput.setText(userInfo.getAddress());
        }

        if (TextUtils.isEmpty(addressInput.getText().toString())){
            addressInput.setText(userInfo.getExt03());
        }



        if (!TextUtils.isEmpty(idCardAddressInput.getText().toString())) {
            setInputEnabled(idCardAddressInput, false);
        }
        if (!TextUtils.isEmpty(addressInput.getText().toString())) {
            setInputEnabled(addressInput, false);
        }

    }

    /**
     * Uses the logged-in user's account from SessionStore, not the patient's, to fetch the package
     * list; a failure swaps the form for the network error view, whose refresh button calls this
     * method again.
     */
    private void loadServicePkgs() {
        String accountId = SessionStore.getAccountId(mActivity);
        BusinessLogic.getServicePackages(accountId, new ResultCallback() {
            @Override
            public void onFail(int errorCode, String message) {
                ToastUtils.showBottom(mActivity, message);
                showNetworkError();
            }

            @Override
            public void onSuccess(Object model) {
                handleServicePkgs((List<SignedServicePkg>) model);
            }

            public void handleServicePkgs(List<SignedServicePkg> theServicePkgList) {
                showContent();
                if (theServicePkgList != null && theServicePkgList.size() > 0) {
                    servicePkgAdapter.setPkgs(theServicePkgList);
                    List<SignedServicePkg> servicePkgs = new ArrayList<SignedServicePkg>();
                    // The first package in the list is always added to the selection, on top of
                    // any packages already preselected from the intent.
                    servicePkgs.add(theServicePkgList.get(0));
                    servicePkgAdapter.addSelectedPkgs(servicePkgs);
                } else {
                    ToastUtils.showBottom(mActivity, "暂无签约服务包");
                }
            }
        });
    }

    /**
     * The error view is created once and reused, while its two click listeners are rebound on
     * every failure; the check-network button opens the system prompt when no network is
     * connected, otherwise a help screen.
     */
    private void showNetworkError() {
        scrollView.setVisibility(View.GONE);
        if (null == networkErrorView) {
            networkErrorView = new NetworkTimeoutView(mActivity);
        }
        networkErrorView.setLayoutVisibility(View.VISIBLE);
        networkErrorView.updateNetworkState();
        networkErrorView.setRefreshBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadServicePkgs();
            }
        });
        networkErrorView.setCheckPhoneNetworkOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ActivityUtils.isActivityExist(mActivity)) {
                    return;
                }
                if (!NetworkUtils.isAnyNetworkConnected(mActivity)) {
                    networkErrorView.showOpenNetworkPopup();
                } else {
                    mActivity.startActivity(new Intent(mActivity, NetWorkSlowSolutionActivity.class));
                }
            }
        });
    }

    /**
     * Shows the form again and hides the error view if it was ever created; runs on every
     * successful package load, including after a retry.
     */
    private void showContent() {
        scrollView.setVisibility(View.VISIBLE);
        if (null != networkErrorView) {
            networkErrorView.setLayoutVisibility(View.GONE);
        }
    }

    /**
     * 绑定签约协议点击
     */
    private void bindProtocolClick() {
        protocolView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityUtils.gotoSignDocAgreementWebViewActivity(mActivity);
            }
        });
    }

    /**
     * 绑定城市选择点击
     */
    private void bindCityClick() {
        cityItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, ProvinceListActivity.class);
                // Request code 105 is handled in onActivityResult, which reads the province, city
                // and region code from the returned intent.
                startActivityForResult(intent, 105);
            }
        });
    }

    private void bindTagClick() {
        tagItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTagClick();
            }
        });
    }

    /**
     * The full tag list is fetched only once and then cached in allPatientTags, so the
     * preselection from intent ids happens only on that first fetch.
     */
    private void onTagClick() {
        if (allPatientTags != null) {
            showTagDialog();
        } else {
            BusinessLogic.getPatientTags(new ResultCallback() {
                @Override
                public void onFail(int errorCode, String message) {

                    ToastUtils.showBottom(mActivity, "获取标签信息失败，请稍后再试");
                }

                @Override
                public void onSuccess(Object model) {
                    handlePatientTags((List<SignedPatientTag>) model);
                }

                public void handlePatientTags(List<SignedPatientTag> theAllPatients) {
                    if (theAllPatients == null || theAllPatients.isEmpty()) {
                        ToastUtils.showBottom(mActivity, "获取标签信息失败，请稍后再试");
                        return;
                    }
                    allPatientTags = theAllPatients;
                    if (allPatientTags != null && selectedTagIds != null) {
                        for (int i = 0; i < allPatientTags.size(); i++) {
                            for (int j = 0; j < selectedTagIds.size(); j++) {
                                // Compares each fetched tag with each intent id; a match adds the
                                // tag to selectedTags and marks its position i in tagSelectionMap,
                                // e.g. ids [7] against tags with ids [3, 7] marks position 1.
                                if (allPatientTags.get(i).getId() == Integer.valueOf(selectedTagIds.get(j)).intValue()) {
                                    selectedTags.add(allPatientTags.get(i));
                                    tagSelectionMap.put(i, true);
                                }
                            }

                        }
                    }
                    showTagDialog();
                }
            });
        }
    }

    /**
     * Skips the dialog if the activity is gone; the dialog starts from the current map, and its
     * callback replaces the map and the selected tags, but leaves the displayed names unchanged
     * when it returns an empty name string.
     */
    private void showTagDialog() {
        if (!ActivityUtils.isActivityExist(mActivity)) {
            return;
        }
        tagDialog = new PatientTagDialog(mActivity, "户主的人群及病种选择", allPatientTags, tagSelectionMap, new PatientTagDialog.TagChooseListener() {
            @Override
            public void onTagsChosen(TreeMap<Integer, Boolean> theTagSelectionMap, List<SignedPatientTag> ret, String createTagNames) {
                tagSelectionMap = theTagSelectionMap;
                selectedTags = ret;
                if (!TextUtils.isEmpty(createTagNames)) {
                    tagItem.setRightText(createTagNames);
                }
            }
        });
        tagDialog.show();
    }

    /**
     * After validation, an empty phone number leads to the reason dialog first; either path ends
     * by collecting package ids and opening the signature pad.
     */
    private void bindSubmitClick() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateInput()) {
                    if (TextUtils.isEmpty(phoneInput.getText().toString())) {
                        showCancelReasonDialog();
                        ToastUtils.showBottom(mActivity, "电话号码为空");
                    } else {
                        collectServicePkgIds();
                        openSignPad();
                    }

                }
            }
        });
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure with its own toast; the
     * phone number is optional and is checked for format only when present.
     */
    private boolean validateInput() {
        if (!isIdCardValid(getTrimmedText(idCardInput))) {
            ToastUtils.showBottom(mActivity, "身份证号码无效，请填写正确的号码");
            return false;
        }
        if (TextUtils.isEmpty(nameInput.getText().toString())) {
            ToastUtils.showBottom(mActivity, "患者姓名不能为空");
            return false;
        }

        if (TextUtils.isEmpty(idCardAddressInput.getText().toString())) {
            ToastUtils.showBottom(mActivity, "身份证地址不能为空");
            return false;
        }

        if (!TextUtils.isEmpty(phoneInput.getText().toString()) && !CommonUtils.isPhoneNumberFormat(phoneInput.getText().toString())) {
            ToastUtils.showBottom(mActivity, "患者手机号码无效");
            return false;
        }

        if (TextUtils.isEmpty(cityCode)) {
            ToastUtils.showBottom(mActivity, "省市不能为空");
            return false;
        }

        if (TextUtils.isEmpty(addressInput.getText().toString())) {
            ToastUtils.showBottom(mActivity, "详细地址不能为空");
            return false;
        }
        if (servicePkgAdapter.getSelectedPkgs().isEmpty()) {
            ToastUtils.showBottom(mActivity, "请选择服务包");
            return false;
        }
        return true;
    }

    /**
     * An empty ID number fails without reaching the validator.
     */
    private boolean isIdCardValid(String idCard) {
        if (TextUtils.isEmpty(idCard)) {
            return false;
        }
        return idCardValidator.isValid(idCard);
    }

    private void setPhoneEditable(boolean editable) {
        if (editable) {
            setInputEnabled(phoneInput, true);
            phoneInput.setBackgroundColor(Color.TRANSPARENT);
        } else {
            setInputEnabled(phoneInput, false);
            phoneInput.setBackgroundColor(getResources().getColor(R.color.add_contract_patient_not_fill_phone));
        }
    }

    /**
     * Disabling calls setEnabled(false); the enabling branch sets only the two focusable flags.
     */
    private void setInputEnabled(EditText input, boolean enabled) {
        if (enabled) {
            input.setFocusableInTouchMode(true);
            input.setFocusable(true);
        } else {
            input.setEnabled(false);
        }
    }

    /**
     * The dialog stays visible from here into submitContract; the "urlList" field is a JSON array
     * held as a string, and its first entry is used as the signature URL.
     */
    private void uploadSignature(String imagePath) {
        progressDialog.show();
        BusinessLogic.uploadAuthorizedFile(imagePath, new ResponseCallback() {
            @Override
            public void onError(int errorCode, String message) {
                progressDialog.dismiss();
                showAlertDialog("上传签名失败，请稍后再试", false);
            }

            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    String urlListJson = response.optString("urlList");
                    JSONArray urlList = JSON.parseArray(urlListJson);
                    if (urlList != null) {
                        String url = (String) urlList.get(0);
                        submitContract(url);
                    } else {
                        progressDialog.dismiss();
                        showAlertDialog("上传签名失败，请稍后再试", false);
                    }
                } else {
                    progressDialog.dismiss();
                    showAlertDialog("上传签名失败，请稍后再试", false);
                }
            }
        });
    }

    /**
     * Does nothing once the activity is gone; with needResult set, acknowledging the alert also
     * closes the screen, which is used when the patient cannot be loaded or is not authorized.
     */
    private void showAlertDialog(String message, final boolean needResult) {
        if (!ActivityUtils.isActivityExist(mActivity)) {
            return;
        }
        CustomAlertDialog.showDialogWithCancelable(mActivity, "提示", message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomAlertDialog.dismissAll();
                if (needResult) {
                    mActivity.finish();
                }
            }
        }, false);
    }

    /**
     * Passes the doctor's name from the locally cached doctor detail, or an empty string when it
     * is not cached, together with the chosen package ids; request 107 returns the signed image
     * path.
     */
    private void openSignPad() {
        Intent intent = new Intent(this, SignaturePadActivity.class);
        intent.putExtra("sign_doctor_name", true);
        DocDetailInfo docDetailInfoFromLocal = BusinessLogic.getDocDetailInfoFromLocal(SessionStore.getAccountId(mActivity));
        if (docDetailInfoFromLocal != null && docDetailInfoFromLocal.getBasicInfo() != null) {
            intent.putExtra("input_name", docDetailInfoFromLocal.getBasicInfo().getAccountName());
        } else {
            intent.putExtra("input_name", "");

        }
        intent.putStringArrayListExtra("servicePkgIds", servicePkgIds);
        startActivityForResult(intent, 107);
    }

    /**
     * The location helper receives every result before the null and result-code check, so its own
     * requests are handled even when data is null or the user cancelled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        locationHelper.onActivityResult(requestCode, resultCode, data);
        if (data == null || Activity.RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            case 107:
                String imagePath = data.getStringExtra("imagePath");
                // The package ids returned by the signature pad replace the ones sent to it, and
                // they are what the renewal request later uses.
                servicePkgIds = data.getStringArrayListExtra("servicePkgIds");
                if (TextUtils.isEmpty(imagePath)) {
                    ToastUtils.showBottom(mActivity, "请先签名");
                    return;
                }
                uploadSignature(imagePath);
                break;
            case 105:
                String city = data.getStringExtra("extra_cityname");
                if (!TextUtils.isEmpty(city)) {
                    // Shown as province followed by city name, and the region code from the picker
                    // replaces any code set earlier by location or the user detail.
                    city = data.getStringExtra("extra_provincename") + data.getStringExtra("extra_cityname");
                    cityCode = data.getStringExtra("extra_regioncode");
                    cityItem.setRightText(city);
                    cityItem.setRightTextColor(getResources().getColor(R.color.common_black));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 选择的服务包编号
     */
    private List<String> collectServicePkgIds() {
        // Rebuilt from the current selection on every call, turning each package id into a string,
        // e.g. id 12 becomes "12".
        servicePkgIds = new ArrayList<String>();
        List<SignedServicePkg> pkgs = servicePkgAdapter.getSelectedPkgs();
        for (SignedServicePkg pkg : pkgs) {
            servicePkgIds.add("" + pkg.getId());
        }
        return servicePkgIds;
    }

    /**
     * A failed location fix is ignored; a fix only fills the city while the placeholder text is
     * still shown, so a city from the user detail or the picker is never overwritten.
     */
    private void startLocation() {
        locationHelper.requestLocation(new LocationHelper.LocationCallback() {
            @Override
            public void onFailedLocation() {
            }

            @Override
            public void onSuccessLocation(AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    if (cityItem.getRightText().equals("请选择省市")) {
                        cityItem.setRightText(aMapLocation.getProvince() + aMapLocation.getCity());
                        cityItem.setRightTextColor(getResources().getColor(R.color.common_black));
                        // The region code is looked up by city name alone, so it depends on
                        // AppHelper recognising the name returned by the location service.
                        cityCode = AppHelper.getRegionCodeByName(mActivity, aMapLocation.getCity());
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        locationHelper.stopLocation();
    }

    /**
     * Sex defaults to 1 and becomes 2 only when the ID number parses and its gender is 0, e.g. a
     * parsed gender of 1 or an unparseable number both send "1".
     */
    private void submitContract(String signatureUrl) {
        progressDialog.show();
        String address = addressInput.getText().toString();
        int sex = 1;
        IdCardInfo idCardInfo = idCardValidator.parse(getTrimmedText(idCardInput));
        if (idCardInfo != null && idCardInfo.getGender() == 0) {
            sex = 2;
        }
        // serviceEndTime is taken from the base activity, and oldSignedId from the intent links
        // this renewal to the previous contract.
        BusinessLogic.renewSignContract(accountId, getTrimmedText(idCardInput), cityCode, address, String.valueOf(sex), signatureUrl, serviceEndTime, selectedTags, servicePkgIds, oldSignedId, new ResultCallback() {

            @Override
            public void onFail(int errorCode, String message) {
                progressDialog.dismiss();
                showAlertDialog(TextUtils.isEmpty(message) ? "签约失败" : message, false);
            }

            @Override
            public void onSuccess(Object model) {
                handleSignResult((JSONObject) model);
            }

            // On success the missing-phone reason is reported first, a stored counter is increased
            // by one, then the result page opens and this screen finishes.
            public void handleSignResult(JSONObject jsonObj) {
                progressDialog.dismiss();
                reportCancelReason();
                NoEncryptCorePref.getInstance(mActivity).addSignedServiceNotApplyCount(1);
                openResultPage();
                finish();
            }


        });
    }

    /**
     * Passes only the patient's name, read from the form at the time of success.
     */
    private void openResultPage() {
        Intent intent = new Intent(mActivity, AddContractedPatientResultActivity.class);
        intent.putExtra("patientName", nameInput.getText().toString());
        startActivity(intent);
    }

    /**
     * Back and the title bar's back button both go through this confirmation, so leaving always
     * needs an explicit "确定取消".
     */
    @Override
    public void onBackPressed() {
        showCancelDialog();
    }

    private void showCancelDialog() {
        CustomAlertDialog.showStringConfirmDialog(mActivity, getResources().getString(R.string.alert_text),
                "是否取消续签该患者？", "继续添加", new View.OnClickListener() {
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

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The confirm button refuses to continue until a reason is chosen, then follows the same path
     * as a normal submit; the cancel button only closes the dialog.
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
                    return;
                }
                cancelReasonDialog.dismiss();
                collectServicePkgIds();
                openSignPad();
            }
        });
        cancelReasonDialog.show();

    }

    /**
     * Reports only when the phone is still empty and the reason dialog was created; the reason is
     * sent as "ext06" for the patient account, and the result is not handled.
     */
    private void reportCancelReason() {
        if (TextUtils.isEmpty(phoneInput.getText().toString())) {
            Map<String, String> extMap = new HashMap<>(1);
            if (cancelReasonDialog == null) {
                return;
            }
            extMap.put("ext06", cancelReasonDialog.getSelectedReason());

            BusinessLogic.updateAccountInfo(extMap, accountId, new ResultCallback() {
                @Override
                public void onFail(int errorCode, String message) {

                }

                @Override
                public void onSuccess(Object model) {

                }
            });
        }
    }

    /**
     * Builds the parameters from whichever of mobile and account id are non-empty; a response
     * whose "flag" is not 1 shows the server's error, or a default text, and closes the screen
     * once it is acknowledged.
     */
    private void checkServiceAuth(String accountId, String mobile) {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(mobile)) {
            params.put("mobile", mobile);
        }
        if (!TextUtils.isEmpty(accountId)) {
            params.put("accountId", accountId);
        }
        BusinessLogic.checkSignAuth(params, new ResultCallback() {
            @Override
            public void onFail(int errorCode, String message) {
                progressDialog.dismiss();
                ToastUtils.showBottom(mActivity, TextUtils.isEmpty(message) ? "网络异常，请稍后再试" : message);
            }

            @Override
            public void onSuccess(Object model) {
                handleAuthResult((JSONObject) model);
            }

            public void handleAuthResult(JSONObject obj) {
                progressDialog.dismiss();
                if (obj.optInt("flag") != 1) {
                    String errorMsg = TextUtils.isEmpty(obj.optString("error")) ? "服务器验证不能签约，请更换信息" : obj.optString("error");
                    showAlertDialog(errorMsg, true);
                }
            }
        });
    }


}
