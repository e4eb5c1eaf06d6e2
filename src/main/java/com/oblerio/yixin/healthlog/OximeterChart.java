/*
 * Builds a two-series time chart of oximeter logs for one month, with the y axis fixed at 0 to
 * 250. The constructor stores titles and logs, turns the year-month string into date ranges and
 * then configures the renderer from the first range. createView later pairs that renderer with a
 * dataset built from the logs and ranges by an inherited helper. Construction order matters
 * because renderer setup reads the stored ranges.
 */
package com.oblerio.yixin.healthlog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.oblerio.yixin.R;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.OximeterHealthLog;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class OximeterChart extends HealthLogChartBase {

    /**
     * 变量
     */
    private Context context;
    private String title;
    private String xTitle;
    private String yTitle;
    /** xy轴的标签 */
    private List<Date[]> dateRanges;
    private List<OximeterHealthLog> logs;
    private XYMultipleSeriesRenderer renderer;

    /**
     * Constructor
     * @param title 图表的标题
     * @param xTitle x轴的标题
     * @param yTitle y轴的标题
     */
    public OximeterChart(Context context, String date, String title,
                         String xTitle, String yTitle, List<OximeterHealthLog> logs) {
        super(context);
        this.dateRanges = new ArrayList<Date[]>();
        this.logs = new ArrayList<OximeterHealthLog>();
        this.renderer = null;
        this.context = context;
        this.title = title;
        this.xTitle = xTitle;
        this.yTitle = yTitle;
        this.logs = logs;

        // Must run before initRenderer, which needs dateRanges to hold at least one array.
        formatDateLabel(date);
        initRenderer();
    }

    /**
     * 格式化日期信息
     */
    private void formatDateLabel(String date) {
        // Only a 7-character string split by a hyphen into year and month is used. Anything else
        // leaves dateRanges empty, and initRenderer then throws IndexOutOfBoundsException. Seven
        // characters without a hyphen make params[1] throw ArrayIndexOutOfBoundsException.
        if (!TextUtils.isEmpty(date) && date.length() == 7) {
            String[] params = date.split("-");
            Date[] ds = DateUtils.getDatesOfMonth(params[0], params[1]);

            dateRanges.add(ds);
            dateRanges.add(ds);
        }
    }

    /**
     * 初始化渲染器
     */
    private void initRenderer() {
        // Two colors and two circle styles, paired by index, give the two series their look.
        int[] colors = new int[] {
                context.getResources().getColor(
                        R.color.common_health_log_line_postprandial_glycemia),
                context.getResources().getColor(
                        R.color.common_health_log_line_fasting_glycemia) };
        PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE,
                PointStyle.CIRCLE };
        renderer = createRenderer(colors, styles);
        // X bounds are the epoch-millisecond times of the first and last dates of the month.
        applyAxisSettings(renderer, title, xTitle, yTitle, dateRanges.get(0)[0]
                        .getTime(),
                dateRanges.get(0)[dateRanges.get(0).length - 1].getTime(), 0,
                250);
        XYSeriesRenderer postprandialGlycemiaRenderer = (XYSeriesRenderer) renderer
                .getSeriesRendererAt(0);
    }

    @Override
    public View createView(Context context) {
        View chartView = null;
        String[] legendTitles = new String[]{"", ""};

        try {
            // The stored constructor context is used, not the parameter. A NumberFormatException
            // or ParseException is printed and leaves the view null, so callers must handle a null
            // return.
            chartView = ChartFactory.getTimeChartView(this.context,
                    buildOximeterDataset(legendTitles, dateRanges, logs), renderer, "");
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return chartView;
    }
}
