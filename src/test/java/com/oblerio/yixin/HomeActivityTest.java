package com.oblerio.yixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.oblerio.yixin.TestWaits.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.oblerio.yixin.clinic.ReferralBarrageView;
import com.oblerio.yixin.common.mainpage.MainPageActivity;
import com.oblerio.yixin.core.date.SessionManager;
import com.oblerio.yixin.core.model.Barrage;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The home screen's tabs open, and what other screens ask of it (tab switch, unread count,
 * closing) reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /** The app's preference stores are singletons of the process: each test starts on the first tab. */
    @Before
    public void startOnTheFirstTab() {
        SessionManager.saveHomeTabIndex(RuntimeEnvironment.getApplication(), HomeActivity.TAB_MAIN_PAGE);
    }

    /** The tabs' requests answer while this test's app still runs, not inside the next test's. */
    @After
    public void letRequestsInFlightAnswer() {
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    private ActivityController<HomeActivity> start(Intent intent) {
        return Robolectric.buildActivity(HomeActivity.class, intent).setup();
    }

    @Test
    public void opensOnTheSavedTabAndSavesTheTabChosen() {
        HomeActivity home = start(new Intent()).get();
        TabHost tabHost = home.getTabHost();
        assertEquals(5, tabHost.getTabWidget().getTabCount());
        assertEquals(HomeActivity.TAB_MAIN_PAGE, tabHost.getCurrentTab());

        tabHost.setCurrentTab(HomeActivity.TAB_LATEST);
        assertEquals(HomeActivity.TAB_LATEST, SessionManager.getHomeTabIndex(home));

        HomeActivity again = start(new Intent()).get();
        assertEquals(HomeActivity.TAB_LATEST, again.getTabHost().getCurrentTab());
    }

    @Test
    public void theMainPageTabOpensEachPageOfItsPager() {
        HomeActivity home = start(new Intent()).get();
        MainPageActivity mainPage = (MainPageActivity) home.getLocalActivityManager().getActivity("main_page");
        ViewPager pager = mainPage.findViewById(R.id.activity_main_page_content_view_pager);
        TabLayout tabs = mainPage.findViewById(R.id.activity_main_page_content_tab_layout);
        assertEquals(4, tabs.getTabCount());

        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).select();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
            assertEquals(i, pager.getCurrentItem());
            assertTrue("page " + i, page.isResumed() && page.getView().isShown());
        }
    }

    @Test
    public void broadcastsSwitchTheTabShowTheUnreadCountAndCloseTheScreen() {
        HomeActivity home = start(new Intent()).get();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(home);

        broadcasts.sendBroadcast(new Intent("com.oblerio.yixin.change_tab_index").putExtra("tabIndex", 2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, home.getTabHost().getCurrentTab());

        SessionManager.updateUnreadCount(home, 120);
        shadowOf(Looper.getMainLooper()).idle();
        TextView badge = home.getTabHost().getTabWidget().getChildTabViewAt(HomeActivity.TAB_CHAT).findViewById(R.id.home_tab_badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("99+", badge.getText().toString());

        broadcasts.sendBroadcast(new Intent("com.oblerio.yixin.finish_homeactivity"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void aConversationExtraOpensTheChatTab() {
        Intent intent = new Intent().putExtra("clear_unread_count_tab_id", 1);
        HomeActivity home = start(intent).get();
        assertEquals(HomeActivity.TAB_CHAT, home.getTabHost().getCurrentTab());
    }

    @Test
    public void barragesSetAgainWhileShowingStillAdvanceOneAtATime() throws Exception {
        HomeActivity home = start(new Intent()).get();
        MainPageActivity mainPage = (MainPageActivity) home.getLocalActivityManager().getActivity("main_page");
        Field controller = MainPageActivity.class.getDeclaredField("barrageController");
        controller.setAccessible(true);
        ReferralBarrageView barrageView = (ReferralBarrageView) controller.get(mainPage);
        barrageView.setBarrages(barrages("转诊一", "转诊二"));
        List<Barrage> again = barrages("转诊三", "转诊四", "转诊五");
        barrageView.setBarrages(again);
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);

        // one barrage is shown at once, the next only after the 12 s interval
        assertEquals(2, again.size());
        barrageView.stopBarrages();
    }

    private static List<Barrage> barrages(String... infos) {
        List<Barrage> barrages = new ArrayList<>();
        for (String info : infos) {
            Barrage barrage = new Barrage();
            barrage.setType("");
            barrage.setInfo(info);
            barrages.add(barrage);
        }
        return barrages;
    }
}
