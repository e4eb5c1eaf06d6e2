/*
 * Shows and edits the signed-in account's profile and basic health record on one screen. On create
 * it fills the rows from the locally cached account detail, then requests fresh account detail and
 * health info and redraws from each reply. Each row's click either opens an editor screen whose
 * result comes back through onActivityResult, or opens an inherited dialog or picker whose
 * callback delivers the chosen values. Changes are sent through updateUserInfo or
 * updateHealthInfo, which on success report the matching privacy categories and show a toast; the
 * contact row sends its own request. Health codes from the server become display text through
 * table lookups in MedicalCodes.
 */
package com.oblerio.yixin.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.InfoCommonActivity;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.DataReportManager;
import com.oblerio.yixin.core.component.SettingItem;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.medical.MedicalCodes;
import com.oblerio.yixin.core.model.AppPrivacyType;
import com.oblerio.yixin.core.model.UserBasicHealthInfo;
import com.oblerio.yixin.core.model.UserDetailInfo;
import com.oblerio.yixin.healthlog.ParamsConsumer;
import com.oblerio.yixin.healthlog.view.HeightPopupWindow;
import com.oblerio.yixin.healthlog.view.WeightPopupWindow;
import com.oblerio.yixin.login.PerfectUserAddressActivity;
import com.oblerio.yixin.login.PerfectUserIntroductionActivity;
import com.oblerio.yixin.login.PerfectUserNickNameActivity;
import com.oblerio.yixin.login.PerfectUserRealNameActivity;
import com.oblerio.yixin.login.PerfectUserSignatureActivity;
import com.oblerio.yixin.login.ProvinceListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Several members used here, such as mActivity, showHeadImage, the gender, birthday and choice
 * dialogs, the selection maps and bloodTypeNames, are not declared in this class and come from
 * InfoCommonActivity or its ancestors. The class registers itself as click listener for every row
 * except the phone or email row, plus the five blood-type buttons, so all those clicks arrive in
 * onClick.
 */
public class UserInfoActivity extends InfoCommonActivity implements View.OnClickListener {

    /**
     * Read-only row: it gets no click listener, and initViews fills it with the login name and a
     * phone or email label.
     */
    private SettingItem phoneNumItem = null;
    /**
     * Its right text is the saved contact value, or the placeholder 无 when none is stored; onClick
     * treats that placeholder as empty text.
     */
    private SettingItem contactItem = null;//联系方式
    private SettingItem realNameItem = null;//真实姓名
    private SettingItem nickNameItem = null;//昵称
    private SettingItem sexItem = null;//性别
    private SettingItem birthdayItem = null;//生日
    private SettingItem heightItem = null;//身高
    private SettingItem weightItem = null;//体重
    /** 血型 */
    private RelativeLayout bloodTypeLayout = null;
    /**
     * 个性签名
     */
    private RelativeLayout signatureLayout = null;
    /**
     * 个人简介
     */
    private RelativeLayout introductionLayout = null;
    private SettingItem homeItem = null;//居住地
    private SettingItem addressItem = null;//详细地址
    private SettingItem smokingItem = null;//吸烟情况
    private SettingItem drinkingItem = null;//饮酒情况
    private SettingItem occupationItem = null;//职业类型
    private SettingItem healthInterestItem = null;//健康兴趣分类
    private SettingItem existingDiseaseItem = null;//现有症状
    private SettingItem familialHereditaryDiseaseItem = null;//家族遗传病史
    private SettingItem irritabilityItem = null;//过敏史
    private SettingItem chronicDiseaseItem = null;//慢性疾病
    private SettingItem traumaSurgeryItem = null;//外伤及手术史
    private SettingItem infectionItem = null;//传染病史

    /**
     * Both pickers are built on the first click of their row and reused for later clicks, so their
     * listeners are registered only once.
     */
    private HeightPopupWindow heightPicker = null;
    private WeightPopupWindow weightPicker = null;

    /**
     * Height and weight hold the bare number text without the unit the rows display, e.g. a stored
     * 172 is shown as 172cm.
     */
    private String height//身高
            ;
    private String weight//体重
            ;
    /**
     * Set only from the residence picker result; showUserDetail shows the cached code as a region
     * name but does not store it here.
     */
    private String cityCode//居住地编码
            ;
    private String birthday//生日
            ;
    /**
     * nickName, realName, signature and introduction are handed to their editor screens as
     * starting text, and are only replaced by non-empty values from the server or from an editor
     * result.
     */
    private String nickName//昵称
            ;
    private String realName//真实姓名
            ;
    private String introduction
            ;
    private String signature//个性签名
            ;
    /**
     * A non-empty identity number makes the birthday row read-only; showUserDetail re-checks it on
     * each call.
     */
    private String identityNumber//身份证号
            ;

    /**
     * The signature and introduction rows are plain layouts, not SettingItem rows, so their values
     * are written into these TextViews directly.
     */
    private TextView signatureText;
    private TextView introductionText;//个人简介


