/*
 * Tests the temperature log screen against backend routes set up here rather than through
 * HealthLogService. setUp points URLConfig.baseUrl at the shared backend. It routes the save path
 * into the saved list and answers the month query from that list, so the list loads back exactly
 * what the popup saved. The test opens the record popup and confirms its preset value. It then
 * checks the saved request and waits for the list row and its class text.
 */
package com.oblerio.yixin.healthlog;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.common.URLConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import backend.StandInBackend;

/**
 * Recording one's temperature: the record popup opens with the screen, the chosen value is saved
 * on the server, and the day's list shows it with its class.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthLogTemperatureActivityTest {
    private StandInBackend backend;
    /**
     * Raw request bodies in save order; the month query builds its reply from these.
     */
    private final List<JSONObject> saved = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.shared();
        // Sends the app's requests to the test backend's address.
        URLConfig.baseUrl = backend.getBaseUrl();
        backend.route("/im/authorize/health/saveHealthLog", request -> {
            saved.add(request.data());
            return new JSONObject();
        });
        // The query's month and metric id are ignored. Every saved body is returned, with a row
        // key t0, t1, ... taken from its place in the reply.
        backend.route("/im/authorize/health/queryLogByMetricsIdAndMonth", request -> {
            JSONArray logs = new JSONArray();
            for (JSONObject data : saved) {
                JSONObject log = new JSONObject();
                log.put("rowKey", "t" + logs.size());
                log.put("metricsId", data.getString("metricsId"));
                log.put("inspectDate", data.getString("inspectDate"));
                log.put("metricsAttributeMap", data.getJSONObject("metricsAttributeMap"));
                logs.add(log);
            }
            return logs;
        });
    }

    @Test
    public void chosenTemperatureIsSavedAndListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String accountId = TestAccounts.signIn(app, backend, "13700000081", "王五");
        // HealthLogActivity passes its own intent on, with the account whose log it shows
        Intent intent = new Intent(app, HealthLogTemperatureActivity.class);
        intent.putExtra("accountId", accountId);
        HealthLogTemperatureActivity activity = Robolectric.buildActivity(HealthLogTemperatureActivity.class, intent)
                .setup().get();
        // Runs the tasks posted to the main looper during setup before the record control is
        // clicked.
        ShadowLooper.idleMainLooper();

        activity.findViewById(R.id.tv_record_temperature).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // The popup opens preset to 36.5, so confirming without a change saves that value.
        assertEquals("36.5", ((TextView) popup.getContentView().findViewById(R.id.health_log_temperature_popup_value))
                .getText().toString());
        popup.getContentView().findViewById(R.id.health_log_popup_ok_btn).performClick();

        waitFor(() -> !saved.isEmpty());
        JSONObject data = saved.get(0);
        // 10004 is the metric id the screen sends for temperature, and the value goes under the
        // temperature attribute.
        assertEquals("10004", data.getString("metricsId"));
        assertEquals("36.5", data.getJSONObject("metricsAttributeMap").getString("temperature"));

        ListView list = (ListView) activity.findViewById(R.id.record_list_view);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // the calendar above keeps its own height, so the rows are laid out on the screen below it
        waitFor(() -> list.getChildCount() > 0 && list.getGlobalVisibleRect(new Rect()));
        assertTrue(list.getGlobalVisibleRect(new Rect()));
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("36.5", ((TextView) row.findViewById(R.id.list_view_item_health_log_record_value)).getText().toString());
        // The tip gives the class of the value: 36.5 is shown as 正常 ("normal").
        assertEquals("正常", ((TextView) row.findViewById(R.id.list_view_item_health_log_record_tips)).getText().toString());
    }
}
