/*
 * Builds the clickable rows of a personal or friend detail page and decides where each row leads.
 * A caller creates one instance per screen with the host activity and the account being shown, and
 * may set the sign id, the signed service packages and the package parameters. It then asks
 * createItemView for each row type it wants. Each row takes its icon and label from its enum
 * constant and gets a click listener that calls either one of the open methods here or an
 * ActivityUtils helper, passing accountId and, for some screens, the sign data. createDividerView
 * supplies the gray spacer placed between groups of rows.
 */
package com.oblerio.yixin.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.clinic.DocResumeActivity;
import com.oblerio.yixin.clinic.IntroductionActivity;
import com.oblerio.yixin.clinic.patients.FriendInfoDetailItemView;
import com.oblerio.yixin.clinic.patients.SignStatusSendedByDoc;
import com.oblerio.yixin.clinic.patients.TraceAndTreatDocTabActivity;
import com.oblerio.yixin.clinic.patients.TraceAndTreatUserTabActivity;
import com.oblerio.yixin.common.DocArticlesListActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.DocDetailInfo;
import com.oblerio.yixin.core.model.SignedServicePkg;
import com.oblerio.yixin.healthaxis.HealthAxisActivity;
import com.oblerio.yixin.healthlog.HealthLogActivity;
import com.oblerio.yixin.me.healthrecord.HealthRecordActivity;
import com.oblerio.yixin.setting.DocInfoActivity;
import com.oblerio.yixin.setting.DocResumeSettingActivity;
import com.oblerio.yixin.setting.UserInfoActivity;

import java.util.List;
import java.util.Map;

public class PersonalInfoSettingItemFunction {

    /**
     * Each constant pairs an icon drawable id with the row's label text, and createItemView reads
     * both when it builds a row.
     */
    public enum PersonalInfoSettingItemType {
        IndividualInfo(R.drawable.ic_friendinfo_detail_individual_info, "个人信息"),
        Introduction(R.drawable.ic_friendinfo_detail_individual_info, "个人介绍"),
        MyResume(R.drawable.ic_friendinfo_detail_ta_resume, "我的简历"),
        TaResume(R.drawable.ic_friendinfo_detail_ta_resume, "Ta的简历"),
        DoubleReferal(R.drawable.ic_friendinfo_detail_double_referal, "分级诊疗记录"),
        MyCoin(R.drawable.ic_friendinfo_detail_my_yugecoin, "我的星帆币"),
        MyArticle(R.drawable.ic_friendinfo_detail_doc_article, "我的文章"),
        FamilyAccount(R.drawable.ic_friendinfo_detail_family_account, "亲属帐号"),
        TaFamilyAccount(R.drawable.ic_friendinfo_detail_family_account, "Ta的亲属帐号"),
        HealthRecord(R.drawable.ic_common_friend_detail_info_health_record_authorize, "医疗档案"),
        HealthLog(R.drawable.ic_common_friend_detail_info_health_log, "健康记录"),
        HealthAxis(R.drawable.ic_common_friend_detail_info_health_axis, "健康轴"),
        TraceRecord(R.drawable.ic_common_friend_detail_info_trace_record, "随访/诊疗记录"),
        PublicHealthList(R.drawable.ic_common_friend_detail_info_public_health_list, "公共卫生服务记录表"),
        SignedServicePkg(R.drawable.ic_common_friend_detail_info_sign_service_pkg, "签约服务包"),
        MyCollection(R.drawable.ic_common_friend_detail_info_my_collection, "我的收藏"),
        MISSIONCENTER(R.drawable.ic_common_friend_detail_info_mission_center, "任务中心"),
        SCOREMALL(R.drawable.ic_common_friend_detail_info_score_mall, "星帆商城"),
        INSURANCEZONE(R.drawable.ic_common_friend_detail_info_insurance_zone, "保险专区"),
        MSGCENTER(R.drawable.ic_common_friend_detail_info_msg_center, "消息中心"),
        MYFEED(R.drawable.ic_common_friend_detail_info_my_feed, "我发布的动态"),
        HELP_FEEDBACK(R.drawable.ic_common_friend_detail_info_help_feedback, "帮助与反馈"),
        FACE_RECOGNIZE(R.drawable.ic_face_recognize_search, "录入人脸信息"),
        EKA(R.drawable.ic_common_friend_detail_info_eka, "我发布的医咖视频/普通动态");

