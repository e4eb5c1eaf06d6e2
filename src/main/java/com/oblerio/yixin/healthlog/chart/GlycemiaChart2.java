/*
 * Draws a two-series line chart from oximeter health logs, labelled "最小值" and "最大值", with one x
 * position per log and each log's inspect date as its x label. The constructor stores its
 * arguments and immediately runs buildChart, which styles a renderer with two colors and circle
 * markers and sets the axis ranges and titles through BaseChart. createView later pairs that
 * renderer with the dataset from buildOximeterDataset and hands both to ChartFactory.a. The
 * renderer field therefore has to be set before createView runs, which the constructor ensures.
 */
package com.oblerio.yixin.healthlog.chart;

import android.content.Context;
import android.view.View;

import com.oblerio.yixin.R;
import com.oblerio.yixin.core.model.HealthLogType;
import com.oblerio.yixin.core.model.OximeterHealthLog;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GlycemiaChart2 extends BaseChart {

    private Context context;
    private String title;
    private String xTitle;
    private String yTitle;
    private HealthLogType type;  // 指标类型
    /**
     * The constructor replaces this initial list, and the same list feeds both the axis labels and
     * the dataset.
     */
    private List<OximeterHealthLog> logs = new ArrayList<OximeterHealthLog>();
    private XYMultipleSeriesRenderer renderer = null;

    public GlycemiaChart2(Context context, HealthLogType type, String title, String xTitle, String yTitle, List<OximeterHealthLog> logs) {
        super(context);
        this.context = context;
        this.title = title;
        this.xTitle = xTitle;
        this.yTitle = yTitle;
        this.logs = logs;
        this.type = type;
        // Runs last, so that every field buildChart reads is already assigned.
        buildChart();
    }

    /**
     * Keeps the list order, so the label at index i belongs to log i; a null or empty list gives
     * null rather than an empty list.
     */
    private List<String> getDates() {
        if (logs != null && !logs.isEmpty()) {
            List<String> dates = new ArrayList<String>();
            for (OximeterHealthLog log : logs) {
                dates.add(log.getInspectDate());
            }
            return dates;
        }
        return null;
    }

    private void buildChart() {
        // Gives one color and one point style for each of the two series named in createView.
        int[] colors = {context.getResources().getColor(R.color.common_health_log_line_postprandial_glycemia),
                context.getResources().getColor(R.color.common_health_log_line_fasting_glycemia)};
        PointStyle[] styles = {PointStyle.CIRCLE, PointStyle.CIRCLE};

        //创建自己需要样式的XYMultipleSeriesRenderer
        renderer = createRenderer(colors, styles);

        // The x range is padded by 0.1 on both ends: with 5 logs it spans -0.1 to 4.1. The y range
        // runs from 0 to the type's maximum value.
        applyAxisConfig(renderer, title, xTitle, yTitle, -0.1, logs.size() - 1 + 0.1, 0, type.getMaxValue(), getDates());

        XYSeriesRenderer r = (XYSeriesRenderer) renderer.getSeriesRendererAt(0);
    }

    @Override
    public View createView(Context context) {
        //得到你的图表内容View
        View newLineView = null;
        try {
            // If building the dataset throws, the stack trace is printed and null is returned
            // instead of a view.
            newLineView = ChartFactory.a(this.context, buildOximeterDataset(new String[]{"最小值", "最大值"}, logs), renderer);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newLineView;
    }
}
