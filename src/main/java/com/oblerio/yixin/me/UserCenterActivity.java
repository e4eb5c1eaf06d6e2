/*
 * Builds the personal center screen for a regular user. It shows a title bar and header, then a
 * vertical list of rows in four groups, each closed by a gray spacer and all created through the
 * inherited itemFunction. Once the list is laid out, a two-step mask guide may appear. A tap on
 * the first hole, which covers the title bar and header, swaps it for a second hole around the
 * mission center and score mall rows, and a tap on that hides it and clears the stored flag.
 * Activity results are passed on to the header.
 */
package com.oblerio.yixin.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.oblerio.yixin.R;
import com.oblerio.yixin.clinic.patients.FriendInfoDetailItemView;
import com.oblerio.yixin.common.MaskGuiderHoleView;
import com.oblerio.yixin.common.component.CustomTabHost;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.persistence.NoEncryptCorePref;
import com.oblerio.yixin.me.PersonalInfoSettingItemFunction.PersonalInfoSettingItemType;

/**
 * 普通用户的"个人中心"页面：个人信息、亲属帐号、收藏、任务中心、商城、消息中心、帮助与反馈入口
 */
public class UserCenterActivity extends BasePersonalCenterActivity implements CustomTabHost.IntentSelectListener {

    private LinearLayout functionContainer;

    private MaskGuiderHoleView guideHole1;

