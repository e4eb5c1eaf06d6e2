/*
 * Drives the forward flow end to end in Robolectric: each test signs a doctor in, seeds rooms
 * through BusinessLogic, forwards a message through the screens or directly, and checks what
 * reached the backend's send route. The backend helper records every send into the per-test list,
 * and tests poll that list with waitFor before asserting. forwardFromWindow is the shared path: it
 * stores a peer's message, opens the chat window, picks 转发 from the long-press popup and builds
 * the TransmitActivity the window started.
 */
package com.oblerio.yixin.chat;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.R;
import com.oblerio.yixin.SelectContactActivity;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.message.factory.ChatMessageCodec;
import com.oblerio.yixin.core.chat.message.factory.ChatMessageFactory;
import com.oblerio.yixin.core.chat.room.model.SingleChatRoom;
import com.oblerio.yixin.core.model.ChatMessage;
import com.oblerio.yixin.core.model.ChatRoom;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.StandInBackend;

/**
 * A message forwarded from its long-press menu in the chat window to another conversation is sent
 * to that peer and kept there; one forwarded to a friend picked through the contact entry is sent to
 * that friend. A forwarded ECG recording is sent as an ECG message.
 */
@RunWith(RobolectricTestRunner.class)
public class TransmitActivityTest {

    /**
     * Thread-safe list of the data objects posted to the send route, so handlers can add while
     * waitFor reads. JUnit makes a new test instance per method, so it starts empty in each test.
     */
    private final List<JSONObject> sent = new CopyOnWriteArrayList<>();

    /**
     * Saves a single chat with the peer holding one text message and returns its session id, so a
     * later forward there leaves two messages in it.
     */
    private String room(Application app, String peer, String text) {
        String sessionId = ChatMessageUtils.buildSingleChatSessionId(app, peer);
        BusinessLogic.saveChatRoom(ChatMessageUtils.createChatRoom(app, sessionId, SingleChatRoom.class));
        BusinessLogic.saveChatMessage(ChatMessageFactory.createTextMessage(app, sessionId, text));
        return sessionId;
    }

    /**
     * Points the app's base URL at the shared backend and registers the send handler anew, so the
     * handler appends to this test instance's list.
     */
    private StandInBackend backend() throws Exception {
        StandInBackend backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        backend.route("/im/authorize/groupChat/sendIMMessage", request -> {
            sent.add(request.data());
            return new JSONObject();
        });
        return backend;
    }

