/*
 * Hosts a four-tab main page: a ViewPager of recommend, news, live and clinical-trials fragments,
 * bound to a TabLayout whose custom tab views swap between unselected and selected icons. A
 * referral barrage view is shown only while the first page is current. It is refreshed when that
 * page is selected and after each routed intent, and it is stopped in onDestroy. Intents passed to
 * onIntentSelected carry extras (chat channel, down trace, ECG, signed service, system
 * notification, landing-page shortcut), and each one is consumed and turned into a screen launch.
 * A title-bar button starts the QR scanner, and onActivityResult routes the scanned result through
 * RouteFactory.
 */
package com.oblerio.yixin.common.mainpage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.google.android.material.tabs.TabLayout;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.care.CareHelperActivity;
import com.oblerio.yixin.chat.peer.PeerConsultActivity;
import com.oblerio.yixin.chat.signedgroup.SignedGroupActivity;
import com.oblerio.yixin.chat.trace.DownTraceActivity;
import com.oblerio.yixin.clinic.ReferralBarrageView;
import com.oblerio.yixin.clinic.patients.ContractedPatientActivity;
import com.oblerio.yixin.clinic.patients.MyPatientListActivity;
import com.oblerio.yixin.common.CustomWebViewActivity;
import com.oblerio.yixin.common.baseactivity.FragmentActivityBase;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomTabHost;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.Barrage;
import com.oblerio.yixin.core.model.ChatRoomType;
import com.oblerio.yixin.core.model.LandingPageShortCut;
import com.oblerio.yixin.core.model.LandingPageShortCutType;
import com.oblerio.yixin.core.model.Notification;
import com.oblerio.yixin.core.push.PushMessageReceiver;
import com.oblerio.yixin.discover.feed.BaseFragmentAdapter;
import com.oblerio.yixin.me.MyDocListActivity;
import com.oblerio.yixin.qrcode.RouteFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class MainPageActivity extends FragmentActivityBase implements CustomTabHost.IndicatorClickListener, CustomTabHost.IntentSelectListener {

    private ViewPager viewPager;
    private List<Fragment> fragments;
    private TabLayout tabLayout;

    /**
     * The entries are passed by index to each fragment's newInstance and to the pager adapter; the
     * visible tab content comes from the custom icon views built in createTabView.
     */
    private String[] tabTitles = {"", "", "", ""};

    /**
     * Refers to this same instance and is assigned in onCreate before initContent, because the
     * barrage view constructor and every intent built by the open helpers use it as their context.
     */
    Activity activity;
    private ReferralBarrageView barrageController;

    /**
     * Request code passed to the capture activity; onActivityResult compares against it to decide
     * whether the returned data is a scan result.
     */
    protected static int scanRequestCode = 100;

    /**
     * Created in onCreate and unregistered in onDestroy, so it lives exactly as long as this
     * activity.
     */
    public PushMessageReceiver pushManager;

    /**
     * One row per tab, in pager order. Column 0 is the unselected icon and column 1 the selected
     * one. For example, when tab 1 is selected, updateTabIcons gives it row 1 column 1 and gives
     * every other tab column 0 of its own row.
     */
    int[][] tabIconResIds = new int[][]{
            {R.drawable.ic_tab_recommend_unselected, R.drawable.ic_tab_recommend_selected},
            {R.drawable.ic_tab_news_unselected, R.drawable.ic_tab_news_selected},
            {R.drawable.ic_tab_live_unselected, R.drawable.ic_tab_live_selected},
            {R.drawable.ic_tab_clinical_trials_unselected, R.drawable.ic_tab_clinical_trials_selected}
    };

    // 系统标题栏右按钮按钮
    protected View titleBarRightButton = null;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be in place before initContent and bindTitleBarButton look up their
        // views by id.
        setContentView(R.layout.activity_main_page);
        pushManager = new PushMessageReceiver(this);
        activity = this;
        initContent();
        bindTitleBarButton();
    }

    /**
     * 绑定标题栏事件
     */
    private void bindTitleBarButton() {
        titleBarRightButton = findViewById(R.id.view_title_bar_right_iv_btn_layout);
        titleBarRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accounts that are not authenticated get a dialog and never reach the scanner.
                if(!AccountType.isAuthentication())
                {
                    AppHelper.showAuthRequiredDialog(MainPageActivity.this);
                    return;
                }

                ActivityUtils.startCaptureActivity(MainPageActivity.this, scanRequestCode, null);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK scan with non-null data and extras is routed. RouteFactory builds a
        // route from the "result" string and executes it with the returned intent. Cancelled or
        // empty results are dropped.
        if (requestCode == scanRequestCode) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    RouteFactory.createRoute(bundle.getString("result")).execute(activity,data);
                }
            }
        } else if (requestCode == 152) {
            if (resultCode == Activity.RESULT_OK) {
                ((RecommendFragment) fragments.get(0)).loadShortCutsAsync();

            }
        }
    }

    /**
     * Adds the fragments in the order that tabIconResIds and createTabView assume, where index 2
     * is the live tab. The pager then starts on page 0.
     */
    private void initViewPager(){
        viewPager = findViewById(R.id.activity_main_page_content_view_pager);
        fragments = new ArrayList<>();
        RecommendFragment recommendFragment = RecommendFragment.newInstance(tabTitles[0]);
        NewsFragment newsFragment = NewsFragment.newInstance(tabTitles[1]);
        LiveFragment liveFragment = LiveFragment.newInstance(tabTitles[2]);
        ClinicalTrialsFragment clinicalTrialFragment =
                ClinicalTrialsFragment.newInstance(tabTitles[2]);
        fragments.add(recommendFragment);
        fragments.add(newsFragment);
        fragments.add(liveFragment);
        fragments.add(clinicalTrialFragment);
        BaseFragmentAdapter pagerAdapter = new BaseFragmentAdapter(getSupportFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);

        // Page changes drive the barrage. Page 0 goes through loadBarrages, and any other page
        // only sets the view INVISIBLE, which keeps its barrages so loadBarrages can re-show them
        // without a new request.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Guards against a page event arriving before initContent has created the barrage
                // view.
                if (barrageController == null) return;

                if (i == 0) {
                    loadBarrages();
                } else {
                    barrageController.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void initContent() {

        barrageController = new ReferralBarrageView(activity);

        // The pager must get its adapter before initTabs, because setupWithViewPager creates the
        // tabs from the adapter's pages.
        initViewPager();
        initTabs();
    }

    private void initTabs() {
        tabLayout = findViewById(R.id.activity_main_page_content_tab_layout);
        // setupWithViewPager creates one tab per adapter page, so the tab count matches the four
        // fragments and the rows of tabIconResIds.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(createTabView(i));
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateTabIcons();
                CommonUtils.hideKeyboard(tabLayout);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // updateTabIcons is called directly as well, because selecting a tab that is already
        // selected fires only onTabReselected and would leave the icons unset.
        tabLayout.getTabAt(0).select();
        updateTabIcons();
    }

    /**
     * Walks every tab on each call. The selected tab shows its underline and column-1 icon; the
     * others hide the underline with INVISIBLE, which keeps its space, and use column 0. Each tab
     * needs the custom view set in initTabs, or getCustomView returns null.
     */
    private void updateTabIcons() {
        int currentIndex = tabLayout.getSelectedTabPosition();
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            ImageView icon = tab.getCustomView().findViewById(R.id.tv_tab_name);
            View selectedLine = tab.getCustomView().findViewById(R.id.view_tab_selected_line);
            if (currentIndex == i) {
                selectedLine.setVisibility(View.VISIBLE);
                icon.setImageResource(tabIconResIds[i][1]);
            } else {
                selectedLine.setVisibility(View.INVISIBLE);
                icon.setImageResource(tabIconResIds[i][0]);
            }

        }

    }

    private View createTabView(int index) {
        // The view is inflated without a parent because setCustomView attaches it to the tab.
        View tabView = LayoutInflater.from(this).inflate(R.layout.view_main_page_tab_layout_title, null);
        GifImageView gifImage = (GifImageView) tabView.findViewById(R.id.tab_gif_image);
        ImageView nameIcon = (ImageView) tabView.findViewById(R.id.tv_tab_name);
        gifImage.setVisibility(View.GONE);
        nameIcon.setImageResource(tabIconResIds[index][0]);
        // Only the live tab at index 2 shows the animated GIF next to its icon; every other tab
        // keeps the GIF view GONE.
        if (index == 2) {
            gifImage.setVisibility(View.VISIBLE);
            gifImage.setImageResource(R.drawable.ic_main_page_tab_live_gif);

        }

        return tabView;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the receiver and stops the barrage scrolling that was started for this
        // activity.
        pushManager.unregister();
        barrageController.stopBarrages();
    }

    @Override
    public void onBackPressed() {
        // Delegates to the base class's handleBackPress, so the default onBackPressed behaviour is
        // not run here.
        super.handleBackPress();
    }

    /**
     * 打开居间聊天室
     */
    private void openChannel(String channelId) {
        // Tests the chat-room types in this order and launches only the first match, passing the
        // id under "channelId". Signed-service channels open the contracted-patient list for
        // doctors and the doctor list for other accounts. Hybrid-bus and public-number channels go
        // to openHybridBus with the raw id. A channel matching no type opens nothing.
        Bundle bundle = new Bundle();

        bundle.putString("channelId", channelId);

        if (ChatRoomType.isPeerConsult(channelId)) {
            openPeerConsult(bundle);
        } else if (ChatRoomType.isDownTrace(channelId)) {
            openDownTrace(bundle);
        } else if (ChatRoomType.isCareHelper(channelId)) {
            openCareHelper(bundle);
        } else if (ChatRoomType.isSignedService(channelId)) {
            if (AccountType.isDoctor()) {
                openContractedPatient(bundle);
            } else {
                openMyDocList(bundle);
            }
        } else if (ChatRoomType.isSignedGroupChat(channelId)) {
            openSignedGroup(bundle);
        } else if (ChatRoomType.isHybridBusChatRoom(channelId) || ChatRoomType.isPublicNumber(channelId)) {
            openHybridBus(channelId);
        }
    }

    @Override
    public void onIntentSelected(Intent intent) {
        if (intent == null) return;

        //detect whether from chat room
        if (intent.hasExtra("chat_message_channel_id")) {
            String channelId = intent.getStringExtra("chat_message_channel_id");
            // A public-number channel is routed only when ChatMessageUtils reports no open session
            // for it. Channels that fail every test keep their extra and open nothing.
            if (ChatRoomType.isPeerConsult(channelId) ||
                    ChatRoomType.isDownTrace(channelId) ||
                    ChatRoomType.isCareHelper(channelId) ||
                    ChatRoomType.isSignedService(channelId) ||
                    ChatRoomType.isHybridBusChatRoom(channelId) ||
                    (ChatRoomType.isPublicNumber(channelId) && !ChatMessageUtils.isOpenPublicNumberSession(channelId)) ||
                    ChatRoomType.isSignedGroupChat(channelId)) {
                intent.removeExtra("chat_message_channel_id");

                openChannel(channelId);
            }

        }

        //down trace
        if (intent.hasExtra("unhandled_down_trace_channel_id")) {
            String channelId = intent.getStringExtra("unhandled_down_trace_channel_id");
            intent.removeExtra("unhandled_down_trace_channel_id");

            Bundle bundle = new Bundle();

            bundle.putBoolean("is_start_unhandled_activity", true);
            // DownTraceActivity is opened with is_start_unhandled_activity set to true as its only
            // extra.
            openDownTrace(bundle);
        }

        //ecg
        if (intent.hasExtra("view_ecg_medical_profile")) {
            String medicalProfileId = intent.getStringExtra("view_ecg_medical_profile");
            intent.removeExtra("view_ecg_medical_profile");

            // The ECG extra opens the patient list.
            startActivity(new Intent(activity, MyPatientListActivity.class));
        }

        //signed service
        if (intent.hasExtra("signed_service_status")) {
            String status = intent.getStringExtra("signed_service_status");
            intent.removeExtra("signed_service_status");
            Bundle bundle = new Bundle();

            bundle.putString("signed_status", status);
            openContractedPatient(bundle);
        }


        //main page system notification
        if (intent.hasExtra("system_notification")) {
            // The flag is removed first. notificationData is parsed as JSON into a Notification,
            // and a web view opens at its path only when isUrlNotification accepts it.
            intent.removeExtra("system_notification");
            if (intent.hasExtra("notificationData")) {
                String data = intent.getStringExtra("notificationData");
                Notification notification = JSON.parseObject(data, Notification.class);

                if (ChatMessageUtils.isUrlNotification(activity, notification)) {
                    openWebView(notification.getNotificationPath(), null, new Bundle());
                }
            }
        }

        //landing page short cut
        if (intent.hasExtra("online_business_type")) {
            String businessUrl = intent.getStringExtra("online_business_type");
            intent.removeExtra("online_business_type");

            openLandingPage(businessUrl);
        }

        // Refreshes barrages only when the recommend page is current, which keeps the same rule as
        // the page listener.
        if (viewPager.getCurrentItem() == 0) {
            loadBarrages();
        }
    }

    /**
     * Like the other open helpers, it copies the bundle's extras when the bundle is non-null, so a
     * null bundle starts the screen with no extras.
     */
    private void openPeerConsult(Bundle bundle) {
        Intent intent = new Intent(activity, PeerConsultActivity.class);

        if (bundle != null) {
            intent.putExtras(bundle);
        }

        startActivity(intent);
    }

    private void openDownTrace(Bundle bundle) {
        Intent intent = new Intent(activity, DownTraceActivity.class);

        if (bundle != null) {
            intent.putExtras(bundle);
        }

        startActivity(intent);
    }

    protected void openContractedPatient(Bundle bundle) {
        Intent intent = new Intent(activity, ContractedPatientActivity.class);

        if (bundle != null) {
            intent.putExtras(bundle);
        }

        startActivity(intent);
    }

    protected void openMyDocList(Bundle bundle) {
        Intent intent = new Intent(activity, MyDocListActivity.class);

        if (bundle != null) {
            intent.putExtras(bundle);
        }

        startActivity(intent);
    }

    private void openCareHelper(Bundle bundle) {
        Intent intent = new Intent(activity, CareHelperActivity.class);

        if (bundle != null) {
            intent.putExtras(bundle);
        }

        startActivity(intent);
    }

    private void openSignedGroup(Bundle bundle) {
        Intent intent = new Intent(activity, SignedGroupActivity.class);

        if (bundle != null) {
            intent.putExtras(bundle);
        }

        startActivity(intent);
    }

    /**
     * Keeps local landing-page shortcuts whose ext04 field, parsed into session-id prefixes,
     * contains either the channel id or its parent path. With exactly one match, that shortcut is
     * routed with the channel id in the bundle. With no match, the hybrid bus activity starts with
     * both ids. With two or more matches, nothing is opened.
     */
    private void openHybridBus(String channelId) {
        String parentChannelId = ChatMessageUtils.getParentPath(channelId);

        List<LandingPageShortCut> shortCuts = new ArrayList<>();
        List<LandingPageShortCut> localShortCuts = BusinessLogic.getAllLandingPageShortCuts();

        if (localShortCuts != null && !localShortCuts.isEmpty()) {
            for (LandingPageShortCut target : localShortCuts) {
                String sessionIdPrefixs = target.getExt04();

                String[] prefixs = ChatMessageUtils.parseSessionIdPrefixes(sessionIdPrefixs);

                if (prefixs != null) {
                    if (Arrays.asList(prefixs).contains(parentChannelId) || Arrays.asList(prefixs).contains(channelId)) {
                        shortCuts.add(target);
                    }
                }
            }
        }

        if (shortCuts.size() > 0) {
            if (shortCuts.size() < 2 && shortCuts.size() == 1) {
                Bundle bundle = new Bundle();

                bundle.putString("channelId", channelId);
                new LandingPageShortCutRouter(activity).route(shortCuts.get(0), bundle);
            }
        } else {
            ActivityUtils.startHybridBusActivity(activity, channelId, parentChannelId);
        }
    }

    /**
     * The two title-bar flags default to false. The bundle's extras are added afterwards, so a
     * bundle key with the same name overrides these defaults.
     */
    protected void openWebView(String url, String title, Bundle bundle) {
        Intent i = new Intent(activity, CustomWebViewActivity.class);

        i.putExtra("webview_custom_title", title);
        i.putExtra("webview_url", url);
        i.putExtra("webview_is_show_titlebar_always", false);
        i.putExtra("webview_is_show_titlebar_right_btn", false);

        if (bundle != null) {
            i.putExtras(bundle);
        }

        startActivity(i);
    }

    /**
     * Maps the business URL to a shortcut type and then to that type's URL. A null or empty result
     * opens nothing, because TextUtils.isEmpty covers both cases.
     */
    protected void openLandingPage(String businessUrl) {
        LandingPageShortCutType shortCutType = LandingPageShortCutType.getLandingPageShortCutTypeByUrl(businessUrl);

        String url = LandingPageShortCutType.getLandingPageShortCutUrl(shortCutType);

        if (!TextUtils.isEmpty(url)) {
            openWebView(url, "", null);
        }
    }

    private void showBarrages(List<Barrage> barrages) {
        barrageController.setVisibility(View.VISIBLE);
        barrageController.setBarrages(barrages);
    }

    public void loadBarrages() {
        // Plain user accounts never see barrages.
        if (AccountType.isUser()) {
            return;
        }

        if (barrageController.getVisibility() == View.VISIBLE) {
            return;
        }

        // hidden barrages that still hold data are only shown again
        if (barrageController.getVisibility() == View.INVISIBLE && !barrageController.isBarrageEmpty()) {
            barrageController.setVisibility(View.VISIBLE);

            return;
        }

        BusinessLogic.getBarrages(new ResultCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object t) {
                handleBarrages((List<Barrage>) t);
            }

            private void handleBarrages(List<Barrage> barrages) {
                // A null or empty response leaves the view's visibility unchanged, and onFail
                // ignores errors, so the view stays hidden until a later call succeeds.
                if (barrages == null || barrages.isEmpty()) {
                    return;
                }

                showBarrages(barrages);
            }

            @Override
            public void onFail(int code, String message) {
            }
        });
    }

    @Override
    public void onIndicatorClick(int index) {
        tabLayout.getTabAt(0).select();
        updateTabIcons();
    }

}
