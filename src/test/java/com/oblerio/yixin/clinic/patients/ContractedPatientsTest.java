/*
 * Robolectric tests for a doctor's contracted patients, run against routes on a shared test
 * backend that is set up before every test. The routes answer from small builders (signs, sign,
 * detail, member) and from three collections that the write routes fill. A later query therefore
 * sees what an earlier write did: a not-renewed sign drops out of the expired list, and an
 * accepted transfer comes back with its new status. Most tests open a screen as the contracted
 * patients screen would: they click its row, capture the started Intent and build the target
 * activity from it. Then they poll with waitFor until the asynchronous loads land.
 */
package com.oblerio.yixin.clinic.patients;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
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
import org.robolectric.shadows.ShadowToast;

import backend.StandInBackend;

/**
 * A doctor's contracted patients: the expired contracts, each renewed (the renewal form opens on
 * that patient) or let go; the history of contracts; and handing all patients over to a doctor of
 * the same team, or accepting such a transfer from another doctor. The stand-in keeps the signs
 * and the transfers.
 */
@RunWith(RobolectricTestRunner.class)
public class ContractedPatientsTest {

    private StandInBackend backend;
    private String doctorId;
    /**
     * Route handlers write these collections and the test thread reads them, which is why all
     * three are thread-safe.
     */
    private final List<String> notRenewed = Collections.synchronizedList(new ArrayList<>());
    private final List<String> transferredTo = Collections.synchronizedList(new ArrayList<>());
    /**
     * Maps a transfer id to the status last sent by the update route; absent ids fall back to the
     * default in the receiver query.
     */
    private final java.util.Map<String, Integer> transferStates = new java.util.concurrent.ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        doctorId = TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13900000005", "张医生");
        backend.route("/im/authorize/signed/queryHospitalMembExpSignedList", request ->
                signs(notRenewed.contains("S1") ? Collections.emptyList() : Collections.singletonList(sign("S1", "30001"))));
        backend.route("/im/authorize/signed/queryHospitalMembSignedList", request ->
                signs(String.valueOf(SignStatusSendedByDoc.HAS_EXP.getStatus()).equals(request.data().getString("status"))
                        ? Collections.singletonList(sign("S0", "30002")) : Collections.emptyList()));
        backend.route("/im/authorize/account/queryGenAccountDetailForList", request -> {
            JSONObject result = new JSONObject();
            // Each id in accountIdList is answered with its own details, so the batch returns one
            // entry per requested account.
            for (Object id : request.data().getJSONArray("accountIdList")) {
                result.put((String) id, detail((String) id));
            }
            return result;
        });
        // The single-account route is what the renewal form loads its patient from.
        backend.route("/im/authorize/account/queryGenAccountDetail", request -> detail(request.data().getString("accountId")));
        backend.route("/im/authorize/signed/notRenew", request -> {
            notRenewed.add(request.data().getString("signedId"));
            return new JSONObject();
        });
        backend.route("/im/authorize/signed/querySignedGroups", request -> {
            JSONObject group = new JSONObject();
            // The team holds the signed-in doctor and account 20005; the transfer chooser hides
            // the doctor himself, which leaves exactly one selectable member.
            group.put("membList", new JSONArray(java.util.Arrays.asList(member(doctorId, "张医生"), member("20005", "王医生"))));
            JSONObject result = new JSONObject();
            result.put("dataList", new JSONArray(Collections.singletonList(group)));
            return result;
        });
        backend.route("/im/authorize/signed/querySignedTransferAsReceiver", request -> {
            JSONObject apply = new JSONObject();
            apply.put("id", "T1");
            apply.put("fromAccountId", "20006");
            // Status 1 until the update route stores another value for T1; the acceptance test
            // waits for 2 here.
            apply.put("status", transferStates.getOrDefault("T1", 1));
            apply.put("createTime", "2026-12-02 09:15:30");
            return signs(Collections.singletonList(apply));
        });
        backend.route("/im/authorize/signed/updateSignedTransferStatus", request -> {
            // Stores the status the screen sent, so the next receiver query reports it.
            transferStates.put(request.data().getString("id"), request.data().getIntValue("status"));
            return new JSONObject();
        });
        backend.route("/im/authorize/signed/applySignedTransfer", request -> {
            transferredTo.add(request.data().getString("toAccountId"));
            return new JSONObject();
        });
    }

    /**
     * Wraps rows as dataList, the shape both the sign lists and the transfer list are read from.
     */
    private static JSONObject signs(List<JSONObject> signs) {
        JSONObject result = new JSONObject();
        result.put("dataList", signs);
        return result;
    }

    private JSONObject sign(String signedId, String patientId) {
        JSONObject sign = new JSONObject();
        sign.put("signedId", signedId);
        sign.put("aUserId", patientId);
        sign.put("zUserId", doctorId);
        // Rows show only the date part of expTime, behind a prefix.
        sign.put("expTime", "2026-11-30 00:00:00");
        sign.put("totalCount", "1");
        return sign;
    }

    /**
     * Account 30001 gets one patient name and every other id gets the second name, which is how
     * the history row can be told apart from the expired row.
     */
    private static JSONObject detail(String accountId) {
        JSONObject basic = new JSONObject();
        basic.put("accountId", accountId);
        basic.put("accountName", "30001".equals(accountId) ? "孙七" : "周八");
        basic.put("accountImage", "/upload/head.png");
        JSONObject detail = new JSONObject();
        detail.put("basicInfo", basic);
        // The history test expects gender 1 to be shown as the male label.
        detail.put("gender", 1);
        // read as a doctor's details
        detail.put("name", "赵医生");
        detail.put("hospitalName", "第一医院");
        return detail;
    }

    private static JSONObject member(String accountId, String name) {
        JSONObject member = new JSONObject();
        member.put("accountId", accountId);
        member.put("accountName", name);
        member.put("accountType", 2);
        member.put("accountImage", "/upload/" + accountId + ".png");
        return member;
    }

    /** Opens a screen from the contracted patients screen by tapping one of its rows. */
    private static <T extends Activity> T openFromContractedPatients(int row, Class<T> screen) {
        // The contracted patients screen is only a launcher here; the helper returns the screen it
        // starts, not this activity.
        ContractedPatientActivity patients = Robolectric.buildActivity(ContractedPatientActivity.class).setup().get();
        patients.findViewById(row).performClick();
        // getNextStartedActivity takes the Intent off the shadow's queue, so each click must be
        // followed by exactly one such read.
        Intent intent = shadowOf(patients).getNextStartedActivity();
        // Fails early if the row starts a different screen than expected, before the cast-free
        // build below could open the wrong activity.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building from the captured Intent keeps the extras the launcher put on it.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static ListAdapter rowsOf(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void anExpiredContractIsRenewedOnItsPatientOrLetGo() {
        ExpiredContractPatientActivity expired = openFromContractedPatients(
                R.id.view_contracted_apply_renew, ExpiredContractPatientActivity.class);
        ListView list = expired.findViewById(R.id.listview_exp_contracted_patient);
        ListAdapter rows = rowsOf(list);
        // The patient's name arrives with a second request after the row, so the wait also checks
        // the name.
        waitFor(() -> rows.getCount() == 1 && "孙七".equals(text(rows.getView(0, null, list), R.id.tv_name)));
        View row = rows.getView(0, null, list);
        assertEquals("孙七", text(row, R.id.tv_name));
        assertEquals("期满日期：2026-11-30", text(row, R.id.tv_exp_contract_patient_date));

        row.findViewById(R.id.tv_exp_contract_patient_renew).performClick();
        Intent renew = shadowOf(expired).getNextStartedActivity();
        // The expired row passes its own sign id to the renewal form as oldSignedId.
        assertEquals("S1", renew.getStringExtra("oldSignedId"));
        RenewContractedPatientActivity form = Robolectric.buildActivity(RenewContractedPatientActivity.class, renew).setup().get();
        EditText name = form.findViewById(R.id.et_patient_name);
        // The form fills the name field through the single-account details route.
        waitFor(() -> "孙七".equals(name.getText().toString()));
        assertEquals("孙七", name.getText().toString());

        row.findViewById(R.id.tv_exp_contract_patient_not_renew).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.id_alert_dialog_positive_btn).performClick();
        // The not-renew request is sent after confirmation, and the reload then finds the list
        // empty.
        waitFor(() -> rows.getCount() == 0);
        assertEquals(Collections.singletonList("S1"), notRenewed);
        assertEquals(0, rows.getCount());
    }

    @Test
    public void theRenewalFormClosesWhenItsPatientCannotBeLoaded() {
        // Makes the details route fail, so the form cannot load its patient.
        backend.route("/im/authorize/account/queryGenAccountDetail", request -> {
            throw new StandInBackend.Failure(1, "网络异常");
        });
        // The Intent is built by hand with the extras the expired list would pass.
        Intent renew = new Intent(RuntimeEnvironment.getApplication(), RenewContractedPatientActivity.class);
        renew.putExtra("accountId", "30001");
        renew.putExtra("oldSignedId", "S1");
        RenewContractedPatientActivity form = Robolectric.buildActivity(RenewContractedPatientActivity.class, renew).setup().get();
        // The failure alert appears asynchronously, so the wait lasts until a dialog with a
        // positive button is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.id_alert_dialog_positive_btn) != null);

        ShadowDialog.getLatestDialog().findViewById(R.id.id_alert_dialog_positive_btn).performClick();
        // Confirming the alert closes the form.
        assertTrue(form.isFinishing());
    }

    @Test
    public void theHistoryListsTheExpiredContracts() {
        ContractPatientHistoryActivity history = openFromContractedPatients(
                R.id.view_contracted_apply_history, ContractPatientHistoryActivity.class);
        ListView list = history.findViewById(R.id.listview_contracted_patient);
        ListAdapter rows = rowsOf(list);
        // The history queries signs with the HAS_EXP status, so its only row is account 30002 with
        // the second name.
        waitFor(() -> rows.getCount() == 1 && "周八".equals(text(rows.getView(0, null, list), R.id.tv_name)));

        assertEquals("周八", text(rows.getView(0, null, list), R.id.tv_name));
        assertEquals("男", text(rows.getView(0, null, list), R.id.tv_sex));
    }

    @Test
    public void allPatientsAreHandedToATeamDoctor() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransferPatientApplyReceivedByDocActivity.class);
        // Without the rawHospitalMembSize extra, the screen treats the doctor as having no
        // contracted patients and refuses the transfer with a toast instead of a dialog.
        TransferPatientApplyReceivedByDocActivity none = Robolectric.buildActivity(TransferPatientApplyReceivedByDocActivity.class, intent).setup().get();
        none.findViewById(R.id.tv_transfer_patient).performClick();
        assertEquals("您没有签约患者，不能转交", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

        // as the contracted patients screen opens it, with the count of its patients
        intent.putExtra("rawHospitalMembSize", 3);
        // A new activity is built because the extra is read when the activity starts; with a count
        // of 3, the button opens a confirmation dialog.
        TransferPatientApplyReceivedByDocActivity apply = Robolectric.buildActivity(TransferPatientApplyReceivedByDocActivity.class, intent).setup().get();
        apply.findViewById(R.id.tv_transfer_patient).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.id_alert_dialog_positive_btn).performClick();
        // Confirming starts the team chooser, built below from that same Intent.
        Intent choose = shadowOf(apply).getNextStartedActivity();
        TransferContractedPatientActivity team = Robolectric.buildActivity(TransferContractedPatientActivity.class, choose).setup().get();
        ListView members = team.findViewById(R.id.common_contact_list_view);
        // the doctor does not see himself among the team
        waitFor(() -> members.getAdapter().getCount() == 1);
        assertEquals(1, members.getAdapter().getCount());

        // Position 0 is the only listed member, account 20005; picking it asks for one more
        // confirmation.
        members.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.id_alert_dialog_positive_btn).performClick();
        // The chooser finishes after the apply request has been answered.
        waitFor(team::isFinishing);
        assertEquals(Collections.singletonList("20005"), transferredTo);
        assertTrue(team.isFinishing());
    }

    @Test
    public void transfersAreListedWhenOneSenderHasNoDetails() {
        // Two transfers are listed, T20006 and T20007, both with status 1.
        backend.route("/im/authorize/signed/querySignedTransferAsReceiver", request -> {
            List<JSONObject> applies = new ArrayList<>();
            for (String from : new String[]{"20006", "20007"}) {
                JSONObject apply = new JSONObject();
                apply.put("id", "T" + from);
                apply.put("fromAccountId", from);
                apply.put("status", 1);
                apply.put("createTime", "2026-12-02 09:15:30");
                applies.add(apply);
            }
            return signs(applies);
        });
        // the details answer for 20006 only
        backend.route("/im/authorize/account/queryGenAccountDetailForList", request -> {
            JSONObject result = new JSONObject();
            result.put("20006", detail("20006"));
            return result;
        });
        ListView list = Robolectric.buildActivity(TransferPatientApplyReceivedByDocActivity.class).setup().get()
                .findViewById(R.id.list_view_transfer_patient_apply_received_by_doc);
        // Both rows must show even though the details batch answers only one sender.
        waitFor(() -> list.getAdapter().getCount() == 2);
        // The message is built from the sender's hospitalName and name in detail; row 0 is the
        // sender whose details were returned.
        assertEquals("第一医院的赵医生医生想要把他的所有签约患者转交给您",
                text(list.getAdapter().getView(0, null, list), R.id.tv_transfer_patient_apply_content));
    }

    @Test
    public void aTransferAskedOfTheDoctorIsAccepted() {
        ContractedPatientActivity patients = Robolectric.buildActivity(ContractedPatientActivity.class).setup().get();
        // This row opens the screen listing transfers received by the doctor.
        patients.findViewById(R.id.view_transfer_apply_record).performClick();
        TransferPatientApplyReceivedByDocActivity applies = Robolectric.buildActivity(TransferPatientApplyReceivedByDocActivity.class,
                shadowOf(patients).getNextStartedActivity()).setup().get();
        ListView list = applies.findViewById(R.id.list_view_transfer_patient_apply_received_by_doc);
        waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("第一医院的赵医生医生想要把他的所有签约患者转交给您", text(row, R.id.tv_transfer_patient_apply_content));
        // The creation time is shown to the minute, with the seconds dropped.
        assertEquals("2026-12-02 09:15", text(row, R.id.tv_transfer_patient_apply_date));

        row.findViewById(R.id.tv_transfer_patient_apply_accept).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.id_alert_dialog_positive_btn).performClick();
        // Both the stored status and the row's accepted label are awaited, since the request and
        // the UI refresh complete separately.
        waitFor(() -> Integer.valueOf(2).equals(transferStates.get("T1")) && list.getAdapter().getView(0, null, list)
                .findViewById(R.id.tv_transfer_patient_apply_has_accept).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list)
                .findViewById(R.id.tv_transfer_patient_apply_has_accept).getVisibility());
    }
}
