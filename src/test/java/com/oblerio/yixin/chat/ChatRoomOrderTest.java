/*
 * Checks the three comparators the chat lists sort rooms with, on rooms built in memory from a
 * session id, a latest-message time string, a creation time and a pin value.
 * LatestMessageComparator takes the Robolectric application as its context, which is why the class
 * uses that runner.
 */
package com.oblerio.yixin.chat;

import static org.junit.Assert.assertEquals;

import com.oblerio.yixin.core.model.ChatRoom;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The orders that the chat lists use: the chat list puts pinned rooms on top (the latest pinned
 * first) and the others by their latest message, newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomOrderTest {

    /**
     * The latest-message time is a string, and the tests use "-" for a room without one. A pin
     * value of 0 means not pinned.
     */
    private static ChatRoom room(String sessionId, String latestMessageTime, long createTime, int setToTop) {
        ChatRoom room = new ChatRoom();
        room.setSessionId(sessionId);
        room.setLatestChatMessageTime(latestMessageTime);
        room.setCreateTime(createTime);
        room.setSetToTopValue(setToTop);
        return room;
    }

    private static List<String> ids(List<ChatRoom> rooms) {
        List<String> ids = new ArrayList<>();
        for (ChatRoom room : rooms) {
            ids.add(room.getSessionId());
        }
        return ids;
    }

    @Test
    public void pinnedRoomsComeFirstThenTheLatestMessage() {
        // The pinned rooms outrank the unpinned ones whatever their message times. Among them the
        // higher value comes first: pinnedLater, with 2 and time 100, comes before pinnedFirst,
        // with 1 and time 500. The rest go 3000, 2000, 1000.
        List<ChatRoom> rooms = new ArrayList<>(Arrays.asList(
                room("old", "1000", 1, 0),
                room("newest", "3000", 1, 0),
                room("pinnedFirst", "500", 1, 1),
                room("middle", "2000", 1, 0),
                room("pinnedLater", "100", 1, 2)));

        Collections.sort(rooms, new SetToTopComparator());

        assertEquals(Arrays.asList("pinnedLater", "pinnedFirst", "newest", "middle", "old"), ids(rooms));
    }

    @Test
    public void roomsWithoutAMessageTimeFollowByCreationTime() {
        // The one room with a message time comes first. The two rooms with "-" follow, newest
        // creation first: 200, then 100.
        List<ChatRoom> rooms = new ArrayList<>(Arrays.asList(
                room("createdEarly", "-", 100, 0),
                room("withMessage", "50", 1, 0),
                room("createdLate", "-", 200, 0)));

        Collections.sort(rooms, new LatestMessageComparator(RuntimeEnvironment.getApplication()));

        assertEquals(Arrays.asList("withMessage", "createdLate", "createdEarly"), ids(rooms));
    }

    @Test
    public void creationOrderIsNewestFirst() {
        // Only creation time counts here: 300, 200, 100 gives b, c, a, although the message times
        // would give a, c, b.
        List<ChatRoom> rooms = new ArrayList<>(Arrays.asList(
                room("a", "9", 100, 0), room("b", "1", 300, 0), room("c", "5", 200, 0)));

        Collections.sort(rooms, new CreateTimeComparator());

        assertEquals(Arrays.asList("b", "c", "a"), ids(rooms));
    }
}
