/*
 * Builds the doctor's and the patient's trace and treat tab screens against StandInBackend routes
 * that serve, confirm and delete entries of a shared records list. Each tab's list is read through
 * its wrapped adapter or its laid-out rows. The tests open a record's detail and delete it, then
 * add a follow-up through the menu's create form and reopen the screen. In the last test a second
 * sign-in, as a patient, gives a fresh account whose follow-up that patient praises. Routes and
 * records are set up before every test, and the added-follow-up test registers one more route for
 * itself.
 */
package com.oblerio.yixin.clinic.patients;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.common.URLConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.StandInBackend;

/**
 * A contracted patient's trace and treat records as the doctor sees them: the follow-up list keeps
 * only that patient's follow-ups and the treatment list only its treatments; a record's detail
 * shows its content and health checks, and deleting it removes it from the backend and the list;
 * a follow-up added from the screen's menu is listed with its date and reason, and a row's place
 * opens the map; the patient sees its own follow-ups and praises the service.
 */
@RunWith(RobolectricTestRunner.class)
public class TraceAndTreatTest {

    private StandInBackend backend;
    /**
     * Synchronized because backend routes read and change the list on their own threads while the
     * test thread reads it.
     */
    private final List<JSONObject> records = Collections.synchronizedList(new ArrayList<>());
    /**
     * Each entry is "id:serviceAttitude" from one confirm request, in arrival order.
     */
    private final List<String> praised = Collections.synchronizedList(new ArrayList<>());
    /**
     * Set only by the patient test, from the account id that sign-in returns.
     */
    private String patientId;

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13900000008", "张医生");
        // Three records make both filters visible. Patient 30001 has a follow-up (type 1) and a
        // treatment (type 2), and patient 30009 has a follow-up, so each of 30001's lists should
        // keep exactly one.
        records.add(record(1, 1, "30001", "血压复查"));
        records.add(record(2, 2, "30001", "头晕"));
        records.add(record(3, 1, "30009", "另一患者"));
        backend.route("/im/authorize/signed/queryCheckinList", request -> {
            JSONObject result = new JSONObject();
            // A copy is returned, so later deletions from records do not alter a reply already
            // sent.
            result.put("dataList", new ArrayList<>(records));
            return result;
        });
        backend.route("/im/authorize/signed/confirmCheckin", request -> {
            praised.add(request.data().getString("id") + ":" + request.data().getString("serviceAttitude"));
            return new JSONObject();
        });
        backend.route("/im/authorize/signed/deleteSignedCheckinRecord", request -> {
            // The id is compared as a string: record ids are stored as ints, the request carries a
            // string, and getString converts both to text.
            records.removeIf(r -> r.getString("id").equals(request.data().getString("id")));
            return new JSONObject();
        });
    }

    /**
     * Follow-ups (type 1) keep their text under checkContent and treatments under complaint. The
     * creation time is built by appending the id to a fixed prefix, so ids above 9 would give an
     * invalid day.
     */
    private static JSONObject record(int id, int recordType, String patientId, String content) {
        JSONObject record = new JSONObject();
        record.put("id", id);
        record.put("signedId", "S1");
        record.put("recordType", recordType);
        record.put("targetUserId", patientId);
        record.put("createTime", "2026-12-0" + id + " 09:30:00");
        record.put(recordType == 1 ? "checkContent" : "complaint", content);
        // The health checks are a JSON string, not a nested array. Its single metric carries
        // temperature 37.5, which the detail screen shows.
        record.put("normalHealthCheck", "[{\"metricsId\":\"10004\",\"metricsAttributeMap\":{\"temperature\":\"37.5\"}}]");
        return record;
    }

    /** The patient's record screen, as the contracted patients list opens it for one patient. */
    private static TraceAndTreatDocTabActivity openRecords() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TraceAndTreatDocTabActivity.class);
        intent.putExtra("accountId", "30001");
        intent.putExtra("signId", "S1");
        // The extras are the patient's account id and the sign id, the two values the lists filter
        // and the create form reuse.
        return Robolectric.buildActivity(TraceAndTreatDocTabActivity.class, intent).setup().get();
    }

    /** The page of one tab of the record screen, as its TabHost starts it. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T openTab(int tab) {
        TraceAndTreatDocTabActivity tabs = openRecords();
        tabs.getTabHost().setCurrentTab(tab);
        // The current tab's page is a child activity started by the TabHost, so it is fetched
        // through getCurrentActivity after switching.
        return (T) tabs.getCurrentActivity();
    }

    private static String content(ListAdapter rows, ListView list, int position) {
        // Reads a row's content text from a freshly built view of the adapter, without needing the
        // row laid out.
        return ((TextView) rows.getView(position, null, list).findViewById(R.id.tv_trace_signed_record_content)).getText().toString();
    }

    @Test
    public void theFollowUpsOfThePatientAreListedAndOneIsDeletedFromItsDetail() {
        TraceSignedListDocActivity traces = openTab(0);
        ListView list = traces.findViewById(R.id.list_view_trace_signed);
        // The list wraps its adapter for headers and footers, so the inner adapter is unwrapped to
        // count data rows only.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        waitFor(() -> rows.getCount() > 0);
        // Waiting for any row, then asserting exactly one, checks the filtering after the first
        // load rather than before it.
        assertEquals(1, rows.getCount());
        assertEquals("随访原因：血压复查", content(rows, list, 0));

        rows.getView(0, null, list).findViewById(R.id.tv_trace_signed_record_content).performClick();
        Intent open = shadowOf(traces).getNextStartedActivity();
        TraceTreatDetailActivity detail = Robolectric.buildActivity(TraceTreatDetailActivity.class, open).setup().get();
        assertEquals("血压复查", ((TextView) detail.findViewById(R.id.activity_trace_treat_detail_reason_content)).getText().toString());
        assertEquals("37.5", ((TextView) detail.findViewById(R.id.tv_temperature_value)).getText().toString());

        // The title bar's right text button starts deletion, and the confirm dialog's positive
        // button sends it.
        detail.findViewById(R.id.view_title_bar_right_text_btn_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.id_alert_dialog_positive_btn).performClick();
        waitFor(detail::isFinishing);
        // The delete route removed record 1 from three, leaving two.
        assertEquals(2, records.size());
        // The detail's result is handed back to the list by hand. The list's reload then receives
        // records 2 and 3: a treatment and another patient's follow-up, so no row is left.
        shadowOf(traces).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals(0, rows.getCount());
    }

    @Test
    public void aFollowUpAddedFromTheMenuIsListedAndARowsPlaceOpensTheMap() {
        // A place in "longitude,latitude,address" form is given to the existing follow-up so its
        // row shows an address.
        records.get(0).put("checkinUserMap", "116.40,39.90,北京市东城区");
        // The create route echoes the request body with an id, type 1 and a creation time added.
        // It inserts it first, so records.get(0) below is the new follow-up.
        backend.route("/im/authorize/signed/checkin", request -> {
            JSONObject added = request.data();
            added.put("id", 5);
            added.put("recordType", 1);
            added.put("createTime", "2026-12-09 10:00:00");
            records.add(0, added);
            return added;
        });
        TraceAndTreatDocTabActivity tabs = openRecords();
        tabs.findViewById(R.id.view_title_bar_right_iv_btn_layout).performClick();
        // The record screen's menu reuses the entry id of the patients screen's menu; here it
        // opens the create form.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.add_patient_chose_contracted_patient).performClick();
        Intent create = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CreateTraceAndTreatActivity form = Robolectric.buildActivity(CreateTraceAndTreatActivity.class, create).setup().get();
        ((TextView) form.findViewById(R.id.activity_create_trace_treat_reason_content)).setText("复查血糖");
        form.findViewById(R.id.activity_create_trace_treat_commit).performClick();
        waitFor(form::isFinishing);
        // The form took the patient's account id from the record screen's extras.
        assertEquals("30001", records.get(0).getString("targetUserId"));

        // the record screen opened anew lists the added follow-up
        TraceAndTreatDocTabActivity reopened = openRecords();
        // A newly built tab screen shows its first tab, the follow-up list.
        TraceSignedListDocActivity traces = (TraceSignedListDocActivity) reopened.getCurrentActivity();
        ListView list = traces.findViewById(R.id.list_view_trace_signed);
        // Waits for laid-out children rather than adapter rows because row() searches children.
        // Beside the header, two follow-ups of 30001 are now listed: the added one and record 1.
        waitFor(() -> list.getChildCount() > 2);
        View added = row(list, "随访原因：复查血糖");
        // The row shows its creation time as month/day.
        assertEquals("12/09", ((TextView) added.findViewById(R.id.tv_create_timestamp_date)).getText().toString());
        // the address is shown across the row, and a tap on it opens the map of the place
        TextView address = row(list, "随访原因：血压复查").findViewById(R.id.tv_address_info);
        assertEquals("北京市东城区", address.getText().toString());
        // The address must fit on one line across the row.
        assertEquals(1, address.getLineCount());
        // the map button holds the address, so it has a height to be pressed
        View button = (View) address.getParent();
        // The address text sits inside the ll_address button; a zero height there would leave
        // nothing to tap.
        assertEquals(R.id.ll_address, button.getId());
        assertTrue(button.getHeight() > 0);
        button.performClick();
        Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TraceSignedMapActivity.class.getName(), map.getComponent().getClassName());
        // The map screen receives the record's place string unchanged as locationInfo.
        assertEquals("116.40,39.90,北京市东城区", map.getStringExtra("locationInfo"));
    }

    /** The laid-out row of the list that shows this content. */
    private static View row(ListView list, String content) {
        // Only laid-out children are searched, so a row outside the list's visible area is not
        // found.
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children without the content view, such as a header, yield null and are skipped.
            TextView text = list.getChildAt(i).findViewById(R.id.tv_trace_signed_record_content);
            if (text != null && content.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + content);
    }

    @Test
    public void theTreatmentListKeepsOnlyThePatientsTreatments() {
        // Tab 1 is the treatment list, which reuses the follow-up list's ListView id.
        TreatmentListDocActivity treatments = openTab(1);
        ListView list = treatments.findViewById(R.id.list_view_trace_signed);
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        waitFor(() -> rows.getCount() > 0);

        // Only record 2 qualifies: record 1 is a follow-up and record 3 belongs to another
        // patient.
        assertEquals(1, rows.getCount());
        assertEquals("主诉：头晕", content(rows, list, 0));
    }

    @Test
    public void thePatientSeesItsFollowUpsAndPraisesTheService() throws Exception {
        // Signing in again makes the patient the current user. The returned account id becomes the
        // new record's target and the screen's accountId.
        patientId = TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13900000015", "孙七");
        // Records 1 and 3 are follow-ups of other accounts, so this is the only row the patient
        // should see.
        records.add(record(4, 1, patientId, "术后回访"));
        // as the patient's own card opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TraceAndTreatUserTabActivity.class);
        intent.putExtra("accountId", patientId);
        intent.putExtra("signId", "S1");
        TraceAndTreatUserTabActivity tabs = Robolectric.buildActivity(TraceAndTreatUserTabActivity.class, intent).setup().get();
        TraceSignedListUserActivity traces = (TraceSignedListUserActivity) tabs.getCurrentActivity();
        ListView list = traces.findViewById(R.id.list_view_trace_signed);
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        waitFor(() -> rows.getCount() > 0);

        // only the signed-in patient's follow-ups
        assertEquals(1, rows.getCount());
        assertEquals("随访原因：术后回访", content(rows, list, 0));
        // The first service-rating option sends confirmCheckin for the row's record.
        rows.getView(0, null, list).findViewById(R.id.ll_service_model_one).performClick();
        waitFor(() -> !praised.isEmpty());
        // Record 4 rated with attitude 1 gives the single entry "4:1".
        assertEquals(Collections.singletonList("4:1"), praised);
    }
}
