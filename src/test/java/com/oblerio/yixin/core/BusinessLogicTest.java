/*
 * Runs BusinessLogic's static store methods for a signed-in session, using
 * PaymentHelperTest.signIn. Chat rooms are upserted by session id and summed for unread counts.
 * Messages are paged from the newest and returned oldest first, and search history keeps one entry
 * per keyword. Landing shortcuts are synced twice from the backend with local edits in between,
 * showing those edits survive a resync. Sync is asynchronous, so each sync passes a callback that
 * fills an AtomicReference, and the test awaits it before reading the store.
 */
package com.oblerio.yixin.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.common.network.AbsAsyncTaskTest;
import com.oblerio.yixin.core.model.ChatMessage;
import com.oblerio.yixin.core.model.ChatRoom;
import com.oblerio.yixin.core.model.ChatRoomType;
import com.oblerio.yixin.core.model.LandingPageShortCut;
import com.oblerio.yixin.core.model.LandingPageShortCutGroup;
import com.oblerio.yixin.core.model.SearchHistory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.StandInBackend;

/**
 * The local store behind the screens (conversations, messages, search history) and the landing
 * shortcuts synced from the backend and sorted by the user.
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessLogicTest {

    private StandInBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        PaymentHelperTest.signIn(org.robolectric.RuntimeEnvironment.getApplication(), backend);
    }


    /**
     * Builds a room with only a session id and an unread count set.
     */
    private static ChatRoom room(String sessionId, int unread) {
        ChatRoom room = new ChatRoom();
        room.setSessionId(sessionId);
        room.setUnreadMessageCount(unread);
        return room;
    }

    @Test
    public void conversationsAreKeptOncePerSessionAndCountTheirUnreadMessages() {
        BusinessLogic.saveChatRoom(room("s/1_2", 3));
        // Same session id again: the room is replaced, so it keeps 5 unread, not 3 and not 8.
        BusinessLogic.saveChatRoom(room("s/1_2", 5));
        BusinessLogic.saveChatRoom(room("g/9", 2));
        // Two rooms remain: the replaced one and the group room.
        assertEquals(2, BusinessLogic.getAllChatRooms().size());
        assertEquals(5, BusinessLogic.getChatRoom("s/1_2").getUnreadMessageCount());
        // Total is 5 + 2 = 7 across both rooms.
        assertEquals(7, BusinessLogic.getTotalUnreadCount());
        // The map is built only for the types passed in; the g/9 room is expected to count as a
        // group chat.
        Map<ChatRoomType, Integer> counts = BusinessLogic.getUnreadCountMap(new ChatRoomType[]{ChatRoomType.GROUP_CHAT});
        assertEquals(Integer.valueOf(2), counts.get(ChatRoomType.GROUP_CHAT));

        BusinessLogic.removeChatRoom("g/9");
        assertNull(BusinessLogic.getChatRoom("g/9"));
    }

    @Test
    public void messagesPageFromTheNewestAndComeBackOldestFirst() {
        // Five messages in one session, m1 to m5, with create times 1000 to 5000 so m5 is newest.
        for (int i = 1; i <= 5; i++) {
            ChatMessage message = new ChatMessage();
            message.setSessionId("s/1_2");
            message.setMessageId("m" + i);
            message.setCreateTime(i * 1000L);
            BusinessLogic.saveChatMessage(message);
        }
        // Expected m3, m4: newest first the messages are m5, m4, m3, m2, m1; skipping one (m5) and
        // taking two gives m4, m3, returned oldest first.
        List<ChatMessage> page = BusinessLogic.getChatMessages("s/1_2", 1, 2, null);
        assertEquals("m3", page.get(0).getMessageId());
        assertEquals("m4", page.get(1).getMessageId());
        assertEquals("m5", BusinessLogic.getLatestMessage("s/1_2").getMessageId());
        assertEquals("m2", BusinessLogic.deleteMessageByMessageId("m2").getMessageId());
        // Delete returns the removed message, and null once it is already gone.
        assertNull(BusinessLogic.deleteMessageByMessageId("m2"));
    }

    @Test
    public void searchHistoryKeepsOneEntryPerKeywordNewestFirst() {
        SearchHistory.SearchType type = SearchHistory.SearchType.values()[0];
        // a is saved twice; the second save moves it to the front instead of adding a third entry,
        // so the list is a, b.
        for (String keyword : new String[]{"a", "b", "a"}) {
            SearchHistory history = new SearchHistory();
            history.setKeyWord(keyword);
            history.setType(type);
            BusinessLogic.addOrUpdateSearchHistory(history);
        }
        List<SearchHistory> histories = BusinessLogic.getSearchHistory(type);
        assertEquals(2, histories.size());
        assertEquals("a", histories.get(0).getKeyWord());
        BusinessLogic.deleteAllSearchHistory(type);
        assertTrue(BusinessLogic.getSearchHistory(type).isEmpty());
    }

    @Test
    public void syncedShortcutsKeepTheUsersOrder() throws Exception {
        // Group 1 holds three shortcuts: A and B with ext01 1 and main orders 0 and 1, and C with
        // ext01 0 and no order.
        backend.route("/im/authorize/account/queryLandingpageShortcutGroup", request ->
                com.alibaba.fastjson.JSON.parseObject("{\"groups\":[{\"groupId\":1,\"groupName\":\"常用\",\"shortcutList\":["
                        + "{\"id\":11,\"name\":\"A\",\"url\":\"a\",\"ext01\":\"1\",\"mainOrder\":0},"
                        + "{\"id\":12,\"name\":\"B\",\"url\":\"b\",\"ext01\":\"1\",\"mainOrder\":1},"
                        + "{\"id\":13,\"name\":\"C\",\"url\":\"c\",\"ext01\":\"0\"}]}]}"));
        // Filled by the callback that keeping returns; await blocks the test until the sync has
        // reported.
        AtomicReference<Object> synced = new AtomicReference<>();
        BusinessLogic.syncLandingPageShortcuts(AbsAsyncTaskTest.keeping(synced));
        AbsAsyncTaskTest.await(synced);

        List<LandingPageShortCut> top = BusinessLogic.getTopLandingPageShortCuts(true);
        assertEquals("A", top.get(0).getName());
        assertEquals("B", top.get(1).getName());
        // With true, an extra entry with url quanbushortcut follows the shortcuts; the false call
        // below returns none.
        assertEquals("quanbushortcut", top.get(2).getUrl());

        // the user moves B before A and drops A from the home page
        top.get(1).setMainOrder(0);
        top.get(0).setExt01(String.valueOf(LandingPageShortCut.Status.NORMAL.ordinal()));
        // Saves only A and B, leaving out the appended entry.
        BusinessLogic.saveLandingPageShortCuts(top.subList(0, 2));
        // Cleared so the second await waits for the second sync rather than seeing the first
        // result.
        synced.set(null);
        BusinessLogic.syncLandingPageShortcuts(AbsAsyncTaskTest.keeping(synced));
        AbsAsyncTaskTest.await(synced);

        List<LandingPageShortCut> after = BusinessLogic.getTopLandingPageShortCuts(false);
        // Only B is on top after the resync, even though the backend still sends ext01 1 for A;
        // the group itself still lists all three shortcuts.
        assertEquals(1, after.size());
        assertEquals("B", after.get(0).getName());
        List<LandingPageShortCutGroup> groups = BusinessLogic.getLocalShortcutGroups();
        assertEquals(3, groups.get(0).getShortcutList().size());
        assertFalse(BusinessLogic.getShortcutsByGroupId(1).isEmpty());
    }
}
