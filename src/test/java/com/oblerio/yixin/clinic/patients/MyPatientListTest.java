/*
 * A Robolectric test of the doctor's general patient list when it is opened in pick mode. setUp
 * points URLConfig at the shared test backend, signs a doctor in and answers the patient relation
 * route with two patients. The test opens the list with the pick-mode extra, polls until both rows
 * load, and taps the second row. It then checks that the activity set RESULT_OK with a serialized
 * UserInfo for that patient.
 */
package com.oblerio.yixin.clinic.patients;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.core.model.UserInfo;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import backend.StandInBackend;

/**
 * A doctor's general patients: the list comes from the backend, and when a trace form picks a
 * patient from it, the tapped patient goes back to the form.
 */
@RunWith(RobolectricTestRunner.class)
public class MyPatientListTest {

    private StandInBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13900000004", "张医生");
        backend.route("/im/authorize/sync/doctorPatientRel", request -> {
            JSONObject result = new JSONObject();
            // The list shows the patients in the order given here, so position 1 is account 40002.
            result.put("dataList", Arrays.asList(patient("40001", "周八"), patient("40002", "吴九")));
            return result;
        });
    }

    private static JSONObject patient(String accountId, String name) {
        JSONObject patient = new JSONObject();
        patient.put("accountId", accountId);
        patient.put("accountName", name);
        patient.put("accountType", 1);
        return patient;
    }


    @Test
    public void aPickedPatientGoesBackToTheTraceForm() {
        // as the trace form's patient search opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyPatientListActivity.class);
        // This extra switches a row tap from opening the patient to returning it as the result.
        intent.putExtra("is_from_createConsultTrace", true);
        MyPatientListActivity activity = Robolectric.buildActivity(MyPatientListActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.listview_my_patient);
        // Polls at most 300 times with 10 ms sleeps, running the main looper each time so that
        // callbacks posted from the background load are delivered.
        for (int i = 0; i < 300 && list.getAdapter().getCount() < 2; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
        }
        // Fails here if the loop ran out before both rows arrived.
        assertEquals(2, list.getAdapter().getCount());

        // Position 1 with id 1 selects the second patient, with no view passed.
        list.performItemClick(null, 1, 1);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The picked patient travels as a Serializable UserInfo under the extra_data_patientinfo
        // key.
        UserInfo picked = (UserInfo) shadowOf(activity).getResultIntent().getSerializableExtra("extra_data_patientinfo");
        assertEquals("40002", picked.getAccountId());
        assertEquals("吴九", picked.getUserName());
    }
}
