package com.oblerio.yixin.pn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.model.ChatMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StandInBackend;

/**
 * A public number's history screen asks the backend for the number's service session and lists the
 * messages it holds.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicNumberHistoryRecordActivityTest {

    /**
     * A thread-safe list, because the route handler may add to it off the test thread while the
     * test reads it.
     */
    private final List<JSONObject> asked = new CopyOnWriteArrayList<>();

    @Test
    public void listsTheNumbersPastMessages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInBackend backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        backend.route("/im/authorize/sync/messageForMultipleSession", request -> {
            asked.add(request.data());
            // The reply echoes the asked session id in the sync entry and in each message, so the
            // messages belong to the session the screen requested.
            String sessionId = request.data().getJSONArray("syncList").getJSONObject(0).getString("sessionId");
            return JSON.parseObject("{\"syncList\":[{\"sessionId\":\"" + sessionId + "\",\"messageList\":["
                    + "{\"sessionId\":\"" + sessionId + "\",\"messageFrom\":\"40021\",\"message\":\"春季流感预防\",\"messageType\":\"txt\",\"intent\":1,\"requestId\":\"h1\",\"createTime\":1000},"
                    + "{\"sessionId\":\"" + sessionId + "\",\"messageFrom\":\"40021\",\"message\":\"义诊通知\",\"messageType\":\"txt\",\"intent\":1,\"requestId\":\"h2\",\"createTime\":2000}]}]}");
        });
        TestAccounts.signIn(app, backend, "13800000120", "孔女士");

        // as the number's detail screen opens it from its history row
        Intent intent = new Intent(app, PublicNumberHistoryRecordActivity.class)
                .putExtra("channelId", ChatMessageUtils.buildPublicNumberSessionId(app, "40021"));
        PublicNumberHistoryRecordActivity activity = Robolectric.buildActivity(PublicNumberHistoryRecordActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.activity_public_number_history_record_list_view);
        // Counts data rows only: adapter items minus header and footer views.
        java.util.function.IntSupplier rows = () -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
        // Polls at most 1000 times with 10 ms sleeps, about 10 s in all, idling the main looper on
        // each pass so posted results reach the list; it stops as soon as two rows show.
        for (int i = 0; i < 1000 && rows.getAsInt() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // buildPublicNumberSessionId turns number 40021 into the session id sent in the first
        // request.
        assertEquals("p/service/40021", asked.get(0).getJSONArray("syncList").getJSONObject(0).getString("sessionId"));
        assertEquals(2, rows.getAsInt());
        // The first data row holds the message with createTime 1000, the earlier of the two.
        assertEquals("春季流感预防", ((ChatMessage) list.getAdapter().getItem(list.getHeaderViewsCount())).getMessage());
    }
}