    /**
     * Order matters: the layout and initViews must run before any show call, because the show
     * methods write into the views that initViews looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        initTitleBar();
        initViews();

        // The cached detail is drawn first so the screen has content before the network reply;
        // showUserDetail ignores a null argument, so an empty cache leaves the placeholders in
        // place.
        showUserDetail(BusinessLogic.getUserDetailInfoFromLocal(SessionStore.getAccountId(mActivity)));

        //请求用户详情
        BusinessLogic.loadUserDetailInfo(SessionStore.getAccountId(mActivity), new ResultCallback<UserDetailInfo>() {
            @Override
            public void onSuccess(UserDetailInfo result) {
                onUserDetail(result);
            }

            @Override
            public void onFail(int errCode, String errorInfo) {
                showMessage(errorInfo);
            }

            // A successful reply redraws the rows drawn from the cache. For real name and nickname
            // an empty value in the reply keeps what the cache put on screen; most other fields
            // fall back to their placeholders.
            public void onUserDetail(UserDetailInfo userDetailInfo) {
                showUserDetail(userDetailInfo);
            }
        });

        // The health request runs alongside the detail request; the two replies write to different
        // rows, so neither overwrites the other whatever order they arrive in.
        BusinessLogic.fetchHealthInfo(SessionStore.getAccountId(mActivity), new ResultCallback<UserBasicHealthInfo>() {
            @Override
            public void onSuccess(UserBasicHealthInfo result) {
                onBasicHealthInfo(result);
            }

            @Override
            public void onFail(int errCode, String errorInfo) {
                showErrorToast(errorInfo);
            }

            public void onBasicHealthInfo(UserBasicHealthInfo userBasicHealthInfo) {
                showBasicHealthInfo(userBasicHealthInfo);
            }
        });
    }

    /**
     * Builds the title bar for this screen with a left-aligned title; the TitleBar object is not
     * kept in a field.
     */
    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle("个人信息");
        titleBar.alignTitleLeft();
    }

    /**
     * Looks up every row and sets labels, placeholders and click listeners. The show methods
     * called later only overwrite a placeholder when they have a value, so the text set here is
     * what stays for missing data.
     */
    @Override
    protected void initViews() {
        super.initViews();
        phoneNumItem = (SettingItem) findViewById(R.id.phonenum_item);//手机号或邮箱

        contactItem = (SettingItem) findViewById(R.id.contact_item);//联系方式
        realNameItem = (SettingItem) findViewById(R.id.realname_item);
        nickNameItem = (SettingItem) findViewById(R.id.nickname_item);
        sexItem = (SettingItem) findViewById(R.id.sex_item);
        birthdayItem = (SettingItem) findViewById(R.id.birthday_item);
        heightItem = (SettingItem) findViewById(R.id.height_item);
        weightItem = (SettingItem) findViewById(R.id.weight_item);
        bloodTypeLayout = (RelativeLayout) findViewById(R.id.rl_blood_type);//血型
        signatureLayout = (RelativeLayout) findViewById(R.id.rl_signature);//个性签名
        introductionLayout = (RelativeLayout) findViewById(R.id.rl_introduction_myself);//个人简介
        homeItem = (SettingItem) findViewById(R.id.home_item);//居住地
        addressItem = (SettingItem) findViewById(R.id.address_item);//详细地址
        smokingItem = (SettingItem) findViewById(R.id.smoking_item);
        drinkingItem = (SettingItem) findViewById(R.id.drinking_item);
        occupationItem = (SettingItem) findViewById(R.id.occupation_item);
        healthInterestItem = (SettingItem) findViewById(R.id.health_interest_item);
        healthInterestItem.setRightTextSingleLine(false);
        existingDiseaseItem = (SettingItem) findViewById(R.id.existing_disease_item);
        familialHereditaryDiseaseItem = (SettingItem) findViewById(R.id.familial_hereditary_disease_item);
        irritabilityItem = (SettingItem) findViewById(R.id.irritability_item);
        chronicDiseaseItem = (SettingItem) findViewById(R.id.chronic_disease_item);
        traumaSurgeryItem = (SettingItem) findViewById(R.id.trauma_surgery_item);
        infectionItem = (SettingItem) findViewById(R.id.infection_item);

        signatureText = (TextView) findViewById(R.id.tv_signature);
        introductionText = (TextView) findViewById(R.id.tv_introduction_myself);

        bloodTypeAView = (TextView) findViewById(R.id.tv_blood_type_a);
        bloodTypeBView = (TextView) findViewById(R.id.tv_blood_type_b);
        bloodTypeAbView = (TextView) findViewById(R.id.tv_blood_type_ab);
        bloodTypeOView = (TextView) findViewById(R.id.tv_blood_type_o);
        bloodTypeUnknownView = (TextView) findViewById(R.id.tv_blood_type_unknow);

        // These rows can show comma-joined lists or long free text, so their right text is allowed
        // to wrap onto several lines.
        addressItem.setRightTextSingleLine(false);
        healthInterestItem.setRightTextSingleLine(false);
        existingDiseaseItem.setRightTextSingleLine(false);
        familialHereditaryDiseaseItem.setRightTextSingleLine(false);
        irritabilityItem.setRightTextSingleLine(false);
        chronicDiseaseItem.setRightTextSingleLine(false);
        traumaSurgeryItem.setRightTextSingleLine(false);
        infectionItem.setRightTextSingleLine(false);

        // Placeholder text and grey colour for rows that server data may never fill;
        // showHealthTags swaps in the value and the content colour only when at least one code
        // matches.
        homeItem.setRightText("未选择");
        homeItem.setRightTextColor(getResources().getColor(R.color.chose_role_text_notchose));
        smokingItem.setRightText("未选择");
        smokingItem.setRightTextColor(getResources().getColor(R.color.chose_role_text_notchose));
        drinkingItem.setRightText("未选择");
        drinkingItem.setRightTextColor(getResources().getColor(R.color.chose_role_text_notchose));
        occupationItem.setRightText("未选择");
        occupationItem.setRightTextColor(getResources().getColor(R.color.chose_role_text_notchose));
        healthInterestItem.setRightText("未选择");
        healthInterestItem.setRightTextColor(getResources().getColor(R.color.chose_role_text_notchose));
        existingDiseaseItem.setRightText("未选择");
        existingDiseaseItem.setRightTextColor(getResources().getColor(R.color.chose_role_text_notchose));
        familialHereditaryDiseaseItem.setRightText("未选择");
        familialHereditaryDiseaseItem.setRightTextColor(getResources().getColor(R.color.chose_role_text_notchose));
        irritabilityItem.setRightText("未选择");
        irritabilityItem.setRightTextColor(getResources().getColor(R.color.chose_role_text_notchose));
        chronicDiseaseItem.setRightText("未选择");
        chronicDiseaseItem.setRightTextColor(getResources().getColor(R.color.chose_role_text_notchose));
        traumaSurgeryItem.setRightText("未选择");
        traumaSurgeryItem.setRightTextColor(getResources().getColor(R.color.chose_role_text_notchose));
        infectionItem.setRightText("未选择");
        infectionItem.setRightTextColor(getResources().getColor(R.color.chose_role_text_notchose));

        // Each blood-type button is handled by its own case in onClick with a fixed table index.
        bloodTypeAView.setOnClickListener(this);
        bloodTypeBView.setOnClickListener(this);
        bloodTypeAbView.setOnClickListener(this);
        bloodTypeOView.setOnClickListener(this);
        bloodTypeUnknownView.setOnClickListener(this);

        realNameItem.setOnClickListener(this);
        nickNameItem.setOnClickListener(this);
        sexItem.setOnClickListener(this);
        birthdayItem.setOnClickListener(this);
        weightItem.setOnClickListener(this);
        heightItem.setOnClickListener(this);
        bloodTypeLayout.setOnClickListener(this);
        signatureLayout.setOnClickListener(this);
        introductionLayout.setOnClickListener(this);
        homeItem.setOnClickListener(this);
        addressItem.setOnClickListener(this);
        smokingItem.setOnClickListener(this);
        drinkingItem.setOnClickListener(this);
        occupationItem.setOnClickListener(this);
        healthInterestItem.setOnClickListener(this);
        existingDiseaseItem.setOnClickListener(this);
        familialHereditaryDiseaseItem.setOnClickListener(this);
        irritabilityItem.setOnClickListener(this);
        chronicDiseaseItem.setOnClickListener(this);
        traumaSurgeryItem.setOnClickListener(this);
        infectionItem.setOnClickListener(this);
        contactItem.setOnClickListener(this);

        // Array order is A, B, O, AB, unknown, so position i here must be the button for row i of
        // MedicalCodes.bloodTypes, the index that onClick and showHealthTags pass to
        // selectBloodType. Reordering either the array or the table breaks that mapping.
        bloodTypeViews = new TextView[]{bloodTypeAView, bloodTypeBView, bloodTypeOView, bloodTypeAbView, bloodTypeUnknownView};

        //name
        if (!CommonUtils.isValidPhoneNumber(SessionStore.getNameWithoutPrefix(mActivity))) {
            // Any login name that fails the phone-number check is labelled as email; the same
            // prefix-free name fills the right side either way.
            phoneNumItem.setLeftText(getResources().getString(R.string.tips_email));
        } else {
            phoneNumItem.setLeftText(getResources().getString(R.string.tips_phone_num));
        }
        phoneNumItem.setRightText(SessionStore.getNameWithoutPrefix(mActivity));


        // Every editable row gets a label, the common title colour and a right arrow;
        // showUserDetail may later hide the birthday arrow.
        realNameItem.setLeftText("真实姓名");
        realNameItem.setLeftTextColor(getResources().getColor(R.color.common_dialog_title));
        realNameItem.setRightArrow(true);

        nickNameItem.setLeftText("昵称");
        nickNameItem.setLeftTextColor(getResources().getColor(R.color.common_dialog_title));
        nickNameItem.setRightArrow(true);

        sexItem.setLeftText("性别");
        sexItem.setLeftTextColor(getResources().getColor(R.color.common_dialog_title));
        sexItem.setRightArrow(true);

        birthdayItem.setLeftText("生日");
        birthdayItem.setLeftTextColor(getResources().getColor(R.color.common_dialog_title));
        birthdayItem.setRightArrow(true);

        heightItem.setLeftText("身高");
        heightItem.setLeftTextColor(getResources().getColor(R.color.common_dialog_title));
        heightItem.setRightArrow(true);

        weightItem.setLeftText("体重");
        weightItem.setLeftTextColor(getResources().getColor(R.color.common_dialog_title));
        weightItem.setRightArrow(true);

        homeItem.setLeftText("居住地");
        homeItem.setLeftTextColor(getResources().getColor(R.color.common_dialog_title));
        homeItem.setRightArrow(true);

        addressItem.setLeftText("详细地址");
        addressItem.setLeftTextColor(getResources().getColor(R.color.common_dialog_title));
        addressItem.setRightArrow(true);

        smokingItem.setLeftText("吸烟情况");
        smokingItem.setLeftTextColor(getResources().getColor(R.color.common_dialog_title));
        smokingItem.setRightArrow(true);

        drinkingItem.setLeftText("饮酒情况");
        drinkingItem.setLeftTextColor(getResources().getColor(R.color.common_dialog_title));
        drinkingItem.setRightArrow(true);

        occupationItem.setLeftText("职业类型");
        occupationItem.setLeftTextColor(getResources().getColor(R.color.common_dialog_title));
        occupationItem.setRightArrow(true);

        healthInterestItem.setLeftText("兴趣分类");
        healthInterestItem.setLeftTextColor(getResources().getColor(R.color.common_dialog_title));
        healthInterestItem.setRightArrow(true);

        existingDiseaseItem.setLeftText("现有症状");
        existingDiseaseItem.setLeftTextColor(getResources().getColor(R.color.common_dialog_title));
        existingDiseaseItem.setRightArrow(true);

        familialHereditaryDiseaseItem.setLeftText("家族遗传病史");
        familialHereditaryDiseaseItem.setLeftTextColor(getResources().getColor(R.color.common_dialog_title));
        familialHereditaryDiseaseItem.setRightArrow(true);

        irritabilityItem.setLeftText("过敏史");
        irritabilityItem.setLeftTextColor(getResources().getColor(R.color.common_dialog_title));
        irritabilityItem.setRightArrow(true);

        chronicDiseaseItem.setLeftText("慢性病史");
        chronicDiseaseItem.setLeftTextColor(getResources().getColor(R.color.common_dialog_title));
        chronicDiseaseItem.setRightArrow(true);

        traumaSurgeryItem.setLeftText("外伤及手术史");
        traumaSurgeryItem.setLeftTextColor(getResources().getColor(R.color.common_dialog_title));
        traumaSurgeryItem.setRightArrow(true);

        infectionItem.setLeftText("传染病史");
        infectionItem.setLeftTextColor(getResources().getColor(R.color.common_dialog_title));
        infectionItem.setRightArrow(true);

        contactItem.setLeftText("联系方式");
        contactItem.setLeftTextColor(getResources().getColor(R.color.common_dialog_title));
        contactItem.setRightArrow(true);

    }

    /**
     * Dispatches by view id. Editor screens open with a request code that onActivityResult
     * matches: 100 real name, 101 nickname, 102 signature, 104 introduction, 105 residence, 108
     * address. Dialog rows pass their right-hand TextView to the inherited dialog and forward the
     * chosen values to updateUserInfo or updateHealthInfo.
     */
    @Override
    public void onClick(View v) {
        // The inherited handler runs first for every click, before the id switch here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.contact_item:
                // Both empty text and the placeholder 无 open the dialog with an empty field, so
                // the placeholder is never offered for editing.
                showContactDialog(TextUtils.isEmpty(contactItem.getRightText())
                        || TextUtils.equals("无", contactItem.getRightText()) ? "" : contactItem.getRightText());
                break;
            //真实姓名
            case R.id.realname_item:
                Intent intent = new Intent(mActivity, PerfectUserRealNameActivity.class);
                intent.putExtra("realname", realName);
                startActivityForResult(intent, 100);
                break;
            //昵称
            case R.id.nickname_item:
                Intent intent2 = new Intent(mActivity, PerfectUserNickNameActivity.class);
                intent2.putExtra("nickname", nickName);
                startActivityForResult(intent2, 101);
                break;
            //性别
            case R.id.sex_item:
                // The gender and birthday dialogs return a parameter map that goes straight to
                // updateUserInfo, which also reports the privacy types for the keys it finds.
                showGenderDialog(sexItem.getRightTextView(), new ValueCallback2() {
                    @Override
                    public void onResult(Map<String, String> value) {
                        updateUserInfo(value);
                    }
                });
                break;
            //生日
            case R.id.birthday_item:
                // The current row text is passed as the starting date; it is 未选择 when no birthday
                // is stored.
                showBirthdayDialog(birthdayItem.getRightTextView(), birthdayItem.getRightTextView().getText().toString(),
                        new ValueCallback2() {
                            @Override
                            public void onResult(Map<String, String> value) {
                                updateUserInfo(value);
                            }
                        });
                break;
            //体重
            case R.id.weight_item:
                showWeightDialog();
                break;
            //身高
            case R.id.height_item:
                showHeightDialog();
                break;
            //血型
            case R.id.tv_blood_type_a:
                // Each blood-type case does the same steps with its own index: highlight the
                // button, replace the inherited name list with the single entry from column 2 of
                // that table row, then save.
                selectBloodType(0);
                bloodTypeNames.clear();
                String[] bloodtypeA = MedicalCodes.bloodTypes[0];
                bloodTypeNames.add(bloodtypeA[2]);
                saveBloodType();
                break;
            case R.id.tv_blood_type_b:
                selectBloodType(1);
                bloodTypeNames.clear();
                String[] bloodtypeB = MedicalCodes.bloodTypes[1];
                bloodTypeNames.add(bloodtypeB[2]);
                saveBloodType();
                break;
            case R.id.tv_blood_type_o:
                selectBloodType(2);
                bloodTypeNames.clear();
                String[] bloodtypeO = MedicalCodes.bloodTypes[2];
                bloodTypeNames.add(bloodtypeO[2]);
                saveBloodType();
                break;
            case R.id.tv_blood_type_ab:
                selectBloodType(3);
                bloodTypeNames.clear();
                String[] bloodtypeAb = MedicalCodes.bloodTypes[3];
                bloodTypeNames.add(bloodtypeAb[2]);
                saveBloodType();
                break;
            case R.id.tv_blood_type_unknow:
                selectBloodType(4);
                bloodTypeNames.clear();
                String[] bloodtypeUnknown = MedicalCodes.bloodTypes[4];
                bloodTypeNames.add(bloodtypeUnknown[2]);
                saveBloodType();
                break;
            /*
             * 个性签名
             */
            case R.id.rl_signature:
                Intent intent3 = new Intent(mActivity, PerfectUserSignatureActivity.class);
                intent3.putExtra("signature", signature);
                startActivityForResult(intent3, 102);
                break;
            //个人简介
            case R.id.rl_introduction_myself:
                Intent intent4 = new Intent(mActivity, PerfectUserIntroductionActivity.class);
                intent4.putExtra("introduction", introduction);
                startActivityForResult(intent4, 104);
                break;
            //居住地
            case R.id.home_item:
                startActivityForResult(new Intent(mActivity, ProvinceListActivity.class), 105);
                break;
            //详细地址
            case R.id.address_item:
                Intent intent5 = new Intent(mActivity, PerfectUserAddressActivity.class);
                intent5.putExtra("address", addressItem.getRightText());
                startActivityForResult(intent5, 108);
                break;
            //吸烟情况
            case R.id.smoking_item:
                // Smoking, drinking and occupation use the single-choice dialog; the returned map
                // goes unchanged to updateHealthInfo with no height or weight.
                showSingleChoiceDialog(Types.type_smoking, smokingItem.getRightTextView(), new ListMapCallback() {
                    @Override
                    public void onSelected(Map<String, ArrayList<String>> selMap) {
                        updateHealthInfo(null, null, selMap);
                    }
                });
                break;
            //饮酒情况
            case R.id.drinking_item:
                showSingleChoiceDialog(Types.type_drinking, drinkingItem.getRightTextView(), new ListMapCallback() {
                    @Override
                    public void onSelected(Map<String, ArrayList<String>> selMap) {
                        updateHealthInfo(null, null, selMap);
                    }
                });
                break;
            //职业类型
            case R.id.occupation_item:
                showSingleChoiceDialog(Types.type_occupation, occupationItem.getRightTextView(), new ListMapCallback() {
                    @Override
                    public void onSelected(Map<String, ArrayList<String>> selMap) {
                        updateHealthInfo(null, null, selMap);
                    }
                });
                break;
            //兴趣分类
            case R.id.health_interest_item:
                // The remaining health rows use the multi-choice dialog with their own type; the
                // result flows to updateHealthInfo the same way as for the single-choice rows.
                showMultiChoiceDialog(Types.type_healthInterest, healthInterestItem.getRightTextView(), new ListMapCallback() {
                    @Override
                    public void onSelected(Map<String, ArrayList<String>> selMap) {
                        updateHealthInfo(null, null, selMap);
                    }
                });
                break;
            //现有症状
            case R.id.existing_disease_item:
                showMultiChoiceDialog(Types.type_existing_disease, existingDiseaseItem.getRightTextView(), new ListMapCallback() {
                    @Override
                    public void onSelected(Map<String, ArrayList<String>> selMap) {
                        updateHealthInfo(null, null, selMap);
                    }
                });
                break;
            //家族遗传病史
            case R.id.familial_hereditary_disease_item:
                showMultiChoiceDialog(Types.type_familial_hereditary_disease, familialHereditaryDiseaseItem.getRightTextView(), new ListMapCallback() {
                    @Override
                    public void onSelected(Map<String, ArrayList<String>> selMap) {
                        updateHealthInfo(null, null, selMap);
                    }
                });
                break;
            //过敏史
            case R.id.irritability_item:
                showMultiChoiceDialog(Types.type_irritability, irritabilityItem.getRightTextView(), new ListMapCallback() {
                    @Override
                    public void onSelected(Map<String, ArrayList<String>> selMap) {
                        updateHealthInfo(null, null, selMap);
                    }
                });
                break;
            //慢性病史
            case R.id.chronic_disease_item:
                showMultiChoiceDialog(Types.type_chronic_disease, chronicDiseaseItem.getRightTextView(), new ListMapCallback() {
                    @Override
                    public void onSelected(Map<String, ArrayList<String>> selMap) {
                        updateHealthInfo(null, null, selMap);
                    }
                });
                break;
            //外伤及手术史
            case R.id.trauma_surgery_item:
                showMultiChoiceDialog(Types.type_trauma_surgery, traumaSurgeryItem.getRightTextView(), new ListMapCallback() {
                    @Override
                    public void onSelected(Map<String, ArrayList<String>> selMap) {
                        updateHealthInfo(null, null, selMap);
                    }
                });
                break;
            //传染病史
            case R.id.infection_item:
                showMultiChoiceDialog(Types.type_infection, infectionItem.getRightTextView(), new ListMapCallback() {
                    @Override
                    public void onSelected(Map<String, ArrayList<String>> selMap) {
                        updateHealthInfo(null, null, selMap);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Wraps the current blood-type name list under key p_11 and sends it as a coded health field.
     * The inherited list object itself goes into the map.
     */
    private void saveBloodType() {
        Map<String, ArrayList<String>> selMap = new HashMap<>();
        selMap.put("p_11", bloodTypeNames);
        updateHealthInfo(null, null, selMap);
    }

    /**
     * Results are taken only when the editor returned RESULT_OK with an Intent; a cancelled or
     * data-less return changes nothing. Each case updates the cached field and row before sending
     * the request, so a failed request leaves the new text on screen and only shows a toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (resultCode == RESULT_OK) {
                String value;
                switch (requestCode) {
                    case 100://真实姓名
                        // An empty or missing extra is skipped, so this path never sends a blank
                        // value and a field cannot be cleared through it.
                        if (!TextUtils.isEmpty(data.getStringExtra("realname"))) {
                            value = data.getStringExtra("realname");
                            realName = value;
                            realNameItem.setRightText(value);
                            realNameItem.setRightTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));

                            Map<String, String> params = new HashMap<>();
                            params.put("accountName", realName);
                            updateUserInfo(params);
                        }
                        break;
                    case 101://昵称
                        if (!TextUtils.isEmpty(data.getStringExtra("nickname"))) {
                            value = data.getStringExtra("nickname");
                            nickName = value;

                            nickNameItem.setRightText(value);
                            nickNameItem.setRightTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));

                            Map<String, String> params = new HashMap<>();
                            params.put("alias", nickName);
                            updateUserInfo(params);
                        }
                        break;
                    case 102://个性签名
                        if (!TextUtils.isEmpty(data.getStringExtra("signature"))) {
                            value = data.getStringExtra("signature");
                            signature = value;
                            signatureText.setText(value);
                            signatureText.setTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));

                            Map<String, String> params = new HashMap<>();
                            params.put("description", signature);
                            updateUserInfo(params);
                        }
                        break;
                    case 104://个人简介
                        if (!TextUtils.isEmpty(data.getStringExtra("introduction"))) {
                            value = data.getStringExtra("introduction");
                            introduction = value;
                            introductionText.setText(value);
                            introductionText.setTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));
                            Map<String, String> params = new HashMap<>();
                            params.put("introduction", introduction);
                            updateUserInfo(params);
                        }
                        break;
                    case 105://居住地
                        if (!TextUtils.isEmpty(data.getStringExtra("extra_cityname"))) {
                            // The row shows province and city names joined with no separator, e.g.
                            // province P and city C give PC, while only the region code is sent.
                            // Only the city name is checked for emptiness.
                            String info = data.getStringExtra("extra_provincename") + data.getStringExtra("extra_cityname");
                            cityCode = data.getStringExtra("extra_regioncode");
                            homeItem.setRightText(info);
                            homeItem.setRightTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));

                            Map<String, String> params = new HashMap<>();
                            params.put("cityCode", cityCode);
                            updateUserInfo(params);
                        }
                        break;
                    case 108://详细地址
                        // The address has no cached field; the row text itself is what the next
                        // edit starts from.
                        if (!TextUtils.isEmpty(data.getStringExtra("address"))) {
                            value = data.getStringExtra("address");

                            addressItem.setRightText(value);
                            addressItem.setRightTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));

                            Map<String, String> params = new HashMap<>();
                            params.put("address", value);
                            updateUserInfo(params);
                        }
                        break;

                    default:
                        break;

                }

            }

        }
    }

    /**
     * Sends any mix of height, weight and coded health fields. The final parameters are captured
     * for the callback, so the privacy report on success describes exactly what was sent. Failure
     * shows a generic update-failed toast and does not show the server message.
     */
    private void updateHealthInfo(final String height, final String weight, final Map<String, ArrayList<String>> fieldMap) {
        BusinessLogic.updateHealthInfo(height, weight, fieldMap, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                onHealthInfoUpdate(result);
            }

            @Override
            public void onFail(int errCode, String errorInfo) {
                ToastUtils.showBottom(mActivity, mActivity.getResources().getString(R.string.tips_update_failed));
            }

            // Privacy reporting happens only after the server accepts the update, just before the
            // success toast.
            public void onHealthInfoUpdate(JSONObject object) {
                updateHealthPrivacy(height, weight, fieldMap);
                ToastUtils.showBottom(mActivity, mActivity.getResources().getString(R.string.tips_update_successful));
            }

        });
    }

    /**
     * Sends account fields by key with null as the second argument, unlike the contact dialog,
     * which passes the account id. On success the keys in params decide which privacy types are
     * reported.
     */
    private void updateUserInfo(final Map<String, String> params) {
        BusinessLogic.updateAccountInfo(params, null, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                onUserInfoUpdate(result);
            }

            @Override
            public void onFail(int errCode, String errorInfo) {
                ToastUtils.showBottom(mActivity, mActivity.getResources().getString(R.string.tips_update_failed));
            }

            public void onUserInfoUpdate(JSONObject object) {
                updateUserPrivacy(params);
                ToastUtils.showBottom(mActivity, mActivity.getResources().getString(R.string.tips_update_successful));
                // Once any account update succeeds, the result stays RESULT_OK for the rest of
                // this screen's life, since nothing here resets it.
                setResult(RESULT_OK);
            }
        });

    }

    /**
     * Draws account detail into the rows; called once with the cached copy and again with the
     * server reply. A null detail is ignored, but a non-null one must have non-null basic info,
     * which is read here without a check.
     */
    private void showUserDetail(UserDetailInfo detailInfo) {
        if (detailInfo != null) {

            // Re-evaluated on every call, so a later detail without an identity number turns
            // birthday editing back on.
            identityNumber = detailInfo.getIdentityNumber();
            if (!TextUtils.isEmpty(identityNumber)) {
                birthdayItem.setRightArrow(false);
                birthdayItem.setEnabled(false);
            } else {
                birthdayItem.setRightArrow(true);
                birthdayItem.setEnabled(true);
            }

            showHeadImage(detailInfo.getBasicInfo().getImageUrl());

            if (!TextUtils.isEmpty(detailInfo.getBasicInfo().getAccountName())) {
                realName = detailInfo.getBasicInfo().getAccountName();
                realNameItem.setRightText(detailInfo.getBasicInfo().getAccountName());
                realNameItem.setRightTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));
            }

            // The contact value comes from ext02, the same key the contact dialog writes; when
            // empty, the row shows 无 in the grey placeholder colour.
            if (!TextUtils.isEmpty(detailInfo.getExt02())) {
                String emergencyContact = detailInfo.getExt02();

                contactItem.setRightText(emergencyContact);
                contactItem.setRightTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));

            } else {
                contactItem.setRightText("无");
                contactItem.setRightTextColor(getResources().getColor(R.color.chose_role_text_notchose));
            }

            if (!TextUtils.isEmpty(detailInfo.getBasicInfo().getAlias())) {
                nickName = detailInfo.getBasicInfo().getAlias();
                nickNameItem.setRightText(detailInfo.getBasicInfo().getAlias());
                nickNameItem.setRightTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));
            }

            // Gender code 1 shows 男, 2 shows 女, and any other value shows the 未选择 placeholder.
            if (!TextUtils.isEmpty(String.valueOf(detailInfo.getGender()))) {
                if (detailInfo.getGender() == 1) {
                    sexItem.setRightText("男");
                    sexItem.setRightTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));

                } else if (detailInfo.getGender() == 2) {
                    sexItem.setRightText("女");
                    sexItem.setRightTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));
                } else {
                    sexItem.setRightText("未选择");
                    sexItem.setRightTextColor(getResources().getColor(R.color.chose_role_text_notchose));
                }
            }

            if (!TextUtils.isEmpty(detailInfo.getBirthday())) {
                birthday = detailInfo.getBirthday();
                birthdayItem.setRightText(detailInfo.getBirthday());
                birthdayItem.setRightTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));
            } else {
                birthdayItem.setRightText("未选择");
                birthdayItem.setRightTextColor(getResources().getColor(R.color.chose_role_text_notchose));
            }

            // A code that resolves to no region name leaves the row as it was, so the placeholder
            // or a name drawn by an earlier call stays.
            if (!TextUtils.isEmpty(detailInfo.getCityCode())) {
                if (!TextUtils.isEmpty(detailInfo.getCityCode())) {
                    String region = AppHelper.getFullRegionName(mActivity,detailInfo.getCityCode());
                    if (!TextUtils.isEmpty(region)) {
                        homeItem.setRightText(region);
                        homeItem.setRightTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));
                    }
                }
            } else {
                homeItem.setRightText("未选择");
                homeItem.setRightTextColor(getResources().getColor(R.color.chose_role_text_notchose));
            }

            // Signature, introduction and address use 未填写 as their placeholder, unlike the choice
            // rows, which use 未选择.
            if (!TextUtils.isEmpty(detailInfo.getDescription())) {
                signature = detailInfo.getDescription();
                signatureText.setText(detailInfo.getDescription());
                signatureText.setTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));
            } else {
                signatureText.setText("未填写");
                signatureText.setTextColor(getResources().getColor(R.color.chose_role_text_notchose));
            }

            if (!TextUtils.isEmpty(detailInfo.getIntroduction())) {
                introduction = detailInfo.getIntroduction();
                introductionText.setText(detailInfo.getIntroduction());
                introductionText.setTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));
            } else {
                introductionText.setText("未填写");
                introductionText.setTextColor(getResources().getColor(R.color.chose_role_text_notchose));
            }

            //详细地址
            if (!TextUtils.isEmpty(detailInfo.getAddress())) {
                addressItem.setRightText(detailInfo.getAddress());
                addressItem.setRightTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));
            } else {
                addressItem.setRightText("未填写");
                addressItem.setRightTextColor(getResources().getColor(R.color.chose_role_text_notchose));
            }
        }
    }

    /**
     * Used when loading the account detail fails; it shows the given error text as a bottom toast
     * with no fallback text.
     */
    private void showMessage(final String errorInfo) {
        ToastUtils.showBottom(mActivity, errorInfo);
    }

    /**
     * Fills height, weight and the coded health rows from the health reply; a null reply is
     * ignored.
     */
    private void showBasicHealthInfo(final UserBasicHealthInfo healthInfo) {
        if (healthInfo != null) {

            // Empty height or weight shows 未选择; otherwise the bare value is cached and shown with
            // its unit, e.g. 65 becomes 65kg.
            if (!TextUtils.isEmpty(healthInfo.getHeight())) {
                height = healthInfo.getHeight();
                heightItem.setRightText(healthInfo.getHeight() + "cm");
                heightItem.setRightTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));
            } else {
                heightItem.setRightText("未选择");
                heightItem.setRightTextColor(getResources().getColor(R.color.chose_role_text_notchose));
            }

            if (!TextUtils.isEmpty(healthInfo.getWeight())) {
                weight = healthInfo.getWeight();
                weightItem.setRightText(healthInfo.getWeight() + "kg");
                weightItem.setRightTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));
            } else {
                weightItem.setRightText("未选择");
                weightItem.setRightTextColor(getResources().getColor(R.color.chose_role_text_notchose));
            }

            // Each list goes to its row through showHealthTags; the getter numbers do not follow
            // row order, e.g. getP_1 feeds the familial history row and getP_8 the drinking row.
            if (healthInfo.getP_1().size() > 0) {
                showHealthTags(Types.type_familial_hereditary_disease, healthInfo.getP_1());
            }

            if (healthInfo.getP_71().size() > 0) {
                showHealthTags(Types.type_healthInterest, healthInfo.getP_71());
            }

            if (healthInfo.getP_72().size() > 0) {
                showHealthTags(Types.type_existing_disease, healthInfo.getP_72());
            }

            if (healthInfo.getP_2().size() > 0) {
                showHealthTags(Types.type_irritability, healthInfo.getP_2());
            }

            if (healthInfo.getP_3().size() > 0) {
                showHealthTags(Types.type_chronic_disease, healthInfo.getP_3());
            }

            if (healthInfo.getP_4().size() > 0) {
                showHealthTags(Types.type_trauma_surgery, healthInfo.getP_4());
            }

            if (healthInfo.getP_5().size() > 0) {
                showHealthTags(Types.type_infection, healthInfo.getP_5());
            }

            if (healthInfo.getP_6().size() > 0) {
                showHealthTags(Types.type_occupation, healthInfo.getP_6());
            }

            if (healthInfo.getP_7().size() > 0) {
                showHealthTags(Types.type_smoking, healthInfo.getP_7());
            }

            if (healthInfo.getP_8().size() > 0) {

                showHealthTags(Types.type_drinking, healthInfo.getP_8());
            }

            // Blood type is always passed on, even for an empty list, so an empty list clears the
            // button highlight. The other health items are only updated when their list is
            // non-empty and otherwise keep the "未选择" set in initViews. The getP_ lists are read
            // without a null check, so they must be non-null whenever healthInfo is.
            showHealthTags(Types.type_bloodType, healthInfo.getP_11());

        }
    }

    /**
     * Turns a list of codes into a comma-joined display string for one row by scanning the
     * matching MedicalCodes table. Column 2 of each table row is compared with each code, column 3
     * is appended on a match, and for the multi-choice types column 0 is parsed as an Integer and
     * marked true in the inherited selection map. The work is list size times table length, and a
     * repeated code is appended twice.
     */
    private void showHealthTags(Types type, List<String> list) {

        // Shared accumulator for whichever branch runs; each call starts from an empty string.
        String code = "";

        switch (type) {
            case type_healthInterest:
                for (int i = 0; i < list.size(); i++) {
                    String codes = list.get(i);
                    for (int j = 0; j < MedicalCodes.healthCategories.length; j++) {
                        String[] curr = MedicalCodes.healthCategories[j];
                        if (curr[2].equals(codes)) {
                            code += curr[3] + ",";
                            // Integer.valueOf throws NumberFormatException if column 0 is not a
                            // number, so every row in these tables must keep a numeric first
                            // column.
                            healthInterestSelection.put(Integer.valueOf(curr[0]), true);
                        }
                    }
                }

                // Worked example: two matching codes whose display names are "A" and "B" build
                // "A,B,", and the substring drops the trailing comma to give "A,B". The trim runs
                // only when at least one entry matched a table row, because the callers only check
                // that the list is non-empty, not that its codes exist in the table.
                if (!TextUtils.isEmpty(code)) {
                    healthInterestItem.setRightText(code.substring(0, code.length() - 1));
                    healthInterestItem.setRightTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));
                }

                break;
            case type_existing_disease:
                for (int i = 0; i < list.size(); i++) {
                    String codes = list.get(i);
                    for (int j = 0; j < MedicalCodes.diseaseTags.length; j++) {
                        String[] curr = MedicalCodes.diseaseTags[j];
                        if (curr[2].equals(codes)) {
                            code += curr[3] + ",";
                            existingDiseaseSelection.put(Integer.valueOf(curr[0]), true);
                        }
                    }
                }

                if (!TextUtils.isEmpty(code)) {
                    existingDiseaseItem.setRightText(code.substring(0, code.length() - 1));
                    existingDiseaseItem.setRightTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));
                }
                break;
            // The table read does not always share the type's name: familial history reads
            // chronicDiseases, chronic history reads pastDiseases, trauma reads injurySites and
            // allergy reads drugAllergies.
            case type_familial_hereditary_disease:
                for (int i = 0; i < list.size(); i++) {
                    String codes = list.get(i);
                    for (int j = 0; j < MedicalCodes.chronicDiseases.length; j++) {
                        String[] curr = MedicalCodes.chronicDiseases[j];
                        if (curr[2].equals(codes)) {
                            code += curr[3] + ",";
                            familialDiseaseSelection.put(Integer.valueOf(curr[0]), true);
                        }
                    }
                }

                if (!TextUtils.isEmpty(code)) {
                    familialHereditaryDiseaseItem.setRightText(code.substring(0, code.length() - 1));
                    familialHereditaryDiseaseItem.setRightTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));
                }
                break;
            case type_irritability:
                for (int i = 0; i < list.size(); i++) {
                    String codes = list.get(i);
                    for (int j = 0; j < MedicalCodes.drugAllergies.length; j++) {
                        String[] curr = MedicalCodes.drugAllergies[j];
                        if (curr[2].equals(codes)) {
                            code += curr[3] + ",";
                            irritabilitySelection.put(Integer.valueOf(curr[0]), true);
                        }
                    }
                }

                if (!TextUtils.isEmpty(code)) {
                    irritabilityItem.setRightText(code.substring(0, code.length() - 1));
                    irritabilityItem.setRightTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));
                }
                break;
            case type_chronic_disease:
                for (int i = 0; i < list.size(); i++) {
                    String codes = list.get(i);
                    for (int j = 0; j < MedicalCodes.pastDiseases.length; j++) {
                        String[] curr = MedicalCodes.pastDiseases[j];
                        if (curr[2].equals(codes)) {
                            code += curr[3] + ",";
                            chronicDiseaseSelection.put(Integer.valueOf(curr[0]), true);
                        }
                    }
                }

                if (!TextUtils.isEmpty(code)) {
                    chronicDiseaseItem.setRightText(code.substring(0, code.length() - 1));
                    chronicDiseaseItem.setRightTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));
                }
                break;
            case type_trauma_surgery:
                for (int i = 0; i < list.size(); i++) {
                    String codes = list.get(i);
                    for (int j = 0; j < MedicalCodes.injurySites.length; j++) {
                        String[] curr = MedicalCodes.injurySites[j];
                        if (curr[2].equals(codes)) {
                            code += curr[3] + ",";
                            traumaSurgerySelection.put(Integer.valueOf(curr[0]), true);
                        }
                    }
                }

                if (!TextUtils.isEmpty(code)) {
                    traumaSurgeryItem.setRightText(code.substring(0, code.length() - 1));
                    traumaSurgeryItem.setRightTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));
                }
                break;
            case type_infection:
                for (int i = 0; i < list.size(); i++) {
                    String codes = list.get(i);
                    for (int j = 0; j < MedicalCodes.infectiousDiseases.length; j++) {
                        String[] curr = MedicalCodes.infectiousDiseases[j];
                        if (curr[2].equals(codes)) {
                            code += curr[3] + ",";
                            infectionSelection.put(Integer.valueOf(curr[0]), true);
                        }
                    }
                }

                // Like the other branches, infection and occupation only change the item when at
                // least one code matched. Otherwise the "未选择" placeholder from initViews stays.
                if (!TextUtils.isEmpty(code) && code.length() > 0) {
                    infectionItem.setRightText(code.substring(0, code.length() - 1));
                    infectionItem.setRightTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));
                }
                break;
            // Occupation, smoking and drinking only build the text; they record nothing in a
            // selection map.
            case type_occupation:
                for (int i = 0; i < list.size(); i++) {
                    String codes = list.get(i);
                    for (int j = 0; j < MedicalCodes.occupations.length; j++) {
                        String[] curr = MedicalCodes.occupations[j];
                        if (curr[2].equals(codes)) {
                            code += curr[3] + ",";
                        }
                    }
                }

                if (!TextUtils.isEmpty(code))
                {
                    occupationItem.setRightText(code.substring(0, code.length() - 1));
                    occupationItem.setRightTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));
                }
                break;
            case type_smoking:
                for (int i = 0; i < list.size(); i++) {
                    String codes = list.get(i);
                    for (int j = 0; j < MedicalCodes.smokingHabits.length; j++) {
                        String[] curr = MedicalCodes.smokingHabits[j];
                        if (curr[2].equals(codes)) {
                            code += curr[3] + ",";
                        }
                    }
                }

                if (!TextUtils.isEmpty(code)) {
                    smokingItem.setRightText(code.substring(0, code.length() - 1));
                    smokingItem.setRightTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));
                }
                break;
            case type_drinking:
                for (int i = 0; i < list.size(); i++) {
                    String codes = list.get(i);
                    for (int j = 0; j < MedicalCodes.drinkingHabits.length; j++) {
                        String[] curr = MedicalCodes.drinkingHabits[j];
                        if (curr[2].equals(codes)) {
                            code += curr[3] + ",";
                        }
                    }
                }

                if (!TextUtils.isEmpty(code)) {
                    drinkingItem.setRightText(code.substring(0, code.length() - 1));
                    drinkingItem.setRightTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));
                }
                break;
            // Index -1 matches no position in bloodTypeViews, so every button is drawn unselected
            // and the method returns without scanning.
            case type_bloodType: // blood type
                if (list == null || list.size() == 0) {
                    selectBloodType(-1);
                    return;
                }
                // Each matching code calls selectBloodType, which redraws all buttons, so with
                // several codes only the last match stays highlighted. Codes with no table match
                // change nothing.
                for (int j = 0; j < list.size(); j++) {

                    String codes = list.get(j);

                    for (int i = 0; i < MedicalCodes.bloodTypes.length; i++) {

                        String[] curr = MedicalCodes.bloodTypes[i];

                        if (curr[2].equals(codes)) {

                            selectBloodType(i);
                        }
                    }
                }

            default:
                break;
        }

    }

    /**
     * Same bottom toast as showMessage; used when loading the health info fails.
     */
    private void showErrorToast(String msg) {
        ToastUtils.showBottom(mActivity, msg);
    }

    /**
     * Dismisses the height popup if it is still open when the screen is destroyed, so its window
     * is not left attached to a finished activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (heightPicker != null && heightPicker.isShowing()) {
            heightPicker.dismiss();
        }
    }

    /**
     * Adds no behaviour of its own; the inherited handler receives every action.
     */
    @Override
    public void onActionArrived(int action, String result) {
        super.onActionArrived(action, result);
    }

    private TextView bloodTypeAView = null;
    private TextView bloodTypeBView = null;
    private TextView bloodTypeOView = null;
    private TextView bloodTypeAbView = null;
    private TextView bloodTypeUnknownView = null;
    /**
     * Filled in initViews; selectBloodType reads it without a null check, so it must not run
     * before initViews.
     */
    private TextView[] bloodTypeViews = null;

    /**
     * Highlights the button at index and resets all the others, so after a call at most one button
     * is highlighted. Any index outside 0 to 4, such as -1, leaves all five unhighlighted.
     */
    private void selectBloodType(int index) {
        int padding = DensityUtils.dp2px(mActivity, 7.0f);

        for (int i = 0; i < bloodTypeViews.length; i++) {
            if (i == index) {
                // Padding is set after the background in both branches because changing a
                // background resource can replace the view's padding with the drawable's own
                // padding.
                bloodTypeViews[i].setBackgroundResource(R.drawable.ic_common_chose_press);
                bloodTypeViews[i].setTextColor(getResources().getColor(R.color.common_white));
                bloodTypeViews[i].setPadding(padding, padding, padding, padding);
            } else {
                bloodTypeViews[i].setBackgroundResource(R.drawable.ic_common_chose_normal);
                bloodTypeViews[i].setTextColor(getResources().getColor(R.color.common_yuge_blue));
                bloodTypeViews[i].setPadding(padding, padding, padding, padding);
            }
        }
    }

    /**
     * Builds the height popup on first use and reuses it afterwards; the listener is attached
     * once, when the popup is built.
     */
    private void showHeightDialog() {

        if (heightPicker == null) {
            heightPicker = new HeightPopupWindow(mActivity);
            // findView(170) runs before every show, both on first use and on reuse.
            heightPicker.findView(170);
            heightPicker.setOnSetSuccessListener(new ParamsConsumer() {
                @Override
                public void applyParams(Map<String, Object> params) {
                    // Only a map holding key_height is accepted; its value is cast to String, so
                    // the popup must deliver the height as text.
                    if (params != null && !params.isEmpty() && params.containsKey("key_height")) {
                        height = (String) params.get("key_height");
                        heightItem.setRightText(height + "cm");
                        heightItem.setRightTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));

                        // Only height is sent; with weight and fieldMap null, updateHealthPrivacy
                        // still reports the health type because height is non-empty.
                        updateHealthInfo(height, null, null);
                    }
                }
            });
            heightPicker.show();
        } else {
            heightPicker.findView(170);
            heightPicker.show();
        }
    }

    /**
     * Same lazy build and reuse as the height popup, but buildParams runs only when the popup is
     * first created; later clicks just show it again.
     */
    private void showWeightDialog() {

        if (weightPicker == null) {
            weightPicker = new WeightPopupWindow(mActivity);
            weightPicker.buildParams();
            weightPicker.setOnSetSuccessListener(new ParamsConsumer() {
                @Override
                public void applyParams(Map<String, Object> params) {
                    // Needs key_weight in the map, cast to String like the height value; on accept
                    // only the weight is sent.
                    if (params != null && !params.isEmpty() && params.containsKey("key_weight")) {
                        weight = (String) params.get("key_weight");
                        weightItem.setRightText(weight + "kg");
                        weightItem.setRightTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));

                        updateHealthInfo(null, weight, null);
                    }
                }
            });
            weightPicker.show();
        } else {
            weightPicker.show();
        }
    }

    /**
     * Edits the contact value in a text dialog and saves it under ext02 directly instead of
     * through updateUserInfo, so this change sets no activity result and reports no privacy type.
     * The row only changes after the server accepts the value.
     */
    private void showContactDialog(String contact) {
        final CustomAlertDialog dialog = CustomAlertDialog.createWithCancelable(mActivity, true);
        dialog.setTitle("修改联系方式");
        dialog.getEditText().setText(contact);
        // Puts the cursor after the existing text; the null check keeps a null contact from being
        // measured.
        if (contact != null) {
            dialog.getEditText().setSelection(contact.length());
        }
        dialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String input = dialog.getInputText();
                CommonUtils.hideKeyboard(dialog.getEditText());
                // Blank input is refused with a toast and no request is sent.
                if (TextUtils.isEmpty(input)) {
                    ToastUtils.showBottom(mActivity, "联系方式不能为空");
                } else {
                    Map<String, String> params = new HashMap<>();
                    params.put("ext02", input);
                    BusinessLogic.updateAccountInfo(params, SessionStore.getAccountId(mActivity),
                            new ResultCallback<JSONObject>() {
                                @Override
                                public void onSuccess(JSONObject result) {
                                    contactItem.setRightText(input);
                                    contactItem.setRightTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));
                                }

                                @Override
                                public void onFail(int errCode, String errMsg) {
                                    // Falls back to a fixed message when the server gives no error
                                    // text.
                                    ToastUtils.showBottom(mActivity, TextUtils.isEmpty(errMsg) ? "修改联系方式失败，请稍后再试" : errMsg);
                                }
                            });
                }
            }
        });
        dialog.setNegativeButton("取消", null);
        dialog.show();
    }

    /**
     * Maps each recognised parameter key to one privacy type in the order of the checks below,
     * e.g. a map with alias and description gives NICKNAME then SIGNATURE. Unknown keys add
     * nothing, and an empty result is still reported with zero-length arrays. Birthday and gender
     * keys can only arrive through the dialog callbacks in onClick, since onActivityResult never
     * sends them.
     */
    private void updateUserPrivacy(Map<String, String> map) {
        List<AppPrivacyType> list = new ArrayList<>();
        if (map.containsKey("alias")) {
            list.add(AppPrivacyType.NICKNAME);
        }
        if (map.containsKey("accountName")) {
            list.add(AppPrivacyType.NAME);
        }
        if (map.containsKey("introduction")) {
            list.add(AppPrivacyType.INTRODUCTION);
        }
        if (map.containsKey("description")) {
            list.add(AppPrivacyType.SIGNATURE);
        }
        if (map.containsKey("birthday")) {
            list.add(AppPrivacyType.BIRTHDAY);
        }
        if (map.containsKey("cityCode")) {
            list.add(AppPrivacyType.CITY);
        }
        if (map.containsKey("address")) {
            list.add(AppPrivacyType.ADDRESS);
        }
        if (map.containsKey("gender")) {
            list.add(AppPrivacyType.GENDER);
        }
        // List.toArray returns Object[], so the elements are cast one by one into a typed array
        // for the report call.
        Object[] privacyTypes = list.toArray();
        AppPrivacyType[] types = new AppPrivacyType[privacyTypes.length];
        for (int i = 0; i < privacyTypes.length; i++) {
            types[i] = (AppPrivacyType) privacyTypes[i];
        }
        // The second array has one null entry per type, so no value is attached to any reported
        // type.
        DataReportManager.getInstance().reportPrivacyCollectBatch(types, new String[types.length]);
    }

    /**
     * Reports at most one type, HEALTHSTATE, no matter how many fields the health update carried.
     */
    private void updateHealthPrivacy(String height, String weight, Map<String, ArrayList<String>> fieldMap) {
        List<AppPrivacyType> list = new ArrayList<>();
        // Short-circuit order matters: fieldMap is read only when height and weight are both
        // empty, so the picker calls that pass a null map along with a height or weight never
        // touch it.
        if (!TextUtils.isEmpty(height) || !TextUtils.isEmpty(weight) || !fieldMap.isEmpty()) {
            list.add(AppPrivacyType.HEALTHSTATE);
        }
        Object[] privacyTypes = list.toArray();
        AppPrivacyType[] types = new AppPrivacyType[privacyTypes.length];
        for (int i = 0; i < privacyTypes.length; i++) {
            types[i] = (AppPrivacyType) privacyTypes[i];
        }
        DataReportManager.getInstance().reportPrivacyCollectBatch(types, new String[types.length]);
    }

}
