/*
 * Runs the referral flow end to end under Robolectric. Routes on the shared backend answer the
 * sync queries with empty lists and the pending-session queries with two fixed sessions, and they
 * record each reject request. The signed-in account is saved as a doctor, and two local referral
 * rooms are stored with different message times. The test builds DownTraceActivity and waits for
 * both rooms and the count header. It follows the header click into UnhandledDownTraceActivity,
 * rejects the first row through RejectDownTraceActivity, and feeds that screen's result back so
 * that the unhandled list shrinks to the second row.
 */
package com.oblerio.yixin.chat.trace;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YixinApplication;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.message.factory.ChatMessageFactory;
import com.oblerio.yixin.core.chat.room.model.DownTraceChatRoom;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.ChatMessage;
import com.oblerio.yixin.core.model.ChatRoom;
import com.oblerio.yixin.core.model.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StandInBackend;

/**
 * The referral list shows the referrals, latest first, under a header counting the unhandled ones;
 * the header opens the unhandled list, where one is rejected with a reason sent to the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class DownTraceActivityTest {

    /**
     * Filled by the rejectPendingSession route with each request's data, and read only by the
     * final assertions.
     */
    private final List<JSONObject> rejected = new CopyOnWriteArrayList<>();

    /**
     * Saves a DownTraceChatRoom for the session and one text message whose create time is set
     * explicitly, so the list order depends only on the given time. It returns the session id so
     * the assertions can compare ids.
     */
    private static String referral(Application app, String sessionId, long time) {
        BusinessLogic.saveChatRoom(ChatMessageUtils.createChatRoom(app, sessionId, DownTraceChatRoom.class));
        ChatMessage message = ChatMessageFactory.createTextMessage(app, sessionId, "请接收下转患者");
        // With 1000 and 5000 below, t/8004 must sort above t/8001 in a latest-first list.
        message.setCreateTime(time);
        BusinessLogic.saveChatMessage(message);
        return sessionId;
    }

    /**
     * Builds each id from a fresh adapter pass and keeps only items that are ChatRoom instances,
     * so items of any other type don't shift the expected order.
     */
    private static List<String> shown(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ChatRoom) {
                ids.add(((ChatRoom) item).getSessionId());
            }
        }
        return ids;
    }

    @Test
    public void listsReferralsAndRejectsAnUnhandledOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInBackend backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        String pending = "{\"sessionId\":\"t/8002\",\"name\":\"王奶奶\",\"creator\":\"30091\",\"createTime\":1000},"
                + "{\"sessionId\":\"t/8003\",\"name\":\"李爷爷\",\"creator\":\"30091\",\"createTime\":2000}";
        // Empty sync answers mean the sync adds no rooms or messages beside the two saved locally.
        backend.route("/im/authorize/sync/session", request -> JSON.parseObject("{\"dataList\":[]}"));
        backend.route("/im/authorize/sync/messageForMultipleSession", request -> JSON.parseObject("{\"syncList\":[]}"));
        // The same two pending sessions back both the per-list query and the all-role query, so
        // the unhandled count is two whichever of them a screen reads.
        backend.route("/im/authorize/groupChat/queryPendingSessions", request -> JSON.parseObject("{\"dataList\":[" + pending + "]}"));
        backend.route("/im/authorize/groupChat/queryPendingSessionsForAllRole", request -> JSON.parseObject("{\"baseDoctor\":[" + pending + "]}"));
        backend.route("/im/authorize/groupChat/queryPendingSessionsForUser", request -> JSON.parseObject("{\"dataList\":[]}"));
        // Returning an empty object answers the reject as a success, after the request body has
        // been stored for the assertions.
        backend.route("/im/authorize/groupChat/rejectPendingSession", request -> {
            rejected.add(request.data());
            return new JSONObject();
        });
        String me = TestAccounts.signIn(app, backend, "13800000100", "吕医生");
        // a doctor's own account, as signing in keeps it
        UserInfo doctor = new UserInfo();
        // The saved UserInfo carries the signed-in id and the DOCTOR ordinal. The flags are
        // re-read after it is saved, so the application sees the doctor type before the screens
        // open.
        doctor.setAccountId(me);
        doctor.setAccountType(AccountType.DOCTOR.ordinal());
        BusinessLogic.saveUserInfo(doctor);
        ((YixinApplication) app).initAccountFlags();
        // The older referral is at time 1000 and the newer one at 5000; the list must show the
        // newer first.
        String older = referral(app, "t/8001", 1000L);
        String newer = referral(app, "t/8004", 5000L);

        DownTraceActivity referrals = Robolectric.buildActivity(DownTraceActivity.class).setup().get();
        ListView list = referrals.findViewById(R.id.activity_peer_consult_list_view);
        TextView count = referrals.findViewById(R.id.unhandled_down_trace_count);
        // Rooms and the count text arrive asynchronously, so the wait needs both ids and the count
        // header text before anything is asserted.
        waitFor(() -> shown(list).containsAll(Arrays.asList(older, newer)) && "您有2条未处理事项".equals(count.getText().toString()));
        // Only the first two entries are compared, and they must be newer, then older.
        assertEquals(Arrays.asList(newer, older), shown(list).subList(0, 2));
        assertEquals("您有2条未处理事项", count.getText().toString());

        // The header click starts the unhandled screen for a result. Robolectric does not launch
        // it, so the recorded intent is used to build the next activity.
        referrals.findViewById(R.id.unhandled_down_trace_header_layout).performClick();
        UnhandledDownTraceActivity unhandled = Robolectric.buildActivity(UnhandledDownTraceActivity.class,
                shadowOf(referrals).getNextStartedActivityForResult().intent).setup().get();
        ListView rows = unhandled.findViewById(R.id.activity_unhandled_down_trace_list_view);
        // Two rows are expected, one for each pending session that the backend serves.
        waitFor(() -> rows.getAdapter().getCount() == 2);
        // Both session ids are read before the reject, so the later checks don't depend on the
        // order in which the backend's sessions are shown.
        String first = ((ChatRoom) rows.getAdapter().getItem(0)).getSessionId();
        String second = ((ChatRoom) rows.getAdapter().getItem(1)).getSessionId();
        // Builds row 0's view fresh from the adapter and clicks its reject button, which starts
        // the reject screen for a result.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.unhandled_down_trace_list_item_reject_button).performClick();
        Intent toReject = shadowOf(unhandled).getNextStartedActivityForResult().intent;
        RejectDownTraceActivity reject = Robolectric.buildActivity(RejectDownTraceActivity.class, toReject).setup().get();
        ((EditText) reject.findViewById(R.id.reject_down_trace_et)).setText("患者已转往上级医院");
        // Commit sends the reject request. Waiting for isFinishing makes sure the screen has
        // finished and set its result before that result is read.
        reject.findViewById(R.id.tv_commit).performClick();
        waitFor(reject::isFinishing);

        // Exactly one reject request is expected, carrying the first row's session id and the
        // typed reason as busStatusReason.
        assertEquals(1, rejected.size());
        assertEquals(first, rejected.get(0).getString("sessionId"));
        assertEquals("患者已转往上级医院", rejected.get(0).getString("busStatusReason"));
        // Hands the reject screen's result code and intent back to the unhandled screen, as the
        // system would on return. The rejected row is then gone, leaving only the second one.
        shadowOf(unhandled).receiveResult(toReject, shadowOf(reject).getResultCode(), shadowOf(reject).getResultIntent());
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(second, ((ChatRoom) rows.getAdapter().getItem(0)).getSessionId());
    }
}
