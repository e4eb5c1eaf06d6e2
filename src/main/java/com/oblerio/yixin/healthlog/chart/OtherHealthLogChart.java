/*
 * Draws logs of a given health log type as one index-based line, with inspection dates as x
 * labels. The type supplies the y-axis maximum and the legend title, so it must be non-null. The
 * list must also be non-null, since initRenderer reads it in the constructor. createView builds
 * one series from each log's value and pairs it with the stored renderer.
 */
package com.oblerio.yixin.healthlog.chart;

import android.content.Context;
import android.view.View;

import com.oblerio.yixin.R;
import com.oblerio.yixin.core.model.HealthLogType;
import com.oblerio.yixin.core.model.OtherHealthLog;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * 其他类型的图形
 *
 */
public class OtherHealthLogChart extends BaseChart {

    /** 变量 */
    private Context context;
    private String title;
    private String xTitle;
    private String yTitle;
    private HealthLogType logType;
    /** xy轴的标签 */
    private List<OtherHealthLog> otherLogs;
    private XYMultipleSeriesRenderer renderer;

    /**
     * 构造函数
     * @param title 图表的标题
     * @param xTitle x轴的标题
     * @param yTitle y轴的标题
     */
    public OtherHealthLogChart(Context context, HealthLogType logType, String title, String xTitle, String yTitle,
                               List<OtherHealthLog> otherLogs) {
        super(context);
        this.otherLogs = new ArrayList<OtherHealthLog>();
        this.renderer = null;
        this.context = context;
        this.title = title;
        this.xTitle = xTitle;
        this.yTitle = yTitle;
        this.otherLogs = otherLogs;
        this.logType = logType;
        initRenderer();
    }

    private List<String> getInspectDates() {
        List<String> inspectDates = null;
        // A null or empty list gives null, so no x labels are added.
        if(otherLogs != null && !otherLogs.isEmpty()) {
            inspectDates = new ArrayList<String>();
            for(OtherHealthLog log : otherLogs){
                inspectDates.add(log.getInspectDate());
            }
        }
        return inspectDates;
    }

    /**
     * 初始化渲染器
     */
    private void initRenderer() {
        int[] colors = new int[] { context.getResources().getColor(
                R.color.common_yuge_blue) };
        PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE };
        renderer = createRenderer(colors, styles);
        // Y runs from 0 to the type's maximum. X runs from -0.1 to size - 0.9, which is 4.1 for
        // five logs.
        applyAxisConfig(renderer, title, xTitle, yTitle, -0.1d,
                otherLogs.size() - 1 + 0.1d, 0, logType.getMaxValue(), getInspectDates());

        XYSeriesRenderer hightBloodPressureRenderer = (XYSeriesRenderer) renderer
                .getSeriesRendererAt(0);

    }
    @Override
    public View createView(Context context) {

        View chartView = null;

        try {
            // The type's name is the only legend title, so the dataset gets exactly one series.
            String[] legendTitles = new String[]{logType.getName()};
            // Any exception is printed and null returned. The stored context is used rather than
            // the parameter.
            chartView = ChartFactory.a(this.context,
                    buildOtherDataset(legendTitles, otherLogs), renderer);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return chartView;
    }
}
