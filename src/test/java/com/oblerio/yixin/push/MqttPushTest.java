/*
 * Runs the app's push path end to end over MQTT. setUp signs in and connects the push client
 * through TestPush, and tearDown disconnects it after each test. Messages are published by a
 * separate MQTT client until a condition shows they have arrived. The first test follows a message
 * to its notification and then to the home screen's chat tab. The second test opens the chat
 * window after two pushes that carry requestIds but no messageId.
 */
package com.oblerio.yixin.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.oblerio.yixin.GifInfoHandleInTestHost;
import com.oblerio.yixin.HomeActivity;
import com.oblerio.yixin.LocalActivityManagerAsOnDevice;
import com.oblerio.yixin.SplashActivity;
import com.oblerio.yixin.TabHostAsOnDevice;
import com.oblerio.yixin.R;
import com.oblerio.yixin.TestWaits;
import com.oblerio.yixin.chat.ChatWindowActivity;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.room.model.SingleChatRoom;
import com.oblerio.yixin.core.model.ChatMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StandInBackend;

/**
 * A chat message published to the broker on this machine (mosquitto, the address that the
 * push_server_uri setting names) reaches the signed-in app's MQTT client, is shown as a
 * notification, and the notification opens the app on that conversation. Messages that the
 * server sends without messageId are told apart by their requestIds: each is kept and listed.
 */
@RunWith(RobolectricTestRunner.class)
public class MqttPushTest {

    private Application app;
    private String me;
    private String peer;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // signIn returns the signed-in account's id, which is the address that pushes are sent to.
        me = TestAccounts.signIn(app, StandInBackend.shared(), "13800000031", "李四");
        // Blocks until the push client reports being connected, or fails the test.
        TestPush.connect(app, me);
        // The peer's id is the next number after this account's id. For example, 5000 gives 5001.
        peer = String.valueOf(Long.parseLong(me) + 1);
    }

    @After
    public void tearDown() {
        // Disconnects the push client, and stops the broker too if TestPush had to start one.
        TestPush.disconnect(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aChatMessageShowsItsNotificationWhichOpensTheConversation() throws Exception {
        // The session id joins the two account ids with an underscore, this account first.
        String sessionId = me + "_" + peer;
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The message is republished until at least one notification exists.
        TestPush.publish(TestPush.message(sessionId, peer, me, "txt", "下午三点复诊", "1700000000001"),
                () -> !shadowOf(notifications).getAllNotifications().isEmpty());
        // Exactly one notification is posted for this message.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("下午三点复诊", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The notification's PendingIntent holds the intent that a tap would send.
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertNotNull(opens.getComponent());
        // The tap may land on either the splash screen or the home screen.
        assertTrue(opens.getComponent().getClassName().equals(SplashActivity.class.getName())
                || opens.getComponent().getClassName().equals(HomeActivity.class.getName()));
        // The conversation travels in the chat_message_channel_id extra.
        assertEquals(sessionId, opens.getStringExtra("chat_message_channel_id"));

        // the splash hands its extras on to the home screen (NativeLibraryTest), which opens the chat tab
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtras(opens)).setup().get();
        // Opened with those extras, the home screen selects the chat tab.
        assertEquals(HomeActivity.TAB_CHAT, home.getTabHost().getCurrentTab());
    }

    @Test
    public void twoMessagesWithoutMessageIdAreBothListed() throws Exception {
        // This time the session id comes from the app's own builder for a single chat with the
        // peer.
        String sessionId = ChatMessageUtils.buildSingleChatSessionId(app, peer);
        // The chat room is saved first, so the pushed messages have a room to be listed in.
        BusinessLogic.saveChatRoom(ChatMessageUtils.createChatRoom(app, sessionId, SingleChatRoom.class));

        // Each publish waits until its message can be found by requestId, so the first message is
        // stored before the second is sent.
        TestPush.publish(TestPush.message(sessionId, peer, me, "txt", "血压130/85", "1700000000002"),
                () -> BusinessLogic.getMessageByRequestId("1700000000002") != null);
        TestPush.publish(TestPush.message(sessionId, peer, me, "txt", "心率72", "1700000000003"),
                () -> BusinessLogic.getMessageByRequestId("1700000000003") != null);

        // The chat window is opened on the same session that both messages were pushed to.
        Intent intent = new Intent(app, ChatWindowActivity.class).putExtra("channelId", sessionId);
        ListView list = Robolectric.buildActivity(ChatWindowActivity.class, intent).setup().get()
                .findViewById(R.id.chat_window_list_view);
        // Waits until the window's list has loaded any rows.
        TestWaits.waitFor(() -> list.getAdapter().getCount() > 0);
        // Both messages are listed even though neither has a messageId.
        assertEquals(2, list.getAdapter().getCount());
        // The earlier message is the first row.
        assertEquals("血压130/85", ((ChatMessage) list.getAdapter().getItem(0)).getMessage());
    }
}
