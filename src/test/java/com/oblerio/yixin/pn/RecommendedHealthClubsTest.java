/*
 * Exercises the recommended-account list of SearchPublicNumberActivity and the join path of
 * PublicNumberManager.fetchPublicNumbers against routes set on the shared StandInBackend. Each
 * test signs in its own phone number, routes only the endpoints it needs, and then either builds
 * the activity or calls fetchPublicNumbers directly. Because the handlers and callbacks run off
 * the test thread, results are gathered in CopyOnWriteArrayLists and awaited with waitFor before
 * anything is asserted. The tests cover an empty lookup, a failed lookup, a failed detail load
 * after tapping join, and two joins that overlap in time.
 */
package com.oblerio.yixin.pn;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.core.publicnumber.PublicNumberManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.StandInBackend;

/** The health club search opens on the clubs that the backend recommends for the kind. */
@RunWith(RobolectricTestRunner.class)
public class RecommendedHealthClubsTest {

    @Test
    public void theRecommendedClubsAreListed() throws Exception {
        StandInBackend backend = StandInBackend.shared();
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13800000093", "钱女士");
        // Records the busType of each recommend request. The handler runs on the backend's thread,
        // so the list must tolerate concurrent writes.
        List<String> kinds = new CopyOnWriteArrayList<>();
        // Answers every recommend request with one club, account 40003, of busType 3.
        backend.route("/im/authorize/account/recommendServiceAccount", request -> {
            kinds.add(request.data().getString("busType"));
            return JSON.parseObject("{\"dataList\":[{\"accountId\":\"40003\",\"busType\":3,"
                    + "\"basicInfo\":{\"accountId\":\"40003\",\"accountName\":\"控糖俱乐部\"}}]}");
        });

        // no screen opens it: opened without a kind, which is the health clubs
        SearchPublicNumberActivity activity = Robolectric.buildActivity(SearchPublicNumberActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchPublicNumberActivity.class)).setup().get();
        // This is the recommended list, not the list of search results.
        ListView list = activity.findViewById(R.id.activity_search_public_number_recommend_list_view);
        // Waits until the single recommended club has been loaded into the adapter.
        waitFor(() -> list.getAdapter().getCount() == 1);

