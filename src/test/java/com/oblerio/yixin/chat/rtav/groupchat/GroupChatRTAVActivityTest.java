/*
 * Covers a group audio call from the invited member's side. setUp signs in, stores the group room,
 * installs the module and puts a Peer as caller 2002 into the room before any screen opens.
 * openInvite starts the call screen through ActivityUtils with an invite listing three actors,
 * then waits for the caller's name to come back from the backend, so each test begins on a filled
 * waiting view. The tests then answer and check the member layout, pick a member on the add screen
 * and hand the result back through newIntent, or drop members until the call finishes. tearDown
 * takes the caller out and destroys the shared call engine.
 */
package com.oblerio.yixin.chat.rtav.groupchat;

import static com.oblerio.yixin.chat.rtav.RtavTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.rtav.RtavTestSupport;
import com.oblerio.yixin.chat.rtav.SingleChatRTAVActivity;
import com.oblerio.yixin.chat.rtav.trtc.videolayout.TRTCVideoLayoutManager;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.model.ChatRoom;
import com.oblerio.yixin.core.model.RTAVInviteModel;
import com.oblerio.yixin.core.model.UserInfo;
import com.tencent.trtc.TRTCCloud;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A group call as the group chat opens it: the invited member sees the waiting view, answers, sees
 * the members in the room, adds a member, and the call ends when the last other member leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatRTAVActivityTest {

    /**
     * Per-instance number; call 0 uses channel g/77_0 and room 4000.
     */
    private static int calls;
    private final int call = calls++;
    private final String CHANNEL = "g/77_" + call;
    private final int ROOM = 4000 + call;
    private Application app;
    private String me;
    private RtavTestSupport.Peer caller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        me = RtavTestSupport.signIn(app);
        ChatRoom room = new ChatRoom();
        room.setSessionId(CHANNEL);
        BusinessLogic.saveChatRoom(room);
        RtavTestSupport.installModule(app, "yuge_rtav_580");
        // The caller is already in the room when the invite opens.
        caller = new RtavTestSupport.Peer().enter("2002", ROOM);
    }

    @After
    public void tearDown() {
        caller.cloud.exitRoom();
        TRTCCloud.destroySharedInstance();
    }

    private ActivityController<GroupChatRTAVActivity> openInvite() throws Exception {
        RTAVInviteModel invite = new RTAVInviteModel();
        invite.setSideType(RTAVInviteModel.SideType.RECEIVER);
        invite.setType("audio");
        invite.setRoomId(String.valueOf(ROOM));
        invite.setMessageFrom("2002");
        // 3003 is listed but never enters the room, yet the layout is expected to hold all three
        // actors.
        invite.setActorList(new String[]{"2002", me, "3003"});
        Bundle bundle = new Bundle();
        bundle.putSerializable("rtavmessage", invite);
        bundle.putString("channelId", CHANNEL);
        ActivityUtils.startRTAVActivity(app, bundle, true);
        Intent intent = RtavTestSupport.nextStarted(app, GroupChatRTAVActivity.class);
        ActivityController<GroupChatRTAVActivity> controller = Robolectric.buildActivity(GroupChatRTAVActivity.class, intent).setup();
        // The waiting view shows the caller once the call signature and the caller's name are back.
        TextView callerName = controller.get().findViewById(R.id.tv_rtav_group_chat_waiting_user_name);
        // The account query route names each id as 成员 plus the id, so this text means both the
        // signature and the name answers have arrived.
        RtavTestSupport.until(() -> "成员2002".equals(callerName.getText().toString()));
        return controller;
    }

    @Test
    public void invitedMemberAnswersAndSeesTheMembers() throws Exception {
        GroupChatRTAVActivity activity = openInvite().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_rtav_group_chat_waiting_root_view).getVisibility());
        assertEquals("成员2002", ((TextView) activity.findViewById(R.id.tv_rtav_group_chat_waiting_user_name)).getText().toString());

        activity.findViewById(R.id.ll_rtav_group_chat_waiting_receive_side_answer).performClick();
        idle();

        assertEquals(View.GONE, activity.findViewById(R.id.view_rtav_group_chat_waiting_root_view).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_rtav_group_video_chat_root_view).getVisibility());
        TRTCVideoLayoutManager members = activity.findViewById(R.id.trtc_rtav_group_chat_view_layout);
        // The layout lists the listed actors once answered, including this account.
        assertTrue(members.getAllEntityListNotEmpty().containsAll(Arrays.asList(me, "2002", "3003")));
        assertTrue(caller.entered.contains(me));
    }

    @Test
    public void membersPickedOnTheAddScreenAreInvited() throws Exception {
        ChatRoom room = BusinessLogic.getChatRoom(CHANNEL);
        // Gives the group four members so the add screen has people to offer.
        room.setUserAccountList(app, Arrays.asList("2002", "3003", "4004", me));
        BusinessLogic.saveChatRoom(room);
        ActivityController<GroupChatRTAVActivity> controller = openInvite();
        GroupChatRTAVActivity activity = controller.get();
        activity.findViewById(R.id.ll_rtav_group_chat_waiting_receive_side_answer).performClick();
        idle();

        activity.findViewById(R.id.iv_rtav_group_chat_add_memb).performClick();
        Intent pick = RtavTestSupport.nextStarted(app, AddGroupMembToRTAVActivity.class);
        AddGroupMembToRTAVActivity addScreen = Robolectric.buildActivity(AddGroupMembToRTAVActivity.class, pick).setup().get();
        ListView list = addScreen.findViewById(R.id.common_contact_list_view);
        ListAdapter rows = list.getAdapter();
        // The rows fill after a backend lookup, hence the wait for exactly 3.
        RtavTestSupport.until(() -> rows.getCount() == 3);
        for (int i = 0; i < rows.getCount(); i++) {
            if ("4004".equals(((UserInfo) rows.getItem(i)).getAccountId())) {
                // Clicks the root view of the 4004 row only, which selects that member.
                rows.getView(i, null, list).findViewById(R.id.activity_create_group_chat_item_item_root).performClick();
            }
        }
        // The title bar's right button confirms the pick and finishes the add screen.
        addScreen.findViewById(R.id.view_title_bar_right_text_btn_layout).performClick();
        assertTrue(addScreen.isFinishing());

        Intent back = RtavTestSupport.nextStarted(app, GroupChatRTAVActivity.class);
        // The picked ids come back in invitedActors; only 4004 was selected.
        assertEquals(Arrays.asList("4004"), Arrays.asList(back.getStringArrayExtra("invitedActors")));
        // the running call screen gets the intent, as a phone delivers it to a singleTask activity
        for (Class<?> screen : Arrays.asList(GroupChatRTAVActivity.class, SingleChatRTAVActivity.class)) {
            // Both call screens must be singleTask, because that launch mode is what sends this
            // intent to the running instance, as newIntent does below.
            ActivityInfo info = app.getPackageManager().getActivityInfo(new ComponentName(app, screen), 0);
            assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        }
        // Delivers the pick to the running screen, which adds 4004 to the layout and sends an
        // addActor event.
        controller.newIntent(back);
        TRTCVideoLayoutManager members = activity.findViewById(R.id.trtc_rtav_group_chat_view_layout);
        assertTrue(members.getAllEntityListNotEmpty().contains("4004"));
        RtavTestSupport.until(() -> !RtavTestSupport.sentEvents("addActor").isEmpty());
        assertEquals("4004", RtavTestSupport.sentEvents("addActor").get(0).getString("targetAccountId"));
    }

    @Test
    public void callEndsWhenTheLastOtherMemberLeaves() throws Exception {
        GroupChatRTAVActivity activity = openInvite().get();
        activity.findViewById(R.id.ll_rtav_group_chat_waiting_receive_side_answer).performClick();
        idle();
        // Removing 3003 still leaves 2002 in the call, so the screen keeps running.
        activity.onRemoveActor(new String[]{"3003"}, new String[]{"2002", me}, false);
        assertFalse(activity.isFinishing());

        // The caller leaving makes it the last other member gone, which finishes the screen.
        caller.cloud.exitRoom();
        idle();
        assertTrue(activity.isFinishing());
    }
}
