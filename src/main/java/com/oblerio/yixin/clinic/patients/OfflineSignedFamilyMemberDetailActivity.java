/*
 * Shows one offline-signed member's details from the "membInfo" extra: name, identity number,
 * contact number, the age and sex values parsed from the identity number, and the selected tag
 * names. fillMemberInfo runs first to set selectedTagIds. loadTagsAndRender then reads all tags
 * from preferences, joins the selected names into the tag row, and builds selectedTagMap, which
 * holds the indexes into allTags of the selected tags. Tapping the tag row opens the base class's
 * showTagSelectDialog.
 */
package com.oblerio.yixin.clinic.patients;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.idcard.IdCardInfo;
import com.oblerio.yixin.common.idcard.IdCardValidator;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.core.component.SettingItem;
import com.oblerio.yixin.core.model.FamilyMemb;
import com.oblerio.yixin.core.model.SignedPatientTag;
import com.oblerio.yixin.core.persistence.NoEncryptCorePref;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 查看线下面签详情页面，展示成员详细信息
 */
public class OfflineSignedFamilyMemberDetailActivity extends BaseContractFamilyMemberActivity {

    private TextView sexText;
    private LoadingDialog progressDialog;

    private IdCardValidator dictionary = new IdCardValidator();
    private View nameRow;
    private TextView ageText;
    private SettingItem nameItem;
    /**
     * Starts as an empty list so that the tag methods still work when no member was passed in.
     */
    private List<String> selectedTagIds = new ArrayList<String>();
    private SettingItem tagItem;
    private SettingItem contactItem;//联系方式
    private SettingItem idCardItem;

    private FamilyMemb member;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_signed_family_member_detail);

        initTitleBar();

        if (null != getIntent()) {
            // member stays null when the extra is absent; fillMemberInfo then returns early and
            // the fields stay blank.
            member = (FamilyMemb) getIntent().getSerializableExtra("membInfo");
        }

        initViews();

        fillMemberInfo();
        loadTagsAndRender();
    }

    //初始化标题栏
    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this);

        titleBar.setTitle("成员信息");//设置标题
        titleBar.setLeftLayoutVisibility(View.VISIBLE);
    }

    //初始化控件
    private void initViews() {
        progressDialog = LoadingDialog.create(this);
        progressDialog.setCancelable(true);

        nameRow = findViewById(R.id.rl_name);
        sexText = (TextView) findViewById(R.id.tv_sex);
        ageText = (TextView) findViewById(R.id.tv_age);
        nameItem = (SettingItem) findViewById(R.id.setting_item_patient_name);
        tagItem = (SettingItem) findViewById(R.id.setting_item_patient_label);

        nameItem.setLeftText("姓名");
        nameItem.setRightArrow(false);
        tagItem.setLeftText("人群及病种选择");
        tagItem.setRightArrow(true);

        contactItem = (SettingItem) findViewById(R.id.setting_item_contact_number);
        contactItem.setLeftText("联系方式");
        contactItem.setRightArrow(false);

        idCardItem = (SettingItem) findViewById(R.id.setting_item_id_card);
        idCardItem.setLeftText("身份证号");
        idCardItem.setRightArrow(false);

        tagItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//弹出标签选择对话框，进行选择
                // The dialog is anchored to the tag row, with false as its second argument.
                showTagSelectDialog(tagItem, false);
            }
        });
    }

    private void fillMemberInfo() {
        if (this.member == null) {
            return;
        }
        this.selectedTagIds = this.member.getTagIdList();//获取已选标签列表
        // A member with no tag list gets an empty one, so the later tag loops run zero times
        // instead of throwing.
        if(null == this.selectedTagIds){
            this.selectedTagIds = new ArrayList<>();
        }
        showAgeAndSex(this.member.getIdentityNumber());//显示性别和年龄
        nameItem.setRightText(this.member.getBasicInfo().getAccountName());//显示姓名
        idCardItem.setRightText(this.member.getIdentityNumber());//显示身份证号
        // A null or empty contact value is shown as an empty string.
        contactItem.setRightText(TextUtils.isEmpty(this.member.getExt02()) ? "" : this.member.getExt02());//显示联系方式
    }

    private void markSelectedTags() {

        // A fresh map is made on every call, so with no tags or no selection it stays empty
        // instead of keeping old marks.
        this.selectedTagMap = new TreeMap<>();
        if (allTags == null || allTags.isEmpty()) {
            return;
        }

        if (this.selectedTagIds == null || this.selectedTagIds.isEmpty()) {
            return;
        }
        for (int i = 0; i < this.selectedTagIds.size(); i++) {
            for (int j = 0; j < allTags.size(); j++) {
                // Ids are compared as strings, and the inner loop stops at the first match. For
                // example, with allTags ids [5, 7, 9] and selected ["9", "5"], the map becomes {0:
                // true, 2: true}. A selected id that is not in allTags is skipped.
                if (String.valueOf(allTags.get(j).getId()).equals(this.selectedTagIds.get(i))) {
                    this.selectedTagMap.put(j, true);
                    break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //加载标签并且写到标签栏中
    private void loadTagsAndRender() {
        // allTags may end up null or empty when the stored JSON holds no tags; markSelectedTags
        // checks for that, but showSelectedTagNames passes allTags on as it is.
        allTags = JSON.parseArray(NoEncryptCorePref.getInstance(mActivity).getSignedPatientTag(), SignedPatientTag.class);

        //显示选择后的标签名
        showSelectedTagNames();

        //标记已选择的标签
        markSelectedTags();
    }

    private void showSelectedTagNames() {
        if (this.selectedTagIds == null) {
            return;
        }

        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < this.selectedTagIds.size(); i++) {
            // Names are joined with two spaces and no trailing space, the same format as the list
            // page.
            sb.append(getTagNameById(allTags, this.selectedTagIds.get(i)));
            if (i < this.selectedTagIds.size() - 1) {
                sb.append("  ");
            }
        }

        tagItem.setRightText(sb.toString());
    }

    //通过身份证信息显示性别和年龄
    private void showAgeAndSex(String identityNumber) {
        // An empty or unparseable identity number leaves both TextViews as the layout defines
        // them.
        if (!TextUtils.isEmpty(identityNumber)) {
            IdCardInfo idCardInfo = dictionary.parse(identityNumber);
            if (idCardInfo != null) {
                ageText.setText(dictionary.getRegionName(idCardInfo.getBirthDate()));
                // Same mapping as the list adapter: gender code 0 becomes 2, any other code
                // becomes 1.
                sexText.setText(dictionary.getGenderName(idCardInfo.getGenderCode() == 0 ? 2 : 1));
            }
        }
    }
}
