/*
 * Robolectric tests that start HomeActivity through ActivityController and check its tabs, the
 * main page's pager, the broadcasts it obeys, its launch extras, the referral barrage view and
 * page retries in two lists. The chosen tab is persisted by SessionManager, so each test resets it
 * first. Network calls go to the shared StandInBackend, whose routes a test replaces to script
 * answers and failures. Work posted to the main looper runs only when a test idles it, while
 * TestWaits.waitFor polls for answers from the backend.
 */
package com.oblerio.yixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.oblerio.yixin.TestWaits.latestToast;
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

import com.alibaba.fastjson.JSON;
import com.google.android.material.tabs.TabLayout;
import com.oblerio.yixin.chat.hybrid.HybridBusChatActivity;
import com.oblerio.yixin.clinic.ReferralBarrageView;
import com.oblerio.yixin.common.component.RefreshableListView;
import com.oblerio.yixin.common.mainpage.MainPageActivity;
import com.oblerio.yixin.core.date.SessionManager;
import com.oblerio.yixin.core.model.Barrage;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.StandInBackend;

/**
 * The home screen's tabs open, and what other screens ask of it (tab switch, unread count,
 * closing) reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /** The app's preference stores are singletons of the process: each test starts on the first tab. */
    @Before
    public void startOnTheFirstTab() {
        // Without this reset, a tab saved by an earlier test would become the starting tab here.
        SessionManager.saveHomeTabIndex(RuntimeEnvironment.getApplication(), HomeActivity.TAB_MAIN_PAGE);
    }

    /** The tabs' requests answer while this test's app still runs, not inside the next test's. */
    @After
    public void letRequestsInFlightAnswer() {
        // waitFor is given a deadline rather than a real condition, so it simply lets one second
        // of wall time pass.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    private ActivityController<HomeActivity> start(Intent intent) {
        // setup() drives the activity through create, start, post-create, resume and visible, so
        // the tabs exist when the controller returns.
        return Robolectric.buildActivity(HomeActivity.class, intent).setup();
    }

    @Test
    public void opensOnTheSavedTabAndSavesTheTabChosen() {
        HomeActivity home = start(new Intent()).get();
        TabHost tabHost = home.getTabHost();
        // Five tabs, starting on the main page because startOnTheFirstTab saved TAB_MAIN_PAGE.
        assertEquals(5, tabHost.getTabWidget().getTabCount());
        assertEquals(HomeActivity.TAB_MAIN_PAGE, tabHost.getCurrentTab());

        // Switching tabs saves the index at once, and a second HomeActivity then opens on that
        // saved tab.
        tabHost.setCurrentTab(HomeActivity.TAB_LATEST);
        assertEquals(HomeActivity.TAB_LATEST, SessionManager.getHomeTabIndex(home));

        HomeActivity again = start(new Intent()).get();
        assertEquals(HomeActivity.TAB_LATEST, again.getTabHost().getCurrentTab());
    }

    @Test
    public void theMainPageTabOpensEachPageOfItsPager() {
        HomeActivity home = start(new Intent()).get();
        // The main page runs as an embedded activity of the tab host, registered under the id
        // "main_page".
        MainPageActivity mainPage = (MainPageActivity) home.getLocalActivityManager().getActivity("main_page");
        ViewPager pager = mainPage.findViewById(R.id.activity_main_page_content_view_pager);
        TabLayout tabs = mainPage.findViewById(R.id.activity_main_page_content_tab_layout);
        assertEquals(4, tabs.getTabCount());

        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).select();
            // Idling the main looper lets the pager switch pages and resume the fragment before
            // the asserts run.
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

        // The receiver runs only when the looper idles, after which the "tabIndex" value 2 must be
        // the current tab.
        broadcasts.sendBroadcast(new Intent("com.oblerio.yixin.change_tab_index").putExtra("tabIndex", 2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, home.getTabHost().getCurrentTab());

        // 120 is above 99, so the chat tab's badge must show the capped text "99+".
        SessionManager.updateUnreadCount(home, 120);
        shadowOf(Looper.getMainLooper()).idle();
        TextView badge = home.getTabHost().getTabWidget().getChildTabViewAt(HomeActivity.TAB_CHAT).findViewById(R.id.home_tab_badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("99+", badge.getText().toString());

        broadcasts.sendBroadcast(new Intent("com.oblerio.yixin.finish_homeactivity"));
        shadowOf(Looper.getMainLooper()).idle();
        // The finish broadcast must make the home screen finish itself.
        assertTrue(home.isFinishing());
    }

    @Test
    public void aConversationExtraOpensTheChatTab() {
        // This extra with value 1 overrides the saved main-page tab and opens the chat tab.
        Intent intent = new Intent().putExtra("clear_unread_count_tab_id", 1);
        HomeActivity home = start(intent).get();
        assertEquals(HomeActivity.TAB_CHAT, home.getTabHost().getCurrentTab());
    }

    @Test
    public void aPublicNumberChannelThatTheChatListDoesNotShowOpensFromTheMainPage() {
        // A "p/" channel id that the chat list does not show must launch HybridBusChatActivity
        // during startup, read here from the application shadow's next started activity.
        start(new Intent().putExtra("chat_message_channel_id", "p/10001_40009"));
        assertEquals(HybridBusChatActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void barragesSetAgainWhileShowingStillAdvanceOneAtATime() throws Exception {
        HomeActivity home = start(new Intent()).get();
        MainPageActivity mainPage = (MainPageActivity) home.getLocalActivityManager().getActivity("main_page");
        // barrageController is a private field of MainPageActivity, so reflection reads the
        // ReferralBarrageView from it.
        Field controller = MainPageActivity.class.getDeclaredField("barrageController");
        controller.setAccessible(true);
        ReferralBarrageView barrageView = (ReferralBarrageView) controller.get(mainPage);
        barrageView.setBarrages(barrages("转诊一", "转诊二"));
        List<Barrage> again = barrages("转诊三", "转诊四", "转诊五");
        // The second list is set while the first one is still showing.
        barrageView.setBarrages(again);
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);

        // one barrage is shown at once, the next only after the 12 s interval
        assertEquals(2, again.size());
        barrageView.stopBarrages();
    }

    @Test
    public void aFailedNextPageOfLivesIsAskedForAgain() throws Exception {
        // The lives page also asks for its item list, so that route is answered too, with one item
        // and no streams.
        StandInBackend.shared().route("/covid19/getLiveStreamItemList", request -> JSON.parseObject(
                "{\"itemList\":[{\"itemId\":\"1\",\"itemName\":\"康复\"}],\"liveStreamInfoList\":[]}"));
        // Expected requests: page "1" on first load, page "2" at the list end, which fails, then
        // "2" again on the next scroll. The failed page is asked for again rather than skipped.
        assertEquals(Arrays.asList("1", "2", "2"), pagesAskedWhenTheSecondFails(2, R.id.list_view_live_stream,
                "/covid19/getLiveStreamTitleList", "{\"dataList\":[{\"title\":\"康复训练\"},{\"title\":\"术后护理\"}]}"));
    }

    @Test
    public void aFailedNextPageOfTrialsIsAskedForAgain() throws Exception {
        // The trials page is pager page 3, and its paged requests go to the project list path.
        assertEquals(Arrays.asList("1", "2", "2"), pagesAskedWhenTheSecondFails(3, R.id.activity_clinical_trial_list_view,
                "/unauthorized/h5/projectInfos4H5", "{\"dataList\":[{\"projectName\":\"新药试验\",\"state\":1},{\"projectName\":\"疫苗试验\",\"state\":1}]}"));
    }

    /**
     * Opens a page of the main page's pager, whose list asks path for its pages, and reaches the
     * end of the list twice; the backend fails the second page once, with a message shown.
     */
    private List<String> pagesAskedWhenTheSecondFails(int page, int listId, String path, String answer) throws Exception {
        // A CopyOnWriteArrayList, so the route can add entries while waitFor reads the list.
        List<String> asked = new CopyOnWriteArrayList<>();
        StandInBackend.shared().route(path, request -> {
            asked.add(request.data().getString("pageNum"));
            // Only the second request fails: page 1 succeeds, page 2 fails once, and the retry of
            // page 2 succeeds.
            if (asked.size() == 2) {
                // The failure carries code 1 and the message "网络异常", which the helper later waits
                // to see as a toast.
                throw new StandInBackend.Failure(1, "网络异常");
            }
            return JSON.parseObject(answer);
        });
        MainPageActivity mainPage = (MainPageActivity) start(new Intent()).get().getLocalActivityManager().getActivity("main_page");
        ((TabLayout) mainPage.findViewById(R.id.activity_main_page_content_tab_layout)).getTabAt(page).select();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = mainPage.findViewById(R.id.activity_main_page_content_view_pager);
        RefreshableListView list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(listId);
        // Waits until the first page has put rows other than the header and footer into the
        // adapter.
        waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        int total = list.getAdapter().getCount();
        // Reports the last row as the one visible item out of total, which tells the list its end
        // is on screen and starts the next page request.
        list.onScroll(list, total - 1, 1, total);
        // Waiting for the toast confirms the failure was handled before the second scroll asks
        // again.
        waitFor(() -> "网络异常".equals(latestToast()));
        list.onScroll(list, total - 1, 1, total);
        // The third request is the retry of the failed page.
        waitFor(() -> asked.size() == 3);
        return asked;
    }

    private static List<Barrage> barrages(String... infos) {
        List<Barrage> barrages = new ArrayList<>();
        for (String info : infos) {
            Barrage barrage = new Barrage();
            // Each barrage gets an empty type and the given text as its info.
            barrage.setType("");
            barrage.setInfo(info);
            barrages.add(barrage);
        }
        return barrages;
    }
}
