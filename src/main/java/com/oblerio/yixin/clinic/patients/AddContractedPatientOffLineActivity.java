/*
 * Collects a contracted patient's sign-up form while offline and stores it locally as one JSON
 * record. Service packages and patient tags are read from preferences, with a network fallback for
 * packages only. An existing record passed in the intent is then loaded back into the form so it
 * can be edited. The city, ID card scan, family member and signature screens report back through
 * onActivityResult by request code, filling shared fields such as cityCode, familyMembers and the
 * two signature paths. Saving validates the required fields, builds an OfflineSignedInfo with the
 * householder appended to the family list, and finishes with RESULT_OK only when the store call
 * returns true.
 */
package com.oblerio.yixin.clinic.patients;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.clinic.SignaturePadActivity;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.idcard.IdCardValidator;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.BitmapUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.SettingItem;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.date.LocationHelper;
import com.oblerio.yixin.core.model.DocDetailInfo;
import com.oblerio.yixin.core.model.FamilyMemb;
import com.oblerio.yixin.core.model.OfflineFamilyMemb;
import com.oblerio.yixin.core.model.OfflineSigned;
import com.oblerio.yixin.core.model.OfflineSignedInfo;
import com.oblerio.yixin.core.model.RawUserInfo;
import com.oblerio.yixin.core.model.SignedPatientTag;
import com.oblerio.yixin.core.model.SignedServicePkg;
import com.oblerio.yixin.core.persistence.NoEncryptCorePref;
import com.oblerio.yixin.login.ProvinceListActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Request codes shared between the screens started here and onActivityResult: 105 province/city
 * list, 107 doctor signature, 108 family member screen, 109 ID card scan, 110 patient signature.
 */
public class AddContractedPatientOffLineActivity extends BaseAddContractedPatientActivity {
    private PatientTagDialog patientTagDialog;
    /**
     * The selector's selected list is the single source of chosen packages: validateInput,
     * collectServicePkgIds, matchStoredPkgs and selectDefaultPkg all read or change it.
     */
    private ServicePkgSelector packageSelector;

    private ScrollView scrollView;
    private TextView serviceProtocolView;
    private SettingItem patientLabelSetting;
    private SettingItem citySetting;
    private SettingItem serviceDurationSetting;
    private SettingItem effectiveDateSetting;
    private EditText detailAddressInput;
    private EditText patientNameInput;
    private EditText idCardInput;
    private LinearLayout scanIdCardLayout;
    /**
     * Region code of the resident address; set by the city screen, by the location lookup or from
     * an edited record, and it must be non-empty to save.
     */
    private String cityCode;
    private TextView saveButton;
    private View familyMemberView;
    private EditText idCardAddressInput;
    private ImageView docSignatureView;
    private ImageView patientSignatureView;
    private TextView docSignatureButton;
    private TextView patientSignatureButton;
    /**
     * File paths of the signature images returned by the signature pad; validateInput requires
     * both to be non-empty.
     */
    private String docSignaturePath;
    private String patientSignaturePath;

    /**
     * Stays null until packages are loaded, and holds the list after filterUnpaidPkgs has run.
     */
    private List<SignedServicePkg> servicePkgs = null;
    /**
     * selectedTags and selectedTagMap are kept in step: the map's keys are indices into
     * patientTags marking chosen tags, which the tag dialog uses to pre-check them, while the list
     * holds the tag objects whose ids are saved.
     */
    private List<SignedPatientTag> selectedTags = new ArrayList<>();
    private List<SignedPatientTag> patientTags = null;
    private TreeMap<Integer, Boolean> selectedTagMap = new TreeMap<>();
    /**
     * Holds the edited record's package ids after loading, and is cleared and refilled from the
     * selector on each save.
     */
    private List<String> servicePkgIds = new ArrayList<>();

    /**
     * Non-householder family members; the householder is appended from the form fields only when
     * the record is built on save.
     */
    private List<FamilyMemb> familyMembers = new ArrayList<>();
    private LoadingDialog progressDialog;

    private TextView addFamilyMemberButton;
    private IdCardValidator idCardHelper;
    private LocationHelper locationHelper;
    /**
     * Null for a new record; when set, its creation time is reused on save so the stored record
     * keeps its original time.
     */
    private OfflineSignedInfo editedSignedInfo = null;

