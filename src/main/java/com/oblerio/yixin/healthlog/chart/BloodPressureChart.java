/*
 * Draws blood pressure readings as two index-based lines, high and low, with each reading's
 * inspection date as its x label. The constructor stores the inputs and configures the renderer at
 * once, so the list must be non-null. createView later builds the two series from the same list
 * and passes them with the renderer to ChartFactory.a.
 */
package com.oblerio.yixin.healthlog.chart;

import android.content.Context;
import android.view.View;

import com.oblerio.yixin.R;
import com.oblerio.yixin.core.model.BloodPressure;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * 血压图形
 *
 */
public class BloodPressureChart extends BaseChart {

    /** 变量 */
    private Context context;
    private String title;
    private String xTitle;
    private String yTitle;
    /** xy轴的标签 */
    private List<BloodPressure> bloodPressures;
    private XYMultipleSeriesRenderer renderer;

    /**
     * 构造函数
     * @param title 图表的标题
     * @param xTitle x轴的标题
     * @param yTitle y轴的标题
     */
    public BloodPressureChart(Context context, String title, String xTitle,
                              String yTitle, List<BloodPressure> bloodPressures) {
        super(context);
        this.bloodPressures = new ArrayList<BloodPressure>();
        this.renderer = null;
        this.context = context;
        this.title = title;
        this.xTitle = xTitle;
        this.yTitle = yTitle;
        this.bloodPressures = bloodPressures;

        initRenderer();
    }

    private List<String> getInspectDates() {
        List<String> inspectDates = null;
        // A null or empty list yields null, which makes applyAxisConfig add no x labels.
        if(bloodPressures != null && !bloodPressures.isEmpty()) {
            inspectDates = new ArrayList<String>();
            for(BloodPressure bp : bloodPressures){
                inspectDates.add(bp.getInspectDate());
            }
        }
        return inspectDates;
    }

    /**
     * 初始化渲染器
     */
    private void initRenderer() {
        int[] colors = new int[] {
                context.getResources().getColor(
                        R.color.common_health_log_line_postprandial_glycemia),
                context.getResources().getColor(
                        R.color.common_health_log_line_fasting_glycemia) };
        PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE,
                PointStyle.CIRCLE };
        renderer = createRenderer(colors, styles);

        // Five readings give an x range of -0.1 to 4.1, so points at 0 to 4 sit 0.1 inside each
        // edge. The y axis spans 40 to 250.
        applyAxisConfig(renderer, title, xTitle, yTitle, -0.1d,
                bloodPressures.size() - 1 + 0.1d, 40, 250, getInspectDates());

        XYSeriesRenderer hightBloodPressureRenderer = (XYSeriesRenderer) renderer
                .getSeriesRendererAt(0);

    }
    @Override
    public View createView(Context context) {

        View chartView = null;
        // Two titles give series 0 the high pressures and series 1 the low ones, matching the two
        // colors set in initRenderer.
        String[] legendTitles = new String[]{"", ""};

        try {
            // On a caught exception the trace is printed and null is returned. The context
            // parameter is ignored in favor of the stored one.
            chartView = ChartFactory.a(this.context,
                    buildBloodPressureDataset(legendTitles, bloodPressures), renderer);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return chartView;
    }
}
