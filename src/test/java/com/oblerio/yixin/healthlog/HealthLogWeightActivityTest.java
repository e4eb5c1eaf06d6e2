/*
 * Covers weight and height across the welcome flow and the weight log screen. setUp gives each
 * test a fresh HealthLogService on the shared backend and a signed-in account id. The welcome flow
 * is followed by capturing each started intent and building the next activity from it, so the
 * account id must pass through every step to reach the health log. The log tests confirm popups,
 * poll the stored logs and the list, and change the month gallery. The locale test drags the
 * weight ruler under a German configuration.
 */
package com.oblerio.yixin.healthlog;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.healthlog.view.DateSelectedGalleryView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.StandInBackend;

/**
 * Weight and height: the first visit records height then weight and lands on the health log; the
 * weight log saves a weight and lists it with its BMI, and records a new height.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthLogWeightActivityTest {
    /**
     * Recreated before every test, so logs index 0 is the first log of the running test.
     */
    private HealthLogService service;
    private Application app;
    private String accountId;

    @Before
    public void setUp() throws Exception {
        StandInBackend backend = StandInBackend.shared();
        service = new HealthLogService(backend);
        app = RuntimeEnvironment.getApplication();
        // The id the welcome flow must hand on to the health log, checked at the end of the
        // first-visit test.
        accountId = TestAccounts.signIn(app, backend, "13700000084", "周八");
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void weightDraggedOnTheRulerIsShownInAGermanLocale() {
        // Built from a bare intent with no account id, since this test checks only what the ruler
        // displays.
        HealthLogWelcomeWeightActivity weightStep = Robolectric.buildActivity(HealthLogWelcomeWeightActivity.class,
                new Intent(app, HealthLogWelcomeWeightActivity.class)).setup().get();
        android.view.View ruler = weightStep.findViewById(R.id.health_log_weight_popup_ruler);
        // one tick of 0.1 kg is 10 px: dragging 10 px to the left adds it
        long now = SystemClock.uptimeMillis();
        // The three events share one down time. The move and the up end at x = 90, 10 px left of
        // the down at x = 100, so one 0.1 kg tick is added to the preset 60.0.
        ruler.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_MOVE, 90, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 90, 10, 0));
        // A German locale writes decimals with a comma by default, so expecting "60.1" checks that
        // the shown value keeps a dot.
        assertEquals("60.1", ((TextView) weightStep.findViewById(R.id.health_log_weight_popup_value)).getText().toString());
    }

    @Test
    public void firstVisitRecordsHeightThenWeightAndOpensTheLog() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // For this account, starting the health log first opens the height welcome step. Its
        // intent is captured instead of run.
        ActivityUtils.startHealthLogActivity(home, false);
        Intent heightIntent = shadowOf(home).getNextStartedActivity();
        HealthLogWelcomeHeightActivity heightStep = Robolectric.buildActivity(HealthLogWelcomeHeightActivity.class, heightIntent)
                .setup().get();
        ((TextView) heightStep.findViewById(R.id.health_log_height_popup_value)).setText("172");
        heightStep.findViewById(R.id.tv_next).performClick();
        // peek leaves the intent queued, so getNextStartedActivity below still returns it.
        waitFor(() -> shadowOf(heightStep).peekNextStartedActivity() != null);
        assertEquals("10007", service.logs.get(0).getString("metricsId"));
        assertEquals("172", service.logs.get(0).getJSONObject("metricsAttributeMap").getString("height"));

        Intent weightIntent = shadowOf(heightStep).getNextStartedActivity();
        HealthLogWelcomeWeightActivity weightStep = Robolectric.buildActivity(HealthLogWelcomeWeightActivity.class, weightIntent)
                .setup().get();
        weightStep.findViewById(R.id.tv_completed).performClick();
        waitFor(() -> shadowOf(weightStep).peekNextStartedActivity() != null);
        assertEquals("10002", service.logs.get(1).getString("metricsId"));
        // The weight step is confirmed without a change, so its preset of 60 is what gets saved.
        assertEquals("60", service.logs.get(1).getJSONObject("metricsAttributeMap").getString("weight"));
        Intent log = shadowOf(weightStep).getNextStartedActivity();
        assertEquals(HealthLogActivity.class.getName(), log.getComponent().getClassName());
        assertEquals(accountId, log.getStringExtra("accountId"));
    }

    @Test
    public void weightIsListedWithItsBmiAndHeightIsRecorded() throws Exception {
        Intent intent = new Intent(app, HealthLogWeightActivity.class);
        intent.putExtra("accountId", accountId);
        HealthLogWeightActivity activity = Robolectric.buildActivity(HealthLogWeightActivity.class, intent).setup().get();
        // The weight popup is open as soon as the screen is. Its preset is confirmed and read back
        // from the service, so the test does not depend on what that preset is.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.health_log_popup_ok_btn).performClick();
        waitFor(() -> service.logs.size() == 1);
        assertEquals("10002", service.logs.get(0).getString("metricsId"));
        String weight = service.logs.get(0).getJSONObject("metricsAttributeMap").getString("weight");

        activity.findViewById(R.id.iv_record_height).performClick();
        android.view.View heightPopup = shadowOf(app).getLatestPopupWindow().getContentView();
        ((TextView) heightPopup.findViewById(R.id.health_log_height_popup_value)).setText("160");
        heightPopup.findViewById(R.id.health_log_popup_ok_btn).performClick();
        // The height is stored as a second log under its own metric id, apart from the weight log.
        waitFor(() -> service.logs.size() == 2);
        assertEquals("10007", service.logs.get(1).getString("metricsId"));
        assertEquals("160", service.logs.get(1).getJSONObject("metricsAttributeMap").getString("height"));
        TextView heightLabel = (TextView) activity.findViewById(R.id.tv_height_value);
        waitFor(() -> "160".equals(heightLabel.getText().toString()));
        assertEquals("160", heightLabel.getText().toString());

        ListView list = (ListView) activity.findViewById(R.id.record_list_view);
        // Two logs are stored, yet the list holds one row, and its value below is the weight.
        waitFor(() -> list.getAdapter().getCount() == 1);
        // the calendar above keeps its own height, so the rows are laid out on the screen below it
        waitFor(() -> list.getChildCount() > 0 && list.getGlobalVisibleRect(new Rect()));
        assertTrue(list.getGlobalVisibleRect(new Rect()));
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals(weight, ((TextView) row.findViewById(R.id.list_view_item_health_log_record_value)).getText().toString());
        // The tip pairs a BMI to one decimal with its class 标准. For comparison, 60 kg over 1.60 m
        // squared is 60 / 2.56 ≈ 23.44, which shows as 23.4.
        assertEquals("23.4 标准", ((TextView) row.findViewById(R.id.list_view_item_health_log_record_tips)).getText().toString());
    }

    @Test
    public void anotherMonthNoLongerListsTheDaysWeight() throws Exception {
        // Seeded for today before the screen opens, so the first month's list holds exactly this
        // one log.
        service.add("10002", DateUtils.getToday() + " 08:00:00", HealthLogActivityTest.attributes("weight", "60"));
        Intent intent = new Intent(app, HealthLogWeightActivity.class);
        intent.putExtra("accountId", accountId);
        HealthLogWeightActivity activity = Robolectric.buildActivity(HealthLogWeightActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.record_list_view);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, list.getAdapter().getCount());

        DateSelectedGalleryView months = (DateSelectedGalleryView) activity.findViewById(R.id.health_log_dateselectedgalleryview);
        // One position back in the gallery is a different month, whose query matches no log dated
        // today, so the list must reload to empty.
        months.setSelection(months.getSelectedItemPosition() - 1);
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(0, list.getAdapter().getCount());
    }
}