    /** Opens the forward screen from the long-press menu of the message that peer sent 化验单已出. */
    private TransmitActivity forwardFromWindow(Application app, String peer) {
        String from = ChatMessageUtils.buildSingleChatSessionId(app, peer);
        BusinessLogic.saveChatRoom(ChatMessageUtils.createChatRoom(app, from, SingleChatRoom.class));
        // a message the peer sent, as the window's sync stores it
        BusinessLogic.saveChatMessage(ChatMessageCodec.parseMessage("{\"sessionId\":\"" + from + "\",\"messageId\":\"m1\","
                + "\"messageFrom\":\"" + peer + "\",\"message\":\"化验单已出\",\"messageType\":\"txt\",\"intent\":1,\"requestId\":\"r1\",\"createTime\":1000}"));
        ChatWindowActivity window = Robolectric.buildActivity(ChatWindowActivity.class,
                new Intent(app, ChatWindowActivity.class).putExtra("channelId", from)).setup().get();
        ListView messages = window.findViewById(R.id.chat_window_list_view);
        // Waits for the stored message to be the only row before pressing it; getView with a null
        // convertView inflates a fresh row, whose content view gets the long click.
        waitFor(() -> messages.getAdapter().getCount() == 1);
        messages.getAdapter().getView(0, null, messages).findViewById(R.id.chat_window_chat_item_content).performLongClick();
        ViewGroup menu = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.content_container);
        // Clicks each popup row whose name reads 转发; children without that text view are skipped.
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView item = menu.getChildAt(i).findViewById(R.id.popup_item_name);
            if (item != null && "转发".contentEquals(item.getText())) {
                menu.getChildAt(i).performClick();
            }
        }

        // the window asks for its permissions first
        Intent intent = shadowOf(window).getNextStartedActivity();
        // Skips started intents until the one for TransmitActivity; if the queue runs out, intent
        // turns null and the loop throws, failing the test.
        while (!new ComponentName(app, TransmitActivity.class).equals(intent.getComponent())) {
            intent = shadowOf(window).getNextStartedActivity();
        }
        return Robolectric.buildActivity(TransmitActivity.class, intent).setup().get();
    }

    @Test
    public void forwardedMessageIsSentToTheChosenRoomAndKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInBackend backend = backend();
        TestAccounts.signIn(app, backend, "13800000060", "沈医生");
        String to = room(app, "30062", "你好");
        TransmitActivity activity = forwardFromWindow(app, "30061");
        ListView list = activity.findViewById(R.id.activity_transmit_list_view);
        // Waits for at least two rows, the source and destination rooms saved above, then idles
        // the main looper so the list lays out its rows.
        waitFor(() -> list.getAdapter().getCount() >= 2);
        ShadowLooper.idleMainLooper();
        assertTrue(list.getChildCount() > 0);
        // Clicks the row whose room is the destination, found by comparing session ids.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (to.equals(((ChatRoom) list.getAdapter().getItem(i)).getSessionId())) {
                list.getAdapter().getView(i, null, list).performClick();
            }
        }
        // Confirms the forward and accepts the dialog that follows, then polls until the send
        // route has been hit.
        activity.findViewById(R.id.id_btn_confirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.id_alert_dialog_positive_btn).performClick();
        waitFor(() -> !sent.isEmpty());

        assertEquals(1, sent.size());
        assertEquals(to, sent.get(0).getString("sessionId"));
        assertEquals("化验单已出", sent.get(0).getString("message"));
        // Two kept messages: the 你好 saved by room() and the forwarded copy, whose requestId must
        // match the one sent, tying the stored message to the request.
        List<ChatMessage> kept = BusinessLogic.getChatMessages(to, 0, 10, null);
        assertEquals(2, kept.size());
        assertEquals(sent.get(0).getString("requestId"), BusinessLogic.getLatestMessage(to).getRequestId());
    }

    @Test
    public void forwardedEcgRecordingIsSentAsAnEcgMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInBackend backend = backend();
        TestAccounts.signIn(app, backend, "13800000066", "秦医生");
        String to = room(app, "30067", "你好");
        // The payload (name and url) is itself a JSON string nested inside the message JSON, hence
        // the double escaping; transmit is called directly, with no screens involved.
        ChatMessage ecg = ChatMessageCodec.parseMessage("{\"sessionId\":\"s/30066\",\"messageFrom\":\"30066\",\"message\":"
                + "\"{\\\"name\\\":\\\"张三\\\",\\\"url\\\":\\\"ecg/e1.dat\\\"}\",\"messageType\":\"yugeecg\",\"intent\":1,\"requestId\":\"e1\"}");
        ecg.transmit(app, to);
        waitFor(() -> !sent.isEmpty());

        assertEquals("yugeecg", sent.get(0).getString("messageType"));
    }

    @Test
    public void forwardedMessageIsSentToAFriendPickedInTheContacts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInBackend backend = backend();
        // Lists exactly one contact, 30065, so the picker below has a single row to choose.
        backend.route("/im/authorize/sync/systemTagMemb", request -> JSON.parseObject("{\"dataList\":["
                + "{\"accountId\":\"30065\",\"accountName\":\"钱医生\",\"accountType\":1,\"status\":1}]}"));
        TestAccounts.signIn(app, backend, "13800000063", "韩医生");
        TransmitActivity transmit = forwardFromWindow(app, "30064");

        transmit.findViewById(R.id.activity_transmit_header_contact).performClick();
        // The contact header starts SelectContactActivity; its intent is replayed to build that
        // screen, whose single row is picked and confirmed.
        Intent intent = shadowOf(transmit).getNextStartedActivity();
        SelectContactActivity select = Robolectric.buildActivity(SelectContactActivity.class, intent).setup().get();
        ListView contacts = select.findViewById(R.id.common_contact_list_view);
        waitFor(() -> contacts.getAdapter().getCount() == 1);
        contacts.performItemClick(contacts.getAdapter().getView(0, null, contacts), 0, 0);
        select.findViewById(R.id.view_title_bar_right_text_btn_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.id_alert_dialog_positive_btn).performClick();
        waitFor(() -> !sent.isEmpty());

        assertEquals(1, sent.size());
        // The message goes to the single chat session built for 30065, not to the source peer
        // 30064.
        assertEquals(ChatMessageUtils.buildSingleChatSessionId(app, "30065"), sent.get(0).getString("sessionId"));
        assertEquals("化验单已出", sent.get(0).getString("message"));
    }
}
