/*
 * Checks the blood oxygen log screen against a HealthLogService on the shared test backend. A
 * single entered reading is stored under one metric id as both maxValue and minValue, and the list
 * shows it as max/min. An edit through the row's popup rewrites both values. The test then calls
 * saveRecord directly with a two-value array and the saved log's row key, and waits until the
 * update route has replaced the stored attributes with that pair.
 */
package com.oblerio.yixin.healthlog;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.core.model.HealthLogType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StandInBackend;

/**
 * The blood oxygen log: a reading is saved as its max and min and listed, an edit updates the
 * record, and a max/min pair saved through the shared saveRecord reaches the server whole.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthLogOxmeterActivityTest {

    /**
     * Fills and confirms whichever popup opened last, so callers must open the popup just before
     * they call this.
     */
    private static void enter(Application app, String value) {
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.other_health_log_popup_value)).setText(value);
        popup.findViewById(R.id.health_log_popup_ok_btn).performClick();
    }

    @Test
    public void oxygenReadingIsSavedListedAndUpdated() throws Exception {
        StandInBackend backend = StandInBackend.shared();
        HealthLogService service = new HealthLogService(backend);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, HealthLogOxmeterActivity.class);
        intent.putExtra("accountId", TestAccounts.signIn(app, backend, "13700000086", "郑十"));
        intent.putExtra("health_type", HealthLogType.SPO2);
        HealthLogOxmeterActivity activity = Robolectric.buildActivity(HealthLogOxmeterActivity.class, intent).setup().get();

        // The record control opens the value popup that enter then fills.
        activity.findViewById(R.id.tv_record).performClick();
        enter(app, "97");
        waitFor(() -> !service.logs.isEmpty());
        // This is the object held in service.logs. The update route puts a new attribute map into
        // it, so later reads of saved show each edit without a new lookup.
        JSONObject saved = service.logs.get(0);
        assertEquals("12000", saved.getString("metricsId"));
        assertEquals("97", saved.getJSONObject("metricsAttributeMap").getString("maxValue"));
        assertEquals("97", saved.getJSONObject("metricsAttributeMap").getString("minValue"));

        ListView list = (ListView) activity.findViewById(R.id.record_list_view);
        waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        // The row joins maxValue and minValue with a slash, so a single reading of 97 shows as
        // "97/97".
        assertEquals("97/97", ((TextView) row.findViewById(R.id.list_view_item_health_log_record_value)).getText().toString());

        row.findViewById(R.id.list_view_item_health_log_record_edit).performClick();
        enter(app, "96");
        // Only maxValue is polled. minValue is checked straight after because the same update
        // writes both.
        waitFor(() -> "96".equals(saved.getJSONObject("metricsAttributeMap").getString("maxValue")));
        assertEquals("96", saved.getJSONObject("metricsAttributeMap").getString("minValue"));

        // saveRecord sends a SPO2 max/min pair in the oxygen attributes of the update
        activity.saveRecord(saved.getString("rowKey"), HealthLogType.SPO2, new String[]{"99", "95"}, new ResultCallback<org.json.JSONObject>() {
            @Override
            public void onSuccess(org.json.JSONObject result) {
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
        waitFor(() -> "99".equals(saved.getJSONObject("metricsAttributeMap").getString("maxValue")));
        assertEquals("99", saved.getJSONObject("metricsAttributeMap").getString("maxValue"));
        assertEquals("95", saved.getJSONObject("metricsAttributeMap").getString("minValue"));
    }
}
