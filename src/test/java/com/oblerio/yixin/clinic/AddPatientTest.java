/*
 * Tests AddPatientActivity, which is opened with a phone extra after setUp signs a doctor in
 * against the shared backend. submitWithTheSentCode walks the full path for a new phone: a name, a
 * code request, the code read back from the backend, and the add tap. Each test swaps in one route
 * to force a failure, then checks the toast and the state the screen is left in. Lookups finish
 * asynchronously, so waitForLookups drains the main looper between steps.
 */
package com.oblerio.yixin.clinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.URLConfig;

import com.alibaba.fastjson.JSONObject;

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
 * Adding a patient by form: the phone number must be valid, and a phone that has no account yet
 * needs the SMS code before anything is registered.
 */
@RunWith(RobolectricTestRunner.class)
public class AddPatientTest {

    private StandInBackend backend;

    /**
     * Runs before each test. It points URLConfig at the backend's base URL and signs in, so the
     * activity's requests reach the routes set here or in the test.
     */
    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13900000001", "张医生");
    }


    /**
     * Idles the main looper first so that a toast posted to it is shown, then reads the text view
     * of the latest toast.
     */
    private static String latestToast() {
        ShadowLooper.idleMainLooper();
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /**
     * The phone is passed under the "patient_phonenum" extra, the same key that the invite intent
     * in SearchAndAddPatientTest carries.
     */
    private AddPatientActivity open(String phone) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddPatientActivity.class);
        intent.putExtra("patient_phonenum", phone);
        return Robolectric.buildActivity(AddPatientActivity.class, intent).setup().get();
    }

    /** Names the patient of a new phone, asks for the code, enters the code sent and taps add. */
    private AddPatientActivity submitWithTheSentCode() {
        AddPatientActivity activity = open("13800138000");
        waitForLookups();
        ((EditText) activity.findViewById(R.id.activity_add_patient_patient_name)).setText("赵六");
        // Asks for a code for the typed phone. After the wait, the code is read back from what the
        // backend recorded as sent, so no real SMS is involved.
        activity.findViewById(R.id.tv_send_verifycode).performClick();
        waitForLookups();
        ((EditText) activity.findViewById(R.id.et_verifycode)).setText(backend.sentCode("13800138000"));
        activity.findViewById(R.id.activity_add_patient_add).performClick();
        waitForLookups();
        return activity;
    }

    /**
     * Runs 200 passes, idling the main looper and sleeping 10 ms in each, which gives background
     * lookups at least about two seconds to post back. It checks no condition, and an interrupt
     * only cuts one sleep short.
     */
    private static void waitForLookups() {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
        }
    }

    @Test
    public void aWrongPhoneNumberIsRefused() {
        // A seven-digit number fails validation, so the add click is refused before any request:
        // the phone toast appears and the activity stays open.
        AddPatientActivity activity = open("1380013");
        ((EditText) activity.findViewById(R.id.activity_add_patient_patient_name)).setText("赵六");
        activity.findViewById(R.id.activity_add_patient_add).performClick();

        assertEquals("请输入正确的患者手机号", latestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aNewPhoneNeedsTheSmsCode() {
        AddPatientActivity activity = open("13800138000");
        // Lets the account lookup for the phone finish before the code row's visibility is
        // checked.
        waitForLookups();
        // no account has this phone, so the code row is shown
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_verify_code_info).getVisibility());
        ((EditText) activity.findViewById(R.id.activity_add_patient_patient_name)).setText("赵六");
        // The request count is taken before the click; an unchanged count afterwards shows that
        // the missing code stopped the add without any request.
        int requests = backend.received().size();
        activity.findViewById(R.id.activity_add_patient_add).performClick();

        assertEquals("请输入验证码", latestToast());
        assertEquals(requests, backend.received().size());
    }

    @Test
    public void aRegistrationWithoutAnAccountIdClosesTheLoadingDialog() {
        // An empty register answer has no account id, so the flow ends with the open-account
        // toast. The test checks that the loading dialog was dismissed rather than left showing.
        backend.route("/im/register", request -> new JSONObject());
        AddPatientActivity activity = submitWithTheSentCode();

        assertEquals("请先开通患者账号", latestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aFailedPatientRequestLetsTheUserTryAgain() {
        // The send route throws a Failure with code 1 and a message. The toast must show that
        // message, and the add button must be clickable again so the user can retry.
        backend.route("/im/authorize/request/send", request -> {
            throw new StandInBackend.Failure(1, "网络异常");
        });
        AddPatientActivity activity = submitWithTheSentCode();

        assertEquals("网络异常", latestToast());
        assertTrue(activity.findViewById(R.id.activity_add_patient_add).isClickable());
    }

    @Test
    public void aCodeViewOverAGivenParentSendsTheCode() {
        AddPatientActivity activity = open("13800138000");
        waitForLookups();
        // Builds a further SendSmsCodeView over the activity's content root. Clicking the
        // send-code view afterwards must still lead to a code being recorded for the phone.
        new SendSmsCodeView(activity, activity.findViewById(android.R.id.content));
        activity.findViewById(R.id.tv_send_verifycode).performClick();
        waitForLookups();

        assertNotNull(backend.sentCode("13800138000"));
    }
}
