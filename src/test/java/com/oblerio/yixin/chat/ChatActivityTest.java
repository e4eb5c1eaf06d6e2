/*
 * Robolectric tests that put rooms and messages into the local store through BusinessLogic, open
 * ChatActivity and wait until its room list shows them. Each wait either polls the main looper or
 * uses waitFor, because loading finishes off the main thread and posts its result back to it. The
 * helpers check two different things: containsAll reads the adapter's items, while showsRow reads
 * only rows that have been laid out. The two concurrency tests hold a background reader inside a
 * room's getSessionId while a broadcast changes the list on the main thread. They also swap the
 * default uncaught-exception handler so that a crash on any thread is recorded.
 */
package com.oblerio.yixin.chat;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.message.factory.ChatMessageFactory;
import com.oblerio.yixin.core.chat.room.factory.ChatRoomParser;
import com.oblerio.yixin.core.chat.room.model.SingleChatRoom;
import com.oblerio.yixin.core.model.ChatMessage;
import com.oblerio.yixin.core.model.ChatRoom;
import com.oblerio.yixin.core.model.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;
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
 * The chat list shows the stored conversations that have messages, the one with the latest
 * message first, each row with its name and latest message or empty-room tip.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /**
     * The shared backend. Each test routes its paths here and reads the requests it has received.
     */
    private StandInBackend backend;

    /**
     * baseUrl is set before signing in so that every request the app makes, the sign-in included,
     * goes to the shared backend's address.
     */
    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13800000002", "王医生");
    }


    /**
     * Saves a single-chat room with the given peer and one text message stamped with time, then
     * returns the room's session id. The time decides where the room sorts in the list, so callers
     * pass distinct values.
     */
    private String conversation(String peer, String text, long time) {
        Application app = RuntimeEnvironment.getApplication();
        String sessionId = ChatMessageUtils.buildSingleChatSessionId(app, peer);
        ChatRoom room = ChatMessageUtils.createChatRoom(app, sessionId, SingleChatRoom.class);
        BusinessLogic.saveChatRoom(room);
        ChatMessage message = ChatMessageFactory.createTextMessage(app, sessionId, text);
        message.setCreateTime(time);
        BusinessLogic.saveChatMessage(message);
        return sessionId;
    }

    /**
     * Reads the adapter's items rather than the child views, so rooms that are scrolled off or not
     * yet drawn still count. With no ids given, it is true.
     */
    private static boolean containsAll(ListView list, String... sessionIds) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.add(((ChatRoom) list.getAdapter().getItem(i)).getSessionId());
        }
        return shown.containsAll(Arrays.asList(sessionIds));
    }

    @Test
    public void showsConversationsLatestMessageFirst() throws Exception {
        String older = conversation("30001", "明天复查", 1000L);
        String newest = conversation("30002", "收到，谢谢", 3000L);
        String middle = conversation("30003", "检查单已上传", 2000L);

        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.activity_chat_room_list_view);
        // Polls up to 500 times, 10 ms apart, for about 5 s. Idling the main looper lets the
        // background load post its rooms into the adapter. The loop also ends on timeout, and the
        // assertion below then reports the list as it stands.
        for (int i = 0; i < 500 && !containsAll(list, older, newest, middle); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // Only the three seeded ids are kept, in list order, so that any other rooms in the list
        // do not affect the order being checked.
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String sessionId = ((ChatRoom) list.getAdapter().getItem(i)).getSessionId();
            if (Arrays.asList(older, newest, middle).contains(sessionId)) {
                shown.add(sessionId);
            }
        }
        // The message times 3000, 2000 and 1000 give newest, middle, older.
        assertEquals(Arrays.asList(newest, middle, older), shown);
    }

    /** Keeps each account as a doctor named 医生 and its id, with a head image. */
    private static void saveDoctors(String... ids) {
        for (String id : ids) {
            UserInfo doctor = new UserInfo();
            doctor.setAccountId(id);
            doctor.setAccountName("医生" + id);
            doctor.setAccountImage("head/" + id + "_small.jpg");
            BusinessLogic.saveUserInfo(doctor);
        }
    }

    /**
     * Looks only at laid-out child rows. Both texts must match on the same row, so a name on one
     * row and a preview on another does not count.
     */
    private static boolean showsRow(ListView list, String name, String preview) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.chat_list_item_room_name)).getText().toString())
                    && preview.equals(((TextView) row.findViewById(R.id.chat_list_item_latest_message)).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A single chat with stored doctor info shows that doctor's name and its message. The group
     * has no message of its own and shows its members' names joined together, with the invite tip
     * as its preview.
     */
    @Test
    public void storedSingleAndGroupChatRowsShowNameAndPreview() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        saveDoctors("30040", "30041", "30042");
        TestAccounts.saveGroup(app, backend, "g/40100", "30041", "30042");
        conversation("30040", "化验单出来了", 1000L);

        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.activity_chat_room_list_view);
        waitFor(() -> showsRow(list, "医生30040", "化验单出来了") && showsRow(list, "医生30041医生30042", "你邀请医生30041医生30042加入了群聊"));

        assertTrue(showsRow(list, "医生30040", "化验单出来了"));
        assertTrue(showsRow(list, "医生30041医生30042", "你邀请医生30041医生30042加入了群聊"));
        // Rendering both kinds of row must not close the screen.
        assertFalse(activity.isFinishing());
    }

    /**
     * The peer id is "1" followed by the signed-in id, so it contains that id as a substring. For
     * example, an own id of 5 gives the peer 15. The row must still be named after that peer.
     */
    @Test
    public void aPeerWhoseIdHoldsMineIsNamedInItsRow() throws Exception {
        String peer = "1" + SessionStore.getAccountId(RuntimeEnvironment.getApplication());
        saveDoctors(peer);
        conversation(peer, "化验单出来了", 1000L);

        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.activity_chat_room_list_view);
        waitFor(() -> showsRow(list, "医生" + peer, "化验单出来了"));

        assertTrue(showsRow(list, "医生" + peer, "化验单出来了"));
    }

    @Test
    public void searchFindsAConversationByNameAndOpensIt() throws Exception {
        saveDoctors("30040", "30043");
        conversation("30040", "化验单出来了", 1000L);
        String wanted = conversation("30043", "明天复查", 2000L);
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.activity_chat_room_list_view);
        waitFor(() -> showsRow(list, "医生30040", "化验单出来了") && showsRow(list, "医生30043", "明天复查"));

        // The title bar's second left image opens the search popup, which is then read from the
        // latest popup window.
        activity.findViewById(R.id.view_title_bar_left_second_image).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.et_search_text)).setText("30043");
        ListView found = popup.findViewById(R.id.chat_room_search_list_view);
        assertEquals(1, found.getAdapter().getCount());
        // Clicking the single result must start ChatWindowActivity with that room's session id as
        // channelId.
        found.performItemClick(null, 0, 0);

        Intent window = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatWindowActivity.class.getName(), window.getComponent().getClassName());
        assertEquals(wanted, window.getStringExtra("channelId"));
    }

    /**
     * True when any request received on the account-query path lists accountId in its
     * accountIdList.
     */
    private boolean askedForUserInfo(String accountId) {
        for (StandInBackend.Request request : backend.received()) {
            if (request.path.equals("/im/authorize/account/queryAccount")
                    && request.data().getJSONArray("accountIdList").contains(accountId)) {
                return true;
            }
        }
        return false;
    }

    /** Opens the room list with both rooms; the second then leaves it, to come back as a new room's broadcast adds it. */
    private static ChatActivity openWithoutTheSecond(String first, String second) {
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.activity_chat_room_list_view);
        waitFor(() -> containsAll(list, first, second));
        // Removing the room from chatRooms directly leaves it in the store, so the later
        // add_new_chat_room broadcast has a room to put back into the list.
        activity.chatRooms.remove(activity.findChatRoom(second));
        return activity;
    }

    /**
     * A room with account whose id, read off the main thread by a method named caller, counts
     * reading down and then waits until changed (once).
     */
    private static ChatRoom slowRoom(String account, String caller, CountDownLatch reading, CountDownLatch changed) {
        Application app = RuntimeEnvironment.getApplication();
        ChatRoom slow = new SingleChatRoom() {
            @Override
            public String getSessionId() {
                // It blocks only off the main thread, and only on the first read, because reading
                // must still be above zero. The caller name must also appear in the stack, and an
                // empty caller matches every stack.
                if (Looper.myLooper() != Looper.getMainLooper() && reading.getCount() > 0
                        && Arrays.toString(Thread.currentThread().getStackTrace()).contains(caller)) {
                    reading.countDown();
                    try {
                        // The wait is bounded at 10 s so a missing countDown cannot hang the test.
                        // After that the read goes on normally.
                        changed.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException ignored) {
                    }
                }
                return super.getSessionId();
            }
        };
        // Copies the fields of a normally built room into the anonymous subclass, so it behaves as
        // that room apart from the delay in getSessionId.
        ChatRoomParser.copyFields(slow, ChatMessageUtils.createChatRoom(app,
                ChatMessageUtils.buildSingleChatSessionId(app, account), SingleChatRoom.class));
        return slow;
    }

    @Test
    public void userInfosAreCollectedWhileARoomIsAddedToTheList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String first = conversation("30060", "复查提醒", 1000L);
        String added = conversation("30062", "报告已出", 2000L);
        ChatActivity activity = openWithoutTheSecond(first, added);
        ListView list = activity.findViewById(R.id.activity_chat_room_list_view);

        // a room whose id the user-info collector reads until the list has changed
        CountDownLatch collecting = new CountDownLatch(1);
        CountDownLatch changed = new CountDownLatch(1);
        // An empty caller makes the first background read of this room's id block, whichever
        // method makes it.
        activity.chatRooms.add(slowRoom("30061", "", collecting, changed));
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // The app's handler is kept and restored after the waits, so that other tests see the
        // usual behaviour.
        Thread.UncaughtExceptionHandler appHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // as after a room sync: the latest messages, then the user infos collected off the main thread
        activity.loadLatestMessagesAsync();
        // Once the collector is blocked on the slow room, it is part-way through reading the list.
        waitFor(() -> collecting.getCount() == 0);
        // The broadcast makes the main thread add a room while the background reader is still
        // paused inside the list.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.oblerio.yixin.add_new_chat_room").putExtra("channelId", added));
        // Idling delivers the broadcast and applies the change before the reader is released.
        shadowOf(Looper.getMainLooper()).idle();
        changed.countDown();
        // Ends as soon as either outcome is known: a crash, or the account query for the slow
        // room's peer.
        waitFor(() -> !crashes.isEmpty() || askedForUserInfo("30061"));
        Thread.setDefaultUncaughtExceptionHandler(appHandler);

        // Comparing against an empty list prints any recorded throwables if the test fails.
        assertEquals(new ArrayList<Throwable>(), crashes);
        assertTrue(askedForUserInfo("30061"));
        assertTrue(containsAll(list, first, added));
    }

    @Test
    public void aRefreshedRoomIsFoundWhileARoomIsAddedToTheList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String refreshed = conversation("30070", "复查提醒", 1000L);
        String added = conversation("30072", "报告已出", 2000L);
        ChatActivity activity = openWithoutTheSecond(refreshed, added);
        ListView list = activity.findViewById(R.id.activity_chat_room_list_view);

        // a room at the top whose id a search off the main thread reads until the list has changed
        CountDownLatch searching = new CountDownLatch(1);
        CountDownLatch changed = new CountDownLatch(1);
        // Put at index 0 so that a findChatRoom scan off the main thread reaches this room first
        // and blocks there.
        activity.chatRooms.add(0, slowRoom("30071", "findChatRoom", searching, changed));
        ChatMessage latest = ChatMessageFactory.createTextMessage(app, refreshed, "明天复查");
        // A newer time than the room's stored 1000, so a completed refresh shows up as 3000.
        latest.setCreateTime(3000L);
        BusinessLogic.saveChatMessage(latest);
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler appHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // a message for the first room, then one that brings the second room into the list
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(app);
        manager.sendBroadcast(new Intent("com.oblerio.yixin.chat_room_need_to_refresh").putExtra("channelId", refreshed));
        // The search might not run off the main thread, in which case it never blocks. The wait
        // therefore also ends if the refresh has already applied 3000.
        waitFor(() -> searching.getCount() == 0 || activity.findChatRoom(refreshed).getLatestChatMessage().getCreateTime() == 3000L);
        // Adds the removed room while the search may still be paused inside the list.
        manager.sendBroadcast(new Intent("com.oblerio.yixin.add_new_chat_room").putExtra("channelId", added));
        shadowOf(Looper.getMainLooper()).idle();
        changed.countDown();
        waitFor(() -> !crashes.isEmpty() || activity.findChatRoom(refreshed).getLatestChatMessage().getCreateTime() == 3000L);
        Thread.setDefaultUncaughtExceptionHandler(appHandler);

        assertEquals(new ArrayList<Throwable>(), crashes);
        // The refresh must have found its room and applied the newer message, despite the list
        // having changed.
        assertEquals(3000L, activity.findChatRoom(refreshed).getLatestChatMessage().getCreateTime());
        assertTrue(containsAll(list, refreshed, added));
    }

    @Test
    public void roomsSyncedFromTheServerAreAllKept() throws Exception {
        String me = SessionStore.getAccountId(RuntimeEnvironment.getApplication());
        // Both synced groups name the signed-in account as creator. The test checks that both are
        // kept, not just one.
        backend.route("/im/authorize/sync/session", request -> JSON.parseObject("{\"dataList\":["
                + "{\"sessionId\":\"g/40201\",\"name\":\"复查群\",\"creator\":\"" + me + "\"},"
                + "{\"sessionId\":\"g/40202\",\"name\":\"随访群\",\"creator\":\"" + me + "\"}]}"));
        // Setting up the activity starts the room sync. The activity itself is not needed
        // afterwards.
        Robolectric.buildActivity(ChatActivity.class).setup();
        waitFor(() -> BusinessLogic.getChatRoom("g/40201") != null && BusinessLogic.getChatRoom("g/40202") != null);

        assertEquals("复查群", BusinessLogic.getChatRoom("g/40201").getName());
        assertEquals("随访群", BusinessLogic.getChatRoom("g/40202").getName());
    }
}
