/*
 * A single Robolectric test that signs in, saves a group of the signed-in account and two others,
 * and opens ChatInfoActivity for it by channelId. It waits for the head grid to load, checks the
 * member count label, and clicks the all-members entry. It then builds ChatRoomAllMembersActivity
 * from the captured intent and waits for its list to fill.
 */
package com.oblerio.yixin.chat;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.URLConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StandInBackend;

/**
 * A group's info screen shows its members as the backend describes them, and its all-members
 * screen lists them.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatInfoActivityTest {

    private StandInBackend backend;
    /**
     * The signed-in account id returned by signIn, used to put that account into the group.
     */
    private String me;

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        me = TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13800000040", "卫医生");
    }

    @Test
    public void showsTheGroupMembersAndTheirFullList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Three ids go into the group, but the screens below count only the other two.
        TestAccounts.saveGroup(app, backend, "g/880", me, "30041", "30042");
        ChatInfoActivity info = Robolectric.buildActivity(ChatInfoActivity.class,
                new Intent(app, ChatInfoActivity.class).putExtra("channelId", "g/880")).setup().get();
        GridView heads = info.findViewById(R.id.activity_chat_info_head_image_list);
        // the two members and the add button
        waitFor(() -> heads.getAdapter().getCount() == 3);

        assertEquals(3, heads.getAdapter().getCount());
        // The grid has been laid out, not just given an adapter.
        assertTrue(heads.getChildCount() > 0);
        // The label reads 2 even though three ids were saved, so the signed-in account is left out
        // of the count.
        assertEquals("全部群成员（2）", ((TextView) info.findViewById(R.id.activity_chat_info_group_all_members_tv)).getText().toString());
        info.findViewById(R.id.activity_chat_info_group_all_members).performClick();
        Intent opened = shadowOf(info).getNextStartedActivity();
        assertEquals(ChatRoomAllMembersActivity.class.getName(), opened.getComponent().getClassName());

        // Built from the intent ChatInfoActivity actually started, so its extras are the ones that
        // screen passes on.
        ChatRoomAllMembersActivity all = Robolectric.buildActivity(ChatRoomAllMembersActivity.class, opened).setup().get();
        ListView list = all.findViewById(R.id.common_contact_list_view);
        // The adapter can still be null while the members load, so it is checked before its count.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals(2, list.getAdapter().getCount());
    }
}
