/*
 * Checks the online clinic fee page against routes that record each saved fee in savedFees and
 * report the last one back, or "20" before any save. open() waits until the fee field has been
 * filled from the backend, so each test starts from the loaded value rather than an empty field.
 */
package com.oblerio.yixin.clinic.onlineclinic;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.URLConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.StandInBackend;

/**
 * The doctor's online clinic fee: the setting page shows the fee kept by the backend and saves a
 * new one; leaving with an unsaved change asks first.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineClinicSettingTest {

    private StandInBackend backend;
    /**
     * Fees in the order the set route received them; the get route answers with the last one.
     */
    private final List<String> savedFees = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13900000002", "张医生");
        // Routes are registered after signing in and before any activity opens, so the page's
        // first fee request already finds them.
        backend.route("/im/authorize/livecons/getDoctorCostAmount", request -> {
            JSONObject fee = new JSONObject();
            fee.put("costAmount", savedFees.isEmpty() ? "20" : savedFees.get(savedFees.size() - 1));
            return fee;
        });
        backend.route("/im/authorize/livecons/setDoctorCostAmount", request -> {
            savedFees.add(request.data().getString("costAmount"));
            return new JSONObject();
        });
    }

    private OnlineClinicSettingActivity open() {
        // as the doctor's online clinic page opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlineClinicSettingActivity.class);
        OnlineClinicSettingActivity activity = Robolectric.buildActivity(OnlineClinicSettingActivity.class, intent).setup().get();
        EditText fee = activity.findViewById(R.id.online_clinic_setting_value_et);
        // The fee arrives asynchronously, so the field is still empty right after setup().
        waitFor(() -> fee.getText().length() > 0);
        return activity;
    }

    @Test
    public void theFeeIsShownAndANewOneSaved() {
        OnlineClinicSettingActivity activity = open();
        EditText fee = activity.findViewById(R.id.online_clinic_setting_value_et);
        assertEquals("20", fee.getText().toString());

        fee.setText("35");
        activity.findViewById(R.id.online_clinic_setting_btn).performClick();
        // Saving ends the page, so the test waits for isFinishing before reading the toast and the
        // sent fee.
        waitFor(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertEquals("设置成功", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertEquals("35", savedFees.get(0));
    }

    @Test
    public void leavingWithAChangedFeeAsksFirst() {
        OnlineClinicSettingActivity activity = open();
        ((EditText) activity.findViewById(R.id.online_clinic_setting_value_et)).setText("50");

        // Only the back press is made and the question it raises is left unanswered, so the page
        // must stay open and no save request be sent.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue(savedFees.isEmpty());
    }
}