        private int mDrawableId;

        private String mLeftText;

        PersonalInfoSettingItemType(int drawableId, String leftText) {
            this.mDrawableId = drawableId;
            this.mLeftText = leftText;
        }

        public int getmDrawableId() {
            return mDrawableId;
        }

        /**
         * Enum constants are single shared instances, so calling this or setmLeftText changes the
         * icon or label of every row of that type created afterwards, anywhere in the app.
         */
        public void setmDrawableId(int mDrawableId) {
            this.mDrawableId = mDrawableId;
        }

        public String getmLeftText() {
            return mLeftText;
        }

        public void setmLeftText(String mLeftText) {
            this.mLeftText = mLeftText;
        }
    }

    /**
     * The host activity is the parent context of every row and divider and starts each destination
     * screen, so results of the startActivityForResult calls come back to it.
     */
    private Activity activity;

    /**
     * This is the account whose data the rows open. It is handed to most destination screens as
     * the accountId extra or as a helper argument.
     */
    private String accountId;

    private int flags;

    /**
     * The sign id is optional and set by the caller. When it is null or empty, the introduction
     * screen opens with canEditContact false. The trace record and service package screens receive
     * it unchanged.
     */
    private String signId;

    /**
     * Like signId, the package data is read through its getter only when the service package row
     * is tapped, so setting it after the row is created still takes effect.
     */
    private List<SignedServicePkg> signedServicePkgList;

    private Map<String, String> pkgParams;

    public PersonalInfoSettingItemFunction(Activity activity, String accountId, int flags) {
        this.activity = activity;
        this.accountId = accountId;
        this.flags = flags;
    }

