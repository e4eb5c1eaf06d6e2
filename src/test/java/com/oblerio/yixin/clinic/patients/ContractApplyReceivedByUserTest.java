/*
 * Runs the patient's received contract applications screen against routes that keep each sign's
 * status in states and each accepted signature in signatures. The list route reads states on every
 * call, so a row shows its new state once the accept or reject route has changed it and the list
 * is fetched again. The test agrees to S2 through the signature pad, handing the pad's result back
 * to the list activity, then refuses S3 through a confirm dialog. stroke is shared with
 * AddContractedPatientTest for drawing on the pad.
 */
package com.oblerio.yixin.clinic.patients;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.clinic.SignaturePadActivity;
import com.oblerio.yixin.common.URLConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.StandInBackend;

/**
 * The contract applications that a patient received: agreeing asks for the patient's signature on
 * the signature pad, uploads it and accepts the contract with it; refusing rejects it. The
 * stand-in keeps each sign's state and the signature image it was accepted with.
 */
@RunWith(RobolectricTestRunner.class)
public class ContractApplyReceivedByUserTest {

    private StandInBackend backend;
    /**
     * Account id returned by signIn; the list route puts it as the aUserId of each sign.
     */
    private String patientId;
    /**
     * Status per sign id; both signs start as HAS_SENDED, the state in which the test expects the
     * agree button to be visible.
     */
    private final Map<String, Integer> states = new ConcurrentHashMap<>();
    /**
     * aUserIdentityImg of each accept request, one entry per accepted contract.
     */
    private final List<String> signatures = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        patientId = TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13900000007", "孙七");
        states.put("S2", SignStatusSendedByDoc.HAS_SENDED.getStatus());
        states.put("S3", SignStatusSendedByDoc.HAS_SENDED.getStatus());
        // Returns S2 then S3, so S2 is row 0 and S3 row 1.
        backend.route("/im/authorize/signed/queryPatientSignedList", request -> {
            List<JSONObject> signs = new ArrayList<>();
            for (String id : Arrays.asList("S2", "S3")) {
                JSONObject sign = new JSONObject();
                sign.put("signedId", id);
                sign.put("aUserId", patientId);
                sign.put("zUserId", "20001");
                sign.put("status", states.get(id));
                sign.put("createTime", "2026-12-01 10:00:00");
                signs.add(sign);
            }
            JSONObject result = new JSONObject();
            result.put("dataList", signs);
            return result;
        });
        // Accepting stores the new status and the signature image sent with it.
        backend.route("/im/authorize/signed/acceptHospitalMembSignedReq", request -> {
            states.put(request.data().getString("signedId"), SignStatusSendedByDoc.HAS_ACCEPT.getStatus());
            signatures.add(request.data().getString("aUserIdentityImg"));
            return new JSONObject();
        });
        backend.route("/im/authorize/signed/rejectHospitalMembSignedReq", request -> {
            states.put(request.data().getString("signedId"), SignStatusSendedByDoc.HAS_REJECT.getStatus());
            return new JSONObject();
        });
    }

    /**
     * Reads a row's state label from a freshly built view, so it reflects the adapter's current
     * data.
     */
    private static String state(ListAdapter rows, ListView list, int position) {
        return ((TextView) rows.getView(position, null, list).findViewById(R.id.tv_contract_state)).getText().toString();
    }

    /**
     * Package-private and static so AddContractedPatientTest can use it: a down at (10, 10), a
     * move to (60, 40) 10 ms later and an up there 20 ms after the start draw a line of nonzero
     * length.
     */
    static void stroke(View pad) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 60, 40, 0));
    }

    @Test
    public void aSignedAgreementAcceptsTheContractAndARefusalRejectsIt() {
        ContractApplyReceivedByUserTabActivity tabs = Robolectric.buildActivity(ContractApplyReceivedByUserTabActivity.class).setup().get();
        // The tab activity shows the all-applications list first, so its current activity is cast
        // to that screen.
        AllContractApplyReceivedByUserActivity all = (AllContractApplyReceivedByUserActivity) tabs.getCurrentActivity();
        ListView list = all.findViewById(R.id.listview_all_contract_apply);
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Both signs must be listed before either is answered.
        waitFor(() -> rows.getCount() == 2);
        View first = rows.getView(0, null, list);
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_contract_reply_agree).getVisibility());

        first.findViewById(R.id.tv_contract_reply_agree).performClick();
        // Agreeing starts the signature pad; its intent is checked and then reused to build the
        // pad.
        Intent padIntent = shadowOf(all).getNextStartedActivity();
        assertEquals(SignaturePadActivity.class.getName(), padIntent.getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        SignaturePadActivity pad = Robolectric.buildActivity(SignaturePadActivity.class, padIntent).setup().get();
        stroke(((ViewGroup) pad.findViewById(R.id.signature_pad_container)).getChildAt(1));
        pad.findViewById(R.id.signature_pad_confirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.id_alert_dialog_positive_btn).performClick();
        ShadowLooper.idleMainLooper();
        // The pad's result must carry signedId S2, the sign that was agreed to.
        Intent signed = shadowOf(pad).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
        assertEquals("S2", signed.getStringExtra("signedId"));

        // Hands the result to the list activity, after which one upload and one accept with a
        // signature are expected.
        shadowOf(all).receiveResult(padIntent, Activity.RESULT_OK, signed);
        waitFor(() -> "已确认".equals(state(rows, list, 0)));
        assertEquals("已确认", state(rows, list, 0));
        assertEquals(1, signatures.size());
        // the accepted contract carries the uploaded signature
        assertEquals(1, backend.received().stream().filter(r -> r.path.endsWith("/system/uploadFile")).count());

        // Refusing S3 asks in a dialog before the reject request is sent.
        rows.getView(1, null, list).findViewById(R.id.tv_contract_reply_reject).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.id_alert_dialog_positive_btn).performClick();
        waitFor(() -> "已拒绝".equals(state(rows, list, 1)));
        assertEquals("已拒绝", state(rows, list, 1));
        // The reject route must have set S3 to HAS_REJECT.
        assertEquals((Integer) SignStatusSendedByDoc.HAS_REJECT.getStatus(), states.get("S3"));
    }
}
