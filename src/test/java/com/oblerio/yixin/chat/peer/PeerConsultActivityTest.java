package com.oblerio.yixin.chat.peer;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.ChatWindowActivity;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.message.factory.ChatMessageFactory;
import com.oblerio.yixin.core.chat.room.model.PeerConsultChatRoom;
import com.oblerio.yixin.core.model.ChatMessage;
import com.oblerio.yixin.core.model.ChatRoom;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StandInBackend;

/**
 * The consultation list shows the stored consultations, the one with the latest message first;
 * one without messages ranks by when it was created. A consultation pressed in the list opens its
 * window on its discussion, with the consultation's messages.
 */
@RunWith(RobolectricTestRunner.class)
public class PeerConsultActivityTest {

    /**
     * Shared backend; its base URL is copied into URLConfig so the screens' requests reach it.
     */
    private StandInBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.shared();
        // Set before signing in, so the requests made from here on go to this backend.
        URLConfig.baseUrl = backend.getBaseUrl();
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13800000005", "孙医生");
    }


    /**
     * Stores a room with creation time created and, when messageTime is non-null, one text message
     * stamped with that time. It returns sessionId so callers can compare it with the ids the list
     * shows. With messageTime null the room has no messages, which is the case the list ranks by
     * creation time.
     */
    private String consultation(String sessionId, long created, Long messageTime) {
        Application app = RuntimeEnvironment.getApplication();
        ChatRoom room = ChatMessageUtils.createChatRoom(app, sessionId, PeerConsultChatRoom.class);
        room.setCreateTime(created);
        BusinessLogic.saveChatRoom(room);
        if (messageTime != null) {
            ChatMessage message = ChatMessageFactory.createTextMessage(app, sessionId, "请会诊");
            message.setCreateTime(messageTime);
            BusinessLogic.saveChatMessage(message);
        }
        return sessionId;
    }

    @Test
    public void listsConsultationsByLatestActivity() throws Exception {
        // Ranking traced: c/102 was created at 500 but its message at 5000 makes it latest, c/103
        // counts 3000 from creation, and c/101 counts 1000, so the expected order is 102, 103,
        // 101.
        String quiet = consultation("c/101", 1000L, null);
        String talked = consultation("c/102", 500L, 5000L);
        String fresh = consultation("c/103", 3000L, null);

        PeerConsultActivity activity = Robolectric.buildActivity(PeerConsultActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.activity_peer_consult_list_view);
        // the list has a header row
        for (int i = 0; i < 500 && list.getAdapter().getCount() < 4; i++) {
            // Up to 500 rounds of about 10 ms, roughly 5 s, until the header plus three rows are
            // present; running out of rounds does not fail here, the assertion below does.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        List<String> shown = new ArrayList<>();
        // Starts at 1 to skip the header row, so the entries read are only consultations.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            shown.add(((ChatRoom) list.getAdapter().getItem(i)).getSessionId());
        }
        assertEquals(Arrays.asList(talked, fresh, quiet), shown);
    }

    @Test
    public void aConsultationOpensItsWindowOnItsDiscussion() throws Exception {
        String consult = consultation("c/104", 1000L, 2000L);
        PeerConsultActivity activity = Robolectric.buildActivity(PeerConsultActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.activity_peer_consult_list_view);
        // A count of 2 is the header plus this one consultation.
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Position 1 is the consultation row after the header; the adapter builds the row view the
        // click is made on.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

        // The click only records the intent, so the window is built from it here.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        PeerConsultChatWindowActivity window = Robolectric.buildActivity(PeerConsultChatWindowActivity.class, intent).setup().get();
        TabWidget tabs = window.getTabHost().getTabWidget();
        assertEquals(2, tabs.getTabCount());
        assertEquals("咨询讨论", ((TextView) tabs.getChildTabViewAt(0).findViewById(R.id.tv_tab_item)).getText().toString());
        assertEquals("咨询详情", ((TextView) tabs.getChildTabViewAt(1).findViewById(R.id.tv_tab_item)).getText().toString());
        // The discussion tab is the current one, and its chat activity received the session id as
        // channelId.
        ChatWindowActivity discussion = (ChatWindowActivity) window.getCurrentActivity();
        assertEquals(consult, discussion.getIntent().getStringExtra("channelId"));
        assertTrue(window.getTabHost().getCurrentView().isShown());
        ListView messages = discussion.findViewById(R.id.chat_window_list_view);
        // Messages load after the window opens, so the wait comes before the count is checked.
        waitFor(() -> messages.getAdapter().getCount() > 0);
        assertEquals(1, messages.getAdapter().getCount());
        assertEquals("请会诊", ((ChatMessage) messages.getAdapter().getItem(0)).getMessage());
    }
}
