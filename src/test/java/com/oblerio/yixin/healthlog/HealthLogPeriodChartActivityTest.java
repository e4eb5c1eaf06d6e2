/*
 * Follows the blood pressure log into its period chart. Clicking the switch control starts the
 * chart activity, which the test then builds from the captured intent. The service holds one
 * reading dated twenty days back, so the single-day view the chart opens with finds nothing, while
 * the range sent for the 30-day period covers it. lastQuery reads the backend's request record to
 * check the start and end dates each query sent.
 */
package com.oblerio.yixin.healthlog;

import static com.oblerio.yixin.TestWaits.waitFor;
import static com.oblerio.yixin.healthlog.HealthLogActivityTest.attributes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.HealthLogType;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import backend.StandInBackend;

/**
 * The period chart as the blood pressure log opens it: the picked day alone has no reading, the
 * 30-day period asks the server for the month before it and draws the reading found.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthLogPeriodChartActivityTest {

    /**
     * Walks the received requests from newest to oldest and returns the body of the latest range
     * query, or null if no such query has been sent yet.
     */
    private static JSONObject lastQuery(StandInBackend backend) {
        List<StandInBackend.Request> sent = backend.received();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i).path.equals("/im/authorize/health/queryLogByMetricsId")) {
                return sent.get(i).data();
            }
        }
        return null;
    }

    @Test
    public void periodChoiceQueriesItsRangeAndDrawsTheReadings() throws Exception {
        StandInBackend backend = StandInBackend.shared();
        HealthLogService service = new HealthLogService(backend);
        // 20 days × 86,400,000 ms per day, written as yyyy-MM-dd, puts the reading inside the
        // 30-day range but not on today.
        String twentyDaysAgo = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 20L * 86400000L));
        service.add("10001", twentyDaysAgo + " 08:00:00", attributes("highPressure", "130", "lowPressure", "85"));
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, HealthLogBloodpressureActivity.class);
        intent.putExtra("accountId", TestAccounts.signIn(app, backend, "13700000087", "钱一"));
        HealthLogBloodpressureActivity log = Robolectric.buildActivity(HealthLogBloodpressureActivity.class, intent).setup().get();
        log.findViewById(R.id.iv_switch_calendar_and_chart).performClick();
        Intent opened = shadowOf(log).getNextStartedActivity();
        // The chart takes the metric to draw from this extra, so the test checks it before it
        // reuses the intent.
        assertEquals(HealthLogType.BLOODPRESSURE, opened.getSerializableExtra("health_log_chart_selected_health_log_type"));

        HealthLogPeriodChartActivity chart = Robolectric.buildActivity(HealthLogPeriodChartActivity.class, opened).setup().get();
        View noResult = chart.findViewById(R.id.view_no_result);
        // The chart queries asynchronously after setup. The test therefore polls until a query has
        // been sent and the no-result view is showing.
        waitFor(() -> lastQuery(backend) != null && noResult.getVisibility() == View.VISIBLE);
        String today = DateUtils.getToday();
        assertEquals(today, lastQuery(backend).getString("startDate"));
        assertEquals(View.VISIBLE, noResult.getVisibility());

        chart.findViewById(R.id.health_log_chart_period_picker_30_day).performClick();
        LinearLayout container = (LinearLayout) chart.findViewById(R.id.ll_chart_view_container);
        waitFor(() -> container.getChildCount() == 1);
        // The 30-day choice sends a range from 30 days before today up to today. HealthLogService
        // compares the first ten characters of each date inclusively, so the reading from 20 days
        // ago is returned.
        assertEquals(DateUtils.getDateDaysAgo(today, 30), lastQuery(backend).getString("startDate"));
        assertEquals(today, lastQuery(backend).getString("endDate"));
        assertEquals(View.GONE, noResult.getVisibility());
        // The container holds just the chart view drawn from the returned reading, and the
        // no-result view is now hidden.
        assertTrue(container.getChildAt(0) instanceof GraphicalView);
    }
}
