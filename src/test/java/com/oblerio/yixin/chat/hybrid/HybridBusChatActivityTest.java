/*
 * Checks the business chat list in Robolectric. Three conversations are saved with set message
 * times, the screen is opened with a session prefix, and the test polls the main looper until both
 * the room list and the action grid are filled. conversation seeds a room and one timed message;
 * shown reads back the session ids the list displays.
 */
package com.oblerio.yixin.chat.hybrid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.message.factory.ChatMessageFactory;
import com.oblerio.yixin.core.chat.room.model.HybridBusChatRoom;
import com.oblerio.yixin.core.chat.room.model.SingleChatRoom;
import com.oblerio.yixin.core.model.ChatMessage;
import com.oblerio.yixin.core.model.ChatRoom;
import com.oblerio.yixin.core.model.HybridBusAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StandInBackend;

/**
 * A business's chat list shows only that business's conversations, latest first, with the
 * business's grid menu as the backend describes it.
 */
@RunWith(RobolectricTestRunner.class)
public class HybridBusChatActivityTest {

    /**
     * Saves a room of the given kind with one text message whose createTime is set, so list order
     * can be checked.
     */
    private String conversation(Application app, String sessionId, Class<? extends ChatRoom> kind, long time) {
        BusinessLogic.saveChatRoom(ChatMessageUtils.createChatRoom(app, sessionId, kind));
        ChatMessage message = ChatMessageFactory.createTextMessage(app, sessionId, "预约已确认");
        message.setCreateTime(time);
        BusinessLogic.saveChatMessage(message);
        return sessionId;
    }

    /**
     * Returns the session ids of the ChatRoom rows in order; other items are skipped, and a list
     * without an adapter gives an empty result.
     */
    private static List<String> shown(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ChatRoom) {
                ids.add(((ChatRoom) item).getSessionId());
            }
        }
        return ids;
    }

    @Test
    public void listsTheBusinessConversationsWithItsMenu() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInBackend backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        // Echoes the requested prefix; of the two actions, only 新预约 is expected in the grid.
        backend.route("/im/authorize/hybridbus/queryHybridBusInfo", request -> JSON.parseObject(
                "{\"busId\":\"9\",\"sessionPrefix\":\"" + request.data().getString("sessionPrefix") + "\",\"name\":\"预约挂号\","
                        + "\"actionList\":[{\"name\":\"待办\",\"layoutType\":1,\"displayOrder\":1,\"processedCount\":2},"
                        + "{\"name\":\"新预约\",\"layoutType\":2,\"displayOrder\":1,\"clickHandlerArgs\":\"http://127.0.0.1/new\"}],"
                        + "\"attrList\":[]}"));
        TestAccounts.signIn(app, backend, "13800000080", "杨医生");
        String older = conversation(app, "b/9/1001", HybridBusChatRoom.class, 1000L);
        String newer = conversation(app, "b/9/1002", HybridBusChatRoom.class, 2000L);
        // The single chat is the newest at 3000 but lies outside the b/9/ prefix, so it must not
        // be listed.
        conversation(app, ChatMessageUtils.buildSingleChatSessionId(app, "30081"), SingleChatRoom.class, 3000L);

        // as the landing page's shortcut opens it (ActivityUtils.startHybridBusActivity)
        Intent intent = new Intent(app, HybridBusChatActivity.class).putExtra("channelId", "").putExtra("sessionPrefix", "b/9/");
        HybridBusChatActivity activity = Robolectric.buildActivity(HybridBusChatActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.activity_chat_room_list_view);
        GridView menu = activity.findViewById(R.id.hybrid_chat_gridview);
        // Up to 1000 rounds of idling plus a 10 ms sleep, about ten seconds of sleep, until two
        // rooms show and the grid has an adapter; on timeout the assertions below fail.
        for (int i = 0; i < 1000 && (shown(list).size() < 2 || menu.getAdapter() == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // Latest first: 1002 at 2000 comes before 1001 at 1000.
        assertEquals(Arrays.asList(newer, older), shown(list));
        assertEquals(1, menu.getAdapter().getCount());
        assertEquals("新预约", ((HybridBusAction) menu.getAdapter().getItem(0)).getName());
    }
}
