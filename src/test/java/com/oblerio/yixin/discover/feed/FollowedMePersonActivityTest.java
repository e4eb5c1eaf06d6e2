/*
 * Lists the user's followers from one routed reply and follows one back through a confirm dialog.
 * The follow request body is captured in follows, and the test polls the main looper until the
 * list shows a data row and again until the request has arrived.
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
import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.StandInBackend;

/**
 * The people who follow the user are listed; following one of them back, after the user confirms,
 * is sent to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowedMePersonActivityTest {

    /**
     * Filled by the follow route, which may run off the test thread, hence a copy-on-write list.
     */
    private final List<JSONObject> follows = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandInBackend backend = StandInBackend.shared();
        // One follower whose follow field is "0".
        backend.route("/im/authorize/circles/queryFollowedPersonList", request -> JSON.parseObject(
                "{\"dataList\":[{\"accountId\":\"30002\",\"accountType\":1,\"accountName\":\"李女士\",\"follow\":\"0\"}]}"));
        backend.route("/im/authorize/circles/followOrCancelFollow", request -> {
            follows.add(request.data());
            return new JSONObject();
        });
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13800000087", "何医生");
    }

    @Test
    public void followersAreListedAndOneIsFollowedBack() throws Exception {
        FollowedMePersonActivity activity = Robolectric.buildActivity(FollowedMePersonActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FollowedMePersonActivity.class)).setup().get();
        ListView list = activity.findViewById(R.id.list_view_my_followed_person);
        // Polls up to 1000 rounds of 10 ms until a row exists beyond the list's headers and
        // footers.
        for (int i = 0; i < 1000 && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() < 1; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("李女士", ((TextView) row.findViewById(R.id.iv_followed_person_name)).getText().toString());

        // Tapping the state icon opens a confirm dialog; only its positive button sends the
        // follow.
        row.findViewById(R.id.iv_followed_person_state).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.id_alert_dialog_positive_btn).performClick();
        for (int i = 0; i < 1000 && follows.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The request carries the accountId of the tapped follower.
        assertEquals("30002", follows.get(0).getString("accountId"));
    }
}