    private MaskGuiderHoleView guideHole2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);
        initTitleBar();
        initHeader();
        // This must run before showMaskGuide, which posts to functionContainer and reads
        // missionCenterItem and scoreMallItem. All three are set up here.
        buildFunctionRows();
        showMaskGuide();
        refreshTitleBarState();
    }

    /**
     * The addView order is the on-screen order. Each group's first row shows its top divider line.
     * applyBottomDividerMargin is called on exactly the rows followed by another row in the same
     * group: individual info, mission center and score mall.
     */
    private void buildFunctionRows() {
        initFunctionItems();
        functionContainer = (LinearLayout) findViewById(R.id.ll_doc_center_function_container);

        FriendInfoDetailItemView individualInfoItem = itemFunction.createItemView(PersonalInfoSettingItemType.IndividualInfo);
        individualInfoItem.setTopDividerLineVisibility(View.VISIBLE);
        individualInfoItem.applyBottomDividerMargin();

        FriendInfoDetailItemView subAccountItem = itemFunction.createItemView(PersonalInfoSettingItemType.FamilyAccount);

        functionContainer.addView(individualInfoItem);
        functionContainer.addView(subAccountItem);
        functionContainer.addView(itemFunction.createDividerView());

        FriendInfoDetailItemView collectionInfoItem = itemFunction.createItemView(PersonalInfoSettingItemType.MyCollection);
        collectionInfoItem.setTopDividerLineVisibility(View.VISIBLE);
        functionContainer.addView(collectionInfoItem);
        functionContainer.addView(itemFunction.createDividerView());

        // The mission center, score mall and message center rows are held in inherited fields
        // rather than locals, because initGuideHoles later reads the screen positions of the first
        // two.
        initMissionCenterItem();
        missionCenterItem.setTopDividerLineVisibility(View.VISIBLE);
        missionCenterItem.applyBottomDividerMargin();

        functionContainer.addView(missionCenterItem);

        initScoreMallItem();
        scoreMallItem.applyBottomDividerMargin();

        functionContainer.addView(scoreMallItem);

        initMsgCenterItem();
        functionContainer.addView(msgCenterItem);
        functionContainer.addView(itemFunction.createDividerView());

        FriendInfoDetailItemView helpFeedbackInfoItem = itemFunction.createItemView(PersonalInfoSettingItemType.HELP_FEEDBACK);
        helpFeedbackInfoItem.setTopDividerLineVisibility(View.VISIBLE);
        functionContainer.addView(helpFeedbackInfoItem);
        functionContainer.addView(itemFunction.createDividerView());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only when the header holds a receiver; a null receiver is skipped.
        if (header.applyReceiver != null) {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(header.applyReceiver);
        }
    }

    @Override
    public void onActionArrived(int action, final String data) {
        super.onActionArrived(action, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of screens the rows start for a result come back here and are also handed to the
        // header. One example is the personal info screen, opened with request code 100 for a
        // non-doctor.
        header.onActivityResult(requestCode, resultCode, data);
    }

    private void showMaskGuide() {
        // When the app-level check says no mask should show, nothing is posted and the guide holes
        // are left untouched.
        if (!AppHelper.shouldShowMask()) {
            return;
        }
        // Posting defers the work until the container has been laid out. This way the header
        // height and the row screen positions read in initGuideHoles are real values rather than
        // zero.
        functionContainer.post(new Runnable() {

            @Override
            public void run() {
                // The guide shows only while this stored flag is true. Only the second tap clears
                // it, so leaving after the first tap shows the whole guide again next time.
                if (NoEncryptCorePref.getInstance(mActivity).isMaskGuiderDocCenter()) {
                    initGuideHoles();
                    guideHole1.setVisibility(View.VISIBLE);
                    guideHole2.setVisibility(View.GONE);
                    guideHole1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            guideHole1.setVisibility(View.GONE);
                            guideHole2.setVisibility(View.VISIBLE);
                        }
                    });
                    guideHole2.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            guideHole2.setVisibility(View.GONE);
                            NoEncryptCorePref.getInstance(mActivity).setMaskGuiderDocCenter(false);
                        }
                    });
                }
            }
        });

    }

    /**
     * Finds both guide holes and sizes them from the current layout. It must run before their
     * visibility is set in showMaskGuide.
     */
    private void initGuideHoles() {
        guideHole1 = (MaskGuiderHoleView) findViewById(R.id.activity_doc_center_mask_guide_1);
        int guide1Left = mActivity.getResources().getDimensionPixelSize(R.dimen.common_size_10);
        int guide1Top = mActivity.getResources().getDimensionPixelSize(R.dimen.common_size_0);
        // The hole is inset by common_size_10 on both sides. On a 1080 px screen with a 30 px
        // inset, it spans x from 30 to 1050.
        int guide1Right = DensityUtils.getScreenWidth(mActivity) - mActivity.getResources().getDimensionPixelSize(R.dimen.common_size_10);
        // The bottom edge is the title bar height plus the header's measured height, so the first
        // hole reaches down to the end of the header.
        int guide1Bottom = mActivity.getResources().getDimensionPixelSize(R.dimen.common_title_bar_height) + header.getRootView().getHeight();
        guideHole1.setHole(guide1Left, guide1Top, guide1Right, guide1Bottom, R.drawable.ic_doc_center_activity_guide_1, 2);

        guideHole2 = (MaskGuiderHoleView) findViewById(R.id.activity_doc_center_mask_guide_2);
        int guide2Left = mActivity.getResources().getDimensionPixelSize(R.dimen.common_size_10);
        int[] location1 = new int[2];
        missionCenterItem.getLocationOnScreen(location1);
        // The second hole runs from 25 dp above the mission center row's top to 25 dp below the
        // score mall row's top. At 3 px per dp, with those tops at y 900 and 1000, it spans y from
        // 825 to 1075.
        int guide2Top = location1[1] - DensityUtils.dp2px(mActivity, 25);
        int guide2Right = DensityUtils.getScreenWidth(mActivity) - mActivity.getResources().getDimensionPixelSize(R.dimen.common_size_10);
        int[] location2 = new int[2];
        scoreMallItem.getLocationOnScreen(location2);
        int guide2Bottom = location2[1] + DensityUtils.dp2px(mActivity, 25);
        guideHole2.setHole(guide2Left, guide2Top, guide2Right, guide2Bottom, R.drawable.ic_doc_center_activity_guide_2, 1);

    }

    @Override
    public void onIntentSelected(Intent intent) {

    }
}
