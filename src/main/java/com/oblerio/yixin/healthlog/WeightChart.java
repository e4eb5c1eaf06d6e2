/*
 * Builds a one-series time chart of body weights over one month, with the y axis fixed at 20 to
 * 100. Construction stores titles and readings, turns the year-month string into that month's
 * dates, and then configures the renderer from them. createView combines that renderer with a
 * dataset made from the readings by an inherited helper, so the date parsing must finish before
 * the renderer is built.
 */
package com.oblerio.yixin.healthlog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.oblerio.yixin.R;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.Weight;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * 体重图表
 *
 */
public class WeightChart extends HealthLogChartBase {

    /** 变量 */
    private Context context;
    private String title;
    private String xTitle;
    private String yTitle;
    /** xy轴的标签 */
    private List<Date[]> dateRanges;
    private List<Weight> weights;
    private XYMultipleSeriesRenderer renderer;

    /**
     * 构造方法
     * @param title 图表的标题
     * @param xTitle x轴的标题
     * @param yTitle y轴的标题
     */
    public WeightChart(Context context, String date, String title,
                       String xTitle, String yTitle, List<Weight> weights) {
        super(context);
        this.dateRanges = new ArrayList<Date[]>();
        this.weights = new ArrayList<Weight>();
        this.renderer = null;
        this.context = context;
        this.title = title;
        this.xTitle = xTitle;
        this.yTitle = yTitle;
        this.weights = weights;

        // Order matters: initRenderer needs the month's dates that this call stores.
        formatDateLabel(date);
        initRenderer();
    }

    /**
     * 格式化日期信息
     */
    private void formatDateLabel(String date) {
        // A string that is null, empty or not exactly 7 characters adds nothing, and
        // initRenderer's dateRanges.get(0) then throws IndexOutOfBoundsException.
        if (!TextUtils.isEmpty(date) && date.length() == 7) {
            String[] params = date.split("-");

            dateRanges.add(DateUtils.getDatesOfMonth(params[0], params[1]));

        }
    }

    /**
     * 初始化渲染器
     */
    private void initRenderer() {
        int[] colors = new int[] { context.getResources().getColor(
                R.color.common_yuge_blue) };
        PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE };
        renderer = createRenderer(colors, styles);
        // X bounds are the epoch-millisecond times of the month's first and last dates.
        applyAxisSettings(renderer, title, xTitle, yTitle, dateRanges.get(0)[0]
                        .getTime(),
                dateRanges.get(0)[dateRanges.get(0).length - 1].getTime(), 20,
                100);

        XYSeriesRenderer weightRenderer = (XYSeriesRenderer) renderer
                .getSeriesRendererAt(0);

    }
    @Override
    public View createView(Context context) {

        View chartView = null;
        String[] legendTitles = new String[]{""};

        try {
            // The stored context is used instead of the parameter. NumberFormatException or
            // ParseException are printed and produce a null view.
            chartView = ChartFactory.getTimeChartView(this.context,
                    buildWeightDataset(legendTitles, dateRanges, weights), renderer, "");
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return chartView;
    }
}
