package com.oblerio.yixin.healthlog;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.StandInBackend;

/**
 * Recording one's blood pressure: the popup opens with the screen, the reading is saved and listed
 * for the day, an edit updates it on the server and a confirmed delete removes it.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthLogBloodpressureActivityTest {

    @Test
    public void readingIsSavedListedEditedAndDeleted() throws Exception {
        StandInBackend backend = StandInBackend.shared();
        HealthLogService service = new HealthLogService(backend);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, HealthLogBloodpressureActivity.class);
        intent.putExtra("accountId", TestAccounts.signIn(app, backend, "13700000083", "孙七"));
        HealthLogBloodpressureActivity activity = Robolectric.buildActivity(HealthLogBloodpressureActivity.class, intent)
                .setup().get();

        // The popup is already open after setup, so OK is pressed without moving anything, which
        // saves the default 120/80 under metric 10001.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.health_log_popup_ok_btn).performClick();
        waitFor(() -> !service.logs.isEmpty());
        JSONObject saved = service.logs.get(0);
        assertEquals("10001", saved.getString("metricsId"));
        assertEquals("120", saved.getJSONObject("metricsAttributeMap").getString("highPressure"));
        assertEquals("80", saved.getJSONObject("metricsAttributeMap").getString("lowPressure"));

        ListView list = (ListView) activity.findViewById(R.id.record_list_view);
        // The list is fetched after the save and must hold exactly that record.
        waitFor(() -> list.getAdapter().getCount() == 1);
        // the calendar above keeps its own height, so the rows are laid out on the screen below it
        waitFor(() -> list.getChildCount() > 0 && list.getGlobalVisibleRect(new Rect()));
        assertTrue(list.getGlobalVisibleRect(new Rect()));
        View row = list.getAdapter().getView(0, null, list);
        // The row shows the high and low pressures joined by a slash.
        assertEquals("120/80", ((TextView) row.findViewById(R.id.list_view_item_health_log_record_value)).getText().toString());

        // editing sends the popup's reading back as {high, low} of the same record
        saved.getJSONObject("metricsAttributeMap").put("highPressure", "150");
        // Because the stored high was first changed to 150, the wait below passes only once the
        // edit has written the popup's unchanged 120 back into that record.
        row.findViewById(R.id.list_view_item_health_log_record_edit).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.health_log_popup_ok_btn).performClick();
        waitFor(() -> "120".equals(service.logs.get(0).getJSONObject("metricsAttributeMap").getString("highPressure")));
        assertEquals("120", service.logs.get(0).getJSONObject("metricsAttributeMap").getString("highPressure"));
        assertEquals("80", service.logs.get(0).getJSONObject("metricsAttributeMap").getString("lowPressure"));

        // The row is rebuilt from the adapter, because the view taken earlier may no longer match
        // the data.
        list.getAdapter().getView(0, null, list).findViewById(R.id.list_view_item_health_log_record_delete).performClick();
        // Deleting asks for confirmation, and the test presses the dialog's positive button.
        ShadowDialog.getLatestDialog().findViewById(R.id.id_alert_dialog_positive_btn).performClick();
        // Both the stored record and the list row must be gone before the asserts run.
        waitFor(() -> service.logs.isEmpty() && list.getAdapter().getCount() == 0);
        assertEquals(0, service.logs.size());
        assertEquals(0, list.getAdapter().getCount());
    }
}
