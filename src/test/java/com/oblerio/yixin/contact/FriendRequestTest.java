/*
 * Signs in, routes the three friend-request calls, then drives FriendRequestListActivity. The sync
 * route returns one pending request addressed to the id that sign-in returned, and the account
 * query supplies the sender's profile. The handle route records its request body in handled and
 * answers with an empty object. The test waits for both the row and the cached profile, checks the
 * row, clicks accept, then waits for the sender to be stored as a friend before checking the
 * captured body and the latest toast.
 */
package com.oblerio.yixin.contact;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.core.BusinessLogic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.StandInBackend;

/**
 * Friend requests: an incoming request is listed with its sender, and accepting it tells the
 * backend and makes the sender a friend.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestTest {

    private StandInBackend backend;
    /**
     * Set only by the handle route, so it stays null until accept has reached the backend; it is
     * read only after the friend wait.
     */
    private JSONObject handled;

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        String me = TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13200000007", "郑九");
        // The target id is the signed-in account's, so the listed request is one this user
        // received.
        backend.route("/im/authorize/sync/request", request -> JSON.parseObject(
                "{\"dataList\":[{\"requestId\":\"r1\",\"accountId\":\"30001\",\"targetAccountId\":\"" + me
                        + "\",\"note\":\"我是周医生\",\"createTime\":1700000000000}]}"));
        backend.route("/im/authorize/account/queryAccount", request -> JSON.parseObject(
                "{\"30001\":{\"accountId\":\"30001\",\"accountName\":\"周医生\",\"accountType\":1}}"));
        backend.route("/im/authorize/request/handle", request -> {
            handled = request.data();
            return new JSONObject();
        });
    }

    @Test
    public void acceptAnIncomingRequest() {
        FriendRequestListActivity activity = Robolectric.buildActivity(FriendRequestListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.activity_add_friend_list_view);
        // The row can appear before the sender's profile is cached, so both are awaited; the name
        // checked below comes from the profile reply, not from the request.
        waitFor(() -> list.getAdapter().getCount() > 0 && BusinessLogic.getUserInfo("30001") != null);

        View row = list.getAdapter().getView(0, null, list);
        assertEquals("周医生", ((TextView) row.findViewById(R.id.activity_notification_item_friend_name)).getText().toString());
        assertEquals("我是周医生", ((TextView) row.findViewById(R.id.activity_notification_item_request_message)).getText().toString());

        row.findViewById(R.id.activity_notification_item_accept_btn).performClick();
        // Awaiting the friend record, not just the handle call, makes the toast and store checks
        // run after the whole accept path.
        waitFor(() -> BusinessLogic.getFriendInfo("30001") != null);

        assertEquals("r1", handled.getString("requestId"));
        assertEquals("accept", handled.getString("handleStatus"));
        assertNotNull(BusinessLogic.getFriendInfo("30001"));
        assertEquals("成功，你和周医生可以聊天了!", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }
}
