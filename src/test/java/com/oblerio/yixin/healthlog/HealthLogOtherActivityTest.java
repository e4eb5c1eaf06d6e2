/*
 * Drives the glycated haemoglobin log screen under Robolectric against the shared test backend,
 * with a HealthLogService keeping what the screen saves. Both tests open HealthLogOtherActivity
 * with an account id and HealthLogType.HBALC, as the home screen's row does. They poll with
 * waitFor because saving and reloading the list finish asynchronously. The first test confirms a
 * value in the popup shown at start, checks the stored log, then edits that row through the same
 * popup. The second seeds a log for today and checks that moving the month gallery away from the
 * current month empties the list.
 */
package com.oblerio.yixin.healthlog;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.HealthLogType;
import com.oblerio.yixin.healthlog.view.DateSelectedGalleryView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StandInBackend;

/**
 * Another indicator's own log (glycated haemoglobin): the record popup opens with the screen, the
 * value is saved under the indicator and listed, and an edit updates it.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthLogOtherActivityTest {

    @Test
    public void valueIsSavedListedAndEdited() throws Exception {
        // A new HealthLogService per test starts with an empty logs list, so index 0 below is the
        // first log this test saves.
        StandInBackend backend = StandInBackend.shared();
        HealthLogService service = new HealthLogService(backend);
        Application app = RuntimeEnvironment.getApplication();
        // what the home screen's row passes on
        Intent intent = new Intent(app, HealthLogOtherActivity.class);
        intent.putExtra("accountId", TestAccounts.signIn(app, backend, "13700000093", "韩八"));
        intent.putExtra("health_type", HealthLogType.HBALC);
        // setup() runs the activity through create, start and resume, and the record popup is
        // already open when the next lines look for it.
        HealthLogOtherActivity activity = Robolectric.buildActivity(HealthLogOtherActivity.class, intent).setup().get();
        // This is the header the screen shows for the HBALC type passed in the intent.
        assertEquals("糖化血红蛋白列表(%)", ((TextView) activity.findViewById(R.id.record_list_view_other_name)).getText().toString());

        // No control is clicked first: the popup that opens with the screen is the latest one the
        // application's shadow has recorded.
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.other_health_log_popup_value)).setText("6.2");
        popup.findViewById(R.id.health_log_popup_ok_btn).performClick();
        waitFor(() -> !service.logs.isEmpty());
        // 11005 is the metric id the screen sends for HBALC, and the value is stored in the
        // attribute map exactly as typed.
        assertEquals("11005", service.logs.get(0).getString("metricsId"));
        assertEquals("6.2", service.logs.get(0).getJSONObject("metricsAttributeMap").getString("value"));

        ListView list = (ListView) activity.findViewById(R.id.record_list_view);
        // The list reloads from the server after the save, so the test waits for its one row
        // rather than reading the adapter at once.
        waitFor(() -> list.getAdapter().getCount() == 1);
        // the calendar above keeps its own height, so the rows are laid out on the screen below it
        waitFor(() -> list.getChildCount() > 0 && list.getGlobalVisibleRect(new Rect()));
        assertTrue(list.getGlobalVisibleRect(new Rect()));
        // getView builds a fresh row for the adapter's first item. Clicking its edit control opens
        // the popup again for that record, and the next line takes that newer popup.
        list.getAdapter().getView(0, null, list).findViewById(R.id.list_view_item_health_log_record_edit).performClick();
        popup = shadowOf(app).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.other_health_log_popup_value)).setText("5");
        popup.findViewById(R.id.health_log_popup_ok_btn).performClick();
        // The typed "5" reaches the service as "5.0", so the screen writes the value with one
        // decimal before it sends the update. The wait also covers the update arriving.
        waitFor(() -> "5.0".equals(service.logs.get(0).getJSONObject("metricsAttributeMap").getString("value")));
        assertEquals("5.0", service.logs.get(0).getJSONObject("metricsAttributeMap").getString("value"));
        // The row is rebuilt from the adapter on each poll, so this passes only after the list has
        // reloaded the edited record.
        waitFor(() -> "5.0".equals(((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.list_view_item_health_log_record_value)).getText().toString()));
        assertEquals("5.0", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.list_view_item_health_log_record_value)).getText().toString());
    }

    @Test
    public void anotherMonthNoLongerListsTheDaysValue() throws Exception {
        StandInBackend backend = StandInBackend.shared();
        HealthLogService service = new HealthLogService(backend);
        // Seeded before the screen opens and dated today, so the list of the current month holds
        // exactly this one log.
        service.add("11005", DateUtils.getToday() + " 08:00:00", HealthLogActivityTest.attributes("value", "6.2"));
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, HealthLogOtherActivity.class);
        intent.putExtra("accountId", TestAccounts.signIn(app, backend, "13700000094", "韩九"));
        intent.putExtra("health_type", HealthLogType.HBALC);
        HealthLogOtherActivity activity = Robolectric.buildActivity(HealthLogOtherActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.record_list_view);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, list.getAdapter().getCount());

        DateSelectedGalleryView months = (DateSelectedGalleryView) activity.findViewById(R.id.health_log_dateselectedgalleryview);
        // Moving the gallery one position back selects a month with no log dated today. The list
        // must reload and end up empty.
        months.setSelection(months.getSelectedItemPosition() - 1);
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(0, list.getAdapter().getCount());
    }
}