    /**
     * Builds one row for the given type. The switch has a case for every constant in the enum. A
     * constant added without a case would yield a row that shows its icon and label but ignores
     * taps.
     */
    public FriendInfoDetailItemView createItemView(PersonalInfoSettingItemType itemType) {
        FriendInfoDetailItemView itemView = new FriendInfoDetailItemView(activity);
        itemView.setSettingItemLeftDrawable(itemType.getmDrawableId());
        itemView.setSettingItemLeftText(itemType.getmLeftText());
        switch (itemType) {
            case IndividualInfo:
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The account type is checked at tap time, not when the row is built.
                        // Doctors get DocInfoActivity, and everyone else gets UserInfoActivity
                        // started for a result.
                        if (AccountType.isDoctor()) {
                            openDocInfo();
                        } else {
                            openUserInfo();
                        }
                    }
                });
                break;
            case Introduction:
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openIntroduction();
                    }
                });
                break;
            case MyResume:
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openMyResume();
                    }
                });
                break;
            case TaResume:
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openTaResume();
                    }
                });
                break;
            case DoubleReferal:
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityUtils.gotoRecordListWebViewActivity(activity);
                    }
                });
                break;
            case MyCoin:
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityUtils.gotoYubiDetailWebViewActivity(activity);
                    }
                });
                break;
            case MyArticle:
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openMyArticle();
                    }
                });
                break;
            case FamilyAccount:
            // Both family-account types open the same relatives page for accountId; they differ
            // only in label text.
            case TaFamilyAccount:
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityUtils.gotoRelativeAccountWebViewActivity(activity, accountId);
                    }
                });
                break;
            case HealthRecord:
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openHealthRecord();
                    }
                });
                break;
            case HealthLog:
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openHealthLog();
                    }
                });
                break;
            case HealthAxis:
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openHealthAxis();
                    }
                });
                break;
            case TraceRecord:
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openTraceRecord();
                    }
                });
                break;
            case PublicHealthList:
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPublicHealthList();
                    }
                });
                break;
            case SignedServicePkg:
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The getters run inside the click, so values set after createItemView are
                        // used. Request code 101 means the outcome is delivered to the host
                        // activity's onActivityResult.
                        ActivityUtils.startSignServicePkgActivity(activity, getSignId(), accountId, getSignedServicePkgList(), getPkgParams(), false,
                                SignStatusSendedByDoc.HAS_ACCEPT, 101);
                    }
                });
                break;
            case MyCollection:
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityUtils.startMyCollectionActivity(activity);
                    }
                });
                break;
            case MISSIONCENTER:
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityUtils.startMissionCenterActivity(activity);
                    }
                });
                break;
            case SCOREMALL:
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityUtils.startPointMallActivity(activity);
                    }
                });
                break;
            case MSGCENTER:
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityUtils.startMsgCenterActivity(activity);
                    }
                });
                break;
            case MYFEED:
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityUtils.startPersonalFeedActivity(activity, accountId);
                    }
                });
                break;
            case HELP_FEEDBACK:
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityUtils.gotoHelpAndFeedbackWebViewActivity(activity);
                    }
                });
                break;
            case INSURANCEZONE:
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityUtils.gotoInsuranceZoneWebView(activity);
                    }
                });
                break;
            case FACE_RECOGNIZE:
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A fresh, empty Bundle is passed, so the face screen gets no extras from
                        // here.
                        ActivityUtils.startFaceRecognizeActivity(activity, new Bundle());
                    }
                });
                break;
            // Opens the same personal feed for accountId as MYFEED does.
            case EKA:
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityUtils.startPersonalFeedActivity(activity, accountId);
                    }
                });
                break;
        }

        return itemView;
    }

    protected void openIntroduction() {
        final Intent actIntent = new Intent(activity, IntroductionActivity.class);
        actIntent.putExtra("accountId", accountId);
        // canEditContact is true only for a non-empty sign id. For example, a signId of "" or null
        // gives false, and "123" gives true.
        actIntent.putExtra("canEditContact", !TextUtils.isEmpty(getSignId()));
        activity.startActivity(actIntent);
    }

    /**
     * Opens the current user's own resume editor without an accountId. openTaResume, by contrast,
     * shows the resume of accountId.
     */
    protected void openMyResume() {
        Intent intent = new Intent(activity, DocResumeSettingActivity.class);
        activity.startActivity(intent);
    }

    protected void openTaResume() {
        Intent intent = new Intent(activity, DocResumeActivity.class);
        intent.putExtra("accountId", accountId);
        activity.startActivity(intent);
    }

    protected void openDocInfo() {
        Intent intent = new Intent(activity, DocInfoActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Started for a result with request code 100, so the host activity's onActivityResult is
     * called when that screen closes.
     */
    protected void openUserInfo() {
        Intent intent = new Intent(activity, UserInfoActivity.class);
        activity.startActivityForResult(intent, 100);
    }

    protected void openHealthLog() {
        Intent intent = new Intent(activity, HealthLogActivity.class);
        intent.putExtra("accountId", accountId);
        // docToHisPatient is added only when the viewer is a doctor and isDocToPatientAllowed
        // returns true. Otherwise the extra is absent rather than false.
        if (isDocToPatientAllowed() && AccountType.isDoctor()) {
            intent.putExtra("docToHisPatient", true);
        }
        activity.startActivity(intent);
    }

    protected void openHealthRecord() {
        // Reuses the host activity's own Intent, so every extra the host was launched with is
        // carried to HealthRecordActivity. setClass and putExtra change that Intent object in
        // place, so the host's later getIntent calls see the new component and accountId.
        Intent intent = activity.getIntent();
        intent.setClass(activity, HealthRecordActivity.class);
        intent.putExtra("accountId", accountId);
        activity.startActivity(intent);
    }

    protected void openHealthAxis() {
        // Reuses the host Intent in the same way as openHealthRecord, with HealthAxisActivity as
        // the target.
        Intent intent = activity.getIntent();
        intent.setClass(activity, HealthAxisActivity.class);
        intent.putExtra("accountId", accountId);
        activity.startActivity(intent);
    }

    private void openTraceRecord() {
        Intent intent = activity.getIntent();
        // Doctors and users get different tab screens. For an account that is neither, no class is
        // set here, so the target stays whatever component the host's Intent already named.
        if (AccountType.isDoctor()) {
            intent.setClass(activity, TraceAndTreatDocTabActivity.class);
        } else if (AccountType.isUser()) {
            intent.setClass(activity, TraceAndTreatUserTabActivity.class);
        }
        intent.putExtra("accountId", accountId);
        intent.putExtra("signId", getSignId());
        activity.startActivity(intent);
    }

    protected void openPublicHealthList() {
        ActivityUtils.gotoPublicHealthListWebViewActivity(activity, accountId);
    }

    /** Opens the doctor's article list, fetching the doctor's details first if they are not cached locally. */
    protected void openMyArticle() {
        // When a locally stored copy exists, the article list opens at once without a fetch.
        DocDetailInfo docDetailInfo = BusinessLogic.getDocDetailInfoFromLocal(accountId);
        if (docDetailInfo == null) {
            // The detail is fetched only when no local copy exists, and the list opens when
            // onSuccess delivers it.
            BusinessLogic.fetchDocDetailInfo(accountId, new ResultCallback() {
                @Override
                public void onSuccess(Object obj) {
                    final DocDetailInfo docDetailInfo = (DocDetailInfo) obj;
                    openArticleList(docDetailInfo);
                }

                @Override
                public void onFail(int resultCode, String message) {

                }

                public void openArticleList(DocDetailInfo docDetailInfo) {
                    // A successful result that carries no detail object opens nothing.
                    if (docDetailInfo != null) {
                        // Like the local-copy path below, this reuses and changes the host
                        // activity's Intent, adding docExtMembId from the fetched detail.
                        Intent intent = activity.getIntent();
                        intent.setClass(activity, DocArticlesListActivity.class);
                        intent.putExtra("docExtMembId", docDetailInfo.getExtMembId());
                        intent.putExtra("accountId", accountId);
                        activity.startActivity(intent);
                    }
                }
            });
        } else {
            Intent intent = activity.getIntent();
            intent.setClass(activity, DocArticlesListActivity.class);
            intent.putExtra("docExtMembId", docDetailInfo.getExtMembId());
            intent.putExtra("accountId", accountId);
            activity.startActivity(intent);
        }
    }

    public String getSignId() {
        return signId;
    }

    public void setSignId(String signId) {
        this.signId = signId;
    }

    public List<SignedServicePkg> getSignedServicePkgList() {
        return signedServicePkgList;
    }

    public void setSignedServicePkgList(List<SignedServicePkg> signedServicePkgList) {
        this.signedServicePkgList = signedServicePkgList;
    }

    public Map<String, String> getPkgParams() {
        return pkgParams;
    }

    public void setPkgParams(Map<String, String> pkgParams) {
        this.pkgParams = pkgParams;
    }

    /**
     * Returns a spacer that is full width, 12 dp high after DensityUtils.dp2px conversion and
     * filled with common_gray. Its LinearLayout params suit a LinearLayout parent such as a row
     * container.
     */
    protected View createDividerView() {
        View dividerView = new View(activity);
        dividerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(activity, 12)));
        dividerView.setBackgroundColor(activity.getResources().getColor(R.color.common_gray));
        return dividerView;
    }

    /**
     * Returns true here. Because it is protected, a subclass can override it to keep
     * docToHisPatient off for doctors in openHealthLog.
     */
    protected boolean isDocToPatientAllowed() {
        return true;
    }

}
