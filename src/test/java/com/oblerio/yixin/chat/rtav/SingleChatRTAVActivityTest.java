/*
 * Drives one-to-one audio calls through their screens: each test signs in, stores the chat room,
 * installs the call module, then opens the call screen. The screen is opened either through
 * ActivityUtils.startRTAVActivity with a built invite or by a pushed invitation that first reaches
 * the home screen. A Peer joins the same room as the second device, so entering and leaving can be
 * seen from the other side. Per-instance channel and room numbers keep the tests apart. tearDown
 * disconnects push, takes the peer out and destroys the shared call engine. Results are read from
 * views, finishing state, sent event messages and the latest stored call message.
 */
package com.oblerio.yixin.chat.rtav;

import static com.oblerio.yixin.chat.rtav.RtavTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.HomeActivity;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.RTAVFloatService;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.model.ChatRoom;
import com.oblerio.yixin.core.model.RTAVInviteModel;
import com.oblerio.yixin.push.TestPush;
import com.tencent.trtc.TRTCCloud;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

/**
 * A one-to-one call as the chat opens it: the caller rings until the peer enters the room or 60 s
 * pass; the callee, rung by the pushed invitation, answers or rejects; either side hangs up.
 */
@RunWith(RobolectricTestRunner.class)
public class SingleChatRTAVActivityTest {

