/*
 * Opens the report viewer with the JSON that the web page passes in the healthloginfo extra. No
 * backend is used: every reading comes from that string. The first test gives three blood pressure
 * readings and checks the chosen type, the chart, and the drawer title built from the name and
 * period. It also checks that exactly one reading is listed as abnormal. The second test checks
 * the abnormal count for oxygen readings when one of them has no maximum.
 */
package com.oblerio.yixin.healthlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.oblerio.yixin.R;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The health log report as the web page opens it: the blood-pressure readings of the last month
 * are drawn as a chart, and the drawer counts and lists the abnormal ones.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthLogViewerActivityTest {

    /**
     * Builds one blood pressure log as JSON text, with the date as its row key so each reading's
     * key is distinct.
     */
    private static String reading(String date, String high, String low) {
        return "{\"rowKey\":\"" + date + "\",\"metricsId\":\"10001\",\"inspectDate\":\"" + date
                + "\",\"metricsAttributeMap\":{\"highPressure\":\"" + high + "\",\"lowPressure\":\"" + low + "\"}}";
    }

    @Test
    public void bloodPressureReportDrawsTheMonthAndListsAbnormalReadings() {
        Application app = RuntimeEnvironment.getApplication();
        // The readings are out of date order. 165/102 sits well above the other two, and the
        // drawer is expected to count exactly one abnormal reading.
        String info = "{\"metricsId\":\"10001\",\"startTime\":\"2026.11\",\"endTime\":\"2026.12\",\"height\":\"170\","
                + "\"name\":\"张三\",\"healthlogdata\":["
                + reading("2026-12-01 08:00:00", "118", "76") + ","
                + reading("2026-12-03 08:00:00", "165", "102") + ","
                + reading("2026-11-20 08:00:00", "121", "79") + "]}";
        Intent intent = new Intent(app, HealthLogViewerActivity.class);
        intent.putExtra("healthloginfo", info);
        HealthLogViewerActivity activity = Robolectric.buildActivity(HealthLogViewerActivity.class, intent).setup().get();

        assertEquals("收缩压(高压)", ((TextView) activity.findViewById(R.id.tv_chose_type_left)).getText().toString());
        LinearLayout chart = (LinearLayout) activity.findViewById(R.id.ll_glycemia_view);
        // The chart container holds a single GraphicalView drawn from the readings.
        assertEquals(1, chart.getChildCount());
        assertTrue(chart.getChildAt(0) instanceof GraphicalView);

        assertEquals("张三的2026.11-2026.12血压报告",
                ((TextView) activity.findViewById(R.id.health_log_drawer_report_title)).getText().toString());
        // 异常数据1条 reads "1 abnormal record", and the list below must hold that same one reading.
        assertEquals("异常数据1条", ((TextView) activity.findViewById(R.id.health_log_drawer_report_desc)).getText().toString());
        ListView abnormal = (ListView) activity.findViewById(R.id.health_log_drawer_content_listview);
        assertEquals(1, abnormal.getAdapter().getCount());
    }

    @Test
    public void oxygenReadingWithoutMaximumIsJudgedByItsMinimum() {
        Application app = RuntimeEnvironment.getApplication();
        // The second reading has an empty maxValue, so the viewer can only judge it by its
        // minValue of 96. The two readings together must give exactly one abnormal record.
        String info = "{\"metricsId\":\"12000\",\"startTime\":\"2026.11\",\"endTime\":\"2026.12\",\"name\":\"张三\",\"healthlogdata\":["
                + "{\"rowKey\":\"a\",\"metricsId\":\"12000\",\"inspectDate\":\"2026-12-01 08:00:00\",\"metricsAttributeMap\":{\"maxValue\":\"98\",\"minValue\":\"92\"}},"
                + "{\"rowKey\":\"b\",\"metricsId\":\"12000\",\"inspectDate\":\"2026-11-20 08:00:00\",\"metricsAttributeMap\":{\"maxValue\":\"\",\"minValue\":\"96\"}}]}";
        Intent intent = new Intent(app, HealthLogViewerActivity.class);
        intent.putExtra("healthloginfo", info);
        HealthLogViewerActivity activity = Robolectric.buildActivity(HealthLogViewerActivity.class, intent).setup().get();

        assertEquals("异常数据1条", ((TextView) activity.findViewById(R.id.health_log_drawer_report_desc)).getText().toString());
    }
}
