/*
 * Shows an account's profile page, built from the static AccountType checks, the viewed
 * accountType, isFriend() and whether the two accounts are linked as doctor and patient or signed.
 * The page is made of two banners, the article and feed panels, a list of setting items, function
 * shortcuts and bottom buttons. onCreate builds the views, then loadSignedInfo fetches the signing
 * records. Its result fills the shared isSigned, signedInfo, hasFamilyAccount and faceRecognized
 * fields, which refreshInfoItems reads whenever it rebuilds settingItemContainer. Relationship
 * actions and returning child screens call refreshInfoItems, loadSignedInfo or a banner again.
 * Doctor details delivered through the banners either load the doctor's articles and feeds or
 * close the page.
 */
package com.oblerio.yixin.contact;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.HomeActivity;
import com.oblerio.yixin.R;
import com.oblerio.yixin.clinic.patients.AddContractedPatientActivity;
import com.oblerio.yixin.clinic.patients.FriendInfoDetailItemView;
import com.oblerio.yixin.clinic.patients.PerfectPatientInfoActivity;
import com.oblerio.yixin.common.DoctorArticlePanel;
import com.oblerio.yixin.common.DoctorVideoPanel;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.component.AccountDetailLoader;
import com.oblerio.yixin.core.component.ContractBannerView;
import com.oblerio.yixin.core.component.FriendInfoBannerView;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.AddFriendRequestType;
import com.oblerio.yixin.core.model.DocDetailInfo;
import com.oblerio.yixin.core.model.DoctorArticle;
import com.oblerio.yixin.core.model.FeedInfo;
import com.oblerio.yixin.core.model.HospitalMembSign;
import com.oblerio.yixin.core.model.PatientInfo;
import com.oblerio.yixin.core.model.SignedPatientTag;
import com.oblerio.yixin.core.model.UserInfo;
import com.oblerio.yixin.discover.feed.FeedActionHelper;
import com.oblerio.yixin.me.PersonalInfoSettingItemFunction.PersonalInfoSettingItemType;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 联系人的介绍信息页面
 */