    /**
     * Static counter that gives every test instance its own number; with call 2 the channel is
     * s/2002_2 and the room 3002.
     */
    private static int calls;
    private final int call = calls++;
    private final String CHANNEL = "s/2002_" + call;
    private final int ROOM = 3000 + call;
    private Application app;
    private String me;
    private RtavTestSupport.Peer peer;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        me = RtavTestSupport.signIn(app);
        ChatRoom room = new ChatRoom();
        room.setSessionId(CHANNEL);
        BusinessLogic.saveChatRoom(room);
        // Writes the module package and its config where the call screen looks for the module.
        RtavTestSupport.installModule(app, "yuge_rtav_580");
    }

    @After
    public void tearDown() {
        TestPush.disconnect(app);
        // Only the tests that add a peer set it, so it can be null here.
        if (peer != null) {
            peer.cloud.exitRoom();
        }
        // Destroying the shared instance lets the next test start with a fresh call engine.
        TRTCCloud.destroySharedInstance();
    }

    /**
     * Builds the invite the chat would send. On the sender side the message comes from me, on the
     * receiver side from 2002, and both are actors in room ROOM. The screen is started through
     * ActivityUtils, its intent is picked from the started ones, the screen is built from it, and
     * the method returns only after the signature request has been answered, so the screen can
     * enter the room.
     */
    private SingleChatRTAVActivity openCall(RTAVInviteModel.SideType side) throws Exception {
        RTAVInviteModel invite = new RTAVInviteModel();
        invite.setSideType(side);
        invite.setType("audio");
        invite.setRoomId(String.valueOf(ROOM));
        invite.setMessageFrom(side == RTAVInviteModel.SideType.SENDER ? me : "2002");
        invite.setActorList(new String[]{me, "2002"});
        Bundle bundle = new Bundle();
        bundle.putSerializable("rtavmessage", invite);
        bundle.putString("channelId", CHANNEL);
        ActivityUtils.startRTAVActivity(app, bundle, true);
        // Other activities may have been started first; nextStarted drops them until it reaches
        // the call screen's intent.
        Intent intent = RtavTestSupport.nextStarted(app, SingleChatRTAVActivity.class);
        SingleChatRTAVActivity activity = Robolectric.buildActivity(SingleChatRTAVActivity.class, intent).setup().get();
        RtavTestSupport.awaitSign();
        return activity;
    }

    @Test
    public void callerIsConnectedWhenThePeerAnswersAndHangsUp() throws Exception {
        SingleChatRTAVActivity activity = openCall(RTAVInviteModel.SideType.SENDER);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_rtav_audio_chat_send_side_cancel_btn).getVisibility());

        // The peer entering the room is what moves the caller from ringing to the talking view
        // checked below.
        peer = new RtavTestSupport.Peer().enter("2002", ROOM);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.rtav_audio_chatting_bottom_view_root_view).getVisibility());
        assertTrue(peer.entered.contains(me));

        // Hanging up must finish the screen and take this account out of the room, which the peer
        // sees as a leave.
        activity.findViewById(R.id.ll_rtav_audio_chatting_hang_up).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertTrue(peer.left.contains(me));
        // The peer is told the call's duration in a chat message of this channel.
        RtavTestSupport.until(() -> !RtavTestSupport.sentEvents("duration").isEmpty());
        // The event is sent on another thread, hence the wait above; its roomId must match this
        // call's room.
        assertEquals(String.valueOf(ROOM), RtavTestSupport.sentEvents("duration").get(0).getString("roomId"));
    }

    @Test
    public void aPushedInvitationRingsThroughTheHomeScreenAndIsAnswered() throws Exception {
        // Push is connected first so the published invitation reaches the app, and the peer is
        // already in the room when it arrives.
        TestPush.connect(app, me);
        peer = new RtavTestSupport.Peer().enter("2002", ROOM);
        JSONObject invite = new JSONObject();
        invite.put("type", "audio");
        invite.put("roomId", String.valueOf(ROOM));
        invite.put("actorList", "2002," + me);
        // The second argument is the condition of the invitation being stored under its request
        // id, invite-N.
        TestPush.publish(TestPush.message(CHANNEL, "2002", me, "yugertav", invite.toJSONString(), "invite-" + call),
                () -> BusinessLogic.getMessageByRequestId("invite-" + call) != null);

        // The push starts the home screen; building it is what makes it start the call screen.
        Robolectric.buildActivity(HomeActivity.class, RtavTestSupport.nextStarted(app, HomeActivity.class)).setup();
        Intent ringing = RtavTestSupport.nextStarted(app, SingleChatRTAVActivity.class);
        assertNotNull("the home screen opens the call screen", ringing);
        SingleChatRTAVActivity activity = Robolectric.buildActivity(SingleChatRTAVActivity.class, ringing).setup().get();
        RtavTestSupport.awaitSign();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_rtav_audio_chat_receive_side_btn).getVisibility());

        activity.findViewById(R.id.ll_rtav_audio_chat_receive_side_answer).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rtav_audio_chatting_bottom_view_root_view).getVisibility());
        assertTrue(peer.entered.contains(me));
    }

    @Test
    public void unansweredCallEndsAfterSixtySeconds() throws Exception {
        SingleChatRTAVActivity activity = openCall(RTAVInviteModel.SideType.SENDER);
        // Advances the main looper clock by 61 s, one past the 60 s ring limit, so the timeout
        // fires without real waiting.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
        assertEquals("noanswer", RtavTestSupport.latestCallEvent(CHANNEL));
    }

    @Test
    public void calleeRejectsTheCall() throws Exception {
        // On the receiver side the screen opens with the answer and reject buttons.
        SingleChatRTAVActivity activity = openCall(RTAVInviteModel.SideType.RECEIVER);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_rtav_audio_chat_receive_side_btn).getVisibility());
        activity.findViewById(R.id.ll_rtav_audio_chat_receive_side_reject).performClick();
        assertTrue(activity.isFinishing());
        // Rejecting stores a call message in this channel with event reject.
        assertEquals("reject", RtavTestSupport.latestCallEvent(CHANNEL));
    }

    @Test
    public void minimizingWithOverlayPermissionShowsTheFloatingWindow() throws Exception {
        // With overlay drawing allowed, minimizing goes to the floating window instead of the
        // alert.
        ShadowSettings.setCanDrawOverlays(true);
        SingleChatRTAVActivity activity = openCall(RTAVInviteModel.SideType.SENDER);
        RTAVFloatService service = Robolectric.setupService(RTAVFloatService.class);
        // Binding to the float service returns this instance's binder, so the minimize click
        // connects to it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RTAVFloatService.class),
                service.onBind(new Intent(app, RTAVFloatService.class)));

        activity.findViewById(R.id.iv_rtav_send_zoom).performClick();
        idle();

        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        List<View> windows = windowManager.getViews();
        // The float view is the last window added; its text shows the call still waiting for an
        // answer.
        TextView tips = windows.get(windows.size() - 1).findViewById(R.id.view_rtav_float_text);
        assertEquals("等待接听", tips.getText().toString());
    }

    @Test
    public void minimizingWithoutOverlayPermissionShowsTheAlert() throws Exception {
        ShadowAppOpsManager appOps = Shadow.extract(app.getSystemService(Context.APP_OPS_SERVICE));
        // Sets the overlay app-op to ignored, so the app may not draw over other apps.
        appOps.setMode("android:system_alert_window", android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        SingleChatRTAVActivity activity = openCall(RTAVInviteModel.SideType.SENDER);
        activity.findViewById(R.id.iv_rtav_send_zoom).performClick();
        assertNotNull(RtavTestSupport.nextStarted(app, RTAVAlertActivity.class));
    }
}
