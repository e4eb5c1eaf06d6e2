/*
 * Checks editing a conference live that has not started yet. Each test signs in and routes
 * updateLiveStream so that the request body is merged into a local saved object and sent back as
 * the reply. The first test opens the waiting screen from a live JSON extra and taps the title
 * bar's right button. It builds the modify screen from the intent started for result, edits the
 * title and saves, then hands the result back to the waiting screen. The second test opens the
 * modify screen directly with ext01 set and unticks the force-remind box.
 */
package com.oblerio.yixin.live;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StandInBackend;

/**
 * A conference live not yet started is modified from its waiting screen: the edited live is saved
 * at the backend and shown on the waiting screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ModifyConferenceLiveActivityTest {

    @Test
    public void theModifiedLiveIsSavedAndShown() throws Exception {
        StandInBackend backend = StandInBackend.shared();
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13800000091", "韩医生");
        JSONObject saved = new JSONObject();
        backend.route("/im/authorize/livestream/updateLiveStream", request -> {
            // putAll lets saved hold every field of the body that was sent, and returning it
            // echoes that body back as the saved live.
            saved.putAll(request.data());
            return saved;
        });

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConferenceLiveWaitingActivity.class);
        intent.putExtra("live_json", "{\"appName\":\"conference\",\"streamName\":\"s1\",\"sessionId\":\"R1\","
                + "\"title\":\"心衰病例讨论会\",\"appointmentTime\":\"2027-01-05 14:00:00\",\"pushUrl\":\"rtmp://push/s1\","
                + "\"scopeType\":\"1\",\"scopeId\":\"30001\",\"scopeHospitalName\":\"市第一医院\"}");
        ConferenceLiveWaitingActivity waiting = Robolectric.buildActivity(ConferenceLiveWaitingActivity.class, intent).setup().get();
        waiting.findViewById(R.id.view_title_bar_right_text_btn_layout).performClick();
        // The intent the waiting screen started for result both opens the modify screen and
        // identifies the request when the result is handed back.
        Intent modifyIntent = shadowOf(waiting).getNextStartedActivityForResult().intent;
        ModifyConferenceLiveActivity modify = Robolectric.buildActivity(ModifyConferenceLiveActivity.class, modifyIntent).setup().get();

        ((EditText) modify.findViewById(R.id.et_live_title)).setText("心衰病例讨论会（第二期）");
        modify.findViewById(R.id.tv_save_live).performClick();
        // The modify screen finishes once the update has been answered, so this wait covers the
        // request.
        waitFor(modify::isFinishing);
        // Hands the modify screen's result code and intent to the waiting screen, as if the modify
        // screen had returned.
        shadowOf(waiting).receiveResult(modifyIntent, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());

        assertEquals("心衰病例讨论会（第二期）", saved.getString("title"));
        // Fields that were not edited are still sent, so the update carries the whole live and not
        // only the changed title.
        assertEquals("s1", saved.getString("streamName"));
        assertEquals("2027-01-05 14:00:00", saved.getString("appointmentTime"));
        assertEquals("30001", saved.getString("scopeId"));
        assertEquals("市第一医院", saved.getString("scopeHospitalName"));
        // The waiting screen takes the new title from the result it was handed.
        assertEquals("心衰病例讨论会（第二期）", ((TextView) waiting.findViewById(R.id.tv_live_title)).getText().toString());
    }

    @Test
    public void anUntickedForceRemindIsSaved() throws Exception {
        StandInBackend backend = StandInBackend.shared();
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13800000091", "韩医生");
        JSONObject saved = new JSONObject();
        backend.route("/im/authorize/livestream/updateLiveStream", request -> {
            saved.putAll(request.data());
            return saved;
        });

        // as the waiting screen's 修改 opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModifyConferenceLiveActivity.class);
        // ext01 of 1 starts the force-remind box ticked, so unticking it is a real change.
        intent.putExtra("live_json", "{\"appName\":\"conference\",\"streamName\":\"s2\",\"title\":\"心衰病例讨论会\","
                + "\"appointmentTime\":\"2027-01-05 14:00:00\",\"scopeType\":\"1\",\"scopeId\":\"30001\","
                + "\"scopeHospitalName\":\"市第一医院\",\"ext01\":\"1\"}");
        ModifyConferenceLiveActivity modify = Robolectric.buildActivity(ModifyConferenceLiveActivity.class, intent).setup().get();
        ((CheckBox) modify.findViewById(R.id.check_box_create_conference_force_remind)).setChecked(false);
        modify.findViewById(R.id.tv_save_live).performClick();
        waitFor(modify::isFinishing);

        // An unticked box is sent as "0".
        assertEquals("0", saved.getString("ext01"));
    }
}