    /**
     * The order matters: packages and tags are loaded into servicePkgs and patientTags before
     * initData, because fillFormFromInfo matches the edited record's ids against those lists and
     * skips the matching when a list is still null. When packages come from the network,
     * servicePkgs is still null here, so package matching is done in the callback before
     * selectDefaultPkg runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contracted_patient_offline);
        initTitleBar();
        initViews();
        loadServicePkgs();
        loadPatientTags();
        initData();
        startLocation();
    }

    /**
     * The back button routes through onBackPressed so it shows the same cancel confirmation as the
     * hardware back key.
     */
    private void initTitleBar() {
        TitleBar tb = new TitleBar(this);
        tb.setTitle("添加签约患者");
        tb.alignTitleLeft();
        tb.setBackButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initViews() {
        progressDialog = LoadingDialog.create(mActivity);
        progressDialog.setCancelable(true);
        scrollView = (ScrollView) findViewById(R.id.scroll_all);
        // With FOCUS_BEFORE_DESCENDANTS and focusable-in-touch-mode, the scroll view itself can
        // hold focus instead of handing it to the first input field.
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Tapping outside a field moves focus to the scroll view so the edited field loses
                // focus; returning false leaves the event to normal scroll handling.
                v.requestFocusFromTouch();
                return false;
            }
        });

        saveButton = (TextView) findViewById(R.id.tv_save_contract_info);
        serviceProtocolView = (TextView) findViewById(R.id.tv_contracted_service_protoccal);
        patientLabelSetting = (SettingItem) findViewById(R.id.setting_item_patient_label);
        serviceDurationSetting = (SettingItem) findViewById(R.id.setting_item_service_duration);
        effectiveDateSetting = (SettingItem) findViewById(R.id.setting_item_effective_date);
        detailAddressInput = (EditText) findViewById(R.id.et_detail_address);
        citySetting = (SettingItem) findViewById(R.id.setting_item_chose_city);
        patientNameInput = (EditText) findViewById(R.id.et_patient_name);
        idCardInput = (EditText) findViewById(R.id.et_patient_id_card);
        applyTextFilter(idCardInput);
        scanIdCardLayout = (LinearLayout) findViewById(R.id.ll_scran_patient_id_card);
        familyMemberView = findViewById(R.id.ll_contract_family_member_view);
        addFamilyMemberButton = (TextView) findViewById(R.id.tv_add_contract_family_member);
        idCardAddressInput = (EditText) findViewById(R.id.et_id_card_detail_address);
        packageSelector = new ServicePkgSelector(mActivity);

        //设置省市
        citySetting.setRightArrow(true);
        // The city item starts with this placeholder text and a grey colour; startLocation
        // compares the right text against this exact string to decide whether it may fill in a
        // located city, so the two strings must stay identical.
        citySetting.setLeftText("常住地址");
        citySetting.setRightText("请选择省市");
        citySetting.setRightTextColor(getResources().getColor(R.color.chose_role_text_notchose));

        //设置生效日期
        effectiveDateSetting.setRightArrow(false);
        // The effective date item has no arrow and no click listener, so it only displays text.
        effectiveDateSetting.setLeftText("生效日期");
        effectiveDateSetting.setRightText("即时生效");

        //设置服务期限
        serviceDurationSetting.setRightArrow(true);
        // The duration item shows a default of one year; bindDurationItem near the end of this
        // method wires it up.
        serviceDurationSetting.setLeftText("签约期限");
        serviceDurationSetting.setRightText("1年");

        patientLabelSetting.setRightArrow(true);
        patientLabelSetting.setLeftText("户主的人群及病种选择");

        docSignatureView = (ImageView) findViewById(R.id.iv_doc_signature_img);
        patientSignatureView = (ImageView) findViewById(R.id.iv_patient_signature_img);
        docSignatureButton = (TextView) findViewById(R.id.btn_doc_signature);
        patientSignatureButton = (TextView) findViewById(R.id.btn_patient_signature);
        addIdCardWatcher();
        bindScanIdCardClick();
        bindProtocolClick();
        bindCityClick();
        bindPatientLabelClick();
        bindFamilyMemberClick();
        bindSaveClick();
        // Both signature buttons open the same pad; the boolean picks the doctor (request 107) or
        // the patient (request 110) flow.
        docSignatureButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openSignaturePad(true);
            }
        });

        patientSignatureButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openSignaturePad(false);
            }
        });

        bindDurationItem(serviceDurationSetting);
    }

    private void addIdCardWatcher() {
        idCardInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The check runs only once the text is exactly 18 characters, so partial input
                // while typing is not flagged. An 18-character number that fails validation is
                // cleared with a toast. Other lengths are not checked here, and validateInput
                // rejects them on save.
                String idCode = getTrimmedText(idCardInput);
                if (!TextUtils.isEmpty(idCode) && idCode.length() == 18 && !isValidIdCard(idCode)) {
                    ToastUtils.showBottom(mActivity, "身份证号码无效，请填写正确的号码");
                    idCardInput.setText("");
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

    private void bindScanIdCardClick() {
        scanIdCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scan result returns under request 109, where cardInfo is split into name and
                // ID number.
                AppHelper.openIdCardScan(mActivity, 109, null);
            }
        });
    }

    private void bindProtocolClick() {
        serviceProtocolView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.gotoSignDocAgreementWebViewActivity(mActivity);
            }

        });
    }

    private void bindCityClick() {
        citySetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity,  ProvinceListActivity.class);
                // The chosen province, city and region code come back under request 105.
                intent.putExtra("isFromOffline", true);
                startActivityForResult(intent, 105);
            }
        });
    }

    private void bindPatientLabelClick() {
        patientLabelSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPatientTagDialog();
            }
        });
    }

    private void bindFamilyMemberClick() {
        familyMemberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The householder's ID must be filled and valid and the name non-empty before the
                // family member screen opens; each failed check shows its own toast and stops.
                if (TextUtils.isEmpty(getTrimmedText(idCardInput))) {
                    ToastUtils.showBottom(mActivity, "请输入身份证号");
                    return;
                }
                if (!isValidIdCard(getTrimmedText(idCardInput))) {
                    ToastUtils.showBottom(mActivity, "身份证号码无效，请填写正确的号码");
                    return;
                }

                if (TextUtils.isEmpty(patientNameInput.getText().toString())) {
                    ToastUtils.showBottom(mActivity, "请输入姓名");
                    return;
                }

                Intent intent = new Intent(mActivity, OfflineSignedFamilyMemberActivity.class);
                // The current member list is passed in so existing members are shown; the list
                // returned under 108 replaces familyMembers wholesale.
                intent.putExtra("houseHolderMembInfo", (Serializable)familyMembers);
                startActivityForResult(intent, 108);
            }

        });
    }

    private void initData() {
        // idCardHelper must exist before fillFormFromInfo sets the ID text, because that setText
        // fires the watcher, which calls isValidIdCard on an 18-character number.
        idCardHelper = new IdCardValidator();
        locationHelper = new LocationHelper(mActivity);
        if (getIntent() != null) {
            editedSignedInfo = (OfflineSignedInfo) getIntent().getSerializableExtra("offlineSignedInfo");
            fillFormFromInfo();
        }
    }

    /**
     * A parsed gender of 0 maps to code 2 and any other value maps to 1; for example, gender 1
     * gives 1 and gender 0 gives 2.
     */
    private int getGenderCode() {
        return idCardHelper.parse(getTrimmedText(idCardInput)).getGender() == 0 ? 2 : 1;
    }

    private String getBirthdayText() {
        return idCardHelper.parse(getTrimmedText(idCardInput)).getBirthday();
    }

    private void bindSaveClick() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen closes only when saving succeeds; on a validation failure the toast
                // has already been shown and the form stays open.
                if (saveSignedInfo()) {
                    finishWithResult();
                }
            }
        });
    }

    private void finishWithResult() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    private boolean saveSignedInfo() {
        if (validateInput()) {
            // Editing keeps the original createTime, and a new record uses the current time; the
            // same value is written to both the wrapper record and the info.
            long createTime = editedSignedInfo != null ? editedSignedInfo.getCreateTime() : System.currentTimeMillis();
            OfflineSigned record = new OfflineSigned();
            OfflineSignedInfo info = new OfflineSignedInfo();
            info.setCreateTime(createTime);
            info.setCityCode(cityCode);
            info.setDetailAddress(detailAddressInput.getText().toString());
            info.setDocSignatureImgFilePath(docSignaturePath);
            info.setPatientSignatureImgFilePath(patientSignaturePath);
            info.setIdentityAddress(idCardAddressInput.getText().toString());
            info.setIdentityNumber(getTrimmedText(idCardInput));
            info.setPatientName(patientNameInput.getText().toString());
            // collectServicePkgIds also rewrites the servicePkgIds field from the current
            // selection.
            info.setServicePkgIds(collectServicePkgIds());
            info.setSignedPatientTagIds(collectTagIds());
            // buildFamilyMemberList appends the householder to familyMembers as a side effect.
            info.setFamilymembs(buildFamilyMemberList());
            info.setExpTime(serviceEndTime);
            record.setCreateTime(createTime);
            // The whole info object is serialized with fastjson and stored as a single JSON string
            // in the record.
            record.setOfflineSignedJson(JSON.toJSONString(info));
            return BusinessLogic.saveOfflineSigned(record);
        }
        return false;
    }

    private List<OfflineFamilyMemb> buildFamilyMemberList() {
        // The householder is built from the form: ID, name, chosen tags, flag "1", and gender and
        // birthday both derived from the ID number.
        FamilyMemb familyMemb = new FamilyMemb();
        familyMemb.setIdentityNumber(getTrimmedText(idCardInput));
        RawUserInfo basicInfo = new RawUserInfo();
        basicInfo.setAccountName(patientNameInput.getText().toString());
        familyMemb.setBasicInfo(basicInfo);
        familyMemb.setTagIdList(collectTagIds());
        familyMemb.setHouseholderFlag("1");
        familyMemb.setGender(getGenderCode());
        familyMemb.setBirthday(getBirthdayText());
        // The householder is added to familyMembers itself, so the loop below converts it last,
        // after the other members.
        familyMembers.add(familyMemb);
        List<OfflineFamilyMemb> list = new ArrayList<OfflineFamilyMemb>();
        for (FamilyMemb memb : familyMembers) {
            OfflineFamilyMemb offlineFamilyMemb = new OfflineFamilyMemb();
            offlineFamilyMemb.setIdentityNumber(memb.getIdentityNumber());
            offlineFamilyMemb.setPatientName(memb.getBasicInfo().getAccountName());
            // Members with an empty flag are written as "0", so only entries already carrying a
            // flag keep it.
            offlineFamilyMemb.setHouseholderFlag(TextUtils.isEmpty(memb.getHouseholderFlag()) ? "0" : memb.getHouseholderFlag());
            offlineFamilyMemb.setContactNumber(memb.getExt02());
            offlineFamilyMemb.setSignedPatientTagIds(memb.getTagIdList());
            // Gender is stored as a string, for example 2 becomes "2"; fromOfflineFamilyMembers
            // parses it back with Integer.valueOf.
            offlineFamilyMemb.setGender("" + memb.getGender());
            // Only the age is stored, computed from the birthday; when the record is loaded again,
            // the birthday is derived from the ID number instead.
            offlineFamilyMemb.setAge(idCardHelper.calcAge(memb.getBirthday()));
            list.add(offlineFamilyMemb);
        }
        return list;
    }


    /**
     * Converts stored members back into FamilyMemb objects for the family member screen. A null or
     * empty input gives a new empty list. Integer.valueOf throws NumberFormatException if a stored
     * gender is null or not numeric.
     */
    private List<FamilyMemb> fromOfflineFamilyMembers(List<OfflineFamilyMemb> offlineMembers) {
        List<FamilyMemb> list = new ArrayList<FamilyMemb>();
        if (offlineMembers == null || offlineMembers.isEmpty()) {
            return list;
        }
        for (OfflineFamilyMemb offlineMember : offlineMembers) {
            FamilyMemb member = new FamilyMemb();
            member.setIdentityNumber(offlineMember.getIdentityNumber());
            RawUserInfo basicInfo = new RawUserInfo();
            basicInfo.setAccountName(offlineMember.getPatientName());
            member.setBasicInfo(basicInfo);
            member.setBirthday(idCardHelper.parse(offlineMember.getIdentityNumber()).getBirthday());
            member.setExt02(offlineMember.getContactNumber());
            member.setHouseholderFlag(offlineMember.getHouseholderFlag());
            member.setTagIdList(offlineMember.getSignedPatientTagIds());
            member.setGender(Integer.valueOf(offlineMember.getGender()));
            list.add(member);
        }
        return list;
    }
    
    private void fillFormFromInfo() {
        if(editedSignedInfo != null){
            // Setting the ID text fires the watcher, so an 18-character stored number that fails
            // validation is cleared at once.
            idCardInput.setText(editedSignedInfo.getIdentityNumber());
            patientNameInput.setText(editedSignedInfo.getPatientName());
            idCardAddressInput.setText(editedSignedInfo.getIdentityAddress());
            cityCode = editedSignedInfo.getCityCode();
            citySetting.setRightText(AppHelper.getFullRegionName(mActivity, editedSignedInfo.getCityCode()));
            citySetting.setRightTextColor(getResources().getColor(R.color.common_black));
            detailAddressInput.setText(editedSignedInfo.getDetailAddress());
            // The duration text is the number of years left until the stored expiry time, followed
            // by the year suffix.
            serviceDurationSetting.setRightText(parseYearsRemaining(editedSignedInfo.getExpTime()) + "年");
            servicePkgIds = editedSignedInfo.getServicePkgIds();
            List<String> tagIds = editedSignedInfo.getSignedPatientTagIds();
            // Tag matching needs patientTags loaded first. The index i into patientTags is what
            // goes into selectedTagMap. For example, tag ids [3,7,9] with stored ["7"] give
            // selectedTags [tag 7] and map {1:true}. A non-numeric stored id makes Integer.valueOf
            // throw.
            if(patientTags != null && tagIds != null){
                for(int i = 0; i < patientTags.size(); i++){
                    for(int j = 0; j < tagIds.size(); j++){
                        if(patientTags.get(i).getId() == Integer.valueOf(tagIds.get(j)).intValue()){
                            selectedTags.add(patientTags.get(i));
                            selectedTagMap.put(i, true);
                        }
                    }
                   
                }
            }
            // With no matched tags joinTagNames returns null, which is passed to the item as its
            // right text.
            patientLabelSetting.setRightText(joinTagNames());
            citySetting.setRightTextColor(getResources().getColor(R.color.common_black));
            // There are three package cases. If stored ids matched, any previous selection is
            // cleared and the matches are added. If nothing matched and nothing is selected, the
            // first available package is chosen. If nothing matched but a selection exists, an
            // empty list is added and the selection stays.
            if (servicePkgIds != null && servicePkgs != null) {
                List<SignedServicePkg> pkgsToSelect = new ArrayList<SignedServicePkg>();
                for (int i = 0; i < servicePkgIds.size(); i++) {
                    for (int j = 0; j < servicePkgs.size(); j++) {
                        if (TextUtils.equals(servicePkgIds.get(i), "" + servicePkgs.get(j).getId())) {
                            pkgsToSelect.add(servicePkgs.get(j));
                        }
                    }
                }
                if (pkgsToSelect.isEmpty() && packageSelector.getSelectedPkgs().isEmpty()) {
                    if(!servicePkgs.isEmpty()){
                        pkgsToSelect.add(servicePkgs.get(0));
                    }
                } else if(!pkgsToSelect.isEmpty()){
                    packageSelector.getSelectedPkgs().clear();
                }
                packageSelector.addSelectedPkgs(pkgsToSelect);
            }

            docSignaturePath = editedSignedInfo.getDocSignatureImgFilePath();
            patientSignaturePath = editedSignedInfo.getPatientSignatureImgFilePath();
            // The saved signature files are decoded again, so the images reappear without
            // re-signing, and the paths are restored so validation passes.
            docSignatureView.setImageBitmap(BitmapUtils.decodePathToBitmap(docSignaturePath, false));
            patientSignatureView.setImageBitmap(BitmapUtils.decodePathToBitmap(patientSignaturePath, false));
            List<OfflineFamilyMemb> familymembs = editedSignedInfo.getFamilymembs();
            if (familymembs != null && !familymembs.isEmpty()) {
                // The last entry flagged "1" is taken as the householder. It is removed because
                // buildFamilyMemberList re-creates the householder from the form on save, and
                // keeping it would store two. For example, flags ["0","1","0"] give index 1,
                // leaving two members.
                int housholderIndex = -1;
                for (int i = 0; i < familymembs.size(); i++) {
                    if (TextUtils.equals("1", familymembs.get(i).getHouseholderFlag())) {
                        housholderIndex = i;
                    }
                }
                if (housholderIndex >= 0) {
                    // Because housholderIndex is an int this removes by position, and it changes
                    // the list held inside editedSignedInfo.
                    familymembs.remove(housholderIndex);
                }
                familyMembers = fromOfflineFamilyMembers(familymembs);
            }
        }
    }

    /**
     * Joins tag names with commas and cuts the trailing one; for example, tags A and B build
     * "A,B," and return "A,B". With no tags it returns null, not an empty string.
     */
    private String joinTagNames() {
        String names = "";
        if (selectedTags.size() > 0) {
            for (int i = 0; i < selectedTags.size(); i++) {
                names = names + selectedTags.get(i).getTagName() + ",";
            }
            return names.substring(0, names.length() - 1);
        }
        return null;
    }


    private void loadPatientTags() {
        readPatientTagsFromStore();
    }

    private void readPatientTagsFromStore() {
        // Tags come only from the preferences JSON; on a parse miss or an empty list, patientTags
        // stays null and a toast is shown, with no network fallback.
        String tagString = NoEncryptCorePref.getInstance(mActivity).getSignedPatientTag();
        List<SignedPatientTag> tags = JSON.parseArray(tagString, SignedPatientTag.class);
        if (tags != null && !tags.isEmpty()) {
            patientTags = tags;
        } else {
            ToastUtils.showBottom(mActivity, "获取标签信息失败，请稍后再试");
        }
    }

    private void loadServicePkgs() {
        fetchServicePkgs();
    }

    private void fetchServicePkgs() {
        // The cached package JSON is tried first, and the network is used only when it is missing
        // or parses to an empty list.
        String pkgs = NoEncryptCorePref.getInstance(mActivity).getSignedServicePkg();
        List<SignedServicePkg> sss = JSON.parseArray(pkgs, SignedServicePkg.class);
        if (sss == null || sss.isEmpty()) {
            BusinessLogic.getServicePackages(SessionStore.getAccountId(mActivity), new ResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    handleServicePkgs((List<SignedServicePkg>)data);
                }
                public void handleServicePkgs(List<SignedServicePkg> servicePkgs) {
                    // The parameter shadows the field, so the filtered list is assigned through
                    // the outer instance. Matching the stored ids runs before selectDefaultPkg so
                    // that the edited record's packages win over the default.
                    AddContractedPatientOffLineActivity.this.servicePkgs = filterUnpaidPkgs(servicePkgs);
                    setServicePkgs(AddContractedPatientOffLineActivity.this.servicePkgs);
                    matchStoredPkgs();
                    selectDefaultPkg();
                }
                
                // On failure nothing happens: servicePkgs stays null, the selector gets no
                // packages, and validateInput later blocks saving with the package toast.
                @Override
                public void onFail(int errorCode, String message) {

                }

            });
        } else {
            // On the cached path servicePkgs is set before initData runs, so fillFormFromInfo does
            // the matching itself and matchStoredPkgs is not needed.
            servicePkgs = filterUnpaidPkgs(sss);
            setServicePkgs(servicePkgs);
            selectDefaultPkg();
        }
    }

    /**
     * Returns unchanged when there is no edited record, no stored ids or no packages. Ids are
     * compared as strings, for example "12" against 12 turned into "12". The selection is replaced
     * only if at least one id matched.
     */
    private void matchStoredPkgs() {
        if (editedSignedInfo == null || servicePkgIds == null || servicePkgs == null) {
            return;
        }
        List<SignedServicePkg> pkgsToSelect = new ArrayList<SignedServicePkg>();
        for (String id : servicePkgIds) {
            for (SignedServicePkg pkg : servicePkgs) {
                if (TextUtils.equals(id, "" + pkg.getId())) {
                    pkgsToSelect.add(pkg);
                }
            }
        }
        if (!pkgsToSelect.isEmpty()) {
            packageSelector.getSelectedPkgs().clear();
            packageSelector.addSelectedPkgs(pkgsToSelect);
        }
    }

    /**
     * Acts only when nothing is selected, picking the first package; with no packages it adds an
     * empty list, and the selection stays empty.
     */
    private void selectDefaultPkg() {
        if (packageSelector.getSelectedPkgs().isEmpty()) {
            List<SignedServicePkg> sss = new ArrayList<SignedServicePkg>();
            if (servicePkgs != null && !servicePkgs.isEmpty()) {
                sss.add(servicePkgs.get(0));
            }
            packageSelector.addSelectedPkgs(sss);
        }
    }

    /**
     * Drops packages whose pay flag equals "1" and keeps all others, including a null flag; for
     * example, flags ["1","0",null] keep the second and third. A null or empty input is returned
     * as is, so the result may be null.
     */
    private List<SignedServicePkg> filterUnpaidPkgs(List<SignedServicePkg> servicePkgs) {
        if (servicePkgs != null && !servicePkgs.isEmpty()) {
            List<SignedServicePkg> sss = new ArrayList<SignedServicePkg>();
            for (SignedServicePkg servicePkg : servicePkgs) {
                if (!TextUtils.equals("1", servicePkg.getPayFlag()))
                    sss.add(servicePkg);
            }
            return sss;
        }
        return servicePkgs;
    }

    /**
     * The selector receives packages only when the list is non-empty; otherwise a toast is shown
     * and the selector keeps what it had.
     */
    private void setServicePkgs(List<SignedServicePkg> servicePkgs) {
        if (servicePkgs != null && servicePkgs.size() > 0) {
            packageSelector.setPkgs(servicePkgs);
        } else {
            ToastUtils.showBottom(mActivity, "暂无签约服务包");
        }
    }

    private void showPatientTagDialog() {
        if (!ActivityUtils.isActivityExist(mActivity)) {
            return;
        }
        // A new dialog is built on each tap with the current map, so earlier picks show as
        // checked; patientTags may be null if loading failed.
        patientTagDialog = new PatientTagDialog(mActivity, "户主的人群及病种选择", patientTags, selectedTagMap, new PatientTagDialog.TagChooseListener() {

            @Override
            public void onTagsChosen(TreeMap<Integer, Boolean> selectedTagMap, List<SignedPatientTag> selectedTags, String tagNames) {
                // Both references are replaced by the dialog's. The label text changes only when
                // the names are non-empty, so an empty result leaves the previous text in place.
                AddContractedPatientOffLineActivity.this.selectedTagMap = selectedTagMap;
                AddContractedPatientOffLineActivity.this.selectedTags = selectedTags;
                if (!TextUtils.isEmpty(tagNames))
                    patientLabelSetting.setRightText(tagNames);

            }
        });
        patientTagDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The location helper sees every result, cancelled ones included, before the filter below.
        locationHelper.onActivityResult(requestCode, resultCode, data);
        // Results without data or without RESULT_OK are ignored, so backing out of a sub-screen
        // changes nothing.
        if (data != null && resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 108:
                    familyMembers = (List<FamilyMemb>) data.getSerializableExtra("contractFamilyMemb");
                    break;
                case 105:
                    String cityName = data.getStringExtra("extra_cityname");
                    // The city is updated only when a city name came back; the displayed text is
                    // the province name directly followed by the city name.
                    if (!TextUtils.isEmpty(cityName)) {
                        String provinceName = data.getStringExtra("extra_provincename");
                        String showName = provinceName + cityName;
                        cityCode = data.getStringExtra("extra_regioncode");
                        citySetting.setRightText(showName);
                        citySetting.setRightTextColor(getResources().getColor(R.color.common_black));
                    }
                    break;
                case 109:
                    //身份证识别返回
                    String info = data.getStringExtra("cardInfo");
                    if (!TextUtils.isEmpty(info)) {
                        // cardInfo is read as "name,ID", so "X,123" sets the name to X and the ID
                        // to 123. Fewer than two parts are ignored. Setting the ID text runs the
                        // validity watcher.
                        String[] nameAndID = info.split(",");
                        if (nameAndID != null && nameAndID.length > 1) {
                            String idCard = nameAndID[1];
                            idCardInput.setText(idCard);
                            patientNameInput.setText((nameAndID[0]));
                        }
                    }
                    String rawInfo = data.getStringExtra("rawInfo");
                    if(!TextUtils.isEmpty(rawInfo)){
                        try {
                            // The card address is read from the rawInfo JSON. A parse error is
                            // swallowed, and an empty address field is skipped, so the previous
                            // address stays.
                            JSONObject json = new JSONObject(rawInfo);
                            if(!TextUtils.isEmpty(json.optString("address"))){
                                idCardAddressInput.setText(json.optString("address"));
                            }
                        } catch (Exception e) {
                           
                        }
                       
                    }
                    
                    break;
                case 107:
                    // The path field is overwritten even when empty. In that case a toast is shown
                    // and the method returns, leaving the old image on screen while save now
                    // demands a new doctor signature.
                    docSignaturePath = data.getStringExtra("imagePath");
                    if(TextUtils.isEmpty(docSignaturePath)){
                        ToastUtils.showBottom(mActivity, "请医生签名");
                        return;
                    }
                    docSignatureView.setImageBitmap(BitmapUtils.decodePathToBitmap(docSignaturePath, false));

                    break;
                case 110:
                    // The same rule applies to the patient signature: an empty path clears the
                    // field and returns early.
                    patientSignaturePath = data.getStringExtra("imagePath");
                    if(TextUtils.isEmpty(patientSignaturePath)){
                        ToastUtils.showBottom(mActivity, "请患者签名");
                        return;
                    }
                    patientSignatureView.setImageBitmap(BitmapUtils.decodePathToBitmap(patientSignaturePath, false));

                default:
                    break;
            }

        }
    }
    
    /**
     * Checks run in a fixed order and stop at the first failure with its own toast. Patient tags
     * and family members are not required here.
     */
    private boolean validateInput() {
        if(!isValidIdCard(getTrimmedText(idCardInput))){
            ToastUtils.showBottom(mActivity, "身份证号码无效，请填写正确的号码");
            return false;
        }
        if (TextUtils.isEmpty(patientNameInput.getText().toString())) {
            ToastUtils.showBottom(mActivity, "患者姓名不能为空");
            return false;
        } else if (TextUtils.isEmpty(idCardAddressInput.getText().toString())) {
            ToastUtils.showBottom(mActivity, "身份证地址不能为空");
            return false;
        } else if (TextUtils.isEmpty(cityCode)) {
            ToastUtils.showBottom(mActivity, "省市不能为空");
            return false;
        } else if (TextUtils.isEmpty(detailAddressInput.getText().toString())) {
            ToastUtils.showBottom(mActivity, "详细地址不能为空");
            return false;
        } else if (packageSelector.getSelectedPkgs().isEmpty()) {
            ToastUtils.showBottom(mActivity, "请选择服务包");
            return false;
        } else if (TextUtils.isEmpty(docSignaturePath)) {
            ToastUtils.showBottom(mActivity, "请医生签名");
            return false;
        } else if (TextUtils.isEmpty(patientSignaturePath)) {
            ToastUtils.showBottom(mActivity, "请患者签名");
            return false;
        }
        return true;
    }
    
    /**
     * Null or empty input returns false without calling the validator.
     */
    private boolean isValidIdCard(String idCard) {
        if(TextUtils.isEmpty(idCard)){
            return false;
        }else{
            return idCardHelper.isValid(idCard);
        }
    }

    /**
     * The doctor pad is prefilled with the locally stored account name, or an empty string when no
     * profile is stored. The patient pad gets the typed name. The request code decides which image
     * view the result updates.
     */
    private void openSignaturePad(boolean isDoctor) {
        Intent intent = new Intent(this, SignaturePadActivity.class);
        if (isDoctor) {
            intent.putExtra("sign_doctor_name", true);
            DocDetailInfo detailInfo = BusinessLogic.getDocDetailInfoFromLocal(SessionStore.getAccountId(mActivity));
            if(detailInfo != null && detailInfo.getBasicInfo() != null){
                intent.putExtra("input_name", detailInfo.getBasicInfo().getAccountName());
            }else {
                intent.putExtra("input_name", "");
            }
           
            this.startActivityForResult(intent, 107);
        } else {
            intent.putExtra("sign_doctor_name", false);
            intent.putExtra("input_name", patientNameInput.getText().toString());
            this.startActivityForResult(intent, 110);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the location requests started in onCreate.
        locationHelper.stopLocation();
    }

    /**
     * Back always asks for confirmation instead of closing. Confirming finishes without setResult,
     * so the caller does not receive RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        showCancelDialog();
    }

    private void showCancelDialog() {
        // The "continue" button's listener does nothing; only the "confirm cancel" button finishes
        // the activity.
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
     * Clears and refills the field, so the returned list is the same instance as servicePkgIds;
     * for example, selected packages 4 and 9 give ["4","9"].
     */
    private List<String> collectServicePkgIds() {
        servicePkgIds.clear();
        final List<SignedServicePkg> selectedServicePkgs = packageSelector.getSelectedPkgs();
        for (SignedServicePkg servicePkg : selectedServicePkgs) {
            servicePkgIds.add(servicePkg.getId() + "");
        }
        return servicePkgIds;
    }

    /**
     * Builds a new list on each call, and returns an empty list when selectedTags is null.
     */
    private List<String> collectTagIds() {
        List<String> tags = new ArrayList<String>();
        if (selectedTags != null) {
            for (SignedPatientTag patientTag : selectedTags) {
                tags.add(patientTag.getId() + "");
            }

        }
        return tags;
    }

    private void startLocation() {
        locationHelper.requestLocation(new LocationHelper.LocationCallback() {
            @Override
            public void onSuccessLocation(AMapLocation amapLocation) {
                // The city is filled only while the placeholder is still showing, so a city from
                // an edited record or one picked by hand is not overwritten by a late location
                // fix. cityCode is looked up from the city name alone.
                if (amapLocation != null && citySetting.getRightText().equals("请选择省市")) {
                    String location = amapLocation.getProvince() + amapLocation.getCity();
                    citySetting.setRightText(location);
                    citySetting.setRightTextColor(getResources().getColor(R.color.common_black));
                    cityCode = AppHelper.getRegionCodeByName(mActivity, amapLocation.getCity());
                }
            }

            @Override
            public void onFailedLocation() {
            }
        });
    }


}
