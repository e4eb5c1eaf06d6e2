/*
 * Checks the live centre for a signed-in account whose permission check answers false on all three
 * flags and whose online list holds two rooms, one owned by that same account and one by another
 * doctor. The test opens the screen and polls until the grid adapter has rows. It then expects two
 * tabs and a single row titled with the other doctor's lecture, so the user's own room has been
 * left out.
 */
package com.oblerio.yixin.live;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.android.material.tabs.TabLayout;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.common.SessionStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StandInBackend;

/**
 * The live centre shows the hall and the followed lives (no "my lives" tab without a permission to
 * create one); the hall lists the others' live rooms, not the user's own.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveCenterActivityTest {

    @Before
    public void setUp() throws Exception {
        StandInBackend backend = StandInBackend.shared();
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13800000080", "蒋医生");
        // Read back after signIn so that the first room's accountId matches the signed-in user
        // exactly.
        String me = SessionStore.getAccountId(RuntimeEnvironment.getApplication());
        // All permission flags are false, which the test expects to hide the tab for the user's
        // own lives.
        backend.route("/im/authorize/livestream/checkLiveStreamAuth", request -> JSON.parseObject(
                "{\"commonFlag\":false,\"meetingFlag\":false,\"recordFlag\":false}"));
        backend.route("/im/authorize/livestream/queryAllLiveStreamOnline", request -> JSON.parseObject(
                "{\"dataList\":[{\"accountId\":\"" + me + "\",\"title\":\"我自己的直播\",\"liveType\":1,\"onlineFlag\":\"1\"},"
                        + "{\"accountId\":\"20001\",\"accountName\":\"王医生\",\"title\":\"糖尿病饮食讲座\",\"liveType\":1,"
                        + "\"onlineFlag\":\"1\",\"count\":\"12\"}]}"));
    }

    @Test
    public void hallListsOthersRoomsUnderTwoTabs() throws Exception {
        // as ActivityUtils.startLiveCenterActivity opens it
        LiveCenterActivity activity = Robolectric.buildActivity(LiveCenterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveCenterActivity.class)).setup().get();
        // The list loads asynchronously, and neither the grid nor its adapter may exist yet, hence
        // the null checks.
        waitFor(() -> {
            GridView grid = activity.findViewById(R.id.live_center_gridview);
            return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
        });

        TabLayout tabs = activity.findViewById(R.id.activity_live_center_tab_layout);
        assertEquals(2, tabs.getTabCount());
        GridView grid = activity.findViewById(R.id.live_center_gridview);
        // Two rooms came back; a single row means the user's own room was dropped.
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("糖尿病饮食讲座", ((TextView) grid.getAdapter().getView(0, null, grid)
                .findViewById(R.id.live_center_item_room_name_view)).getText().toString());
    }
}