        // Exactly one recommend request was made, and it carried busType "3". The activity was
        // opened without a busType extra, so this value is the one it picks by itself.
        assertEquals(Collections.singletonList("3"), kinds);
        // Recommended rows reuse the add-friend item layout, so the club name is read from that
        // layout's name view.
        assertEquals("控糖俱乐部", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.activity_add_friend_item_friend_name)).getText().toString());
    }

    @Test
    public void joiningClubsThatTheBackendNoLongerHasStillFinishes() throws Exception {
        StandInBackend backend = StandInBackend.shared();
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13800000094", "孙女士");
        // Joining succeeds with an empty answer.
        backend.route("/im/authorize/follow/follow", request -> new com.alibaba.fastjson.JSONObject());
        // The account lookup returns an empty dataList, as it does for an account the backend no
        // longer has.
        backend.route("/im/authorize/serviceaccount/queryByAccountIdList",
                request -> JSON.parseObject("{\"dataList\":[]}"));

        // The callback still reports one success rather than a failure or no answer at all.
        // waitFor returns on the first callback, so the list holds one entry at that moment.
        assertEquals(Collections.singletonList("success"), followAndFetch("40004"));
    }

    @Test
    public void aClubThatCannotBeLoadedAfterJoiningClosesTheWaitingDialog() throws Exception {
        StandInBackend backend = StandInBackend.shared();
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13800000095", "李女士");
        // Offers one recommended club, account 40005, whose row carries the join button.
        backend.route("/im/authorize/account/recommendServiceAccount", request ->
                JSON.parseObject("{\"dataList\":[{\"accountId\":\"40005\",\"busType\":3,"
                        + "\"basicInfo\":{\"accountId\":\"40005\",\"accountName\":\"控压俱乐部\"}}]}"));
        backend.route("/im/authorize/follow/follow", request -> new com.alibaba.fastjson.JSONObject());
        List<String> detailsAsked = new CopyOnWriteArrayList<>();
        // Every detail request is recorded and then answered with failure code 1.
        backend.route("/im/authorize/serviceaccount/queryDetailById", request -> {
            detailsAsked.add(request.path);
            throw new StandInBackend.Failure(1, "服务器繁忙");
        });
        SearchPublicNumberActivity activity = Robolectric.buildActivity(SearchPublicNumberActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchPublicNumberActivity.class)).setup().get();
        ListView list = activity.findViewById(R.id.activity_search_public_number_recommend_list_view);
        waitFor(() -> list.getAdapter().getCount() == 1);

        // Tapping the accept button on the first row starts the join for account 40005.
        list.getAdapter().getView(0, null, list).findViewById(R.id.activity_add_friend_item_accept_btn).performClick();
        // The dialog shown right after the tap is taken as the waiting dialog.
        Dialog waiting = ShadowDialog.getLatestDialog();
        // Waits until the detail has been asked for and the waiting dialog has been closed.
        waitFor(() -> !detailsAsked.isEmpty() && !waiting.isShowing());

        // A failed detail load is asked for once and not retried.
        assertEquals(1, detailsAsked.size());
        assertFalse(waiting.isShowing());
    }

    @Test
    public void clubsThatCannotBeLoadedAfterJoiningReportTheFailure() throws Exception {
        StandInBackend backend = StandInBackend.shared();
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13800000096", "赵女士");
        backend.route("/im/authorize/follow/follow", request -> new com.alibaba.fastjson.JSONObject());
        // The account lookup after joining fails with code 1 and a message.
        backend.route("/im/authorize/serviceaccount/queryByAccountIdList", request -> {
            throw new StandInBackend.Failure(1, "服务器繁忙");
        });

        // The backend's error message reaches onFail unchanged, prefixed here with "fail ".
        assertEquals(Collections.singletonList("fail 服务器繁忙"), followAndFetch("40006"));
    }

    @Test
    public void twoJoinsUnderWayAtOnceBothFinish() throws Exception {
        StandInBackend backend = StandInBackend.shared();
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13800000097", "周女士");
        backend.route("/im/authorize/follow/follow", request -> new com.alibaba.fastjson.JSONObject());
        // the club asked for first answers late, so both joins open their rooms before either room is back
        AtomicBoolean asked = new AtomicBoolean();
        backend.route("/im/authorize/serviceaccount/queryByAccountIdList", request -> {
            // Echoes back the first id in the request's accountIdList, so each join gets its own
            // account.
            String id = request.data().getJSONArray("accountIdList").getString(0);
            if (asked.compareAndSet(false, true)) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException ignored) {
                }
            }
            return JSON.parseObject("{\"dataList\":[{\"accountId\":\"" + id + "\",\"basicInfo\":{\"accountId\":\"" + id + "\"}}]}");
        });
        // Room info echoes the requested sessionId under one fixed name.
        backend.route("/im/authorize/groupChat/querySessionInfo", request -> JSON.parseObject(
                "{\"sessionId\":\"" + request.data().getString("sessionId") + "\",\"name\":\"俱乐部\"}"));
        // Message sync returns nothing, so opening a room needs no history.
        backend.route("/im/authorize/sync/messageForMultipleSession", request -> JSON.parseObject("{\"syncList\":[]}"));
        List<String> results = new CopyOnWriteArrayList<>();
        // Both fetches are started in the same loop without waiting, so their requests overlap.
        for (String id : new String[]{"40007", "40008"}) {
            PublicNumberManager.fetchPublicNumbers(RuntimeEnvironment.getApplication(), Collections.singletonList(id),
                    new ResultCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            results.add(id);
                        }

                        @Override
                        public void onFail(int code, String error) {
                            results.add("fail " + error);
                        }
                    });
        }
        // Waits for one callback from each join. A failure would add "fail ..." and fail the
        // containsAll check below.
        waitFor(() -> results.size() == 2);

        assertEquals(2, results.size());
        // containsAll is used instead of a fixed order because the second join can finish first.
        assertTrue(results.containsAll(Arrays.asList("40007", "40008")));
    }

    /** What PublicNumberManager.fetchPublicNumbers reports to its callback for one account. */
    private static List<String> followAndFetch(String accountId) {
        // Callbacks can arrive on another thread, so the results list is a CopyOnWriteArrayList.
        List<String> results = new CopyOnWriteArrayList<>();
        PublicNumberManager.fetchPublicNumbers(RuntimeEnvironment.getApplication(),
                Collections.singletonList(accountId), new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        results.add("success");
                    }

                    @Override
                    public void onFail(int code, String error) {
                        results.add("fail " + error);
                    }
                });
        // Waits only for the first callback. A later callback would still be appended to the
        // returned list.
        waitFor(() -> !results.isEmpty());
        return results;
    }
}