public class FriendInfoDetailActivity extends AbsInfoDetailActivity {
    /**
     * Bottom button whose label and click action switch between sending a message and sending an
     * add-friend request, depending on isFriend().
     */
    private Button messageButton;
    /**
     * Bottom button for a user viewing a doctor. refreshInfoItems labels it to create or remove
     * the doctor relation, and hides it while isSigned is true.
     */
    private Button doctorButton;
    /**
     * Bottom button for a doctor viewing a user. Its label and action switch between becomePatient
     * and removePatient, depending on isDoctorViewingPatient().
     */
    private Button patientButton;
    /**
     * Opens AddContractedPatientActivity for accountId. Only the doctor branches of
     * refreshInfoItems make it visible.
     */
    private Button signButton;
    /**
     * Banner shown while no signing records have loaded. A failed records request shows its detail
     * again.
     */
    private FriendInfoBannerView patientInfoView;
    /**
     * Banner that replaces patientInfoView once the signing-records request succeeds. It carries
     * the title, signing date, tag text and protocol link.
     */
    private ContractBannerView signedInfoView;
    // 签约用户
    private boolean isSigned = false;
    /**
     * First signing record from the last successful non-empty response, or null.
     * openSigningProtocol, loadPatientTags and the signed branches of refreshInfoItems read it.
     */
    private HospitalMembSign signedInfo;
    /**
     * Only made visible and given a click action on the page's own doctor profile.
     */
    private Button writeArticleButton;
    /**
     * Created hidden. Shown by setupDoctorProfileView and setupUserDoctorView, and filled by
     * loadDoctorArticles once doctor details arrive.
     */
    private DoctorArticlePanel articleListView;
    /**
     * Created hidden and shown in the same two modes as articleListView. loadDoctorFeeds fills it.
     */
    private DoctorVideoPanel feedListView;
    /**
     * Recreated on every refreshInfoItems pass where isSigned is true. Each time it is inserted at
     * the top of the item list.
     */
    private FriendInfoDetailItemView signedServicePkgItem;
    /**
     * Holds the result of queryFaceSearchSwitch. When true, refreshInfoItems adds the face item
     * after the family-account item.
     */
    private boolean hasFamilyAccount = false;
    /**
     * Null until refreshInfoItems reaches its hasFamilyAccount branch. Each pass there replaces it
     * with a new view, so updateFaceRecognizeItem must null-check it.
     */
    private FriendInfoDetailItemView faceRecognizeItem;
    /**
     * Result of queryFaceRegistered. Only read when refreshInfoItems builds a new face item.
     */
    private boolean faceRecognized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_info_detail);
        initViews();
        // Must follow initViews, because it attaches listeners to the two banners that
        // initInfoViews creates there.
        bindDetailListeners();
    }

    @Override
    public void onActionArrived(int action, String msg) {
        // Adds nothing beyond the superclass handling of the action.
        super.onActionArrived(action, msg);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Order matters here. The panels and both banners must exist before initButtons, whose
        // setup methods show the panels and set the banner icon. loadSignedInfo runs last, so any
        // refreshInfoItems call made during initButtons still sees isSigned and hasFamilyAccount
        // as false until the records arrive.
        initArticleView();
        initFeedView();
        initInfoViews();
        initButtons();
        loadSignedInfo();

    }

    private void initArticleView() {
        // An article click opens that article's URL in the web view. The more link opens the full
        // article list.
        articleListView = new DoctorArticlePanel(mActivity, new DoctorArticlePanel.DoctorArticleListener() {
            @Override
            public void onArticleClicked(DoctorArticle info) {
                openArticleWebView(info.getUrl());
            }

            @Override
            public void onMoreClicked() {
                FriendInfoDetailActivity.this.openDocArticles();
            }
        }, accountId);
        articleListView.hide();
    }

    private void initFeedView() {
        // A feed click finds the tapped item's position with indexOf, which relies on FeedInfo
        // equality. It then hands the whole current list and that index to the video pager, so
        // paging starts at the tapped feed.
        feedListView = new DoctorVideoPanel(mActivity, new DoctorVideoPanel.FeedListener() {
            @Override
            public void onFeedClicked(FeedInfo info) {
                List<FeedInfo> feeds = feedListView.getFeeds();
                int position = feeds.indexOf(info);
                FeedActionHelper.startPagerVideo(mActivity, feeds, position);
            }

            @Override
            public void onMoreClicked() {
                // 点击进入个人动态
                ActivityUtils.startPersonalFeedActivityOnlyEka(mActivity, accountId);
            }
        }, accountId);
        feedListView.hide();
    }

    /**
     * 初始化患者信息区域
     */
    private void initInfoViews() {
        // Both banners are built from the accountType and accountId held by the superclass. Every
        // listener wired below goes onto these two instances.
        if (getIntent() != null) {
            patientInfoView = new FriendInfoBannerView(mActivity, accountType, accountId);
            signedInfoView = new ContractBannerView(mActivity, accountType, accountId);
        }

        // Each banner gets its own TitleBarRightClickListener instance, so the title-bar action
        // behaves the same whichever banner is visible.
        signedInfoView.setTitleBarSrCodeClickListener(new TitleBarRightClickListener());
        patientInfoView.setTitleBarSrCodeClickListener(new TitleBarRightClickListener());
        patientInfoView.setHeadImgClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showHeadImage();
            }
        });

        // The protocol link only works once signedInfo is set. Before that, openSigningProtocol
        // shows a toast instead.
        signedInfoView.setSigningProtocolClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openSigningProtocol();
            }
        });

        // Starts PerfectPatientInfoActivity with request code 102. onActivityResult answers that
        // code by refreshing the banner's verification state.
        patientInfoView.setGotoPerfectPhoneNumIdentityNumOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openPerfectPatientInfo();
            }
        });
    }

    private void loadSignedInfo() {
        // Shown here and dismissed first in both callbacks. The face queries that follow a success
        // run without a dialog.
        loadingDialog.show();
        BusinessLogic.getMemberSignRecords(accountId, new ResultCallback<List<HospitalMembSign>>() {
            @Override
            public void onSuccess(List<HospitalMembSign> result) {
                loadingDialog.dismiss();
                // Only a non-empty list marks the account as signed. An empty list leaves
                // signedInfo, the sign id and the date label unset.
                isSigned = result != null && !result.isEmpty();
                // Any successful response, even an empty list, hides the patient detail and shows
                // the signed banner. Only a failed request keeps the plain patient banner.
                patientInfoView.setDetailVisibility(View.GONE);
                signedInfoView.setBannerVisibility(View.VISIBLE);
                signedInfoView.loadAccountInfo();
                // Only the first record is used. With three records returned, result.get(0)
                // supplies the sign id, package list and payment-status map.
                if (result != null && !result.isEmpty()) {
                    signedInfo = result.get(0);
                    personalInfoSettingItemFunction.setSignId(signedInfo.getSignedId());
                    personalInfoSettingItemFunction.setSignedServicePkgList(signedInfo.getSignedServicePkgList());
                    personalInfoSettingItemFunction.setPkgParams(signedInfo.getPaymentStatusMap());

                    // The date label takes the first ten characters of confirmTime. A 19-character
                    // value yields its first ten. A 7-character value leaves the label as it was.
                    if (signedInfo != null && signedInfo.getConfirmTime() != null && signedInfo.getConfirmTime().length() >= 10) {
                        signedInfoView.getContractDateView().setText("签约日期：" + signedInfo.getConfirmTime().substring(0, 10));
                    }
                }

                // The title follows the viewed accountType. Tags are fetched only for a signed
                // user account, because loadPatientTags reads signedInfo.
                if (accountType == AccountType.USER.ordinal()) {
                    signedInfoView.getTitleView().setText("签约患者主页");
                    if (isSigned) {
                        loadPatientTags();
                    }
                } else if (accountType == AccountType.DOCTOR.ordinal()) {
                    signedInfoView.getTitleView().setText("签约医生主页");
                } else {
                    signedInfoView.getTitleView().setText("签约人主页");
                }

                // Face queries and the refresh run only when AccountType.getAccountType() differs
                // from the viewed accountType. For same-type views, this callback never rebuilds
                // the items. When the switch is true, the refresh waits for the face-registered
                // query. If either query fails, no refresh happens from here.
                if (AccountType.getAccountType() != accountType) {
                    BusinessLogic.queryFaceSearchSwitch(new ResultCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean result) {
                            hasFamilyAccount = result;
                            if (result) {
                                BusinessLogic.queryFaceRegistered(accountId, new ResultCallback<Boolean>() {
                                    @Override
                                    public void onSuccess(Boolean result) {
                                        faceRecognized = result;
                                        refreshInfoItems();
                                    }

                                    @Override
                                    public void onFail(int code, String errorMsg) {
                                    }
                                });
                            } else {
                                refreshInfoItems();
                            }
                        }

                        @Override
                        public void onFail(int code, String errorMsg) {
                        }
                    });
                }
            }

            @Override
            public void onFail(int code, String errorMsg) {
                loadingDialog.dismiss();
                // Clears isSigned but leaves signedInfo as any earlier successful call set it.
                // Same-type views are not refreshed, as in the success path.
                isSigned = false;
                patientInfoView.setDetailVisibility(View.VISIBLE);
                signedInfoView.setBannerVisibility(View.GONE);
                if (AccountType.getAccountType() != accountType) {
                    refreshInfoItems();
                }
            }
        });
    }

    private void loadPatientTags() {
        // Runs only when isSigned was just set, so signedInfo is non-null here. A null tag list
        // shows "无" without any request.
        if (signedInfo.getSignedTagList() != null) {
            // Fetches the full tag catalogue and keeps only the names whose ids appear in this
            // account's signed tags. An empty or failed catalogue leaves the skill text unchanged.
            BusinessLogic.getPatientTags(new ResultCallback<List<SignedPatientTag>>() {
                @Override
                public void onSuccess(List<SignedPatientTag> result) {
                    if (result != null && !result.isEmpty()) {
                        StringBuilder ret = new StringBuilder();
                        List<SignedPatientTag> tags = signedInfo.getSignedTagList();
                        if (tags != null) {
                            List<String> tagIds = new ArrayList<String>();

                            // Ids are compared as strings on both sides. With signed tag ids 3 and
                            // 7 and a catalogue holding 3→A and 7→B, the text becomes "A  B", with
                            // the separator added after every id except the last.
                            for (int i = 0; i < tags.size(); i++) {
                                tagIds.add("" + tags.get(i).getId());
                            }

                            for (int i = 0; i < tagIds.size(); i++) {
                                for (int j = 0; j < result.size(); j++) {
                                    if (tagIds.get(i).equals(String.valueOf(result.get(j).getId()))) {
                                        ret.append(result.get(j).getTagName());
                                        if (i < tagIds.size() - 1) {
                                            ret.append("  ");
                                        }
                                    }
                                }
                            }
                        }

                        // Written once, after all ids have been matched. Catalogue entries
                        // matching no signed id contribute nothing.
                        signedInfoView.getSkillContentView().setText(ret.toString());
                    }

                }

                @Override
                public void onFail(int code, String errorMsg) {

                }
            });
        } else {
            signedInfoView.getSkillContentView().setText("无");
        }
    }

    private void showHeadImage() {
        String url = "";
        // Uses the cached UserInfo for accountId. When it is missing or its image URL is empty,
        // the default doctor head drawable is shown as a resource URI, so the viewer always gets a
        // URL.
        UserInfo userInfo = BusinessLogic.getUserInfo(accountId);
        if (userInfo != null) {
            url = userInfo.getImageUrl();
        }

        if (TextUtils.isEmpty(url)) {
            url = FrescoImageLoader.resourceToUri(R.drawable.ic_default_head_image_doc).toString();
        }

        ActivityUtils.startSimpleImageViewerActivity(mActivity, url, null);
    }

    /**
     * 底部按钮
     */
    private void initButtons() {
        messageButton = (Button) findViewById(R.id.view_friend_info_detail_btn1);
        doctorButton = (Button) findViewById(R.id.view_friend_info_detail_btn3);
        patientButton = (Button) findViewById(R.id.view_friend_info_detail_btn4);
        signButton = (Button) findViewById(R.id.view_friend_info_detail_btn5);
        writeArticleButton = (Button) findViewById(R.id.view_friend_info_detail_write_article);

        // On the page's own profile, every function shortcut and bottom button is hidden, and
        // personal setting items are built instead. The early return skips the relationship modes
        // and adjustButtonWeights.
        if (SessionStore.getAccountId(mActivity).equals(accountId)) {
            allFunctionsLayout.setVisibility(View.GONE);
            messageButton.setVisibility(View.GONE);
            doctorButton.setVisibility(View.GONE);
            patientButton.setVisibility(View.GONE);

            LinearLayout buttonContainer = (LinearLayout) findViewById(R.id.view_friend_info_detail_btn_container);
            buttonContainer.setVisibility(View.GONE);
            // Own doctor profile: personal info and resume, then referral (only when
            // AccountType.isAuthentication() holds), coin and collection, then the article list,
            // with separators between groups.
            if (AccountType.isDoctor()) {
                writeArticleButton.setVisibility(View.VISIBLE);
                FriendInfoDetailItemView itemViewIndividualInfo = personalInfoSettingItemFunction
                        .createItemView(PersonalInfoSettingItemType.IndividualInfo);
                itemViewIndividualInfo.setTopDividerLineVisibility(View.VISIBLE);
                itemViewIndividualInfo.applyBottomDividerMargin();
                FriendInfoDetailItemView itemViewResume = personalInfoSettingItemFunction
                        .createItemView(PersonalInfoSettingItemType.MyResume);
                settingItemContainer.addView(itemViewIndividualInfo);
                settingItemContainer.addView(itemViewResume);
                settingItemContainer.addView(createSeparatorView());

                FriendInfoDetailItemView itemViewDoubleReferal = null;
                if (AccountType.isAuthentication()) {
                    itemViewDoubleReferal = personalInfoSettingItemFunction.createItemView(PersonalInfoSettingItemType.DoubleReferal);
                    itemViewDoubleReferal.setTopDividerLineVisibility(View.VISIBLE);
                    itemViewDoubleReferal.applyBottomDividerMargin();
                    settingItemContainer.addView(itemViewDoubleReferal);
                }
                FriendInfoDetailItemView itemViewCoin = personalInfoSettingItemFunction.createItemView(PersonalInfoSettingItemType.MyCoin);
                itemViewCoin.applyBottomDividerMargin();
                settingItemContainer.addView(itemViewCoin);

                FriendInfoDetailItemView itemViewCollection = personalInfoSettingItemFunction.createItemView(PersonalInfoSettingItemType.MyCollection);
                settingItemContainer.addView(itemViewCollection);
                settingItemContainer.addView(createSeparatorView());

                FriendInfoDetailItemView itemViewMyArticle = personalInfoSettingItemFunction.createItemView(PersonalInfoSettingItemType.MyArticle);
                itemViewMyArticle.setTopDividerLineVisibility(View.VISIBLE);
                settingItemContainer.addView(itemViewMyArticle);

                // The coin item shows its balance asynchronously. It keeps its initial text if the
                // request fails.
                loadCoinBalance(itemViewCoin);
                writeArticleButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the article editor for a result, passing null as the second
                        // argument.
                        ActivityUtils.startWriteArticleActivityForResult(mActivity, null);
                    }
                });
            } else if (AccountType.isUser()) {
                // Own user profile: personal info and family account, then referral, coin and
                // collection. No write-article button is shown.
                FriendInfoDetailItemView itemViewIndividualInfo = personalInfoSettingItemFunction
                        .createItemView(PersonalInfoSettingItemType.IndividualInfo);
                itemViewIndividualInfo.setTopDividerLineVisibility(View.VISIBLE);
                itemViewIndividualInfo.applyBottomDividerMargin();
                FriendInfoDetailItemView itemViewFamily = personalInfoSettingItemFunction
                        .createItemView(PersonalInfoSettingItemType.FamilyAccount);
                settingItemContainer.addView(itemViewIndividualInfo);
                settingItemContainer.addView(itemViewFamily);
                settingItemContainer.addView(createSeparatorView());

                FriendInfoDetailItemView itemViewDoubleReferal = personalInfoSettingItemFunction
                        .createItemView(PersonalInfoSettingItemType.DoubleReferal);
                itemViewDoubleReferal.setTopDividerLineVisibility(View.VISIBLE);
                itemViewDoubleReferal.applyBottomDividerMargin();
                settingItemContainer.addView(itemViewDoubleReferal);
                FriendInfoDetailItemView itemViewCoin = personalInfoSettingItemFunction.createItemView(PersonalInfoSettingItemType.MyCoin);
                itemViewCoin.applyBottomDividerMargin();
                settingItemContainer.addView(itemViewCoin);
                FriendInfoDetailItemView itemViewHealthRecordAuth = personalInfoSettingItemFunction.createItemView(PersonalInfoSettingItemType.MyCollection);
                settingItemContainer.addView(itemViewHealthRecordAuth);
                loadCoinBalance(itemViewCoin);
            }

            return;
        }
        // For other accounts, one setup method runs for each of the four viewer-type and
        // viewed-type pairs. Any other pair leaves the buttons as the layout defines them.
        if (AccountType.isDoctor()) {
            if (AccountType.DOCTOR.ordinal() == accountType) {
                // 医生看医生
                setupDoctorProfileView();
            } else if (AccountType.USER.ordinal() == accountType) {
                // 医生看患者
                setupPatientMode();
            }
        } else if (AccountType.isUser()) {
            if (AccountType.DOCTOR.ordinal() == accountType) {
                // 患者看医生
                setupUserDoctorView();
            } else if (AccountType.USER.ordinal() == accountType) {
                // 患者看患者
                setupUserProfileView();
            }
        }
        // Weights are computed once here from the visibility at this moment. Later visibility
        // changes in refreshInfoItems do not reapply them.
        adjustButtonWeights();
    }

    /**
     * 根据按钮状况调整按钮比重
     */
    private void adjustButtonWeights() {
        // Looks at every child of the button container, not only the named buttons, and keeps
        // those currently VISIBLE in layout order.
        LinearLayout buttonContainer = (LinearLayout) findViewById(R.id.view_friend_info_detail_btn_container);
        int childCount = buttonContainer.getChildCount();

        List<View> visibleButtons = new ArrayList<>();
        for (int i = 0; i < childCount; i++) {
            View child = buttonContainer.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                visibleButtons.add(child);
            }
        }

        // With exactly two visible, the first in layout order gets weight 2 and the orange
        // background, and the second gets weight 1. For example, visible patient and sign buttons
        // split the width 2:1. Zero, one or three or more visible buttons are left untouched.
        if (visibleButtons.size() == 1) {
            // 不处理，和父布局宽度一致
        } else if (visibleButtons.size() == 2) {
            // 黄色两倍比重，灰色一倍比重
            LayoutParams layoutParams = (LayoutParams) visibleButtons.get(0).getLayoutParams();
            layoutParams.weight = 2;
            visibleButtons.get(0).setBackgroundResource(R.drawable.selector_common_btn_orange);
            visibleButtons.get(0).setLayoutParams(layoutParams);

            layoutParams = (LayoutParams) visibleButtons.get(1).getLayoutParams();
            layoutParams.weight = 1;
            visibleButtons.get(1).setLayoutParams(layoutParams);
        }
    }

    /**
     * Shows only patientButton, then builds the items at once with the default isSigned. It
     * rebuilds them again when the patient list load succeeds, so isDoctorViewingPatient is
     * evaluated a second time.
     */
    private void setupPatientMode() {
        patientButton.setVisibility(View.VISIBLE);
        messageButton.setVisibility(View.GONE);
        doctorButton.setVisibility(View.GONE);
        refreshInfoItems();
        loadPatientList();
    }

    /**
     * 医生看医生
     */
    private void setupDoctorProfileView() {
        // Doctor viewing doctor. Because loadSignedInfo refreshes only for mixed-type views, these
        // resume and feed items are not cleared by refreshInfoItems from there.
        FriendInfoDetailItemView itemViewResume = personalInfoSettingItemFunction.createItemView(PersonalInfoSettingItemType.TaResume);
        itemViewResume.setTopDividerLineVisibility(View.VISIBLE);
        settingItemContainer.addView(itemViewResume);
        settingItemContainer.addView(createSeparatorView());
        FriendInfoDetailItemView itemViewDynamic = personalInfoSettingItemFunction.createItemView(PersonalInfoSettingItemType.MYFEED);
        itemViewDynamic.setSettingItemLeftText("Ta发布的动态");
        itemViewDynamic.setTopDividerLineVisibility(View.VISIBLE);
        settingItemContainer.addView(itemViewDynamic);

        // Peer consult and down-trace shortcuts are shown. Referral, reservation and health-log
        // shortcuts are hidden.
        allFunctionsLayout.setVisibility(View.VISIBLE);
        peerConsultLayout.setVisibility(View.VISIBLE);
        downTraceLayout.setVisibility(View.VISIBLE);
        doubleReferalLayout.setVisibility(View.GONE);
        reservationCheckLayout.setVisibility(View.GONE);
        reservationHospitalLayout.setVisibility(View.GONE);
        healthLogLayout.setVisibility(View.GONE);

        messageButton.setVisibility(View.VISIBLE);
        doctorButton.setVisibility(View.GONE);
        patientButton.setVisibility(View.GONE);

        // This mode and setupUserDoctorView are the only places that make the article and feed
        // panels visible.
        articleListView.show();
        feedListView.show();

        if (isFriend()) {
            messageButton.setText("发消息");
            // For a friend, the button returns to HomeActivity with the friend's id under the
            // p2p-message extra and closes this page.
            messageButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 回到聊天界面
                    Intent intent = new Intent(mActivity, HomeActivity.class);
                    intent.putExtra("send_p2p_message_from_friend_account", accountId);
                    startActivity(intent);
                    finish();
                }
            });

            // The settings icon on the banner is set only for friends in this mode.
            patientInfoView.setRightButtonIcon(R.drawable.ic_common_friendinfo_setting);
        } else {
            messageButton.setText("添加好友");
            // For a non-friend, the button sends an add-friend request through openChat instead of
            // opening a chat.
            messageButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openChat(accountId);
                }
            });
        }
    }

    private void setupUserDoctorView() {
        // User viewing doctor. Only doctorButton is shown here, and refreshInfoItems later sets
        // its label, action and final visibility.
        doctorButton.setVisibility(View.VISIBLE);
        patientButton.setVisibility(View.GONE);
        messageButton.setVisibility(View.GONE);
        articleListView.show();
        feedListView.show();

        refreshInfoItems();
        loadPatientList();
    }

    /**
     * 普通用户看普通用户
     */
    private void setupUserProfileView() {
        // User viewing user. The introduction is the only setting item, and for the same-type
        // reason above it stays in place after loadSignedInfo.
        FriendInfoDetailItemView itemViewIntroduction = personalInfoSettingItemFunction
                .createItemView(PersonalInfoSettingItemType.Introduction);
        itemViewIntroduction.setTopDividerLineVisibility(View.VISIBLE);
        settingItemContainer.addView(itemViewIntroduction);

        messageButton.setVisibility(View.VISIBLE);
        doctorButton.setVisibility(View.GONE);
        patientButton.setVisibility(View.GONE);

        // 如果是好友，显示功能，只显示发消息
        if (isFriend()) {
            // A friend sees the function area with only the health-log shortcut, plus the message
            // button.
            allFunctionsLayout.setVisibility(View.VISIBLE);
            healthLogLayout.setVisibility(View.VISIBLE);
            peerConsultLayout.setVisibility(View.GONE);
            downTraceLayout.setVisibility(View.GONE);
            doubleReferalLayout.setVisibility(View.GONE);
            reservationCheckLayout.setVisibility(View.GONE);
            reservationHospitalLayout.setVisibility(View.GONE);
            messageButton.setText("发消息");

            messageButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 回到聊天界面
                    Intent intent = new Intent(mActivity, HomeActivity.class);
                    intent.putExtra("send_p2p_message_from_friend_account", accountId);
                    startActivity(intent);
                    finish();
                }
            });
            patientInfoView.setRightButtonIcon(R.drawable.ic_common_friendinfo_setting);
        } else {
            // A non-friend sees no function area, and the message button sends an add-friend
            // request.
            allFunctionsLayout.setVisibility(View.GONE);
            messageButton.setText("添加好友");
            messageButton.setOnClickListener(new OnClickListener() {// 患者用户视图添加好友
                @Override
                public void onClick(View v) {
                    openChat(accountId);
                }
            });
        }
    }

    private void loadPatientList() {
        // The returned list is not used here. Success only triggers another refreshInfoItems, and
        // failure leaves the current items.
        BusinessLogic.loadPatients(new ResultCallback<List<PatientInfo>>() {
            @Override
            public void onSuccess(List<PatientInfo> result) {
                refreshInfoItems();
            }

            @Override
            public void onFail(int code, String errorMsg) {

            }
        });
    }

    private void refreshInfoItems() {
        // Clearing first lets this run many times without duplicating items. Every branch below
        // rebuilds the whole list from the shared fields.
        settingItemContainer.removeAllViews();
        // The relationship branch covers a doctor viewing a linked patient and a user viewing a
        // linked doctor. The else branch covers unlinked accounts.
        if (isDoctorViewingPatient()) {
            patientInfoView.setSigningVisible(false);
            // 医生视角
            if (AccountType.isDoctor()) {
                // 医生看患者
                FriendInfoDetailItemView itemViewIntroduction = personalInfoSettingItemFunction.createItemView(PersonalInfoSettingItemType.Introduction);
                itemViewIntroduction.setTopDividerLineVisibility(View.VISIBLE);
                itemViewIntroduction.applyBottomDividerMargin();
                settingItemContainer.addView(itemViewIntroduction);

                // Without a family account, the family item ends its group with a separator.
                // Otherwise a new face item follows it and is set from faceRecognized.
                if (hasFamilyAccount == false) {
                    FriendInfoDetailItemView itemViewAddFamilyAccount = personalInfoSettingItemFunction
                            .createItemView(PersonalInfoSettingItemType.TaFamilyAccount);
                    settingItemContainer.addView(itemViewAddFamilyAccount);
                    settingItemContainer.addView(createSeparatorView());
                } else {
                    // 添加家庭账号
                    FriendInfoDetailItemView itemViewAddFamilyAccount = personalInfoSettingItemFunction
                            .createItemView(PersonalInfoSettingItemType.TaFamilyAccount);
                    itemViewAddFamilyAccount.applyBottomDividerMargin();
                    settingItemContainer.addView(itemViewAddFamilyAccount);

                    faceRecognizeItem = personalInfoSettingItemFunction
                            .createItemView(PersonalInfoSettingItemType.FACE_RECOGNIZE);
                    settingItemContainer.addView(faceRecognizeItem);
                    settingItemContainer.addView(createSeparatorView());
                    updateFaceRecognizeItem(faceRecognized);
                }

                FriendInfoDetailItemView itemViewHealthLog = personalInfoSettingItemFunction.createItemView(PersonalInfoSettingItemType.HealthLog);
                itemViewHealthLog.setTopDividerLineVisibility(View.VISIBLE);
                itemViewHealthLog.applyBottomDividerMargin();
                settingItemContainer.addView(itemViewHealthLog);
                FriendInfoDetailItemView itemViewHealthRecord = personalInfoSettingItemFunction.createItemView(PersonalInfoSettingItemType.HealthRecord);
                itemViewHealthRecord.applyBottomDividerMargin();
                settingItemContainer.addView(itemViewHealthRecord);
                FriendInfoDetailItemView itemViewHealthAxis = personalInfoSettingItemFunction.createItemView(PersonalInfoSettingItemType.HealthAxis);
                settingItemContainer.addView(itemViewHealthAxis);
                settingItemContainer.addView(createSeparatorView());
                // 如果已签约，展示签约服务包和轨迹动态
                if (isSigned) {
                    // Adding at indexes 0 and 1 places the package item and its separator above
                    // the introduction added earlier. The count comes from signedInfo, so three
                    // packages show "已签3个".
                    signedServicePkgItem = personalInfoSettingItemFunction.createItemView(PersonalInfoSettingItemType.SignedServicePkg);
                    signedServicePkgItem.setTopDividerLineVisibility(View.VISIBLE);
                    settingItemContainer.addView(signedServicePkgItem, 0);
                    settingItemContainer.addView(createSeparatorView(), 1);
                    signedServicePkgItem.setSettingItemRightText("已签" + signedInfo.getSignedServicePkgList().size() + "个");
                    signedServicePkgItem.setSettingItemRightTextColor(mActivity.getResources().getColor(R.color.common_dialog_single_choice_content));
                    // Trace record and public-health items follow the health group only when
                    // signed. Unsigned pages get just the public-health item, with its own top
                    // divider.
                    FriendInfoDetailItemView itemViewTraceRecord = personalInfoSettingItemFunction.createItemView(PersonalInfoSettingItemType.TraceRecord);
                    itemViewTraceRecord.setTopDividerLineVisibility(View.VISIBLE);
                    itemViewTraceRecord.applyBottomDividerMargin();
                    FriendInfoDetailItemView itemViewPublicHealth = personalInfoSettingItemFunction.createItemView(PersonalInfoSettingItemType.PublicHealthList);
                    settingItemContainer.addView(itemViewTraceRecord);
                    settingItemContainer.addView(itemViewPublicHealth);
                } else {
                    FriendInfoDetailItemView itemViewPublicHealth = personalInfoSettingItemFunction.createItemView(PersonalInfoSettingItemType.PublicHealthList);
                    itemViewPublicHealth.setTopDividerLineVisibility(View.VISIBLE);
                    settingItemContainer.addView(itemViewPublicHealth);
                }

                // Doctor-side shortcuts: referral, both reservations, down-trace and ECG are
                // shown, while peer consult and health log are hidden.
                allFunctionsLayout.setVisibility(View.VISIBLE);
                doubleReferalLayout.setVisibility(View.VISIBLE);
                reservationCheckLayout.setVisibility(View.VISIBLE);
                reservationHospitalLayout.setVisibility(View.VISIBLE);
                peerConsultLayout.setVisibility(View.GONE);
                downTraceLayout.setVisibility(View.VISIBLE);
                healthLogLayout.setVisibility(View.GONE);
                ecgMeasureLayout.setVisibility(View.VISIBLE);
                // Unsigned patients show remove-patient and start-signing buttons. Signed patients
                // hide both. The listeners below are set either way.
                if (!isSigned) {
                    patientButton.setVisibility(View.VISIBLE);
                    signButton.setVisibility(View.VISIBLE);
                    signButton.setText("发起签约");
                } else {
                    signButton.setVisibility(View.GONE);
                    patientButton.setVisibility(View.GONE);
                }
                patientButton.setText("解除患者");
                patientButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removePatient();
                    }
                });
                signButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mActivity, AddContractedPatientActivity.class);
                        intent.putExtra("accountId", accountId);
                        startActivity(intent);
                    }
                });
                // Passes the health-record item created above, so only this pass's view receives
                // the permission result.
                loadHealthRecordAuth(itemViewHealthRecord);
                patientInfoView.setContainerVisibility(View.VISIBLE);
            } else {
                // User viewing a linked doctor. This branch shows no function shortcuts.
                patientInfoView.setRightButtonIcon(R.drawable.ic_common_friendinfo_setting);

                allFunctionsLayout.setVisibility(View.GONE);
                // 患者看医生
                FriendInfoDetailItemView itemViewResume = personalInfoSettingItemFunction.createItemView(PersonalInfoSettingItemType.TaResume);
                itemViewResume.setTopDividerLineVisibility(View.VISIBLE);
                settingItemContainer.addView(itemViewResume);
                // Signed: the package item goes to the top, then resume, trace record and the
                // doctor's feeds. Unsigned: resume, a separator, then feeds.
                if (isSigned) {
                    signedServicePkgItem = personalInfoSettingItemFunction.createItemView(PersonalInfoSettingItemType.SignedServicePkg);
                    signedServicePkgItem.setTopDividerLineVisibility(View.VISIBLE);
                    settingItemContainer.addView(signedServicePkgItem, 0);
                    settingItemContainer.addView(createSeparatorView(), 1);
                    signedServicePkgItem.setSettingItemRightText("已签" + signedInfo.getSignedServicePkgList().size() + "个");
                    signedServicePkgItem.setSettingItemRightTextColor(mActivity.getResources().getColor(R.color.common_dialog_single_choice_content));

                    FriendInfoDetailItemView itemViewTraceRecord = personalInfoSettingItemFunction.createItemView(PersonalInfoSettingItemType.TraceRecord);
                    settingItemContainer.addView(itemViewTraceRecord);
                    itemViewResume.applyBottomDividerMargin();
                    settingItemContainer.addView(createSeparatorView());

                    FriendInfoDetailItemView itemViewDynamic = personalInfoSettingItemFunction.createItemView(PersonalInfoSettingItemType.MYFEED);
                    itemViewDynamic.setSettingItemLeftText("Ta发布的动态");
                    itemViewDynamic.setTopDividerLineVisibility(View.VISIBLE);
                    settingItemContainer.addView(itemViewDynamic);
                } else {
                    settingItemContainer.addView(createSeparatorView());
                    FriendInfoDetailItemView itemViewDynamic = personalInfoSettingItemFunction.createItemView(PersonalInfoSettingItemType.MYFEED);
                    itemViewDynamic.setSettingItemLeftText("Ta发布的动态");
                    itemViewDynamic.setTopDividerLineVisibility(View.VISIBLE);
                    settingItemContainer.addView(itemViewDynamic);
                }

                // The remove button appears only while unsigned. It calls removePatient, the same
                // request used from the doctor side.
                if (!isSigned) {
                    doctorButton.setVisibility(View.VISIBLE);
                } else {
                    doctorButton.setVisibility(View.GONE);
                }
                doctorButton.setText("解除我的医生");
                doctorButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removePatient();
                    }
                });
            }

        } else {
            // No relationship yet. Both sides get a button that calls becomePatient, which sends
            // the same DOCTOR_PATIENT request either way.
            patientInfoView.setSigningVisible(false);
            // 普遍用户视角
            if (AccountType.isDoctor()) {
                FriendInfoDetailItemView itemViewIntroduction = personalInfoSettingItemFunction
                        .createItemView(PersonalInfoSettingItemType.Introduction);
                itemViewIntroduction.setTopDividerLineVisibility(View.VISIBLE);
                settingItemContainer.addView(itemViewIntroduction);

                allFunctionsLayout.setVisibility(View.VISIBLE);
                doubleReferalLayout.setVisibility(View.VISIBLE);
                reservationCheckLayout.setVisibility(View.VISIBLE);
                reservationHospitalLayout.setVisibility(View.VISIBLE);
                peerConsultLayout.setVisibility(View.GONE);
                downTraceLayout.setVisibility(View.VISIBLE);
                healthLogLayout.setVisibility(View.GONE);
                // Only the label and action change here. patientButton keeps the visibility given
                // earlier by setupPatientMode.
                patientButton.setText("成为我的患者");
                patientButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        becomePatient();
                    }
                });
                signButton.setVisibility(View.VISIBLE);
                signButton.setText("发起签约");
                signButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mActivity, AddContractedPatientActivity.class);
                        intent.putExtra("accountId", accountId);
                        startActivity(intent);
                    }
                });

                // Hides the banner's container, which the linked-patient branch makes visible.
                patientInfoView.setContainerVisibility(View.GONE);
            } else {
                // An unlinked doctor gets a different settings icon from a linked one.
                patientInfoView.setRightButtonIcon(R.drawable.ic_common_friendinfo_setting2);
                allFunctionsLayout.setVisibility(View.GONE);
                FriendInfoDetailItemView itemViewResume = personalInfoSettingItemFunction.createItemView(PersonalInfoSettingItemType.TaResume);
                settingItemContainer.addView(itemViewResume);
                settingItemContainer.addView(createSeparatorView());

                FriendInfoDetailItemView itemViewDynamic = personalInfoSettingItemFunction.createItemView(PersonalInfoSettingItemType.MYFEED);
                itemViewDynamic.setSettingItemLeftText("Ta发布的动态");
                itemViewDynamic.setTopDividerLineVisibility(View.VISIBLE);
                settingItemContainer.addView(itemViewDynamic);

                doctorButton.setText("成为我的医生");
                doctorButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        becomePatient();
                    }
                });
            }

        }

    }

    /**
     * 是否是医生看患者
     */
    @Override
    protected boolean isDoctorViewingPatient() {
        // True when a local patient record exists for accountId or the account is signed.
        // refreshInfoItems also takes this branch when a user views a doctor.
        return BusinessLogic.getPatientInfoFromLocal(accountId) != null || isSigned;
    }

    public void becomePatient() {
        loadingDialog.show();
        // Sends the DOCTOR_PATIENT ordinal as a decimal string for the relation type.
        BusinessLogic.addDoctorPatientRelation(accountId, "" + AddFriendRequestType.DOCTOR_PATIENT.ordinal(), new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                UserInfo userInfo = BusinessLogic.getUserInfo(accountId);
                if (userInfo != null) {
                    // A fastjson round trip copies the matching properties of the cached UserInfo
                    // into a new PatientInfo. Storing it locally makes isDoctorViewingPatient true
                    // for the refresh below.
                    PatientInfo patientInfo = JSON.parseObject(JSON.toJSONString(userInfo), PatientInfo.class);
                    BusinessLogic.addOrUpdatePatientInfoToLocal(patientInfo);
                }
                // Items are rebuilt before the dialog closes. A failure leaves the page unchanged.
                refreshInfoItems();
                loadingDialog.dismiss();
            }

            @Override
            public void onFail(int code, String errorMsg) {
                loadingDialog.dismiss();
            }
        });
    }

    public void removePatient() {
        loadingDialog.show();
        BusinessLogic.removeSystemTagMember(accountId, "" + AddFriendRequestType.DOCTOR_PATIENT.ordinal(), new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // Drops the local patient record so isDoctorViewingPatient can turn false. It
                // stays true while isSigned holds.
                PatientInfo info = BusinessLogic.getPatientInfoFromLocal(accountId);
                if (info != null) {
                    BusinessLogic.removePatientInfoFromLocal(info);
                }
                refreshInfoItems();
                // Marks the page's result as RESULT_OK, so a caller that started it for a result
                // sees the change.
                setResult(Activity.RESULT_OK);
                loadingDialog.dismiss();
            }

            @Override
            public void onFail(int code, String errorMsg) {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Wraps the one id in a list because sendAddFriendRequests takes a list of accounts.
     */
    private void openChat(String accountId) {
        List<String> accountList = new ArrayList<>();
        accountList.add(accountId);
        ChatMessageUtils.sendAddFriendRequests(mActivity, accountList, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog still showing from a pending request so it goes away with the activity.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

    }

    /**
     * 获取余额
     */
    private void loadCoinBalance(final FriendInfoDetailItemView itemViewCoin) {
        // Passes the fixed argument "1". An empty result shows "0渔币", and "25" shows "25渔币". A
        // failure leaves the item's text unchanged.
        BusinessLogic.fetchAmount("1", new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                itemViewCoin.setSettingItemRightText(TextUtils.isEmpty(result) ? "0渔币" : result + "渔币");
            }

            @Override
            public void onFail(int code, String errorMsg) {

            }
        });
    }

    private void bindDetailListeners() {
        // Each banner gets a listener, so details loaded through either banner reach
        // handleDocDetailInfo.
        patientInfoView.setGetDocDetailInfoListener(new DocDetailListener());
        signedInfoView.setGetDocDetailInfoListener(new DocDetailListener());
    }

    private class DocDetailListener implements AccountDetailLoader.DocDetailListener {
        @Override
        public void onDocDetailLoaded(DocDetailInfo docDetailInfo) {
            // Null details are ignored, so neither the certification dialog nor the panel loads
            // happen.
            if (docDetailInfo != null) {
                handleDocDetailInfo(docDetailInfo);
            }
        }
    }

    private void handleDocDetailInfo(DocDetailInfo docDetailInfo) {

        // Skips the dialog and loads when the activity is already closing.
        if (mActivity.isFinishing()) {
            return;
        }

        // Any authentication value other than 1 shows an alert whose button closes this page. The
        // final argument passed is false.
        if (docDetailInfo != null && docDetailInfo.getAuthentication().intValue() != 1) {
            CustomAlertDialog.showDialogWithCancelable(mActivity,
                    mActivity.getResources().getString(R.string.alert_text),
                    "该医生还未通过认证，不能查看更多信息", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }, false);
        } else {
            // Articles and feeds load independently. Each fills its own panel on success.
            loadDoctorArticles(docDetailInfo);
            loadDoctorFeeds(docDetailInfo);
        }
    }

    private void loadDoctorArticles(DocDetailInfo docDetailInfo) {
        if (docDetailInfo != null) {
            // Articles are keyed by the doctor's ext member id and use the fixed arguments "0" and
            // "5". A failure leaves the panel empty.
            BusinessLogic.getDoctorArticles(docDetailInfo.getExtMembId(), "0", "5", new ResultCallback<List<DoctorArticle>>() {
                @Override
                public void onSuccess(List<DoctorArticle> result) {
                    articleListView.setArticles(result);
                }

                @Override
                public void onFail(int code, String errorMsg) {

                }
            });
        }
    }

    private void loadDoctorFeeds(DocDetailInfo docDetailInfo) {
        if (docDetailInfo != null) {
            // Feeds are keyed by the basic info's account id with "50" as the second argument. A
            // failure shows the server message, or a generic retry text when it is empty.
            BusinessLogic.getFeedInfoList(null, "50", docDetailInfo.getBasicInfo().getAccountId(),
                    new ResultCallback<List<FeedInfo>>() {
                        @Override
                        public void onSuccess(List<FeedInfo> feedInfos) {
                            feedListView.setFeeds(feedInfos);
                        }

                        @Override
                        public void onFail(int code, String errorMsg) {
                            ToastUtils.showBottom(mActivity, TextUtils.isEmpty(errorMsg) ? "获取失败，请稍后再试" : errorMsg);
                        }
                    });
        }
    }

    /**
     * 是否获取了记录查看权限
     */

    private void loadHealthRecordAuth(final FriendInfoDetailItemView itemViewHealthRecord) {
        // The item shows its in-progress state until the flag request ends. Both callbacks stop
        // it.
        itemViewHealthRecord.startSettingItem();
        BusinessLogic.getFlagFromAc(accountId, new ResultCallback<String>() {
            @Override
            public void onSuccess(String accountId) {
                // This callback's parameter, named accountId, shadows the activity field. Here it
                // holds the returned flag. Only "1" counts as granted and gets the authorized icon
                // with empty right text.
                if ("1".equals(accountId)) {
                    itemViewHealthRecord.stopSettingItem();
                    itemViewHealthRecord.setSettingItemLeftDrawable(R.drawable.ic_common_friend_detail_info_health_record_authorize);
                    itemViewHealthRecord.setSettingItemRightText("");
                } else {
                    itemViewHealthRecord.stopSettingItem();
                    itemViewHealthRecord.setSettingItemLeftDrawable(R.drawable.ic_common_friend_detail_info_health_record_no_authorize);
                    itemViewHealthRecord.setSettingItemRightText("申请查看");
                }
                // The same flag decides the click: with "1" the health record opens, otherwise the
                // request-permission dialog appears. On failure no click action is set.
                itemViewHealthRecord.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ("1".equals(accountId)) {
                            openHealthRecord();
                        } else {
                            showHealthRecordAuthDialog();
                        }
                    }
                });
            }


            @Override
            public void onFail(int code, String errorMsg) {
                itemViewHealthRecord.stopSettingItem();
            }
        });
    }


    protected void showHealthRecordAuthDialog() {


        // Avoids showing a dialog on a closing activity.
        if (mActivity.isFinishing()) {
            return;
        }

        CustomAlertDialog.showResIconConfirmDialog(mActivity, R.string.alert_text,
                "您的患者设置了查看权限，可以提醒他开放查看权限",
                R.string.apply_health_record_authorize, new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Confirming sends the view-permission request through fetchRecordDetail
                        // while loadingDialog is shown.
                        loadingDialog.show();


                        BusinessLogic.fetchRecordDetail(accountId, new ResultCallback<JSONObject>() {
                            @Override
                            public void onSuccess(JSONObject result) {
                                loadingDialog.dismiss();
                                ToastUtils.showBottom(mActivity, "申请发送成功");
                            }

                            @Override
                            public void onFail(int code, String errorMsg) {
                                loadingDialog.dismiss();
                                // An empty error message shows a network-error toast. Any other
                                // failure shows a fixed send-failed text rather than the server
                                // message.
                                ToastUtils.showBottom(mActivity, TextUtils.isEmpty(errorMsg) ? "网络异常" : "申请发送失败");
                            }
                        });
                    }
                }, R.string.text_cancel, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
    }

    private void openSigningProtocol() {
        // Without signing records there is no sign id to open, so a no-signing-service toast
        // appears instead.
        if (signedInfo != null) {
            String signId = signedInfo.getSignedId();
            ActivityUtils.gotoSigningProtocolWebViewActivity(mActivity, signId);
        } else {
            ToastUtils.showBottom(mActivity, "无签约服务");
        }
    }

    private void openPerfectPatientInfo() {
        Intent intent = new Intent(mActivity, PerfectPatientInfoActivity.class);
        // The cast requires getPatientParams to return a Serializable object, otherwise it throws
        // ClassCastException at runtime.
        intent.putExtra("patientInfo", (Serializable) patientInfoView.getPatientParams());
        mActivity.startActivityForResult(intent, 102);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 with RESULT_OK reloads the patient banner.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // 刷新
            patientInfoView.reload();
        }

        // Request code 101 reloads the signing records only when the returned data sets
        // needRefreshSignInfo to true. A missing extra counts as false.
        if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
            boolean refresh = data.getBooleanExtra("needRefreshSignInfo", false);
            if (refresh) {
                loadSignedInfo();
            }
        }

        // Request code 102 comes from openPerfectPatientInfo and refreshes the banner's
        // verification state.
        if (requestCode == 102 && resultCode == RESULT_OK) {
            // 刷新
            patientInfoView.refreshVerification();
        }

        // Request code 410 returns a photo path under "filePath". It is uploaded with accountId to
        // register a face.
        if (requestCode == 410 && resultCode == Activity.RESULT_OK && data != null) {
            String photoPath = data.getStringExtra("filePath");
            // Stops without a request when the path is empty, names no existing file, or accountId
            // is empty.
            if (TextUtils.isEmpty(photoPath) || !new File(photoPath).exists() || TextUtils.isEmpty(accountId)) {
                return;
            }

            // Uses its own dialog instead of loadingDialog, so this upload does not interfere with
            // the shared one.
            final LoadingDialog dialog = LoadingDialog.create(mActivity);
            dialog.show();
            BusinessLogic.requestJsonWithTwoParams(photoPath, accountId, new ResultCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {
                    dialog.dismiss();
                    ToastUtils.showBottom(mActivity, "人脸录入成功");
                    updateFaceRecognizeItem(true);
                }

                @Override
                public void onFail(int code, String errorMsg) {
                    dialog.dismiss();
                    // Concatenating with "" turns a null message into the text "null" instead of
                    // throwing.
                    ToastUtils.showBottom(mActivity, errorMsg + "");
                }
            });
        }
    }

    /**
     * 更新人脸识别项
     *
     * @param isRecognized 是否已识别
     */
    private void updateFaceRecognizeItem(boolean isRecognized) {
        // The item exists only after refreshInfoItems built the family-account branch. Otherwise
        // there is nothing to update.
        if (faceRecognizeItem == null)
            return;

        // Stores the state on the view as a Boolean tag.
        faceRecognizeItem.setTag(isRecognized);
        if (isRecognized) {
            faceRecognizeItem.setSettingItemRightText("已添加");
            // A registered face gets green "已添加" text, no click action and no arrow, so the item
            // can no longer start a new registration.
            faceRecognizeItem.setOnClickListener(null);
            faceRecognizeItem.setSettingItemRightArrow(false);
            faceRecognizeItem.setSettingItemRightTextColor(Color.parseColor("#63C745"));
        } else {
            // The unregistered case only clears the right text. The item's click action and arrow
            // stay as created.
            faceRecognizeItem.setSettingItemRightText("");
        }
    }
}
