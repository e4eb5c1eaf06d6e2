/*
 * Checks the screen that creates a care plan by driving it the way the care helper page opens it.
 * The screen is typed into and its bottom button pressed. What it hands back is then read from the
 * finished activity. A named plan comes back as a serialized extra with two default reminders,
 * daily before one-time. Without a name, a toast is shown and no result is set.
 */
package com.oblerio.yixin.recoveryplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.core.model.RecoveryPlan;
import com.oblerio.yixin.core.model.RecoveryPlanItemDelayType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.StandInBackend;

/**
 * A new care plan starts with a daily and a one-time reminder and goes back to the care helper
 * page under its name; a plan without a name is not saved.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateCarePlanTest {

    private StandInBackend backend;

    @Before
    public void setUp() throws Exception {
        // Each test starts from the shared backend, and base URL points the app's requests at it,
        // so this must run before any activity opens.
        backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
    }


    private CreateCarePlanActivity open() {
        // as the care helper page opens it for a new plan
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateCarePlanActivity.class);
        // setup() takes the activity through create, start, resume and visible, so its views can
        // be found and clicked at once.
        return Robolectric.buildActivity(CreateCarePlanActivity.class, intent).setup().get();
    }

    @Test
    public void aNamedPlanIsReturnedWithItsDefaultReminders() {
        CreateCarePlanActivity activity = open();
        ((EditText) activity.findViewById(R.id.et_care_plan_name)).setText("术后护理");
        // The bottom button saves, setting the result and the plan extra that the following
        // asserts read.
        activity.findViewById(R.id.tv_bottom_btn).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        RecoveryPlan plan = (RecoveryPlan) shadowOf(activity).getResultIntent().getSerializableExtra("plan");
        assertEquals("术后护理", plan.getName());
        // A new plan holds exactly two default items; the next two asserts fix their order by
        // delay type.
        assertEquals(2, plan.getDefaultItemList().size());
        // the daily reminders come first
        assertEquals(RecoveryPlanItemDelayType.DELAY_TYPE_EVERYDAY.getValue(),
                plan.getDefaultItemList().get(0).getDelayType().intValue());
        assertEquals(RecoveryPlanItemDelayType.DELAY_TYPE_MINUTE.getValue(),
                plan.getDefaultItemList().get(1).getDelayType().intValue());
    }

    @Test
    public void aPlanWithoutNameIsNotSaved() {
        CreateCarePlanActivity activity = open();
        activity.findViewById(R.id.tv_bottom_btn).performClick();

        // The toast is posted to the main looper, so it is run before the latest toast is read.
        ShadowLooper.idleMainLooper();
        assertEquals("请填写护理计划名称", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertNull(shadowOf(activity).getResultIntent());
        // The screen stays open so the name can still be entered.
        assertFalse(activity.isFinishing());
    }
}
