/*
 * Checks that one sync reply holding three text messages for a single-chat session leaves all
 * three stored. The test signs in an account and routes the sync path to a reply built from the
 * session id and the signed-in id. It then starts fetchChatMessages, turns the main looper until
 * either callback fires, and reads the stored page back through getChatMessages.
 */
package com.oblerio.yixin.core.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.model.ChatMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StandInBackend;

/**
 * Messages of one kind synced from the backend are each kept: none takes the stored row of the one
 * decoded before it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageSyncTest {

    @Test
    public void everySyncedMessageIsKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInBackend backend = StandInBackend.shared();
        // Requests must go to the shared backend before sign-in runs, so the sign-in call reaches
        // the same routes.
        URLConfig.baseUrl = backend.getBaseUrl();
        String me = TestAccounts.signIn(app, backend, "13800000140", "严医生");
        String sessionId = ChatMessageUtils.buildSingleChatSessionId(app, "30141");
        // The three messages share sessionId, sender, receiver, type txt and intent 1. Their ids
        // differ: m1 to m3, r1 to r3, and createTime 1000, 2000 and 3000.
        backend.route("/im/authorize/sync/messageForMultipleSession", request -> {
            StringBuilder list = new StringBuilder();
            for (int i = 1; i <= 3; i++) {
                list.append(i > 1 ? "," : "").append("{\"sessionId\":\"").append(sessionId).append("\",\"messageId\":\"m").append(i)
                        .append("\",\"messageFrom\":\"30141\",\"messageTo\":\"").append(me).append("\",\"message\":\"第").append(i)
                        .append("条\",\"messageType\":\"txt\",\"intent\":1,\"requestId\":\"r").append(i).append("\",\"createTime\":").append(i * 1000).append("}");
            }
            return JSON.parseObject("{\"syncList\":[{\"sessionId\":\"" + sessionId + "\",\"messageList\":[" + list + "]}]}");
        });

        // Both callbacks set this flag, so the wait also ends on failure. A failure then only
        // shows up in the final list comparison.
        AtomicBoolean done = new AtomicBoolean();
        BusinessLogic.fetchChatMessages(sessionId, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                done.set(true);
            }

            @Override
            public void onFail(int code, String msg) {
                done.set(true);
            }
        });
        // Each pass runs the posted main-thread work and sleeps 10 ms. After at most 1000 passes,
        // about 10 seconds of sleep, the stored rows are read whether or not the flag is set.
        for (int i = 0; i < 1000 && !done.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        List<String> kept = new ArrayList<>();
        // The read starts at offset 0 and allows up to 10 rows, so all three expected rows fit in
        // one page.
        for (ChatMessage message : BusinessLogic.getChatMessages(sessionId, 0, 10, null)) {
            kept.add(message.getMessage());
        }
        // The expected list follows the order the reply listed the messages in.
        assertEquals(java.util.Arrays.asList("第1条", "第2条", "第3条"), kept);
    }
}
