/*
 * Signs a doctor in against the shared StandInBackend, starts the patients screen and taps its
 * title bar's right button. It then picks the contracted-patient entry in the menu that appears
 * and checks that AddContractedPatientActivity is started. URLConfig.baseUrl is set before sign-in
 * and before the activity is built, so every request they make reaches the backend.
 */
package com.oblerio.yixin.clinic.patients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;

import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.common.URLConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StandInBackend;

/**
 * The patients screen (opened from nowhere in the first commit): its title bar's menu, built on the
 * current tab's page, offers to add a contracted patient.
 */
@RunWith(RobolectricTestRunner.class)
public class PatientsManageActivityTest {

    @Test
    public void theMoreMenuOpensAddingAContractedPatient() throws Exception {
        StandInBackend backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13900000031", "张医生");
        PatientsManageActivity patients = Robolectric.buildActivity(PatientsManageActivity.class).setup().get();

        patients.findViewById(R.id.view_title_bar_right_iv_btn_layout).performClick();
        // The menu is a PopupWindow, not a view of the activity, so it is taken from the
        // application's shadow as the latest popup. It must be showing before its content view is
        // searched for the entry.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.add_patient_chose_contracted_patient).performClick();

        // Only the class name of the next started intent is compared; the add screen itself is
        // never built.
        assertEquals(AddContractedPatientActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
