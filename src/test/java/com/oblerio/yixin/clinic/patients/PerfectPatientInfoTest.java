/*
 * Drives PerfectPatientInfoActivity through the intent extras a patient's card gives it, against
 * StandInBackend routes registered per test. The first test types an ID number the backend reports
 * as taken, expects the field cleared and a toast, then types a free one, commits and reads the
 * update request. The second types a phone number and follows the check dialog, the verification
 * dialog and the code the backend recorded as sent. It counts the mobile checks to prove
 * verification does not trigger another one.
 */
package com.oblerio.yixin.clinic.patients;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.common.URLConfig;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.StandInBackend;

/**
 * Perfecting a patient's information from the patient's card: an ID number that already has an
 * account is refused, a free one is stored on the patient's account.
 */
@RunWith(RobolectricTestRunner.class)
public class PerfectPatientInfoTest {

    /** Valid numbers (checksums computed): the first has an account, the second not. */
    private static final String TAKEN = "110105199003070017";
    private static final String FREE = "110105198512120022";

    private StandInBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13900000011", "张医生");
        // The lookup answers with an account only for TAKEN and with null for any other number, so
        // every other ID reads as free.
        backend.route("/im/authorize/groupChat/queryUserAccountByIdentity", request -> {
            JSONObject user = new JSONObject();
            user.put("accountId", "30009");
            return TAKEN.equals(request.data().getString("identityNumber")) ? user : null;
        });
        // The update is acknowledged with an empty object; the test checks only what was sent.
        backend.route("/im/authorize/account/updateUserAccountInfo", request -> new JSONObject());
    }

    @Test
    public void aTakenIdIsRefusedAndAFreeOneIsStored() {
        // as the patient's card opens it, with the patient's known fields
        HashMap<String, String> patient = new HashMap<>();
        patient.put("patientAccountId", "30001");
        patient.put("patientName", "孙七");
        patient.put("patientPhoneNum", "13800138000");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PerfectPatientInfoActivity.class);
        intent.putExtra("patientInfo", patient);
        // The extra is a HashMap under "patientInfo". Its name field is shown read-only in
        // tv_name, as the next assertion checks.
        PerfectPatientInfoActivity activity = Robolectric.buildActivity(PerfectPatientInfoActivity.class, intent).setup().get();
        assertEquals("孙七", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        EditText identity = activity.findViewById(R.id.et_identityNum);

        identity.setText(TAKEN);
        // The activity answers a taken number by emptying the field, so an empty field is the sign
        // that the lookup reply arrived.
        waitFor(() -> identity.getText().length() == 0);
        assertEquals("身份证号已存在账号，无法绑定", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

        identity.setText(FREE);
        // A free number changes nothing visible, so the test waits for the second lookup request
        // (the first was for TAKEN) rather than for the screen.
        waitFor(() -> backend.received().stream().filter(r -> r.path.endsWith("queryUserAccountByIdentity")).count() == 2);
        // Runs the main-thread callbacks queued by the lookup reply, so the free number is
        // accepted before commit is pressed.
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.tv_commit).performClick();
        waitFor(activity::isFinishing);

        // Commit is the last action, so the most recent request received must be the update.
        StandInBackend.Request update = backend.received().get(backend.received().size() - 1);
        assertEquals("/im/authorize/account/updateUserAccountInfo", update.path);
        assertEquals(FREE, update.data().getString("identityNumber"));
        assertEquals("30001", update.data().getString("targetAccountId"));
        // The activity finishes with RESULT_OK, which the caller can use to reload the patient.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aVerifiedPhoneIsNotCheckedAndVerifiedAgain() {
        // a patient without a phone number: the number typed is checked, then verified by code
        HashMap<String, String> patient = new HashMap<>();
        patient.put("patientAccountId", "30002");
        patient.put("patientName", "周八");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PerfectPatientInfoActivity.class);
        intent.putExtra("patientInfo", patient);
        PerfectPatientInfoActivity activity = Robolectric.buildActivity(PerfectPatientInfoActivity.class, intent).setup().get();

        ((EditText) activity.findViewById(R.id.et_phoneNum)).setText("13800138002");
        // Typing the number shows a checking dialog at once. It is captured here, before the
        // verification dialog replaces it as the latest dialog, so the test can later assert it
        // was closed.
        Dialog checking = ShadowDialog.getLatestDialog();
        // Both conditions are needed: the dialog must be a VerifyPhoneNumDialog and it must
        // already be showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof VerifyPhoneNumDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog verify = ShadowDialog.getLatestDialog();
        verify.findViewById(R.id.tv_send_verifycode).performClick();
        // sentCode stays null until the send-code request reaches the backend, so the code is read
        // only after that.
        waitFor(() -> backend.sentCode("13800138002") != null);
        ((EditText) verify.findViewById(R.id.et_verifycode)).setText(backend.sentCode("13800138002"));
        verify.findViewById(R.id.id_alert_dialog_positive_btn).performClick();
        waitFor(() -> !verify.isShowing());

        assertFalse(verify.isShowing());
        assertFalse(checking.isShowing());
        // Exactly one checkExistMobile request: accepting the verified number must not run the
        // existence check a second time.
        assertEquals(1, backend.received().stream().filter(r -> r.path.endsWith("checkExistMobile")).count());
    }
}
