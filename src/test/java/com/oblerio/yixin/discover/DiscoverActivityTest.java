/*
 * Opens HomeActivity, switches it to the discover tab by local broadcast, and checks each of the
 * discover screen's three ViewPager pages against the route setUp gives it: score-ranked video
 * feeds, newest feeds, and followed feeds. Network replies arrive asynchronously, so waitFor keeps
 * draining the main looper until the expected row count or view state appears. firstRow builds and
 * binds a row through the adapter itself, so the assertions read exactly what the adapter produces
 * for position 0.
 */
package com.oblerio.yixin.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.HomeActivity;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.core.date.SessionManager;
import com.oblerio.yixin.discover.feed.FollowedFeedFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StandInBackend;

/**
 * The home screen's discover tab, opened as the mission centre's "play eka video" asks for it,
 * lists the eka videos ranked by score, as video rows; its other pages list the newest feeds (a
 * feed with pictures in a picture row) and the feeds of followed people, each from its own endpoint,
 * and an empty followed list shows the empty view.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverActivityTest {

    private StandInBackend backend;

    /**
     * media is spliced in raw just before accountName, so it must be empty or end with a comma, as
     * both media strings in setUp do.
     */
    private static String feed(String id, String viewType, String content, String media) {
        return "{\"articleId\":\"" + id + "\",\"viewType\":\"" + viewType + "\",\"accountId\":\"20001\"," + media
                + "\"accountName\":\"王医生\",\"content\":\"" + content + "\",\"likeCount\":\"0\",\"shareCount\":\"0\","
                + "\"commentCount\":\"0\",\"publishTime\":\"2024-03-01 09:30:00\"}";
    }

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.shared();
        // Each page has its own endpoint. The video route adds coverImgUrl and hotStatus; the
        // latest route adds one imageInfos entry, checked later as one grid child; the followed
        // route returns an empty dataList so that page shows its empty view.
        backend.route("/im/authorize/circles/queryHotArticleForPaging4Score",
                request -> JSON.parseObject("{\"dataList\":[" + feed("9101", "FEED_TYPE_WORD_VIDEO", "膝关节术后康复操",
                        "\"coverImgUrl\":\"" + backend.getBaseUrl() + "/cover.jpg\",\"hotStatus\":\"2\",") + "]}"));
        backend.route("/im/authorize/circles/queryArticleForPaging",
                request -> JSON.parseObject("{\"dataList\":[" + feed("9102", "FEED_TYPE_WORD_IMAGES", "今天门诊注意事项",
                        "\"imageInfos\":[{\"thumbnailUrl\":\"" + backend.getBaseUrl() + "/1.jpg\"}],") + "]}"));
        backend.route("/im/authorize/circles/queryFollowArticleForPaging",
                request -> JSON.parseObject("{\"dataList\":[]}"));
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13800000073", "周医生");
        // Stores the main page as the saved home tab index before HomeActivity is built, so the
        // discover tab is reached only through the broadcast below.
        SessionManager.saveHomeTabIndex(RuntimeEnvironment.getApplication(), HomeActivity.TAB_MAIN_PAGE);
    }

    /**
     * Runs up to 1000 rounds of draining the main looper and sleeping 10 ms, about ten seconds in
     * all. The final assert makes a timeout fail the test instead of letting it carry on with a
     * false condition.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** A list's first row, bound by the list's own adapter. */
    private static View firstRow(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // The view type of position 0 selects the layout, so a video feed gets a video row and a
        // feed with pictures gets a picture row.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        return holder.itemView;
    }

    private static String content(View row) {
        return ((TextView) row.findViewById(R.id.tv_feed_content)).getText().toString();
    }

    @Test
    public void discoverTabListsEkaLatestAndFollowedFeeds() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        // tabIndex 2 selects the discover tab; the idle that follows lets the receiver run and the
        // child activity start.
        LocalBroadcastManager.getInstance(home).sendBroadcast(
                new Intent("com.oblerio.yixin.change_tab_index").putExtra("tabIndex", 2));
        shadowOf(Looper.getMainLooper()).idle();
        // The discover screen is a child activity held by HomeActivity's LocalActivityManager
        // under the id "discover".
        DiscoverActivity discover = (DiscoverActivity) home.getLocalActivityManager().getActivity("discover");

        RecyclerView eka = discover.findViewById(R.id.recyclerView_eka_video_feed);
        waitFor(() -> eka.getAdapter().getItemCount() == 1);
        View video = firstRow(eka);
        assertEquals("膝关节术后康复操", content(video));
        // The video row carries the feed's articleId as its tag.
        assertEquals("9101", video.getTag());

        ViewPager pager = discover.findViewById(R.id.activity_discover_view_pager);
        // The page switch is followed by an idle so the page's views exist before they are looked
        // up.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView latest = discover.findViewById(R.id.recyclerView_latest_feed);
        waitFor(() -> latest.getAdapter().getItemCount() == 1);
        View pictures = firstRow(latest);
        assertEquals("今天门诊注意事项", content(pictures));
        // The single imageInfos entry yields exactly one child in the picture grid.
        assertEquals(1, ((ViewGroup) pictures.findViewById(R.id.grid_view_feed_pics)).getChildCount());

        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // The followed page is found by fragment type; with an empty dataList its iv_no_result
        // view must become visible.
        View followed = discover.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FollowedFeedFragment).findFirst().get().getView();
        waitFor(() -> followed.findViewById(R.id.iv_no_result).getVisibility() == View.VISIBLE);
    }
}
