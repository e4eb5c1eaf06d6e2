/*
 * Walks a signed-in patient from today's reminders to the record of accepted plans, then to one
 * plan's detail, where the plan is cancelled. setUp routes three backend paths that all read the
 * shared accepted flag: two queries return plan 5 with one reminder while it is set, and the
 * delete call clears it. The test then hands RESULT_OK back up the chain of screens, record first
 * and then today's page. It waits for both to reload empty, which shows that each page queries
 * again once a result arrives.
 */
package com.oblerio.yixin.recoveryplan;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.core.model.RecoveryPlanItemAlertType;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.StandInBackend;

/**
 * A patient's recovery plans: today's reminders of the accepted plans under their doctor's name,
 * the record of accepted plans, and a plan's detail from which it is cancelled. The stand-in keeps
 * whether the plan is still accepted.
 */
@RunWith(RobolectricTestRunner.class)
public class PatientRecoverPlanTest {

    private StandInBackend backend;
    /**
     * Written by the delete route and read by both query routes; it is volatile since the route
     * lambdas may run on another thread than the test.
     */
    private volatile boolean accepted = true;

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13900000012", "孙七");
        // Formatted in the same yyyy-MM-dd form as the alert date, so the alert counts as today's
        // on whatever day the test runs.
        final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        backend.route("/im/authorize/account/queryAcceptedPlanAlerts", request -> {
            JSONObject alert = new JSONObject();
            alert.put("date", today);
            alert.put("itemInstList", new JSONArray(Collections.singletonList(item())));
            JSONObject info = new JSONObject();
            // Maps the creator of plan 5 to the doctor name that heads today's reminders.
            info.put("planCreatorInfo", Collections.singletonMap("5", "李医生"));
            // An empty alerts array once cancelled lets today's page fall back to zero rows.
            info.put("alerts", accepted ? new JSONArray(Collections.singletonList(alert)) : new JSONArray());
            return info;
        });
        backend.route("/im/authorize/account/queryAcceptedPlanForList", request -> {
            JSONObject plan = new JSONObject();
            plan.put("id", 5);
            plan.put("name", "术后康复");
            plan.put("ownerDocName", "李");
            plan.put("createTime", "2026-12-01 08:30:00");
            plan.put("itemInstList", new JSONArray(Collections.singletonList(item())));
            JSONObject result = new JSONObject();
            result.put("dataList", accepted ? new JSONArray(Collections.singletonList(plan)) : new JSONArray());
            return result;
        });
        // Ignores the request body; the test reads that body later from backend.received().
        backend.route("/im/authorize/account/deleteAcceptedPlan", request -> {
            accepted = false;
            return new JSONObject();
        });
    }

    /**
     * One reminder of plan 5, shared by both query routes, so the cancel request carries exactly
     * one item instance.
     */
    private static JSONObject item() {
        JSONObject item = new JSONObject();
        item.put("itemInstId", 11);
        item.put("planId", 5);
        item.put("planName", "术后康复");
        item.put("alertType", RecoveryPlanItemAlertType.ALERT_TYPE_CARE_REMIND.getValue());
        item.put("alertContent", "散步三十分钟");
        return item;
    }

    @Test
    public void todaysRemindersAreShownAndAPlanIsCancelledFromTheRecord() {
        // as the landing page opens it for a patient
        PatientRecoverPlanActivity plans = Robolectric.buildActivity(PatientRecoverPlanActivity.class).setup().get();
        LinearLayout today = plans.findViewById(R.id.ll_patient_recover_plan_container);
        // Two rows means one doctor heading followed by the single reminder row.
        waitFor(() -> today.getChildCount() == 2);
        assertEquals("医生李医生：", ((TextView) today.getChildAt(0).findViewById(R.id.tv_patient_recover_plan_doc_name)).getText().toString());
        assertEquals("散步三十分钟", ((TextView) today.getChildAt(1)
                .findViewById(R.id.tv_patient_recover_plan_item_content_alert_content)).getText().toString());

        plans.findViewById(R.id.tv_patient_recover_plan_record).performClick();
        Intent openRecord = shadowOf(plans).getNextStartedActivity();
        PatientRecoverPlanRecordActivity record = Robolectric.buildActivity(PatientRecoverPlanRecordActivity.class, openRecord).setup().get();
        ListView list = record.findViewById(R.id.list_view_patient_recover_plan_record);
        // The plan row sits at position 1; more than two rows shows it is listed, and the count
        // falls back to two once it is gone.
        waitFor(() -> list.getAdapter().getCount() > 2);
        ListAdapter rows = list.getAdapter();
        assertEquals("来自于李医生", ((TextView) rows.getView(1, null, list)
                .findViewById(R.id.tv_recover_plan_record_plan_doc_name)).getText().toString());

        // Clicking position 1 starts the detail screen, whose intent is replayed to build it.
        list.performItemClick(null, 1, 1);
        Intent openDetail = shadowOf(record).getNextStartedActivity();
        PatientRecoverPlanDetailActivity detail = Robolectric.buildActivity(PatientRecoverPlanDetailActivity.class, openDetail).setup().get();
        detail.findViewById(R.id.tv_bottom_btn).performClick();
        // Cancelling asks for confirmation first; only the positive button sends
        // deleteAcceptedPlan.
        ShadowDialog.getLatestDialog().findViewById(R.id.id_alert_dialog_positive_btn).performClick();
        // The detail finishes only after the delete call answers, so the result code is read after
        // the wait.
        waitFor(detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // Finds the first delete request and checks that it lists the plan's one item instance.
        assertEquals(1, backend.received().stream().filter(r -> r.path.endsWith("/deleteAcceptedPlan"))
                .findFirst().get().data().getJSONArray("itemInstList").size());

        // back on the record and on today's page, the cancelled plan is gone
        shadowOf(record).receiveResult(openDetail, Activity.RESULT_OK, null);
        waitFor(() -> list.getAdapter().getCount() == 2);
        shadowOf(plans).receiveResult(openRecord, Activity.RESULT_OK, null);
        waitFor(() -> today.getChildCount() == 0);
        assertEquals(0, today.getChildCount());
    }
}
