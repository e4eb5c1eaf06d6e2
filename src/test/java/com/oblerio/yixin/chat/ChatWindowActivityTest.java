/*
 * Robolectric tests that open ChatWindowActivity for a session id passed as channelId. setUp signs
 * in and routes the send path so that every outgoing message's request data lands in sent. The
 * tests cover several behaviours. A typed text must be stored, shown and sent to the right topic.
 * Older messages must come from the backend once the local ones run out. A recycled row must not
 * keep the file or description of the message it showed before. An unsaved service room must open
 * without a crash. Typing @ in a group must list the members and insert the one picked.
 */
package com.oblerio.yixin.chat;

import static com.oblerio.yixin.TestWaits.latestToast;
import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.room.model.SingleChatRoom;
import com.oblerio.yixin.core.persistence.CoreDataPref;
import com.oblerio.yixin.core.model.ChatMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StandInBackend;

/**
 * A text typed in a chat window and sent is kept in the local store, shown in the window and sent
 * to the backend for the peer.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatWindowActivityTest {

    private StandInBackend backend;
    /**
     * Filled from the backend's request handler and read by the test thread, so it is a
     * thread-safe list.
     */
    private final List<JSONObject> sent = new CopyOnWriteArrayList<>();
    /**
     * The signed-in account id, used to build peers and group members around it.
     */
    private String me;

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        backend.route("/im/authorize/groupChat/sendIMMessage", new StandInBackend.Handler() {
            @Override
            public Object handle(StandInBackend.Request request) {
                sent.add(request.data());
                // An empty object stands for a successful send.
                return new JSONObject();
            }
        });
        me = TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13800000003", "赵医生");
    }


    @Test
    public void sentTextIsKeptShownAndSentToThePeer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String sessionId = ChatMessageUtils.buildSingleChatSessionId(app, "30009");
        BusinessLogic.saveChatRoom(ChatMessageUtils.createChatRoom(app, sessionId, SingleChatRoom.class));
        Intent intent = new Intent(app, ChatWindowActivity.class);
        intent.putExtra("channelId", sessionId);
        ChatWindowActivity activity = Robolectric.buildActivity(ChatWindowActivity.class, intent).setup().get();

        ((EditText) activity.findViewById(R.id.activity_chat_window_bottom_bar_message)).setText("今天血压正常");
        activity.findViewById(R.id.activity_chat_window_bottom_bar_send).performClick();
        // Polls for up to about 5 s, idling the main looper so the send started by the click can
        // run its posted steps.
        for (int i = 0; i < 500 && sent.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // Exactly one send request, carrying the typed text.
        assertEquals(1, sent.size());
        assertEquals("今天血压正常", sent.get(0).getString("message"));
        // The same text is also kept as the room's only stored message.
        List<ChatMessage> stored = BusinessLogic.getChatMessages(sessionId, 0, 10, null);
        assertEquals(1, stored.size());
        assertEquals("今天血压正常", stored.get(0).getMessage());
        assertTrue(((android.widget.ListView) activity.findViewById(R.id.chat_window_list_view)).getAdapter().getCount() > 0);
    }

    @Test
    public void aTextToAPeerWhoseIdHoldsMineGoesToThatPeersTopic() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A peer whose id contains the signed-in id as a substring, for example 5 and 15.
        String peer = "1" + me;
        String sessionId = ChatMessageUtils.buildSingleChatSessionId(app, peer);
        BusinessLogic.saveChatRoom(ChatMessageUtils.createChatRoom(app, sessionId, SingleChatRoom.class));
        ChatWindowActivity activity = Robolectric.buildActivity(ChatWindowActivity.class,
                new Intent(app, ChatWindowActivity.class).putExtra("channelId", sessionId)).setup().get();

        ((EditText) activity.findViewById(R.id.activity_chat_window_bottom_bar_message)).setText("明天复查");
        activity.findViewById(R.id.activity_chat_window_bottom_bar_send).performClick();
        waitFor(() -> !sent.isEmpty());

        // The topic must be built from the whole peer id, giving s/15 in that example.
        assertEquals("s/" + peer, sent.get(0).getString("topicName"));
    }

    @Test
    public void olderMessagesComeFromTheBackendOnceNoneAreLeftLocally() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String sessionId = ChatMessageUtils.buildSingleChatSessionId(app, "30010");
        BusinessLogic.saveChatRoom(ChatMessageUtils.createChatRoom(app, sessionId, SingleChatRoom.class));
        // One local message, m3 at 3000. It is the only one, so it is also the oldest stored
        // locally.
        BusinessLogic.saveChatMessage(com.oblerio.yixin.core.chat.message.factory.ChatMessageCodec.parseMessage("{\"sessionId\":\""
                + sessionId + "\",\"messageId\":\"m3\",\"messageFrom\":\"30010\",\"message\":\"复诊时间定了吗\",\"messageType\":\"txt\","
                + "\"intent\":1,\"requestId\":\"r3\",\"createTime\":3000}"));
        List<JSONObject> asked = new CopyOnWriteArrayList<>();
        // Records each history request and answers with m2 and m1, older than the local message.
        backend.route("/im/authorize/sync/historyMessage", request -> {
            asked.add(request.data());
            return JSON.parseObject("{\"messageList\":["
                    + "{\"sessionId\":\"" + sessionId + "\",\"messageId\":\"m2\",\"messageFrom\":\"30010\",\"message\":\"检查做完了\",\"messageType\":\"txt\",\"intent\":1,\"requestId\":\"r2\",\"createTime\":2000},"
                    + "{\"sessionId\":\"" + sessionId + "\",\"messageId\":\"m1\",\"messageFrom\":\"30010\",\"message\":\"医生您好\",\"messageType\":\"txt\",\"intent\":1,\"requestId\":\"r1\",\"createTime\":1000}]}");
        });
        Intent intent = new Intent(app, ChatWindowActivity.class);
        intent.putExtra("channelId", sessionId);
        ChatWindowActivity activity = Robolectric.buildActivity(ChatWindowActivity.class, intent).setup().get();
        android.widget.ListView list = activity.findViewById(R.id.chat_window_list_view);
        for (int i = 0; i < 500 && list.getAdapter().getCount() < 1; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // what pulling the list down starts
        activity.loadMessages(302, 20);
        for (int i = 0; i < 1000 && list.getAdapter().getCount() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals(sessionId, asked.get(0).getString("sessionId"));
        // The history request starts from the oldest local message, m3.
        assertEquals("m3", asked.get(0).getString("startMessageId"));
        assertEquals(3, list.getAdapter().getCount());
        // The list runs oldest first, so after merging the two history messages the one at 1000 is
        // at index 0.
        assertEquals("医生您好", ((ChatMessage) list.getAdapter().getItem(0)).getMessage());
    }

    @Test
    public void anEcgRowWithoutAFileDoesNotFetchTheFileOfTheRowItsViewShowedBefore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String sessionId = ChatMessageUtils.buildSingleChatSessionId(app, "30011");
        BusinessLogic.saveChatRoom(ChatMessageUtils.createChatRoom(app, sessionId, SingleChatRoom.class));
        // Each body is itself JSON, escaped inside the message JSON. The first has a file url and
        // the second has only a createTime.
        String[] bodies = {"{\\\"url\\\":\\\"ecg/e1.dat\\\",\\\"createTime\\\":\\\"1700000000000\\\"}",
                "{\\\"createTime\\\":\\\"1700000060000\\\"}"};
        for (int i = 0; i < 2; i++) {
            BusinessLogic.saveChatMessage(com.oblerio.yixin.core.chat.message.factory.ChatMessageCodec.parseMessage("{\"sessionId\":\""
                    + sessionId + "\",\"messageId\":\"e" + i + "\",\"messageFrom\":\"30011\",\"message\":\"" + bodies[i]
                    + "\",\"messageType\":\"yugeecg\",\"intent\":1,\"requestId\":\"e" + i + "\",\"createTime\":" + (1000 + i) + "}"));
        }
        ChatWindowActivity activity = Robolectric.buildActivity(ChatWindowActivity.class,
                new Intent(app, ChatWindowActivity.class).putExtra("channelId", sessionId)).setup().get();
        ListView list = activity.findViewById(R.id.chat_window_list_view);
        waitFor(() -> list.getAdapter().getCount() == 2);

        // the row of the first is scrolled off and recycled for the second
        android.view.View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
        row.findViewById(R.id.chat_window_chat_item_ecg_container).performClick();
        // Clicking the second message's ECG area must show no toast.
        assertNull(latestToast());
    }

    @Test
    public void aLinkRowWithoutADescriptionDoesNotShowTheDescriptionOfTheRowItsViewShowedBefore() throws Exception {
        // Both link message types must clear the description text, each for its own text view id.
        assertEquals("", recycledRowDescription("30012", "yugehtml", R.id.chat_window_chat_item_pn_html_text));
        assertEquals("", recycledRowDescription("30013", "html", R.id.chat_window_chat_item_html_text));
    }

    /**
     * Saves two link messages of messageType, one with a description and one with an empty one. It
     * builds the second row on top of the first row's recycled view and returns that row's text
     * from textId.
     */
    private String recycledRowDescription(String peer, String messageType, int textId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String sessionId = ChatMessageUtils.buildSingleChatSessionId(app, peer);
        BusinessLogic.saveChatRoom(ChatMessageUtils.createChatRoom(app, sessionId, SingleChatRoom.class));
        String[] descs = {"饮食注意事项", ""};
        for (int i = 0; i < 2; i++) {
            BusinessLogic.saveChatMessage(com.oblerio.yixin.core.chat.message.factory.ChatMessageCodec.parseMessage("{\"sessionId\":\""
                    + sessionId + "\",\"messageId\":\"" + peer + "h" + i + "\",\"messageFrom\":\"" + peer + "\",\"message\":\"http://example.com/" + i
                    + "\",\"messageTitle\":\"健康讲堂" + i + "\",\"messageDesc\":\"" + descs[i]
                    + "\",\"messageType\":\"" + messageType + "\",\"intent\":1,\"requestId\":\"" + peer + "h" + i + "\",\"createTime\":" + (1000 + i) + "}"));
        }
        ChatWindowActivity activity = Robolectric.buildActivity(ChatWindowActivity.class,
                new Intent(app, ChatWindowActivity.class).putExtra("channelId", sessionId)).setup().get();
        ListView list = activity.findViewById(R.id.chat_window_list_view);
        waitFor(() -> list.getAdapter().getCount() == 2);

        // the row of the first is scrolled off and recycled for the second
        android.view.View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
        return ((TextView) row.findViewById(textId)).getText().toString();
    }

    @Test
    public void aServiceChatNotYetStoredOpensWithoutACrashOnceTheBackendDescribesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CountDownLatch resumed = new CountDownLatch(1);
        backend.route("/im/authorize/groupChat/querySessionInfo", request -> {
            try {
                // Holds the room query for up to 10 s, so the window resumes before the room is
                // known.
                resumed.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            return JSON.parseObject("{\"sessionId\":\"h/7001\",\"name\":\"照护小组\",\"creator\":\"" + me + "\"}");
        });
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler appHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Any exception thrown on any thread while the room loads is recorded, not raised.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        ChatWindowActivity activity = Robolectric.buildActivity(ChatWindowActivity.class,
                new Intent(app, ChatWindowActivity.class).putExtra("channelId", "h/7001")).setup().get();
        // the resumed window has marked the room as the current chat while the room's fetch is pending
        waitFor(() -> "h/7001".equals(CoreDataPref.getInstance(app).getCurrentChattingRoom()));
        resumed.countDown();
        ListView list = activity.findViewById(R.id.chat_window_list_view);
        // Both must hold: the list has an adapter and the fetched room is stored.
        waitFor(() -> list.getAdapter() != null && BusinessLogic.getChatRoom("h/7001") != null);
        Thread.setDefaultUncaughtExceptionHandler(appHandler);

        assertEquals("照护小组", BusinessLogic.getChatRoom("h/7001").getName());
        assertEquals(new ArrayList<Throwable>(), crashes);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void typingAtListsAMemberWhoseNameIsEmpty() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestAccounts.saveGroup(app, backend, "g/891", me, "30053", "30054");
        // The second account comes back with no accountName, so its name is empty.
        backend.route("/im/authorize/account/queryAccount", request -> JSON.parseObject("{\"30053\":{\"accountId\":\"30053\","
                + "\"accountName\":\"医生30053\",\"accountType\":1},\"30054\":{\"accountId\":\"30054\",\"accountType\":1}}"));
        ChatWindowActivity activity = Robolectric.buildActivity(ChatWindowActivity.class,
                new Intent(app, ChatWindowActivity.class).putExtra("channelId", "g/891")).setup().get();

        ((EditText) activity.findViewById(R.id.activity_chat_window_bottom_bar_message)).setText("@");
        // Typing @ opens the member popup, and its list is read from the latest popup window.
        ListView members = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.at_function_contact_list_view);
        // Two rows, the two other members, including the one with no name. The signed-in account
        // is not listed.
        waitFor(() -> members.getChildCount() == 2);
        assertEquals(2, members.getChildCount());
    }

    @Test
    public void typingAtInAGroupChatListsTheMembersAndPutsThePickedOneInTheInput() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestAccounts.saveGroup(app, backend, "g/890", me, "30051", "30052");
        ChatWindowActivity activity = Robolectric.buildActivity(ChatWindowActivity.class,
                new Intent(app, ChatWindowActivity.class).putExtra("channelId", "g/890")).setup().get();

        EditText input = activity.findViewById(R.id.activity_chat_window_bottom_bar_message);
        input.setText("@");
        ListView members = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.at_function_contact_list_view);
        // the other two members, each in a row
        waitFor(() -> members.getChildCount() == 2);
        assertEquals(2, members.getChildCount());
        // The first row shows the first other member's name.
        assertEquals("医生30051", ((TextView) members.getChildAt(0).findViewById(R.id.activity_contact_item_friend_name)).getText().toString());

        members.performItemClick(members.getChildAt(0), 0, 0);
        // Picking a member puts @, the member's name and a trailing space into the input.
        assertEquals("@医生30051 ", input.getText().toString());
    }
}
