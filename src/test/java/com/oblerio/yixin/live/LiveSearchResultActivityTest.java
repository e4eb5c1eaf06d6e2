/*
 * Checks the live search screen against StandInBackend routes. setUp answers the title-list route
 * with one live and records each request body in asked, answers the doctors route with one doctor,
 * and signs an account in. search builds the activity with the keyword extra, and list and
 * firstRow find each tab's fragment and read its first data row out of the adapter. The first test
 * waits for a row on both tabs and checks the request and the row texts. The second test makes the
 * second doctors request fail and drives onScroll until the same page is asked for again.
 */
package com.oblerio.yixin.live;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.common.component.RefreshableListView;
import com.oblerio.yixin.live.search.LiveSearchResultActivity;
import com.oblerio.yixin.live.search.LiveSearchResultDoctorFragment;
import com.oblerio.yixin.live.search.LiveSearchResultLiveFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StandInBackend;

/**
 * Searching the lives lists the lives whose title holds the keyword under one tab and the doctors
 * who give such lives under the other.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveSearchResultActivityTest {

    /**
     * One page holding a single doctor, returned both by setUp's route and by the replacement
     * route in the failing-page test.
     */
    private static final String DOCTORS = "{\"dataList\":[{\"name\":\"王医生\",\"hospitalNameForDoc\":\"协和医院\",\"departmentNameForDoc\":\"康复科\","
            + "\"profressionalNameForDoc\":\"主任医师\",\"basicInfo\":{\"accountId\":\"20001\",\"accountImage\":\"/img/20001.png\"}}]}";

    /**
     * A thread-safe list, so the route handler can append and the test can read without locking,
     * whatever thread the handler runs on.
     */
    private final List<JSONObject> asked = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandInBackend backend = StandInBackend.shared();
        // Each request body is kept so the test can check which keyword went out, under the title
        // field.
        backend.route("/covid19/getLiveStreamTitleList", request -> {
            asked.add(request.data());
            return JSON.parseObject("{\"dataList\":[{\"title\":\"康复训练直播课\",\"liveStatus\":\"2\",\"accountId\":20001}]}");
        });
        backend.route("/covid19/getLiveStreamDoctors", request -> JSON.parseObject(DOCTORS));
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13800000082", "韩医生");
    }

    /** Searches for 康复, as ActivityUtils.startLiveSearchResultActivity opens it. */
    private static LiveSearchResultActivity search() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveSearchResultActivity.class);
        intent.putExtra("keyword", "康复");
        intent.putStringArrayListExtra("ids", new ArrayList<String>());
        // setup() runs create, start and resume, so the tab fragments are attached and can start
        // loading before the activity is returned.
        return Robolectric.buildActivity(LiveSearchResultActivity.class, intent).setup().get();
    }

    /**
     * Returns null until a fragment of the given class, or a subclass, has its view. The polling
     * in waitFor treats that null as not ready yet.
     */
    private static RefreshableListView list(LiveSearchResultActivity activity, Class<? extends Fragment> page) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment) && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.list_view_live_stream);
            }
        }
        return null;
    }

    /**
     * The adapter's count includes header and footer views, so a data row exists only when the
     * count is above their sum. With one header, one doctor and one footer the count is 3, which
     * is above 2, and the doctor sits at position 1, the header count.
     */
    private static View firstRow(LiveSearchResultActivity activity, Class<? extends Fragment> page) {
        ListView list = list(activity, page);
        if (list != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()) {
            // A null convertView makes the adapter build a fresh row, whose texts can be read
            // without it being laid out on screen.
            return list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        }
        return null;
    }

    @Test
    public void livesAndDoctorsOfTheKeyword() throws Exception {
        LiveSearchResultActivity activity = search();
        // Both tabs load on their own, so the wait lasts until each one shows a row.
        waitFor(() -> firstRow(activity, LiveSearchResultLiveFragment.class) != null
                && firstRow(activity, LiveSearchResultDoctorFragment.class) != null);

        // The keyword travels as the title field of the first title-list request.
        assertEquals("康复", asked.get(0).getString("title"));
        assertEquals("康复训练直播课", ((TextView) firstRow(activity, LiveSearchResultLiveFragment.class)
                .findViewById(R.id.tv_title_listview_item_live_fragment_normal)).getText().toString());
        assertEquals("王医生", ((TextView) firstRow(activity, LiveSearchResultDoctorFragment.class)
                .findViewById(R.id.listview_item_live_search_doctor_name_view)).getText().toString());
    }

    @Test
    public void aDoctorsPageThatFailedIsAskedForAgainOnTheNextScroll() throws Exception {
        List<String> pages = new CopyOnWriteArrayList<>();
        // This route replaces setUp's doctors route on the shared backend for this test. It
        // records each requested pageNum and throws on the second request only.
        StandInBackend.shared().route("/covid19/getLiveStreamDoctors", request -> {
            pages.add(request.data().getString("pageNum"));
            if (pages.size() == 2) {
                throw new StandInBackend.Failure(1, "服务器繁忙");
            }
            return JSON.parseObject(DOCTORS);
        });
        LiveSearchResultActivity activity = search();
        waitFor(() -> firstRow(activity, LiveSearchResultDoctorFragment.class) != null);
        RefreshableListView list = list(activity, LiveSearchResultDoctorFragment.class);
        // scrolled to the end of its header, one doctor and footer: page 2 fails, then the next scroll asks again
        list.onScroll(list, 1, 2, 3);
        // Waits until the failing page-2 request has arrived, so the third request counted below
        // can only be the one asked for again.
        waitFor(() -> pages.size() == 2);
        // The scroll is repeated on every poll, because the failure may not have been handled yet
        // when a scroll comes. The loop ends as soon as a third request has been recorded.
        waitFor(() -> {
            list.onScroll(list, 1, 2, 3);
            return pages.size() == 3;
        });

        // Page 1 from the first load, page 2 that failed, then page 2 again instead of page 3.
        assertEquals("[1, 2, 2]", pages.toString());
    }
}
