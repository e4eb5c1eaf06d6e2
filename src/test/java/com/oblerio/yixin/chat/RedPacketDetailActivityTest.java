/*
 * Robolectric test of a red packet from push to detail. setUp serves a fixed result for taking a
 * share, records each detail request and answers it with a first page of 10 shares, 3 taken and
 * 1.5 for this account. The test connects push, opens a single chat with the next account id, and
 * publishes a red-packet message. It taps the packet and the coin, checks that the stored
 * message's status became GET_RED_PACKET, and opens the detail screen the popup started. It then
 * checks the request and the count and amount shown there.
 */
package com.oblerio.yixin.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.R;
import com.oblerio.yixin.TestWaits;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.message.model.RedPacketChatMessage;
import com.oblerio.yixin.core.chat.room.model.SingleChatRoom;
import com.oblerio.yixin.push.TestPush;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StandInBackend;

/**
 * A red packet pushed into an open chat window shows there; tapping it and then its coin takes a
 * share, and the detail screen that the popup opens asks the backend for the packet's first page
 * and shows how many of its shares were taken and what this account got.
 */
@RunWith(RobolectricTestRunner.class)
public class RedPacketDetailActivityTest {

    private StandInBackend backend;
    private String me;
    private final List<JSONObject> asked = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        // The answer to taking a share: a status code and an amount of 1.5.
        backend.route("/im/authorize/redPacket/getRedPacket",
                request -> JSON.parseObject("{\"redPacketStatus\":2,\"redPacketAmount\":1.5}"));
        backend.route("/im/authorize/redPacket/getRedPacketDetail", new StandInBackend.Handler() {
            @Override
            public Object handle(StandInBackend.Request request) {
                asked.add(request.data());
                // accountInfo is itself a JSON string nested inside the answer.
                return JSON.parseObject("{\"redPacketTotalCount\":10,\"redPacketCount\":3,\"redPacketAmount\":1.5,"
                        + "\"redPacketDetailList\":[{\"accountInfo\":\"{\\\"accountName\\\":\\\"张三\\\"}\","
                        + "\"receiveTime\":\"1700000000000\",\"amount\":1.5,\"best\":true}]}");
            }
        });
        me = TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13800000004", "钱医生");
    }

    @After
    public void tearDown() {
        // Push is disconnected after each test so that no connection outlives it.
        TestPush.disconnect(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aPushedRedPacketOpensFromItsMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestPush.connect(app, me);
        // The peer's account id is one above this account's; for example, account 1000 chats with
        // 1001.
        String peer = String.valueOf(Long.parseLong(me) + 1);
        String sessionId = ChatMessageUtils.buildSingleChatSessionId(app, peer);
        BusinessLogic.saveChatRoom(ChatMessageUtils.createChatRoom(app, sessionId, SingleChatRoom.class));
        Intent intent = new Intent(app, ChatWindowActivity.class).putExtra("channelId", sessionId);
        ChatWindowActivity window = Robolectric.buildActivity(ChatWindowActivity.class, intent).setup().get();
        TestPush.onTop(window);
        ListView list = window.findViewById(R.id.chat_window_list_view);

        JSONObject packet = TestPush.message(sessionId, peer, me, "yugeredpacket",
                "{\"redPacketId\":\"rp-1\",\"redPacketType\":\"" + peer + "\"}", "rp-r1");
        packet.put("messageId", "rp-m1");
        packet.put("messageTitle", "恭喜发财");
        // Publishes the packet and blocks until the window's list contains a red-packet row.
        TestPush.publish(packet, () -> list.findViewById(R.id.chat_window_chat_item_red_packet_container) != null);
        list.findViewById(R.id.chat_window_chat_item_red_packet_container).performClick();
        // The coin popup is the app's most recent popup window.
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        // Tapping the coin asks the backend for a share; the detail link appears once that answer
        // arrives.
        popup.findViewById(R.id.red_packet_popup_coin).performClick();
        View openDetail = popup.findViewById(R.id.red_packet_popup_open_detail);
        TestWaits.waitFor(() -> openDetail.getVisibility() == View.VISIBLE);
        openDetail.performClick();
        // The taken status is kept in the latest stored message's ext data.
        assertEquals(RedPacketChatMessage.Status.GET_RED_PACKET,
                ((RedPacketChatMessage) BusinessLogic.getLatestMessage(sessionId)).getRedPacketStatusFromExtData());

        // The popup starts the detail screen, so its intent is read from the application's shadow.
        RedPacketDetailActivity activity = Robolectric.buildActivity(RedPacketDetailActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        TextView count = activity.findViewById(R.id.activity_red_packet_detail_count);
        // The detail request is asynchronous; the count text changes once its answer arrives.
        TestWaits.waitFor(() -> count.getText().toString().startsWith("领取"));

        assertEquals("rp-1", asked.get(0).getString("redPacketId"));
        // A start of "0" asks for the first page.
        assertEquals("0", asked.get(0).getString("start"));
        // Built from redPacketCount 3 and redPacketTotalCount 10.
        assertEquals("领取3/10个", count.getText().toString());
        // The amount 1.5 is shown with two decimals as "1.50".
        assertEquals("1.50", ((TextView) activity.findViewById(R.id.red_packet_popup_got_coin)).getText().toString());
    }
}
