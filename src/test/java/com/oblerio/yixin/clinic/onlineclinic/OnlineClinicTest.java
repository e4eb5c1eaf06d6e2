/*
 * Runs the doctor's and the patient's online clinic screens against routes set in setUp: one
 * pending clinic C1 for account 30001 that waited 600 seconds, one finished clinic C0 for account
 * 30002, details for any requested account, a doctor found only by code D100, and a created clinic
 * C2 priced 30. The doctor test reads the rows the adapters build and follows the started intent
 * into the history screen. The patient tests feed a payment result or a code search into
 * OnlineClinicPatientActivity and check the intent it starts next.
 */
package com.oblerio.yixin.clinic.onlineclinic;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.common.URLConfig;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import backend.StandInBackend;

/**
 * The online clinic: the doctor's waiting room lists the waiting patients with their details and
 * waiting time, and its history the finished ones; a patient starts a consultation by the doctor's
 * clinic code, which for an unpaid one goes to payment first.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineClinicTest {

    private StandInBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13900000009", "张医生");
        // 600 seconds of waiting is what the row shows as 10 minutes (600 / 60).
        backend.route("/im/authorize/livecons/queryPendingForDoctor", request -> clinics(clinic("C1", "30001", null, 600)));
        backend.route("/im/authorize/livecons/queryCompletedForDoctor", request -> clinics(clinic("C0", "30002", "2026-12-01 10:00:00", 0)));
        // Marks account 30001 with "1" in the authorization check; 30002 is left out.
        backend.route("/im/authorize/health/checkMultiResAuthorizeForMe", request -> Collections.singletonMap("30001", "1"));
        // Answers one detail per requested id, keyed by that id; gender 2 is given to every
        // account, and only 30001 gets the pending patient's name.
        backend.route("/im/authorize/account/queryGenAccountDetailForList", request -> {
            JSONObject result = new JSONObject();
            for (Object id : request.data().getJSONArray("accountIdList")) {
                JSONObject basic = new JSONObject();
                basic.put("accountId", id);
                basic.put("accountName", "30001".equals(id) ? "孙七" : "李医生");
                basic.put("accountImage", "/upload/" + id + ".png");
                JSONObject detail = new JSONObject();
                detail.put("basicInfo", basic);
                detail.put("gender", 2);
                result.put((String) id, detail);
            }
            return result;
        });
        backend.route("/im/authorize/livecons/queryDoctorByCode", request -> {
            JSONObject basic = new JSONObject();
            basic.put("accountId", "20001");
            JSONObject doctor = new JSONObject();
            doctor.put("accountId", "20001");
            doctor.put("basicInfo", basic);
            // Any code other than D100 gets a null answer.
            return "D100".equals(request.data().getString("code")) ? doctor : null;
        });
        // Copies the request's doctorId into a new clinic C2 with cost 30, which becomes the
        // payment order.
        backend.route("/im/authorize/livecons/createByUser", request -> {
            JSONObject clinic = clinic("C2", "30001", null, 0);
            clinic.put("doctorId", request.data().getString("doctorId"));
            clinic.put("costAmount", "30");
            return clinic;
        });
    }

    /**
     * Wraps one clinic as a single-row dataList page.
     */
    private static JSONObject clinics(JSONObject clinic) {
        JSONObject result = new JSONObject();
        result.put("dataList", new JSONArray(Collections.singletonList(clinic)));
        return result;
    }

    /**
     * endTime is null for a pending clinic; every clinic built here is unpaid (isPay 0) and of
     * type 0.
     */
    private static JSONObject clinic(String id, String userId, String endTime, int waited) {
        JSONObject clinic = new JSONObject();
        clinic.put("id", id);
        clinic.put("userId", userId);
        clinic.put("doctorId", "20001");
        clinic.put("endTime", endTime);
        clinic.put("timeIntervalInSec", waited);
        clinic.put("isPay", 0);
        clinic.put("type", 0);
        return clinic;
    }

    /**
     * Builds a fresh view for row 0 without a recycled view and reads the text of the given child;
     * only the first row is ever read.
     */
    private static String text(ListAdapter rows, ListView list, int id) {
        return ((TextView) rows.getView(0, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void theDoctorSeesTheWaitingPatientsAndTheFinishedOnes() {
        OnlineClinicDocActivity room = Robolectric.buildActivity(OnlineClinicDocActivity.class).setup().get();
        ListView pending = room.findViewById(R.id.list_online_clinic_pending_patients);
        ListAdapter rows = pending.getAdapter();
        // Waits for the name as well as the row count, since the name depends on the account
        // details answer.
        waitFor(() -> rows.getCount() == 1 && "孙七".equals(text(rows, pending, R.id.tv_name)));

        assertEquals("孙七", text(rows, pending, R.id.tv_name));
        assertEquals("女", text(rows, pending, R.id.tv_sex));
        // Gender 2 shows as 女 and 600 seconds as 10 minutes.
        assertEquals("等待10min", text(rows, pending, R.id.tv_waiting_time));

        room.findViewById(R.id.ll_online_clinic_history).performClick();
        // The click starts the history screen, so its intent is taken from the room's shadow and
        // built into an activity here.
        Intent open = shadowOf(room).getNextStartedActivity();
        OnlineClinicHistoryDocActivity history = Robolectric.buildActivity(OnlineClinicHistoryDocActivity.class, open).setup().get();
        ListView done = history.findViewById(R.id.list_online_clinic_history_patients);
        waitFor(() -> done.getAdapter().getCount() == 1 && "李医生".equals(text(done.getAdapter(), done, R.id.tv_name)));
        assertEquals(1, done.getAdapter().getCount());
        ShadowLooper.idleMainLooper();
        assertTrue(done.getChildCount() > 0);
        // A finished clinic's row hides the waiting time.
        assertEquals(View.GONE, done.getAdapter().getView(0, null, done).findViewById(R.id.tv_waiting_time).getVisibility());
    }

    @Test
    public void aPatientWhoPaysASecondTimeIsTakenToTheSecondConsultation() {
        // Payment check and message sync answer empty, so opening the consultation is what each
        // payment result must lead to.
        backend.route("/im/authorize/livecons/checkForPayment", request -> new JSONObject());
        backend.route("/im/authorize/sync/messageForMultipleSession", request -> JSON.parseObject("{\"syncList\":[]}"));
        OnlineClinicPatientActivity clinic = Robolectric.buildActivity(OnlineClinicPatientActivity.class).setup().get();
        // Two payments in a row, C2 then C3: after each, the started activity must carry channel
        // lc/ plus that order, so the second must not reopen the first; getNextStartedActivity
        // consumes the intent, so the next round's peek sees only the new one.
        for (String order : new String[]{"C2", "C3"}) {
            clinic.onActivityResult(301, Activity.RESULT_OK, new Intent().putExtra("businessNo", order));
            waitFor(() -> shadowOf(clinic).peekNextStartedActivity() != null);
            assertEquals("lc/" + order, shadowOf(clinic).getNextStartedActivity().getStringExtra("channelId"));
        }
    }

    @Test
    public void aPatientStartsAConsultationByTheDoctorsCodeAndPaysFirst() {
        OnlineClinicPatientActivity clinic = Robolectric.buildActivity(OnlineClinicPatientActivity.class).setup().get();
        ((EditText) clinic.findViewById(R.id.et_search_text)).setText("D100");
        // D100 is the code the backend knows; the created clinic is unpaid, so the patient is
        // taken to payment.
        clinic.findViewById(R.id.create_online_by_user).performClick();
        waitFor(() -> shadowOf(clinic).peekNextStartedActivity() != null);

        Intent pay = shadowOf(clinic).getNextStartedActivity();
        // payment_param holds the order as JSON; its businessNo and totalAmount come from the
        // createByUser answer.
        JSONObject order = JSON.parseObject(pay.getStringExtra("payment_param"));
        assertEquals("C2", order.getString("businessNo"));
        assertEquals("30", order.getString("totalAmount"));
        // The doctorId sent to createByUser must be the one queryDoctorByCode returned for D100.
        assertEquals("20001", backend.received().stream().filter(r -> r.path.endsWith("/createByUser"))
                .findFirst().get().data().getString("doctorId"));

        // The title bar's right button opens the patient's clinic history.
        clinic.findViewById(R.id.view_title_bar_right_text_btn_layout).performClick();
        assertEquals(OnlineClinicHistoryPatientActivity.class.getName(),
                shadowOf(clinic).getNextStartedActivity().getComponent().getClassName());
    }
}
