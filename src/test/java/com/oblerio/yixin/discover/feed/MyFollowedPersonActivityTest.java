/*
 * Checks that the followed-people screen fills its list from the backend's follow-list answer, and
 * that it shows the no-result view when that list is empty. setUp routes the follow-list path to
 * whatever JSON the field answer holds when the request arrives, so each test sets answer through
 * open before the activity is built. open then turns the main looper until one of two things
 * happens: the empty view is visible, or the list holds at least one row besides its headers and
 * footers.
 */
package com.oblerio.yixin.discover.feed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.common.URLConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StandInBackend;

/**
 * The people that the user follows are listed by name; an empty answer shows the no-result view.
 */
@RunWith(RobolectricTestRunner.class)
public class MyFollowedPersonActivityTest {

    private StandInBackend backend;
    /**
     * Read by the route handler only when the request arrives, so it must be set before the
     * activity is built.
     */
    private String answer;

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.shared();
        // Points requests at the routed backend; this must happen before sign-in and before any
        // activity starts, or their calls go elsewhere.
        URLConfig.baseUrl = backend.getBaseUrl();
        backend.route("/im/authorize/circles/queryFollowPersonList", request -> JSON.parseObject(answer));
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13800000072", "钱医生");
    }


    private MyFollowedPersonActivity open(String json) throws Exception {
        answer = json;
        MyFollowedPersonActivity activity = Robolectric.buildActivity(MyFollowedPersonActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyFollowedPersonActivity.class)).setup().get();
        View empty = activity.findViewById(R.id.iv_no_result);
        ListView list = activity.findViewById(R.id.list_view_my_followed_person);
        // Runs at most 500 passes of idle plus a 10 ms sleep and never fails on its own, because
        // the assertions decide. Header and footer rows are subtracted from the count: one header
        // plus one person gives 2 - 1 - 0 = 1, which ends the loop.
        for (int i = 0; i < 500 && empty.getVisibility() != View.VISIBLE
                && (list.getAdapter() == null || list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() < 1); i++) {
            // Runs the main-thread work that is posted when the answer comes back; the sleep gives
            // the request time to complete between passes.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return activity;
    }

    @Test
    public void followedPeopleAreListed() throws Exception {
        MyFollowedPersonActivity activity = open("{\"dataList\":[{\"accountId\":\"30001\",\"accountType\":1,"
                + "\"accountName\":\"孙先生\",\"follow\":\"1\"}]}");

        ListView list = activity.findViewById(R.id.list_view_my_followed_person);
        // A ListView with headers puts them before the data rows in its adapter, so the first
        // person sits at the header count.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("孙先生", ((TextView) row.findViewById(R.id.iv_followed_person_name)).getText().toString());
    }

    @Test
    public void noOneFollowedShowsTheEmptyView() throws Exception {
        MyFollowedPersonActivity activity = open("{\"dataList\":[]}");

        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_no_result).getVisibility());
    }
}
