/*
 * Tests the two tabs of DocFollowActivity against routes built over myFollows, a list of followed
 * ids that the routes share. The my-follow list and its count are derived from that list; unfollow
 * removes from it and follow adds to it. The follow-me list marks its follower as followed back
 * only once myFollows holds that id. Each test opens a tab, waits for asynchronous loading, clicks
 * a row's relationship icon, confirms the dialog, and checks both the screen and myFollows. The
 * last test replaces the follow-me routes to check a row view that is reused.
 */
package com.oblerio.yixin.clinic;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.common.URLConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.StandInBackend;

/**
 * The two tabs of the follow screen: the accounts that I follow, of which I can unfollow one, and
 * the accounts that follow me, whom I can follow back. The stand-in keeps who follows whom.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowTest {

    private StandInBackend backend;
    /** Accounts that the signed-in doctor follows. */
    private final List<String> myFollows = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13900000001", "张医生");
        // Starts with one followed account, so the my-follow tab loads one row and the count "1".
        myFollows.add("20001");
        // The count is derived from the list size on each query, so it drops to "0" once the
        // unfollow route removes the id.
        backend.route("/im/authorize/follow/queryMyFollowCount", request -> count(myFollows.size()));
        backend.route("/im/authorize/follow/queryMyFollowForList", request -> {
            JSONArray rows = new JSONArray();
            for (String id : myFollows) {
                // Every followed id is served with the same name, roleType 1 and the reverse flag
                // "1".
                rows.add(account(id, "李医生", 1, "1"));
            }
            JSONObject result = new JSONObject();
            // My-follow rows are served under the key "2", while the follow-me rows below use "1".
            result.put("2", rows);
            return result;
        });
        backend.route("/im/authorize/follow/unfollow", request -> {
            // Removes the id that the request names; an id not in the list leaves it unchanged.
            myFollows.remove(request.data().getString("followedAccountId"));
            return new JSONObject();
        });
        backend.route("/im/authorize/follow/queryFollowMeCount", request -> count(1));
        backend.route("/im/authorize/follow/queryFollowMeForList", request -> {
            JSONObject result = new JSONObject();
            // The flag is worked out on each query, so a reload after following back returns "1"
            // for 20002.
            result.put("1", new JSONArray(Collections.singletonList(
                    account("20002", "周护师", 3, myFollows.contains("20002") ? "1" : "0"))));
            return result;
        });
        backend.route("/im/authorize/follow/follow", request -> {
            // Appends every id in followedAccountIdList in order, so 20002 lands after 20001.
            myFollows.addAll(request.data().getJSONArray("followedAccountIdList").toJavaList(String.class));
            return new JSONObject();
        });
    }

    private static JSONObject count(int count) {
        JSONObject result = new JSONObject();
        // The count is sent as a string, for example "1" rather than 1.
        result.put("count", String.valueOf(count));
        return result;
    }

    /**
     * accountType is fixed at 2 while roleType varies; reverseFollowFlag is the string "0" or "1".
     */
    private static JSONObject account(String id, String name, int roleType, String reverseFollowFlag) {
        JSONObject account = new JSONObject();
        account.put("accountId", id);
        account.put("accountName", name);
        account.put("accountType", 2);
        account.put("roleType", roleType);
        account.put("reverseFollowFlag", reverseFollowFlag);
        return account;
    }

    /** The page of one tab of the follow screen, as its TabHost starts it. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T openTab(int tab) {
        // Setup builds the TabHost, and setCurrentTab makes that tab's activity current. The
        // unchecked cast relies on the caller: tab 0 is used as MyFollowActivity and tab 1 as
        // FollowMeActivity, and a wrong type fails with ClassCastException at the call site.
        DocFollowActivity tabs = Robolectric.buildActivity(DocFollowActivity.class).setup().get();
        tabs.getTabHost().setCurrentTab(tab);
        return (T) tabs.getCurrentActivity();
    }

    private static void confirm() {
        // Clicks the positive button of the latest dialog, which must be the confirmation just
        // opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.id_alert_dialog_positive_btn).performClick();
    }

    @Test
    public void aFollowedDoctorIsListedAndCanBeUnfollowed() {
        MyFollowActivity activity = openTab(0);
        ListView list = activity.findViewById(R.id.list_my_follow);
        ListAdapter rows = list.getAdapter();
        TextView count = activity.findViewById(R.id.tv_my_follow_num);
        // The row and the count come from separate requests, so the wait needs both.
        waitFor(() -> rows.getCount() == 1 && "1".equals(count.getText().toString()));

        android.view.View row = rows.getView(0, null, list);
        assertEquals("李医生", ((TextView) row.findViewById(R.id.tv_doc_name)).getText().toString());
        // roleType 1 must be shown with the role text asserted here.
        assertEquals("医生", ((TextView) row.findViewById(R.id.tv_doc_type)).getText().toString());

        row.findViewById(R.id.iv_relationship).performClick();
        confirm();
        // The unfollow request and the list reload run asynchronously after the confirmation.
        waitFor(() -> rows.getCount() == 0);

        assertEquals(0, rows.getCount());
        assertEquals("0", count.getText().toString());
        // The unfollow route has removed 20001, leaving the shared list empty.
        assertEquals(Collections.emptyList(), myFollows);
    }

    @Test
    public void aFollowerCanBeFollowedBack() {
        FollowMeActivity activity = openTab(1);
        ListView list = activity.findViewById(R.id.list_follow_me);
        ListAdapter rows = list.getAdapter();
        waitFor(() -> rows.getCount() == 1);

        android.view.View row = rows.getView(0, null, list);
        assertEquals("周护师", ((TextView) row.findViewById(R.id.tv_doc_name)).getText().toString());
        // roleType 3 must be shown with the role text asserted here.
        assertEquals("护师", ((TextView) row.findViewById(R.id.tv_doc_type)).getText().toString());
        assertEquals("1", ((TextView) activity.findViewById(R.id.tv_follow_me_num)).getText().toString());

        row.findViewById(R.id.iv_relationship).performClick();
        confirm();
        waitFor(() -> myFollows.contains("20002"));
        // The row's flag changes only after the list reloads from the follow-me route, which now
        // finds 20002 in myFollows, so this wait follows the one for the follow request.
        waitFor(() -> "1".equals(((com.oblerio.yixin.core.model.UserInfoForFollowShip) rows.getItem(0)).getReverseFollowFlag()));

        assertEquals(java.util.Arrays.asList("20001", "20002"), myFollows);
        assertEquals("1", ((com.oblerio.yixin.core.model.UserInfoForFollowShip) rows.getItem(0)).getReverseFollowFlag());
    }

    @Test
    public void aRowReusedForAFollowedBackAccountFollowsNobody() {
        // Serves two followers: 20002 not yet followed back and 20003 already followed back.
        backend.route("/im/authorize/follow/queryFollowMeCount", request -> count(2));
        backend.route("/im/authorize/follow/queryFollowMeForList", request -> {
            JSONObject result = new JSONObject();
            result.put("1", new JSONArray(java.util.Arrays.asList(
                    account("20002", "周护师", 3, "0"), account("20003", "李医生", 1, "1"))));
            return result;
        });
        FollowMeActivity activity = openTab(1);
        ListView list = activity.findViewById(R.id.list_follow_me);
        ListAdapter rows = list.getAdapter();
        waitFor(() -> rows.getCount() == 2);

        // Builds row 1 by handing in row 0's view as convertView, the way ListView reuses rows.
        // The reused view must act for the followed-back account and not the first one.
        android.view.View row = rows.getView(1, rows.getView(0, null, list), list);
        // The latest dialog is recorded before the click. The same one afterwards means the click
        // opened no follow confirmation.
        Dialog shown = ShadowDialog.getLatestDialog();
        row.findViewById(R.id.iv_relationship).performClick();
        assertSame(shown, ShadowDialog.getLatestDialog());
    }
}
