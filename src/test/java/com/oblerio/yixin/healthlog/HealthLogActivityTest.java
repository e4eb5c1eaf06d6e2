package com.oblerio.yixin.healthlog;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.core.model.HealthLogType;
import com.oblerio.yixin.healthlog.view.RangeSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import backend.StandInBackend;

/**
 * The health log home: each card shows the latest reading of its kind from the server, a card
 * opens its own log, and another indicator recorded from its row is saved and shown.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthLogActivityTest {
    private StandInBackend backend;
    /**
     * Seeds readings through add and exposes saved ones in logs; each save test reads the first
     * entry.
     */
    private HealthLogService service;
    private Application app;
    private String accountId;

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.shared();
        service = new HealthLogService(backend);
        app = RuntimeEnvironment.getApplication();
        accountId = TestAccounts.signIn(app, backend, "13700000082", "赵六");
    }

    /**
     * Builds a map from alternating keys and values, so ("highPressure", "150", "lowPressure",
     * "95") gives highPressure 150 and lowPressure 95. With an odd count, the last key has no
     * value and indexing it throws.
     */
    static JSONObject attributes(String... pairs) {
        JSONObject map = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private HealthLogActivity open() {
        Intent intent = new Intent(app, HealthLogActivity.class);
        // The account id is passed on so the screen loads that account's logs and forwards the id
        // to the screens it opens.
        intent.putExtra("accountId", accountId);
        return Robolectric.buildActivity(HealthLogActivity.class, intent).setup().get();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void systolicDraggedTo140IsSavedAs140() throws Exception {
        HealthLogActivity activity = open();
        activity.findViewById(R.id.iv_health_log_bloodpressure_record).performClick();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        // Running the main looper's pending work lets the popup build its seek bar before the bar
        // is read.
        ShadowLooper.idleMainLooper();
        RangeSeekBar<?> bar = (RangeSeekBar<?>) ((ViewGroup) popup
                .findViewById(R.id.health_log_blood_pressure_popup_seek_bar_container)).getChildAt(0);
        // the test host's text is 1 px a character and the popup wraps the bar to "80/120": give it
        // a phone's width. The thumbs run from half a thumb to the width less half a thumb over
        // positions 1..1000; the upper thumb starts at 120 mmHg (position 409), 140 mmHg is 500
        bar.layout(0, 0, 600, bar.getHeight());
        // Half the thumb image's width, because the thumbs are inset by that much at each end of
        // the bar.
        float half = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_health_log_blood_seek_bar_thumb_blue).getWidth() / 2f;
        // This is the track length between the end positions: position p lies at half + (p − 1) /
        // 999 × track.
        float track = bar.getWidth() - 2 * half;
        long now = SystemClock.uptimeMillis();
        // Pressing at position 409 lands on the upper thumb, so the drag moves that thumb and not
        // the lower one.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, half + 408 / 999f * track, 1, 0));
        // Releasing at 499.5 steps, which is position 500.5 and half a step past position 500,
        // must set the upper value to 140 while the lower value stays at 80.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, half + 499.5f / 999f * track, 1, 0));
        assertEquals("80/140", ((TextView) popup.findViewById(R.id.health_log_blood_pressure_popup_value)).getText().toString());

        popup.findViewById(R.id.health_log_popup_ok_btn).performClick();
        // Saving is asynchronous, so the first log is read only after one has arrived.
        waitFor(() -> !service.logs.isEmpty());
        assertEquals("140", service.logs.get(0).getJSONObject("metricsAttributeMap").getString("highPressure"));
    }

    @Test
    public void cardsShowTheLatestReadingsAndOpenTheirLogs() throws Exception {
        // These are two weights on different days, and the card must show the later one, 65.
        service.add("10002", "2026-12-14 08:00:00", attributes("weight", "64"));
        service.add("10002", "2026-12-15 08:00:00", attributes("weight", "65"));
        service.add("10007", "2026-12-01 08:00:00", attributes("height", "170"));
        service.add("10004", "2026-12-15 08:00:00", attributes("temperature", "38.0"));
        service.add("10001", "2026-12-15 08:00:00", attributes("highPressure", "150", "lowPressure", "95"));
        // Type 1 is a fasting reading and is shown with the fasting label.
        service.add("10003", "2026-12-15 08:00:00", attributes("glycemia", "5.2", "type", "1"));
        // For 12000 the card joins min and max as "95-98"; for 12001, equal min and max show as a
        // single 72.
        service.add("12000", "2026-12-15 08:00:00", attributes("maxValue", "98", "minValue", "95"));
        service.add("12001", "2026-12-15 08:00:00", attributes("maxValue", "72", "minValue", "72"));
        // Metric 11001 has no card of its own; it is shown in the first row of the
        // other-indicators list.
        service.add("11001", "2026-12-15 08:00:00", attributes("value", "12.5"));

        HealthLogActivity activity = open();
        // Loading is asynchronous. The wait on the oxygen card's text gates the remaining asserts,
        // which expect every other card to be filled by then.
        waitFor(() -> "95-98".equals(text(activity, R.id.tv_health_log_spo2_value)));

        assertEquals("65", text(activity, R.id.tv_health_log_weight_value));
        assertEquals("标准", text(activity, R.id.tv_health_log_weight_type));
        assertEquals("38.0", text(activity, R.id.tv_health_log_temperature_value));
        assertEquals("150", text(activity, R.id.tv_health_log_high_bloodpressure_value));
        assertEquals("95", text(activity, R.id.tv_health_log_low_bloodpressure_value));
        assertEquals("空腹", text(activity, R.id.tv_health_log_glycemia_name));
        assertEquals("5.2", text(activity, R.id.tv_health_log_glycemia_value));
        assertEquals("95-98", text(activity, R.id.tv_health_log_spo2_value));
        assertEquals("72", text(activity, R.id.tv_health_log_prbmp_value));
        // No PI reading was seeded, so its card shows the not-recorded text.
        assertEquals("未记录", text(activity, R.id.tv_health_log_pi_type));
        ListView others = (ListView) activity.findViewById(R.id.list_view_other_health_log);
        assertEquals("12.5", ((TextView) others.getAdapter().getView(0, null, others)
                .findViewById(R.id.other_health_log_value)).getText().toString());

        activity.findViewById(R.id.rl_health_log_spo2).performClick();
        // Each card click starts its detail screen, and the next started intent is inspected
        // rather than launched.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(HealthLogOxmeterActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(HealthLogType.SPO2, opened.getSerializableExtra("health_type"));
        // The account id must reach the opened screen.
        assertEquals(accountId, opened.getStringExtra("accountId"));

        activity.findViewById(R.id.rl_health_log_bloodpressure).performClick();
        assertEquals(HealthLogBloodpressureActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCardOpenedAfterChoosingABloodSugarTypeKeepsTheAccount() throws Exception {
        HealthLogActivity activity = open();
        activity.findViewById(R.id.iv_health_log_glycemia_record).performClick();
        // Choosing the fasting kind in the glycemia popup must not lose the account id passed on
        // when a card is opened next.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_fasting_glycemia).performClick();

        activity.findViewById(R.id.rl_health_log_weight).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(HealthLogWeightActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(accountId, opened.getStringExtra("accountId"));
    }

    @Test
    public void anotherIndicatorRecordedFromItsRowIsSavedAndShown() throws Exception {
        HealthLogActivity activity = open();
        // The row's view is built straight from the adapter, so it can be used without the list
        // being laid out.
        ListView others = (ListView) activity.findViewById(R.id.list_view_other_health_log);
        // the second row is the serum creatinine (血肌酐)
        View row = others.getAdapter().getView(1, null, others);
        // The row's record button opens a popup with a value field.
        row.findViewById(R.id.other_health_log_record).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ((EditText) popup.getContentView().findViewById(R.id.other_health_log_popup_value)).setText("88");
        popup.getContentView().findViewById(R.id.health_log_popup_ok_btn).performClick();

        waitFor(() -> !service.logs.isEmpty());
        // Row 1 saves under metric 11002, and the typed 88 is stored as the decimal text "88.0".
        assertEquals("11002", service.logs.get(0).getString("metricsId"));
        assertEquals("88.0", service.logs.get(0).getJSONObject("metricsAttributeMap").getString("value"));
        // The list refreshes after the save, so the row is rebuilt until it shows the new value.
        waitFor(() -> "88.0".equals(((TextView) others.getAdapter().getView(1, null, others)
                .findViewById(R.id.other_health_log_value)).getText().toString()));
        assertEquals("88.0", ((TextView) others.getAdapter().getView(1, null, others)
                .findViewById(R.id.other_health_log_value)).getText().toString());
    }
}
