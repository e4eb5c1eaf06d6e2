/*
 * Shows a doctor's view of a signed family member's profile: a contract banner on top, then a
 * fixed stack of setting items and action buttons built from the launching intent's extras.
 * onCreate builds the views first and only then calls loadSignInfo, because the fetch needs the
 * householder account id read from the intent. Sign records fetched for the householder update the
 * shared personalInfoSettingItemFunction with the sign id, service packages and payment map, and
 * fill the signed-service count. Tags come either from the intent's list or, when the viewed
 * account is the householder, from a second fetch matched against the record's tag ids.
 */
package com.oblerio.yixin.clinic.patients;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.contact.AbsInfoDetailActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.ContractBannerView;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.HospitalMembSign;
import com.oblerio.yixin.core.model.SignedPatientTag;
import com.oblerio.yixin.me.PersonalInfoSettingItemFunction;
import com.oblerio.yixin.me.PersonalInfoSettingItemFunction.PersonalInfoSettingItemType;

import java.util.ArrayList;
import java.util.List;

public class ContractFamilyMemberInfoDetailActivity extends AbsInfoDetailActivity {

    /**
     * Banner built in initViews; every later tag or date update writes into its views, so it must
     * exist before loadSignInfo's callbacks run.
     */
    private ContractBannerView signInfoComponent;
    private FriendInfoDetailItemView signedServiceItem;
    /**
     * Taken from the intent and used only for the signing protocol page; handleSignInfo gives the
     * fetched sign id to the item function but leaves this field unchanged.
     */
    private String signId;// 签约id
    private String createTime;
    /**
     * Tag names passed in by the caller, shown only when the viewed account is not the
     * householder.
     */
    private List<String> tagList;
    /**
     * Key for the sign-record fetch and the test for whether the viewed account is the
     * householder.
     */
    private String householderAccountId;// 家主的accountId

    @Override
    protected boolean isDoctorViewingPatient() {
        return true;
    }

