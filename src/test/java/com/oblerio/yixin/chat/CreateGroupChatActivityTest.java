/*
 * Robolectric test of creating a group chat. setUp serves two active friends for the contact sync,
 * records each create request, and answers with room "g/777" whose members are the caller and both
 * friends. The test ticks both friends, confirms, and waits for the screen to start the next
 * activity. It then checks the request's actor list, the saved room and that the home screen was
 * started with the new room's id.
 */
package com.oblerio.yixin.chat;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.HomeActivity;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.core.BusinessLogic;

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
 * Two friends ticked in the contact list make a new group chat on the backend; the room is kept and
 * the home screen opens on it.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateGroupChatActivityTest {

    private StandInBackend backend;
    /**
     * A thread-safe list, because the create route fills it while the test waits on the screen.
     */
    private final List<JSONObject> created = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        backend.route("/im/authorize/sync/systemTagMemb", request -> JSON.parseObject("{\"dataList\":["
                + "{\"accountId\":\"30031\",\"accountName\":\"冯医生\",\"accountType\":1,\"status\":1},"
                + "{\"accountId\":\"30032\",\"accountName\":\"陈医生\",\"accountType\":1,\"status\":1}]}"));
        backend.route("/im/authorize/groupChat/createGroupChat", request -> {
            created.add(request.data());
            // The member list is built from the caller's account id plus 30031 and 30032.
            return JSON.parseObject("{\"sessionId\":\"g/777\",\"name\":\"冯医生、陈医生\",\"creator\":\"" + request.accountId
                    + "\",\"user\":\"" + request.accountId + ",30031,30032\",\"createTime\":1700000000000}");
        });
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13800000030", "褚医生");
    }

    @Test
    public void twoTickedFriendsMakeAGroupChat() throws Exception {
        CreateGroupChatActivity activity = Robolectric.buildActivity(CreateGroupChatActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.common_contact_list_view);
        // Contacts load asynchronously; the wait lasts until both friends have rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        for (int i = 0; i < 2; i++) {
            // Each row view is built fresh through the adapter, and clicking its root ticks that
            // friend.
            list.getAdapter().getView(i, null, list).findViewById(R.id.activity_create_group_chat_item_item_root).performClick();
        }
        // The title bar's right text button confirms the selection and sends the create request.
        activity.findViewById(R.id.view_title_bar_right_text_btn_layout).performClick();
        // Starting the next screen is the last step after the backend answers, so waiting on it
        // also covers the request and the saved room.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(1, created.size());
        // Only the two ticked friends appear as actors.
        assertEquals(2, created.get(0).getJSONArray("actorList").size());
        assertNotNull(BusinessLogic.getChatRoom("g/777"));
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The home screen gets the new room's id under "mChannelId".
        assertEquals("g/777", home.getStringExtra("mChannelId"));
    }
}
