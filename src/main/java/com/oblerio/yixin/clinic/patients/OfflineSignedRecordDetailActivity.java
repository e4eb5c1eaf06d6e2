/*
 * Fills the add-contracted-patient form from an OfflineSignedInfo record taken from the launching
 * intent, so a stored offline signing can be viewed. onCreate sets up the views first. It then
 * reads the cached service packages and patient tags from NoEncryptCorePref as JSON, and only
 * afterwards populates the form, because the record's package and tag ids are matched against
 * those cached lists. Selected tags live in two parallel fields, a list and an index map keyed by
 * position in allTags, which the tag dialog reads and replaces together. Family members other than
 * the householder are converted and handed to the family member screen on click.
 */
package com.oblerio.yixin.clinic.patients;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.idcard.IdCardValidator;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.component.SettingItem;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.model.FamilyMemb;
import com.oblerio.yixin.core.model.OfflineFamilyMemb;
import com.oblerio.yixin.core.model.OfflineSignedInfo;
import com.oblerio.yixin.core.model.RawUserInfo;
import com.oblerio.yixin.core.model.SignedPatientTag;
import com.oblerio.yixin.core.model.SignedServicePkg;
import com.oblerio.yixin.core.persistence.NoEncryptCorePref;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class OfflineSignedRecordDetailActivity extends BaseAddContractedPatientActivity {
    private EditText patientNameEdit; //患者姓名
    private EditText idCardEdit; //患者身份证号
    private EditText idCardAddressEdit; //患者身份证地址
    private EditText detailAddressEdit; //患者常住地址
    private SettingItem cityItem; //城市信息
    private SettingItem durationItem; //签约期限
    private SettingItem effectiveDateItem; //生效日期
    private SettingItem patientLabelItem; //人群及病种标签
    private ServicePkgSelector servicePkgSelector;

    private TextView protocolText;

    private PatientTagDialog tagDialog;

    private LoadingDialog loadingDialog;

    private IdCardValidator idCardParser;

    private SimpleDraweeView docSignatureView; //医生签名图像
    private SimpleDraweeView patientSignatureView; //患者签名图像

    /**
     * Holds the cached packages left after those with payFlag "1" are dropped; it stays null until
     * loadServicePkgList runs or when parsing yields null, and populateFormFromSignedInfo then
     * skips package matching.
     */
    private List<SignedServicePkg> servicePkgs = null; //签约服务包
    private List<SignedPatientTag> selectedTags = new ArrayList<>(); //已经选择的签约标签
    private List<SignedPatientTag> allTags = null; //所有的签约标签
    /**
     * Keys are positions in allTags, not tag ids, so the map only stays meaningful while allTags
     * keeps its loaded order; it is passed to PatientTagDialog and replaced by the dialog's
     * result.
     */
    private TreeMap<Integer, Boolean> selectedTagMap = new TreeMap<>(); //已选标签 索引:是否被选中
    private List<String> servicePkgIds = new ArrayList<>(); //已签约服务包id
    /**
     * Holds the family members without the householder; it stays an empty list when the record has
     * none, so the family screen always receives a non-null list.
     */
    private List<FamilyMemb> familyMembers = new ArrayList<>();

    private OfflineSignedInfo signedInfo = null;

    private View familyMemberView; //家庭成员视图

    /**
     * The call order matters: setupServicePkgs and loadTagData fill servicePkgs and allTags before
     * initData matches the record's ids against them, and swapping them would leave the record's
     * packages and tags unselected.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_signed_record_detail);
        initTitleBar();
        initViews();
        setupServicePkgs();
        loadTagData();
        initData();
    }

    /**
     * The back button routes through onBackPressed, so it behaves like the system back key.
     */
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

    private void initViews() {
        loadingDialog = LoadingDialog.create(mActivity);
        loadingDialog.setCancelable(true);

        protocolText = findViewById(R.id.tv_contracted_service_protoccal);
        patientLabelItem = findViewById(R.id.setting_item_patient_label);
        durationItem = findViewById(R.id.setting_item_service_duration);
        effectiveDateItem = findViewById(R.id.setting_item_effective_date);
        detailAddressEdit = findViewById(R.id.et_detail_address);
        cityItem = findViewById(R.id.setting_item_chose_city);
        patientNameEdit = findViewById(R.id.et_patient_name);
        idCardEdit = findViewById(R.id.et_patient_id_card);
        familyMemberView = findViewById(R.id.ll_contract_family_member_view);
        idCardAddressEdit = findViewById(R.id.et_id_card_detail_address);

        servicePkgSelector = new ServicePkgSelector(mActivity, false);

        // The arrow is switched on here and off again below; the later call wins, so the city row
        // shows no arrow.
        cityItem.setRightArrow(true);
        cityItem.setLeftText("常住地址");
        cityItem.setRightText("请选择省市");
        cityItem.setRightTextColor(getResources().getColor(R.color.chose_role_text_notchose));
        cityItem.setRightArrow(false);


        // Effective date and duration start as fixed texts; populateFormFromSignedInfo later
        // overwrites the duration with the record's remaining years.
        effectiveDateItem.setRightArrow(false);
        effectiveDateItem.setLeftText("生效日期");
        effectiveDateItem.setRightText("即时生效");

        durationItem.setRightArrow(false);
        durationItem.setLeftText("签约期限");
        durationItem.setRightText("1年");

        patientLabelItem.setRightArrow(true);
        patientLabelItem.setLeftText("户主的人群及病种选择");

        docSignatureView = findViewById(R.id.iv_doc_signature_img);
        patientSignatureView = findViewById(R.id.iv_patient_signature_img);

        setupProtocolClick();
        setupTagClick();
        setupFamilyClick();
    }

    private void setupProtocolClick() {
        protocolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityUtils.gotoSignDocAgreementWebViewActivity(mActivity);
            }
        });
    }

    private void setupTagClick() {
        patientLabelItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTagDialog();
            }
        });
    }

    private void setupFamilyClick() {
        familyMemberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the converted member list, which already excludes the householder, plus a
                // flag for viewing an offline record; the Serializable cast holds because
                // familyMembers is always an ArrayList.
                Intent intent = new Intent(mActivity, OfflineSignedFamilyMemberActivity.class);
                intent.putExtra("houseHolderMembInfo", (Serializable) familyMembers);
                intent.putExtra("isViewOfflineDetailInfo", true);
                startActivity(intent);
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The validator must exist before populateFormFromSignedInfo runs, since
        // convertFamilyMembers uses it to derive each birthday from the ID number. A missing extra
        // leaves signedInfo null, and the form keeps its defaults.
        idCardParser = new IdCardValidator();
        if (getIntent() != null) {
            signedInfo = (OfflineSignedInfo) getIntent().getSerializableExtra("offlineSignedInfo");
            populateFormFromSignedInfo();
        }
    }

    /**
     * Builds a fresh list and returns an empty one for null or empty input. Each member's name
     * goes into a new RawUserInfo and the contact number into ext02. The birthday is parsed from
     * the identity number, and the gender goes through Integer.valueOf.
     */
    private List<FamilyMemb> convertFamilyMembers(List<OfflineFamilyMemb> offlineFamilyMembers) {
        List<FamilyMemb> familyMembers = new ArrayList<>();
        if (offlineFamilyMembers == null || offlineFamilyMembers.isEmpty())
            return familyMembers;

        for (OfflineFamilyMemb offlineFamilyMemb : offlineFamilyMembers) {
            RawUserInfo userInfo;
            FamilyMemb familyMemb = new FamilyMemb();
            familyMemb.setIdentityNumber(offlineFamilyMemb.getIdentityNumber());
            userInfo = new RawUserInfo();
            userInfo.setAccountName(offlineFamilyMemb.getPatientName());
            familyMemb.setBasicInfo(userInfo);
            familyMemb.setBirthday(idCardParser.parse(offlineFamilyMemb.getIdentityNumber()).getBirthday());
            familyMemb.setExt02(offlineFamilyMemb.getContactNumber());
            familyMemb.setHouseholderFlag(offlineFamilyMemb.getHouseholderFlag());
            familyMemb.setTagIdList(offlineFamilyMemb.getSignedPatientTagIds());
            familyMemb.setGender(Integer.valueOf(offlineFamilyMemb.getGender()));
            familyMembers.add(familyMemb);
        }

        return familyMembers;
    }

    /**
     * Copies the record into the form and returns at once when no record was passed.
     */
    private void populateFormFromSignedInfo() {
        if (signedInfo == null)
            return;

        idCardEdit.setText(signedInfo.getIdentityNumber());
        patientNameEdit.setText(signedInfo.getPatientName());
        idCardAddressEdit.setText(signedInfo.getIdentityAddress());
        cityItem.setRightText(AppHelper.getFullRegionName(mActivity, signedInfo.getCityCode()));
        cityItem.setRightTextColor(getResources().getColor(R.color.common_black));
        detailAddressEdit.setText(signedInfo.getDetailAddress());
        // Whatever parseYearsRemaining gives for the expiry time gets the 年 suffix, replacing the
        // default 1年.
        durationItem.setRightText(parseYearsRemaining(signedInfo.getExpTime()) + "年");
        servicePkgIds = signedInfo.getServicePkgIds();
        List<String> tagIds = signedInfo.getSignedPatientTagIds();
        // The outer loop runs over allTags, so selectedTags follows allTags order and the map keys
        // are allTags positions. For example, allTags ids 3, 5, 7 and record ids "7", "3" give
        // selectedTags [3, 7] and the map {0=true, 2=true}. A repeated record id adds the same tag
        // twice.
        if (allTags != null && tagIds != null) {
            for (int j = 0; j < allTags.size(); j++) {
                for (int i = 0; i < tagIds.size(); i++) {
                    if (allTags.get(j).getId() == Integer.valueOf(tagIds.get(i))) {
                        selectedTags.add(allTags.get(j));
                        selectedTagMap.put(j, true);
                    }
                }
            }
        }
        // buildTagNamesText returns null when nothing matched, and that null is passed straight to
        // setRightText.
        String label = buildTagNamesText();
        patientLabelItem.setRightText(label);

        cityItem.setRightTextColor(getResources().getColor(R.color.common_black));
        // Package ids are compared as strings against getId() + "", so id 12 matches "12".
        if (servicePkgIds != null && servicePkgs != null) {
            List<SignedServicePkg> selectedPkgs = new ArrayList<>();
            for (int i = 0; i < servicePkgIds.size(); i++) {
                for (int j = 0; j < servicePkgs.size(); j++) {
                    if (TextUtils.equals(servicePkgIds.get(i), servicePkgs.get(j).getId() + "")) {
                        selectedPkgs.add(servicePkgs.get(j));
                    }
                }
            }

            // Falls back to the first package only when nothing matched, the selector has no
            // selection and packages exist. When the record's packages matched, the current
            // selection is cleared first so only they remain. With no matches but an existing
            // selection, that selection is kept and an empty list is added.
            if (selectedPkgs.isEmpty() && servicePkgSelector.getSelectedPkgs().isEmpty() && !servicePkgs.isEmpty()) {
                selectedPkgs.add(servicePkgs.get(0));
            } else {
                if (!selectedPkgs.isEmpty())
                    servicePkgSelector.getSelectedPkgs().clear();
            }

            servicePkgSelector.addSelectedPkgs(selectedPkgs);
        }

        // Signature paths from the record are expanded to full image URLs before loading.
        docSignatureView.setImageURI(ChatMessageUtils.toFullImageUrl(signedInfo.getDocSignatureImgUrl()));
        patientSignatureView.setImageURI(ChatMessageUtils.toFullImageUrl(signedInfo.getPatientSignatureImgUrl()));

        //去掉户主后转换为家庭成员列表
        List<OfflineFamilyMemb> offlineMembers = signedInfo.getFamilymembs();
        // index ends at the last member flagged "1", so only that member is removed even if
        // several are flagged. The removal acts on the list returned by getFamilymembs.
        if (offlineMembers != null && !offlineMembers.isEmpty()) {
            int index = -1;
            for (int i = 0; i < offlineMembers.size(); i++) {
                if (TextUtils.equals("1", offlineMembers.get(i).getHouseholderFlag())) {
                    index = i;
                }
            }
            if (index >= 0)
                offlineMembers.remove(index);

            familyMembers = convertFamilyMembers(offlineMembers);
        }
    }

    /**
     * Joins the names with commas and cuts the trailing one, so A and B give "A,B," and then
     * "A,B". Returns null instead of an empty string when no tag is selected.
     */
    private String buildTagNamesText() {
        String tags = "";
        if (selectedTags.size() > 0) {
            for (int i = 0; i < selectedTags.size(); i++) {
                tags = tags + selectedTags.get(i).getTagName() + ",";
            }
            tags = tags.substring(0, tags.length() - 1);
        } else {
            return null;
        }

        return tags;
    }

    private void loadTagData() {
        loadPatientTags();
    }

    /**
     * Tags come from a JSON string cached in preferences. On a null or empty result a toast is
     * shown and allTags stays null, so populateFormFromSignedInfo selects no tag and showTagDialog
     * passes null to the dialog.
     */
    private void loadPatientTags() {
        NoEncryptCorePref corePref = NoEncryptCorePref.getInstance(mActivity);
        String tagsCache = corePref.getSignedPatientTag();
        List<SignedPatientTag> tags = JSON.parseArray(tagsCache, SignedPatientTag.class);
        if (tags != null && !tags.isEmpty()) {
            allTags = tags;
        } else {
            ToastUtils.showBottom(mActivity, "获取标签信息失败，请稍后再试");
        }
    }

    /**
     * After loading, the first unpaid package is selected by default when the selector has no
     * selection yet.
     */
    private void setupServicePkgs() {
        loadServicePkgList();
        if (servicePkgSelector.getSelectedPkgs().isEmpty() && servicePkgs != null && !servicePkgs.isEmpty()) {
            List<SignedServicePkg> selectedPkgs = new ArrayList<>();
            selectedPkgs.add(servicePkgs.get(0));
            servicePkgSelector.addSelectedPkgs(selectedPkgs);
        }
    }

    /**
     * servicePkgs receives the filtered list, not the raw cache, so later id matching ignores
     * packages with payFlag "1".
     */
    private void loadServicePkgList() {
        NoEncryptCorePref corePref = NoEncryptCorePref.getInstance(mActivity);
        String pkgsCache = corePref.getSignedServicePkg();
        List<SignedServicePkg> pkgList = JSON.parseArray(pkgsCache, SignedServicePkg.class);
        pkgList = filterUnpaidPkgs(pkgList);
        servicePkgs = pkgList;
        showServicePkgs(pkgList);
    }

    /**
     * Keeps each package whose payFlag is not exactly "1", including null flags; for example,
     * flags "1", "0" and null keep the last two. Null or empty input is returned unchanged, so the
     * result may be null.
     */
    private List<SignedServicePkg> filterUnpaidPkgs(List<SignedServicePkg> allPkgs) {
        if (allPkgs == null || allPkgs.isEmpty())
            return allPkgs;

        List<SignedServicePkg> unpaidPkgs = new ArrayList<>();
        SignedServicePkg pkg = null;
        for (int i = 0; i < allPkgs.size(); i++) {
            pkg = allPkgs.get(i);
            if (!TextUtils.equals("1", pkg.getPayFlag())) {
                unpaidPkgs.add(pkg);
            }
        }

        return unpaidPkgs;
    }

    /**
     * An empty list after filtering gets the same toast as a missing cache, and setPkgs is not
     * called.
     */
    private void showServicePkgs(List<SignedServicePkg> pkgList) {
        if (pkgList != null && pkgList.size() > 0) {
            servicePkgSelector.setPkgs(pkgList);
        } else {
            ToastUtils.showBottom(mActivity, "暂无签约服务包");
        }
    }

    /**
     * 显示标签选择提示框
     */
    private void showTagDialog() {
        // Nothing is shown once the activity is gone. The dialog receives the current index map
        // and reports back a new map, tag list and joined names, which replace both selection
        // fields together. The label only changes for non-empty names, so clearing every tag keeps
        // the previous text.
        if (!ActivityUtils.isActivityExist(mActivity)) {
            return;
        }

        tagDialog = new PatientTagDialog(mActivity, "户主的人群及病种选择", allTags, selectedTagMap, false, new PatientTagDialog.TagChooseListener() {
            @Override
            public void onTagsChosen(TreeMap<Integer, Boolean> selectedIndexes, List<SignedPatientTag> selectedTags, String tagNames) {
                selectedTagMap = selectedIndexes;
                OfflineSignedRecordDetailActivity.this.selectedTags = selectedTags;
                if (!TextUtils.isEmpty(tagNames)) {
                    patientLabelItem.setRightText(tagNames);
                }
            }
        });
        tagDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

}