    /**************************** 生命周期方法 ****************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, which looks up child views with findViewById.
        setContentView(com.oblerio.yixin.R.layout.activity_friend_info_detail);

        initViews();
        loadSignInfo();
    }

    /**************************** 初始化方法 ****************************/
    @Override
    @SuppressWarnings("ConstantConditions")
    protected void initViews() {
        super.initViews();
        // With no intent, all four extras stay null, so no date is shown and the householder
        // comparisons see null.
        Intent intent = getIntent();
        if (intent != null) {
            signId = intent.getStringExtra("signId");
            createTime = intent.getStringExtra("createTime");
            tagList = intent.getStringArrayListExtra("tagList");
            householderAccountId = intent.getStringExtra("houseHolderAccountId");
            personalInfoSettingItemFunction.setSignId(signId);
        }

        // 顶部条
        signInfoComponent = new ContractBannerView(mActivity, accountType, accountId);
        signInfoComponent.setBannerVisibility(View.VISIBLE);
        signInfoComponent.loadAccountInfo();
        // Only the first 10 characters are shown: a 19-character value shows its first 10, and a
        // value shorter than 10 or null leaves the date view untouched.
        if (createTime != null && createTime.length() >= 10) {
            signInfoComponent.getContractDateView().setText("签约日期：" + createTime.substring(0, 10));
        }
        signInfoComponent.setTitleBarSrCodeClickListener(new TitleBarRightClickListener());
        signInfoComponent.setSigningProtocolClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSigningProtocol();
            }
        });
        LinearLayout friendInfoDetailBtnContainer = (LinearLayout) findViewById(R.id.view_friend_info_detail_btn_container);
        friendInfoDetailBtnContainer.setVisibility(View.GONE);
        // Only for the USER account type does the title change and the article section get hidden.
        if (accountType == AccountType.USER.ordinal()) {
            signInfoComponent.getTitleView().setText("签约患者主页");
            // 如果查看自己的信息，就不判断 TA的分组了
            if (!accountId.equals(householderAccountId)) {
                showTagText();
            }
            findViewById(R.id.activity_friend_detail_info_doctor_article_rootview).setVisibility(View.GONE);
        }

        // 已签服务
        signedServiceItem = personalInfoSettingItemFunction.createItemView(PersonalInfoSettingItemType.SignedServicePkg);
        signedServiceItem.setTopDividerLineVisibility(View.VISIBLE);
        // Items appear in the order they are added, so reordering these blocks reorders the
        // screen.
        settingItemContainer.addView(signedServiceItem);

        // 分割线
        settingItemContainer.addView(createSeparatorView());

        // 个人简介
        FriendInfoDetailItemView introductionItem = personalInfoSettingItemFunction.createItemView(PersonalInfoSettingItemType.Introduction);
        introductionItem.setTopDividerLineVisibility(View.VISIBLE);
        introductionItem.applyBottomDividerMargin();

        settingItemContainer.addView(introductionItem);

        // 她的家庭
        FriendInfoDetailItemView taFamilyMemberAccount = personalInfoSettingItemFunction.createItemView(PersonalInfoSettingItemType.TaFamilyAccount);
        settingItemContainer.addView(taFamilyMemberAccount);

        // 分割线
        settingItemContainer.addView(createSeparatorView());

        // 自我健康管理
        FriendInfoDetailItemView healthKeeping = personalInfoSettingItemFunction.createItemView(PersonalInfoSettingItemType.HealthLog);
        healthKeeping.setTopDividerLineVisibility(View.VISIBLE);
        healthKeeping.applyBottomDividerMargin();
        settingItemContainer.addView(healthKeeping);

        // 她的病历
        FriendInfoDetailItemView taHealthRecord = personalInfoSettingItemFunction.createItemView(PersonalInfoSettingItemType.HealthRecord);
        taHealthRecord.applyBottomDividerMargin();
        settingItemContainer.addView(taHealthRecord);

        // 健康时间轴
        FriendInfoDetailItemView healthAxis = personalInfoSettingItemFunction.createItemView(PersonalInfoSettingItemType.HealthAxis);
        settingItemContainer.addView(healthAxis);

        // 分割线
        settingItemContainer.addView(createSeparatorView());

        // 追踪记录
        FriendInfoDetailItemView traceRecord = personalInfoSettingItemFunction.createItemView(PersonalInfoSettingItemType.TraceRecord);
        traceRecord.setTopDividerLineVisibility(View.VISIBLE);
        traceRecord.applyBottomDividerMargin();
        settingItemContainer.addView(traceRecord);

        // 公卫列表
        FriendInfoDetailItemView publicHealthItem = personalInfoSettingItemFunction.createItemView(PersonalInfoSettingItemFunction.PersonalInfoSettingItemType.PublicHealthList);
        settingItemContainer.addView(publicHealthItem);

        // Turns on the referral, lab booking, hospital booking and tracking buttons, and hides
        // health intervention and remote consultation for this screen.
        allFunctionsLayout.setVisibility(View.VISIBLE);
        doubleReferalLayout.setVisibility(View.VISIBLE); // 转诊开单
        reservationCheckLayout.setVisibility(View.VISIBLE); // 预约检验
        reservationHospitalLayout.setVisibility(View.VISIBLE); // 预约住院
        downTraceLayout.setVisibility(View.VISIBLE);// 加入追踪
        healthLogLayout.setVisibility(View.GONE);// 健康干预
        peerConsultLayout.setVisibility(View.GONE);// 远程会诊
    }

    /**
     * The loading dialog is closed on both paths, by handleSignInfo on success and directly on
     * failure.
     */
    private void loadSignInfo() {
        loadingDialog.show();
        BusinessLogic.getMemberSignRecords(householderAccountId, new ResultCallback<List<HospitalMembSign>>() {
            @Override
            public void onSuccess(List<HospitalMembSign> hospitalMembSigns) {
                handleSignInfo(hospitalMembSigns);
            }

            @Override
            public void onFail(int errorCode, String errorInfo) {
                loadingDialog.dismiss();
            }
        });
    }

    public void handleSignInfo(List<HospitalMembSign> hospitalMembSigns) {
        loadingDialog.dismiss();
        if (hospitalMembSigns != null && !hospitalMembSigns.isEmpty()) {
            // Only the first record is used; an empty or null list leaves the item function and
            // the views as they were.
            HospitalMembSign sign = hospitalMembSigns.get(0);
            personalInfoSettingItemFunction.setSignId(sign.getSignedId());
            // 更新pkg数据
            personalInfoSettingItemFunction.setSignedServicePkgList(sign.getSignedServicePkgList());
            personalInfoSettingItemFunction.setPkgParams(sign.getPaymentStatusMap());
            if (signedServiceItem != null) {
                // The right text shows the package count, for example three packages give "已签3个".
                signedServiceItem.setSettingItemRightText("已签" + sign.getSignedServicePkgList().size() + "个");
                signedServiceItem.setSettingItemRightTextColor(mActivity.getResources().getColor(R.color.common_dialog_single_choice_content));
            }
            // The tag fetch runs only for the householder, the same case that skipped showTagText
            // in initViews.
            if (accountId.equals(householderAccountId)) {
                showSignedTags(sign);
            }
        }
    }

    private void showTagText() {
        StringBuilder tagText = new StringBuilder();
        // Joins names with two spaces and none after the last, so ["A","B","C"] becomes "A  B  C".
        for (int i = 0; i < tagList.size(); i++) {
            tagText.append(tagList.get(i));
            if (i < tagList.size() - 1)
                tagText.append("  ");
        }
        signInfoComponent.getSkillContentView().setText(tagText.toString());
    }

    private void openSigningProtocol() {
        ActivityUtils.gotoSigningProtocolWebViewActivity(mActivity, signId);
    }

    /**************************** Private方法 ****************************/
    private void showSignedTags(final HospitalMembSign sign) {
        // A record without a tag list shows "无" at once with no network call.
        if (sign.getSignedTagList() != null) {
            BusinessLogic.getPatientTags(new ResultCallback<List<SignedPatientTag>>() {
                @Override
                public void onSuccess(List<SignedPatientTag> signedPatientTags) {
                    showTags(signedPatientTags);
                }

                // Turns the record's tag ids into names by looking each one up in the full tag
                // list fetched from the server.
                public void showTags(List<SignedPatientTag> signedPatientTags) {
                    // An empty or null full tag list returns early, leaving the banner text as it
                    // was.
                    if (signedPatientTags == null || signedPatientTags.isEmpty()) {
                        return;
                    }

                    StringBuilder tags = new StringBuilder();

                    List<SignedPatientTag> patientTags = sign.getSignedTagList();
                    if (patientTags != null) {
                        List<String> patientTagIds = new ArrayList<>();
                        for (int i = 0; i < patientTags.size(); i++) {
                            // Ids are compared as strings, so both sides go through string
                            // conversion before equals.
                            patientTagIds.add(patientTags.get(i).getId() + "");
                        }
                        for (int i = 0; i < patientTagIds.size(); i++) {
                            for (int j = 0; j < signedPatientTags.size(); j++) {
                                if (patientTagIds.get(i).equals(String.valueOf(signedPatientTags.get(j).getId()))) {
                                    tags.append(signedPatientTags.get(j).getTagName());
                                    // The separator depends on the id's position in the record,
                                    // not on the match count: ids [5, 8] that both match give "A
                                    // B".
                                    if (i < patientTagIds.size() - 1) {
                                        tags.append("  ");
                                    }
                                }
                            }
                        }
                    }
                    signInfoComponent.getSkillContentView().setText(tags.toString());
                }

                // A failed tag fetch does nothing, so the banner keeps whatever text it had.
                @Override
                public void onFail(int errorCode, String errorInfo) {
                }
            });
        } else {
            signInfoComponent.getSkillContentView().setText("无");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result with code 101 reloads the sign records only when the caller returned RESULT_OK
        // with needRefreshSignInfo set to true; other results only reach the base class.
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                boolean needRefreshSignInfo = data.getBooleanExtra("needRefreshSignInfo", false);
                if (needRefreshSignInfo) {
                    loadSignInfo();
                }
            }
        }
    }

}
